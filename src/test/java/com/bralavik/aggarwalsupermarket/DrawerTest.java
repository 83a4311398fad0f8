/*
 * Seeds two categories and 501 products straight into the app's SQLite tables, then walks the
 * navigation drawer from Home to CategoryProduct and from there to RetailerProduct under
 * Robolectric. Robolectric only records started activities, so each next screen is built from the
 * intent read off the previous one. Two helpers find the drawer's ListView inside its fragment and
 * render one adapter row to read a TextView. The test checks the row order of the drawer, the
 * filtering of a category screen, and the 500-row first page of all products with a footer that
 * loads the rest.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Asks the adapter for the row with no recycled view, so the text can be read without any
     * layout pass; a ClassCastException follows if id is not a TextView in that row.
     */
    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Works for any activity that hosts the navigation_drawer fragment, and relies on the ListView
     * being the first child of the fragment's view.
     */
    private static ListView drawer(FragmentActivity activity) {
        // the support library wraps a layout fragment's view in a frame
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        return (ListView) ((ViewGroup) view).getChildAt(0);
    }

    @Test
    public void drawerListsAllProductsThenCategoriesAndOpensTheirProductScreens() throws InterruptedException {
        // Seeding goes through DatabaseHelper so the tables exist with the app's own schema; the
        // single transaction keeps 501 inserts quick.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.beginTransaction();
        ContentValues c = new ContentValues();
        c.put("category_id", "5");
        c.put("category_name", "Fresh Fruits");
        c.put("parent_id", "0");
        db.insert("as_category", null, c);
        // c is reused, so Dairy keeps parent_id "0" from the first put and only its id and name
        // change.
        c.put("category_id", "6");
        c.put("category_name", "Dairy");
        db.insert("as_category", null, c);
        ContentValues r = new ContentValues();
        // r is reused in the loop; only id, name and category change per round, so every product
        // has the same sku, prices and empty image.
        r.put("product_image", "");
        r.put("sku", "1 kg");
        r.put("mrp", "60.00");
        r.put("selling_price", "60.00");
        r.put("free_product", "");
        // 501 products: one in Fresh Fruits, the rest in Dairy; one more than a page of All Products
        for (int id = 1; id <= 501; id++) {
            r.put("retailer_product_id", Integer.toString(id));
            r.put("product_name", id == 1 ? "Alphonso Mango" : "Paneer " + id);
            r.put("category_id", id == 1 ? "5" : "6");
            db.insert("as_retailer_product", null, r);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ListView drawer = drawer(home);
        // Three rows: the All Products entry first, then the categories in the order they were
        // inserted.
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals("All Products", text(drawer, 0, R.id.tv_fd_category_name));
        assertEquals("Fresh Fruits", text(drawer, 1, R.id.tv_fd_category_name));
        assertEquals("Dairy", text(drawer, 2, R.id.tv_fd_category_name));

        // Position 1 is Fresh Fruits (category 5), so the product list must hold only the one
        // product filed under it.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryProduct.class.getName(), next.getComponent().getClassName());
        CategoryProduct category = Robolectric.buildActivity(CategoryProduct.class, next).setup().get();
        ListView products = (ListView) category.findViewById(R.id.product_search_list);
        assertEquals(1, products.getAdapter().getCount());
        assertEquals("Alphonso Mango", text(products, 0, R.id.txt_product_name));

        drawer = drawer(category);
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        next = shadowOf(category).getNextStartedActivity();
        assertEquals(RetailerProduct.class.getName(), next.getComponent().getClassName());
        RetailerProduct all = Robolectric.buildActivity(RetailerProduct.class, next).setup().get();
        ListView list = (ListView) all.findViewById(R.id.retailer_product_list);
        assertEquals(1, list.getFooterViewsCount());
        // The adapter count includes the footer, hence the minus one; the first row is Paneer 501,
        // so the page starts from the highest id and Alphonso Mango (id 1) is the product left
        // out.
        assertEquals(500, list.getAdapter().getCount() - 1);
        assertEquals("Paneer 501", text(list, 0, R.id.txt_product_name));

        // Position 500 is just past the 500 product rows, which is the footer, and it must be the
        // Load More button.
        Button loadMore = (Button) list.getAdapter().getView(500, null, list);
        assertEquals("Load More", loadMore.getText().toString());
        loadMore.performClick();
        // The extra page arrives asynchronously, so the loop drains the main looper and sleeps 50
        // ms, up to 100 rounds (about 5 s), and stops once the 501st row is there.
        for (int i = 0; i < 100 && list.getAdapter().getCount() - 1 < 501; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(501, list.getAdapter().getCount() - 1);
        assertEquals("Alphonso Mango", text(list, 500, R.id.txt_product_name));
    }
}
