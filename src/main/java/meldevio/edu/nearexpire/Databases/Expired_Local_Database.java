/*
 * Keeps a local list of expired-medicine rows in table Sheet1 of expired_firebase52.sqlite, opened
 * from the app's assets through SQLiteAssetHelper. Each query method selects the six columns Key,
 * Med, Mail, Gv, Ct and Dl, walks the cursor, copies every row into an Expired_Model by column
 * name, then closes the cursor and returns the list, which is empty when nothing matches.
 * insert_expired_row adds one row and clean_Local_Expire deletes all rows, so running the delete
 * and then inserting rows replaces the whole stored list.
 */
package meldevio.edu.nearexpire.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

import meldevio.edu.nearexpire.Model.Expired_Model;

public class Expired_Local_Database extends SQLiteAssetHelper {
    private static final String DB_NAME = "expired_firebase52.sqlite";
    private static final int DB_VER = 1;

    public Expired_Local_Database(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    /**
     * Substring search: medName is wrapped in % wildcards, so "para" matches any Med containing
     * "para". An empty medName gives "%%" and matches every non-NULL Med, and a % or _ inside
     * medName also acts as a wildcard.
     */
    public List<Expired_Model> get_med_byName(String medName) {

        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // These names must match the getColumnIndex lookups below, since getColumnIndex returns -1
        // for a column that is not in the result.
        String[] sqlSelect = {"Key","Med","Mail","Gv","Ct","Dl"};
        String sqlTable = "Sheet1";

        qb.setTables(sqlTable);
        Cursor c = qb.query(db, sqlSelect, "Med LIKE ?", new String[] {"%"+medName+"%"},null,null,null);

        List<Expired_Model> result = new ArrayList<>();

        if (c.moveToFirst())
        {
            do {
                Expired_Model exm = new Expired_Model();

                exm.setKey(c.getString(c.getColumnIndex("Key")));
                exm.setMed(c.getString(c.getColumnIndex("Med")));
                exm.setMail(c.getString(c.getColumnIndex("Mail")));
                exm.setGv(c.getString(c.getColumnIndex("Gv")));
                exm.setCt(c.getString(c.getColumnIndex("Ct")));
                exm.setDl(c.getString(c.getColumnIndex("Dl")));


                result.add(exm);
            }while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * With null selection and arguments the WHERE clause is left out, so every row of Sheet1 is
     * returned. With no ORDER BY the row order is whatever SQLite yields.
     */
    public List<Expired_Model> get_med() {

        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = {"Key","Med","Mail","Gv","Ct","Dl"};
        String sqlTable = "Sheet1";

        qb.setTables(sqlTable);
        Cursor c = qb.query(db, sqlSelect, null, null,null,null,null);
        List<Expired_Model> result = new ArrayList<>();

        if (c.moveToFirst())
        {
            do {
                Expired_Model exm = new Expired_Model();

                exm.setKey(c.getString(c.getColumnIndex("Key")));
                exm.setMed(c.getString(c.getColumnIndex("Med")));
                exm.setMail(c.getString(c.getColumnIndex("Mail")));
                exm.setGv(c.getString(c.getColumnIndex("Gv")));
                exm.setCt(c.getString(c.getColumnIndex("Ct")));
                exm.setDl(c.getString(c.getColumnIndex("Dl")));


                result.add(exm);
            }while (c.moveToNext());
        }
        c.close();
        return result;
    }



    /**
     * Adds one row and returns false when the insert fails. Null arguments are stored as NULL.
     */
    public boolean insert_expired_row(String e_key,String e_med,String e_mail,String e_gov,String e_ct,String e_dl) {

        SQLiteDatabase db = getWritableDatabase();

        String sqlTable = "Sheet1";

        ContentValues contentValues = new ContentValues();
        contentValues.put("Key",e_key);
        contentValues.put("Med",e_med);
        contentValues.put("Mail",e_mail);
        contentValues.put("Gv",e_gov);
        contentValues.put("Ct",e_ct);
        contentValues.put("Dl",e_dl);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, which is
        // mapped to false.
        long res = db.insert(sqlTable,null,contentValues);
        if (res == -1) {
            return false;
        }
        else {
            return true;
        }

    }

    /**
     * Filters with an exact comparison of the Gov column against the bound gov argument. Unlike
     * get_med_byName, no wildcards are added.
     */
    public List<Expired_Model> get_med_byGov(String gov) {

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelected = {"Key","Med","Mail","Gv","Ct","Dl"};
        String sqlTable = "Sheet1";

        qb.setTables(sqlTable);
        Cursor c = qb.query(db, sqlSelected, "Gov = ?",new String[] {gov},null,null,null);

        List<Expired_Model> result = new ArrayList<>();
        if (c.moveToFirst())
        {
            do {
                Expired_Model exm= new Expired_Model();

                exm.setKey(c.getString(c.getColumnIndex("Key")));
                exm.setMed(c.getString(c.getColumnIndex("Med")));
                exm.setMail(c.getString(c.getColumnIndex("Mail")));
                exm.setGv(c.getString(c.getColumnIndex("Gv")));
                exm.setCt(c.getString(c.getColumnIndex("Ct")));
                exm.setDl(c.getString(c.getColumnIndex("Dl")));


                result.add(exm);

            }while (c.moveToNext());
        }
        c.close();
        return result;
    }
    public List<Expired_Model> getGov() {

        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelected = {"Key","Med","Mail","Gv","Ct","Dl"};
        String sqlTable = "Sheet1";

        qb.setTables(sqlTable);
        // The literal is bound as a value, not a column name, so the condition compares column Gov
        // with the text "Gov" rather than the column with itself.
        Cursor c = qb.query(db, sqlSelected, "Gov = ?",new String[] {"Gov"},null,null,null);

        List<Expired_Model> result = new ArrayList<>();
        if (c.moveToFirst())
        {
            do {
                Expired_Model exm= new Expired_Model();

                exm.setKey(c.getString(c.getColumnIndex("Key")));
                exm.setMed(c.getString(c.getColumnIndex("Med")));
                exm.setMail(c.getString(c.getColumnIndex("Mail")));
                exm.setGv(c.getString(c.getColumnIndex("Gv")));
                exm.setCt(c.getString(c.getColumnIndex("Ct")));
                exm.setDl(c.getString(c.getColumnIndex("Dl")));


                result.add(exm);

            }while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Removes every row of Sheet1 but keeps the table itself.
     */
    public void clean_Local_Expire() {

        SQLiteDatabase db = getReadableDatabase();
        String sqlTable = "Sheet1";
        // The statement text is built only from the constant table name, so no caller value
        // reaches execSQL.
        String s = "DELETE FROM " + sqlTable;
        db.execSQL(s);
    }

}
