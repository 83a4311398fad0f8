package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void homeOnAnOldDatabaseAddsTheNewerColumnsAndDownloadsTheInventoryAgain() {
        // The database as it was before free_product and price: the five tables without the ten newer columns.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[] {"as_user", "as_shopping_cart", "as_quick_order_list_details",
                "as_shopping_list_details", "as_order_history_details"}) {
            // Each table is dropped and made again in its older shape.
            db.execSQL("DROP TABLE " + table);
        }
        // This shared tail also closes each CREATE statement's parenthesis.
        String line = "product_id INTEGER, product_name TEXT, sku TEXT, quantity INTEGER, product_price REAL,"
                + " offer_type TEXT, created_date TEXT)";
        // as_user lacks anniversary and dob, the two columns checked below.
        db.execSQL("CREATE TABLE as_user (user_id INTEGER, name TEXT, email TEXT, password TEXT, created_date TEXT)");
        db.execSQL("CREATE TABLE as_shopping_cart (_id INTEGER PRIMARY KEY AUTOINCREMENT, shopping_cart_name TEXT, " + line);
        db.execSQL("CREATE TABLE as_quick_order_list_details (_id INTEGER PRIMARY KEY AUTOINCREMENT, qol_id INTEGER, " + line);
        db.execSQL("CREATE TABLE as_shopping_list_details (shopping_list_id INTEGER, " + line);
        db.execSQL("CREATE TABLE as_order_history_details (order_history_id INTEGER, " + line);
        db.close();

        // Only Home's setup runs here, so any columns added must come from it.
        Robolectric.buildActivity(Home.class).setup();

        db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertTrue(columns(db, "as_user").containsAll(Arrays.asList("anniversary", "dob")));
        for (String table : new String[] {"as_shopping_cart", "as_quick_order_list_details",
                "as_shopping_list_details", "as_order_history_details"}) {
            assertTrue(table, columns(db, table).containsAll(Arrays.asList("free_product", "price")));
        }
        db.close();

        // The cast assumes the latest dialog is the download's ProgressDialog.
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Getting Best Offers & Products for you, Be ready to shop!",
                shadowOf(download).getMessage().toString());
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        // LIMIT 0 reads no rows but still gives the column names.
        Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        List<String> names = Arrays.asList(c.getColumnNames());
        c.close();
        return names;
    }
}
