/*
 * Seeds one offer whose valid-from and valid-to dates bracket the present day, then starts the
 * Start activity. With an offer already stored, Start is expected to open Home, which is then
 * built from the recorded intent. Home must show the store's name in its header and a grid with
 * exactly one tile named after the seeded offer.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startWithACurrentOfferOpensHomeShowingItsTile() {
        // The offer goes in through DatabaseHelper so its table has the schema the app reads.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues offer = new ContentValues();
        offer.put("offer_type", "1");
        offer.put("offer_name", "Sunflower Oil");
        offer.put("product_sku", "1 l");
        offer.put("product_mrp", "180.00");
        offer.put("product_selling_price", "150.00");
        offer.put("offer_image", "");
        offer.put("offer_from", "2000-01-01");
        offer.put("offer_To", "2099-12-31");
        db.insert("as_offer", null, offer);
        db.close();

        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Robolectric only records the launch, so Home is built by hand from this intent.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());

        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        assertEquals("Corner Grocery Store", ((TextView) home.findViewById(R.id.home_store_name)).getText().toString());
        GridView grid = (GridView) home.findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        // The tile view is rendered through the adapter with no recycled view, so its name can be
        // read without layout.
        TextView tile = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.home_grid_product_name);
        assertEquals("Sunflower Oil", tile.getText().toString());
    }
}
