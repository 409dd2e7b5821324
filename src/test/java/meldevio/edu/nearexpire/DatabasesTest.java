/*
 * Checks three local databases directly, without screens. It checks the governorate and city
 * table, lookups in the drug-name table, and the local copy of available posts that is searched by
 * medicine name.
 */
package meldevio.edu.nearexpire;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;

import meldevio.edu.nearexpire.Databases.City_Database;
import meldevio.edu.nearexpire.Databases.Expired_Local_Database;
import meldevio.edu.nearexpire.Databases.Local_Medicine_Database;
import meldevio.edu.nearexpire.Model.City_Model;
import meldevio.edu.nearexpire.Model.Expired_Model;
import meldevio.edu.nearexpire.Model.Local_Medicine_Model;

public class DatabasesTest extends AppTest {

    @Test
    public void governoratesAndTheirCities() {
        City_Database cities = new City_Database(app());
        List<City_Model> govs = cities.getGov();
        // 27 governorates are expected, and the first row's name is compared with a fixed value,
        // so the order that getGov returns matters.
        assertEquals(27, govs.size());
        assertEquals("القاهرة", govs.get(0).getCity());
        // Every city returned for a governorate must carry that same governorate in getGov.
        for (City_Model city : cities.getCity("الجيزة")) {
            assertEquals("الجيزة", city.getGov());
        }
        assertTrue(cities.getCity("الجيزة").stream().anyMatch(c -> c.getCity().equals("الدقي")));
        // An unknown governorate gives an empty list rather than null.
        assertTrue(cities.getCity("Nowhere").isEmpty());
    }

    @Test
    public void drugNamesMatchAnyPartIgnoringCase() {
        Local_Medicine_Database drugs = new Local_Medicine_Database(app());
        // Matching ignores case and finds the term anywhere in the name, so "PA" must only return
        // names that contain "pa".
        List<Local_Medicine_Model> found = drugs.get_drug_byName("PA");
        assertFalse(found.isEmpty());
        for (Local_Medicine_Model drug : found) {
            assertTrue(drug.getNAME().toLowerCase().contains("pa"));
        }
        // A % inside the term matches any run of characters, so "ace%mol" must find Paracetamol,
        // spelled in mixed case here.
        assertTrue(drugs.get_drug_byName("ace%mol").stream().anyMatch(d -> d.getNAME().equals("Paracetamol")));
        // get_drug must return every name in upper case, unlike the mixed-case name found by
        // get_drug_byName above.
        for (Local_Medicine_Model drug : drugs.get_drug()) {
            assertEquals(drug.getNAME().toUpperCase(), drug.getNAME());
        }
    }

    @Test
    public void searchCopyIsRefilledAndSearchedByName() {
        Expired_Local_Database copy = new Expired_Local_Database(app());
        // insert_expired_row reports success with true.
        assertTrue(copy.insert_expired_row("88300000000000", "Panadol", MAIL, "القاهرة", "المعادي", "Y"));
        assertTrue(copy.insert_expired_row("88300000000001", "Brufen", MAIL, "الجيزة", "الدقي", "N"));
        // "pan" must match only Panadol, ignoring case, and getCt must return the stored city.
        List<Expired_Model> found = copy.get_med_byName("pan");
        assertEquals(1, found.size());
        assertEquals("88300000000000", found.get(0).getKey());
        assertEquals("المعادي", found.get(0).getCt());
        // An empty term matches every row, here 2.
        assertEquals(2, copy.get_med_byName("").size());
        copy.clean_Local_Expire();
        // After clean_Local_Expire even the empty term finds nothing, so every row has been
        // removed.
        assertTrue(copy.get_med_byName("").isEmpty());
    }
}
