/*
 * Drives the inventory download and refresh through Start, Home and Store under Robolectric and
 * checks the outcome by counting rows in the app's tables. Launches are read back through the
 * Screens helpers, and a refused download is checked through Screens.waitForTask and the last
 * toast. insertOffer and count open and close their own DatabaseHelper connection, so they can run
 * between activity launches. The later-start test shows that one stored offer is enough for Start
 * to skip the download and open Home.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bralavik.aggarwalsupermarket.Screens.nextStartedActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 4: the store's inventory downloaded from the stand-in server on first start, kept on later starts, refreshed on demand. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    /**
     * The application context shared by DatabaseHelper, the telephony and connectivity shadows,
     * and the two helpers.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void giveTheDeviceAnImei() {
        // Home sends it with the push id; Robolectric's phone has none
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    @Test
    public void firstStartDownloadsTheInventoryAndOpensHome() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent next = nextStartedActivity(start);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());

        // The five counts are the rows the first download is expected to fill: one store, four and
        // five product rows, three offers and six categories.
        assertEquals(1, count("as_store"));
        assertEquals(4, count("as_retailer_bralavik_product"));
        assertEquals(5, count("as_retailer_product"));
        assertEquals(3, count("as_offer"));
        assertEquals(6, count("as_category"));

        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        assertEquals("Corner Grocery Store", ((TextView) home.findViewById(R.id.home_store_name)).getText().toString());
    }

    @Test
    public void firstStartWithoutNetworkShowsTheAlertAndDownloadsNothing() {
        // Every network the manager knows is marked disconnected, so whichever one the app checks
        // reads as offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo())
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));

        Start start = Robolectric.buildActivity(Start.class).setup().get();

        // The no-connection alert must be the only dialog shown.
        assertEquals("You don't have internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // no progress dialog: no download started
        // Without a network, Start opens no Home.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(0, count("as_offer"));
    }

    @Test
    public void laterStartGoesStraightToHomeWithoutDownloading() {
        // One stored offer makes this a later start.
        insertOffer("Old Offer");

        Start start = Robolectric.buildActivity(Start.class).setup().get();

        assertEquals(Home.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // no progress dialog: no download started
        assertEquals(1, count("as_offer"));
        // The product table stays empty, so nothing was fetched.
        assertEquals(0, count("as_retailer_product"));
    }

    @Test
    public void updateInventoryOnHomeAndOnStoreReplacesTheTablesAndRestartsHome() {
        // The two tile names expected after the refresh; contains is used, so their order in the
        // grid does not matter.
        List<String> discounted = Arrays.asList("Alphonso Mango", "Fresh Paneer");

        insertOffer("Old Offer");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Refresh from Home with a stale offer stored: afterwards exactly the three downloaded
        // offers remain, so the table is replaced, not added to.
        home.findViewById(R.id.tv_update_inventory).performClick();
        Intent next = nextStartedActivity(home);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(3, count("as_offer")); // the old offer is gone, the server's three are in
        assertEquals(5, count("as_retailer_product"));
        Home restarted = Robolectric.buildActivity(Home.class, next).setup().get();
        GridView grid = (GridView) restarted.findViewById(R.id.grid);
        // Three offers are stored but only two tiles are expected in the grid.
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            TextView tile = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.home_grid_product_name);
            assertTrue(tile.getText().toString(), discounted.contains(tile.getText().toString()));
        }

        // A stale offer again, so the Store refresh is checked against the same four-to-three
        // change.
        insertOffer("Old Offer");
        Store store = Robolectric.buildActivity(Store.class).setup().get();
        store.findViewById(R.id.tv_update_inventory).performClick();
        next = nextStartedActivity(store);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(3, count("as_offer"));
        assertEquals(5, count("as_retailer_product"));
    }

    @Test
    public void aDownloadTheServerRefusesClosesItsDialogAndKeepsTheTables() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.execSQL("UPDATE as_store SET store_id = ?", new Object[] {"99"}); // a store the server doesn't know
        db.close();

        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // A refused download must end with null from Screens.waitForTask and this toast, with no
        // Home opened.
        assertNull(Screens.waitForTask(start));
        assertEquals("Could not get the store's products, please try again.", ShadowToast.getTextOfLatestToast());

        // After a refused refresh from Home and then from Store, the single stale offer must still
        // be there, so a failed download leaves the tables as they were.
        insertOffer("Old Offer");
        for (Activity screen : new Activity[] {Robolectric.buildActivity(Home.class).setup().get(),
                Robolectric.buildActivity(Store.class).setup().get()}) {
            screen.findViewById(R.id.tv_update_inventory).performClick();
            assertNull(Screens.waitForTask(screen));
            assertEquals(1, count("as_offer"));
        }
    }

    /**
     * Writes one offer with the given name and a date window that covers the present day.
     */
    private void insertOffer(String name) {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        ContentValues offer = new ContentValues();
        offer.put("offer_type", "1");
        offer.put("offer_name", name);
        offer.put("product_sku", "1 kg");
        offer.put("product_mrp", "100.00");
        offer.put("product_selling_price", "90.00");
        offer.put("offer_image", "");
        offer.put("offer_from", "2000-01-01");
        offer.put("offer_To", "2099-12-31");
        db.insert("as_offer", null, offer);
        db.close();
    }

    /**
     * Counts every row of the named table; the name is concatenated into the SQL, so only fixed
     * table names are passed.
     */
    private int count(String table) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        android.database.Cursor c = db.rawQuery("SELECT * FROM " + table, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }
}
