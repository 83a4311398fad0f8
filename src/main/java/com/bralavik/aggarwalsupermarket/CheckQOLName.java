/*
 * Form validator that checks whether another quick order list already uses a name. The constructor
 * opens a writable database, and isValid runs one count query against as_quick_order_list and then
 * closes that database.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Validation that returns true if no other quick order list already has the given name
 */
public class CheckQOLName extends BaseValidation {

    protected Cursor cursor;
    protected SQLiteDatabase db;
    protected String qol_id, new_qol_name;

    protected CheckQOLName(Context context, String qol_id,
                           String qol_name) {
        super(context);
        db = new DatabaseHelper(context).getWritableDatabase();
        this.qol_id = qol_id;
        this.new_qol_name = qol_name;
    }

    public static Validation build(Context context,String qol_id,String qol_name) {

        return new CheckQOLName(context,qol_id,qol_name);
    }

    @Override
    public String getErrorMessage() {

        return "This Quick Order List Name Already Exist!";
    }

    @Override
    public boolean isValid(String text) {

        // The row with this qol_id is excluded, so a list can keep its own name. For example,
        // renaming list 5 to "Weekly" fails only if some row with an _id other than 5 already has
        // that name.
        cursor = db.rawQuery(
                "SELECT * FROM as_quick_order_list WHERE _id != ? AND qol_name =?",
                new String[] { qol_id + "", new_qol_name });
        int count = cursor.getCount();
        cursor.close();
        // The database opened in the constructor is closed after a single query, so each instance
        // serves one isValid call and build must be called again for the next check.
        db.close();
        // Any matching row means the name is taken; zero rows passes.
        if (count > 0) {
            return false;
        }

        return true;
    }
}
