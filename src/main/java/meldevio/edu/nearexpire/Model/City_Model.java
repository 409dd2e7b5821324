/*
 * Holds one city row, a City and its Gov value, which City_Database fills through the empty
 * constructor and the setters.
 */
package meldevio.edu.nearexpire.Model;

public class City_Model {
    String City;
    String Gov;

    public City_Model() {
    }

    public City_Model(String city, String gov,String gov2) {
        City = city;
        Gov = gov;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getGov() {
        return Gov;
    }

    public void setGov(String gov) {
        Gov = gov;
    }
}
