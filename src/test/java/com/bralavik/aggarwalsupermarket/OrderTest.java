package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static com.bralavik.aggarwalsupermarket.Screens.nextStartedActivity;
import static com.bralavik.aggarwalsupermarket.Screens.register;
import static com.bralavik.aggarwalsupermarket.Screens.rows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11: placing the order in FinalCheckout with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void placeOrderWritesHistoryPostsTheOrderClearsTheCartAndGoesHome() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        // The timestamp makes the email new on every run. Registering then lands on User.
        assertEquals(User.class.getName(), register("order" + System.nanoTime() + "@example.com").getComponent().getClassName());
        CommonFunction.addToCart(app, "201", "Alphonso Mango", "1 kg", "Rs. 250.0", "Rs. 300.0", "", "0");
        // The two identical adds become one line with quantity 2, as the history check below
        // shows.
        CommonFunction.addToCart(app, "201", "Alphonso Mango", "1 kg", "Rs. 250.0", "Rs. 300.0", "", "0");
        CommonFunction.addToCart(app, "202", "Fresh Paneer", "200 g", "Rs. 80.0", "Rs. 90.0", "Curd 100 g", "0");

        Intent in = new Intent(app, FinalCheckout.class).putExtra("special_request", "Ring the bell");
        FinalCheckout checkout = Robolectric.buildActivity(FinalCheckout.class, in).setup().get();
        submit(checkout);
        Intent next = nextStartedActivity(checkout);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals("Your order has been placed successfully and will be processed shortly.", ShadowToast.getTextOfLatestToast());
        // Details are joined to their order header and sorted by name, so the result does not
        // depend on insertion order.
        assertEquals("Alphonso Mango|2\nFresh Paneer|1",
                rows("SELECT product_name || '|' || quantity FROM as_order_history_details JOIN as_order_history ON order_history_id = as_order_history._id ORDER BY product_name"));
        // An empty string means the cart has no rows left.
        assertEquals("", rows("SELECT * FROM as_shopping_cart"));
    }

    @Test
    public void orderTheServerRefusesKeepsTheCartAndSaysSo() {
        // a user whose address the server does not know: it answers success 0
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("user_id", "7");
        db.insert("as_user", null, user);
        // The same ContentValues is reused, so this row carries user_id 7 as well as address 9.
        user.put("user_address_id", "9");
        db.insert("as_user_address", null, user);
        db.close();
        CommonFunction.addToCart(app, "201", "Alphonso Mango", "1 kg", "Rs. 250.0", "Rs. 300.0", "", "0");

        FinalCheckout checkout = Robolectric.buildActivity(FinalCheckout.class).setup().get();
        submit(checkout);
        // A refused order goes back to ShoppingCart instead of Home.
        assertEquals(ShoppingCart.class.getName(), nextStartedActivity(checkout).getComponent().getClassName());
        assertEquals("Your order could not be placed, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Alphonso Mango", rows("SELECT product_name FROM as_shopping_cart"));
        // Both queries must be empty for the concatenation to be "": no header and no detail row
        // is written.
        assertEquals("", rows("SELECT _id FROM as_order_history") + rows("SELECT product_name FROM as_order_history_details"));
    }

    /** Picks tomorrow at 23:59, always past the earliest delivery (the refusals are CheckoutRulesTest's), and taps checkout. */
    private static void submit(FinalCheckout checkout) {
        // Calendar.add rolls over month and year ends. Its zero-based month matches what
        // DatePicker.updateDate takes.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) checkout.findViewById(R.id.date_delivery)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) checkout.findViewById(R.id.time_delivery);
        time.setCurrentHour(23);
        time.setCurrentMinute(59);
        checkout.findViewById(R.id.checkout_delivery).performClick();
    }
}
