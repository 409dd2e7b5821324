/*
 * Reads medicine names from table Sheet1 of medicine1.sqlite, opened from the app's assets through
 * SQLiteAssetHelper. getMedicine returns plain strings taken by column position. get_drug_byName,
 * get_drug and get_drug_asStored select the NAME column by name and wrap each value in a
 * Local_Medicine_Model. The last two differ only in that get_drug upper-cases each name. Every
 * method closes its cursor before returning and yields an empty list when no row matches.
 */
package meldevio.edu.nearexpire.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

import meldevio.edu.nearexpire.Model.Local_Medicine_Model;

public class Local_Medicine_Database extends SQLiteAssetHelper {

    private static final String DB_NAME = "medicine1.sqlite";
    private static final int DB_VER = 1;

    public Local_Medicine_Database(Context context) {
        super(context, DB_NAME, null, DB_VER);

    }

    public List<String> getMedicine() {

        SQLiteDatabase db = getReadableDatabase();

        List<String> result = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM Sheet1";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {

            do {

                // Index 1 is the second column of SELECT *, so the value taken depends on the
                // table's column order, not on the NAME column.
                result.add(c.getString(1));

            } while (c.moveToNext());
        }

        c.close();

        return result;

    }

    public List<Local_Medicine_Model> get_drug_byName(String e) {

        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String sqlSelect[] = {"NAME"};
        String sqlTable = "Sheet1";

        qb.setTables(sqlTable);
        // e is wrapped in % wildcards for a substring match, so an empty e matches every non-NULL
        // NAME.
        Cursor c = qb.query(db, sqlSelect, "NAME LIKE ?", new String[] {"%"+e+"%"},null,null,null);

        List<Local_Medicine_Model> result = new ArrayList<>();


        if (c.moveToFirst())
        {
            do {
                Local_Medicine_Model loc = new Local_Medicine_Model();

                loc.setNAME(c.getString(c.getColumnIndex("NAME")));

                result.add(loc);
            }while (c.moveToNext());
        }
        c.close();
        return result;

    }


    public List<Local_Medicine_Model> get_drug() {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String sqlSelect[] = {"NAME"};
        String sqlTable = "Sheet1";

        qb.setTables(sqlTable);
        Cursor c = qb.query(db, sqlSelect, null, null,null,null,null);

        List<Local_Medicine_Model> result = new ArrayList<>();


        if (c.moveToFirst())
        {
            do {
                Local_Medicine_Model l = new Local_Medicine_Model();
                // toUpperCase with no argument uses the device's default locale: "aspirin" becomes
                // "ASPIRIN", but some letters, such as a lowercase i, can map differently under
                // some locales.
                l.setNAME(c.getString(c.getColumnIndex("NAME")).toUpperCase());
                result.add(l);
            }while (c.moveToNext());
        }
        c.close();
        return result;
    }
    /**
     * Same query as get_drug, but each NAME is kept exactly as stored, without upper-casing.
     */
    public List<Local_Medicine_Model> get_drug_asStored() {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String sqlSelect[] = {"NAME"};
        String sqlTable = "Sheet1";

        qb.setTables(sqlTable);
        Cursor c = qb.query(db, sqlSelect, null, null,null, null,null);

        List<Local_Medicine_Model> result = new ArrayList<>();

        if (c.moveToFirst())
        {
            do {
                Local_Medicine_Model l = new Local_Medicine_Model();
                l.setNAME(c.getString(c.getColumnIndex("NAME")));
                result.add(l);
            }while (c.moveToNext());
        }

        c.close();

        return result;
    }
}
