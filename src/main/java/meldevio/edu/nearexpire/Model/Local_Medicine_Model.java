/*
 * Wraps one medicine NAME, which Local_Medicine_Database sets either upper-cased or as stored,
 * depending on the query.
 */
package meldevio.edu.nearexpire.Model;

public class Local_Medicine_Model {

    private String NAME;

    public Local_Medicine_Model() {
    }

    public Local_Medicine_Model(String NAME) {
        this.NAME = NAME;
    }



    public  String getNAME() {
        return NAME;
    }

    public  void setNAME(String NAME) {
        this.NAME = NAME;
    }
}
