/*
 * Robolectric tests of back navigation. On Home, back asks for confirmation to exit; on other
 * screens it finishes the screen and starts its parent. backGoesTo goes through onBackPressed.
 * pressBackKey sends a real down and up key pair, and backKeyOpensOneScreen uses it to check that
 * one press starts exactly one activity, for each listed screen.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    /**
     * Requires back to finish the screen. If back started nothing, getNextStartedActivity returns
     * null and the chained call throws NullPointerException.
     */
    private static String backGoesTo(Activity screen) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void backAsksToExitOnHomeAndGoesToTheParentScreenElsewhere() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Exit?", shadowOf(dialog).getMessage().toString());
        // The negative button must leave Home running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        Intent list = new Intent(RuntimeEnvironment.getApplication(), QuickOrderListDetails.class);
        // CreateQOL returns a numeric id, but the screen expects it as a string extra.
        list.putExtra("QOL_ID", Long.toString(CommonFunction.CreateQOL(RuntimeEnvironment.getApplication(), "Weekly")));
        list.putExtra("QOL_NAME", "Weekly");
        assertEquals(QuickOrderList.class.getName(),
                backGoesTo(Robolectric.buildActivity(QuickOrderListDetails.class, list).setup().get()));

        Intent checkout = new Intent(RuntimeEnvironment.getApplication(), FinalCheckout.class);
        // An empty special request is enough to open FinalCheckout.
        checkout.putExtra("special_request", "");
        assertEquals(ShoppingCart.class.getName(),
                backGoesTo(Robolectric.buildActivity(FinalCheckout.class, checkout).setup().get()));
    }

    /** One press of the hardware back key: down, then up, as the device delivers it. */
    private static void pressBackKey(Activity screen) {
        // Both events are sent, so a screen that handles back on the up event is counted as well.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * extras are key and value pairs in turn: ("QOL_ID", "1", "QOL_NAME", "Weekly") puts two
     * extras. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static <T extends Activity> void backKeyOpensOneScreen(Class<T> type, String... extras) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2)
            in.putExtra(extras[i], extras[i + 1]);
        T screen = Robolectric.buildActivity(type, in).setup().get();
        // Drains the activities started during setup, so only those started by the key press are
        // counted below.
        while (shadowOf(screen).getNextStartedActivity() != null)
            ;
        pressBackKey(screen);
        // The first read must find a started activity and the second must find none, which means
        // exactly one was started. The screen name is the failure message.
        assertNotNull(type.getSimpleName(), shadowOf(screen).getNextStartedActivity());
        assertNull(type.getSimpleName(), shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void oneBackKeyPressAsksOnceOnHomeAndOpensTheParentScreenOnce() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Dialogs shown earlier are counted first, so only the dialog from this key press is
        // measured.
        int shown = ShadowDialog.getShownDialogs().size();
        pressBackKey(home);
        // Exactly one more dialog: the down and up events together ask once.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // Adds a product in category 5, so CategoryProduct opened with Category_ID 5 has a row to
        // show.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO as_retailer_product (retailer_product_id, product_name, category_id, sku, mrp, selling_price)"
                + " VALUES ('201', 'Alphonso Mango', '5', '1 kg', '300.00', '250.00')");
        db.close();
        backKeyOpensOneScreen(CategoryProduct.class, "Category_ID", "5");
        backKeyOpensOneScreen(ChangePassword.class);
        backKeyOpensOneScreen(FinalCheckout.class, "special_request", "");
        backKeyOpensOneScreen(Offer.class, "QOL_ID", "", "QOL_NAME", "");
        backKeyOpensOneScreen(OrderHistory.class);
        backKeyOpensOneScreen(OrderHistoryDetails.class, "ORDER_HISTORY_ID", "1", "ORDER_HISTORY_NAME", "1");
        backKeyOpensOneScreen(ProductSearch.class, "ProductSearch", "milk", "QOL_ID", "", "QOL_NAME", "");
        backKeyOpensOneScreen(QuickOrderList.class);
        backKeyOpensOneScreen(QuickOrderListDetails.class, "QOL_ID", "1", "QOL_NAME", "Weekly");
        backKeyOpensOneScreen(Registration.class, "previous_page", "Home");
        backKeyOpensOneScreen(RetailerOfferProduct.class);
        backKeyOpensOneScreen(RetailerProduct.class);
        backKeyOpensOneScreen(ShoppingCart.class);
        backKeyOpensOneScreen(ShoppingList.class);
        backKeyOpensOneScreen(ShoppingListDetails.class, "SHOPPING_LIST_ID", "1", "SHOPPING_LIST_NAME", "1");
        backKeyOpensOneScreen(Store.class);
        // Covers User's onKeyDown, which consumes the back key's down event.
        backKeyOpensOneScreen(User.class);
        backKeyOpensOneScreen(UpdateAddress.class);
    }
}
