/*
 * Looks up city rows in table Sheet1 of city6.sqlite, a database that SQLiteAssetHelper opens from
 * the app's assets at version 1. Both methods select the City and Gov columns with
 * SQLiteQueryBuilder, filter on Gov with a bound parameter, and copy each cursor row into a new
 * City_Model before closing the cursor. A filter that matches nothing gives an empty list, not
 * null.
 */
package meldevio.edu.nearexpire.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

import meldevio.edu.nearexpire.Model.City_Model;

public class City_Database extends SQLiteAssetHelper {

    private static final String DB_NAME = "city6.sqlite";
    private static final int DB_VER = 1;

    public City_Database(Context context) {
        super(context, DB_NAME,null,DB_VER);
    }

    /**
     * The gov value is bound to the ? placeholder, so it is compared as a plain value and cannot
     * change the SQL text.
     */
    public List<City_Model> getCity(String gov) {

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelected = {"City","Gov"};
        String sqlTable = "Sheet1";

        qb.setTables(sqlTable);
        Cursor c = qb.query(db, sqlSelected, "Gov = ?",new String[] {gov},null,null,null);

        List<City_Model> result = new ArrayList<>();
        // moveToFirst is false on an empty result, which skips the do-while so no row is read from
        // an empty cursor.
        if (c.moveToFirst())
        {
            do {
                City_Model city =new City_Model();

                city.setCity(c.getString(c.getColumnIndex("City")));
                city.setGov(c.getString(c.getColumnIndex("Gov")));

                result.add(city);

            }while (c.moveToNext());

        }
        c.close();
        return result;
    }
    /**
     * Same query as getCity, except the filter value is the fixed text "Gov".
     */
    public List<City_Model> getGov() {

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelected = {"City","Gov"};
        String sqlTable = "Sheet1";

        qb.setTables(sqlTable);
        Cursor c = qb.query(db, sqlSelected, "Gov = ?",new String[] {"Gov"},null,null,null);

        List<City_Model> result = new ArrayList<>();
        if (c.moveToFirst())
        {
            do {
                City_Model city =new City_Model();

                city.setCity(c.getString(c.getColumnIndex("City")));
                city.setGov(c.getString(c.getColumnIndex("Gov")));

                result.add(city);

            }while (c.moveToNext());

        }
        c.close();
        return result;
    }


}
