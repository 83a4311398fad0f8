package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TimePicker;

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
    public void placeOrderRefusesATimeUnder30MinutesAheadThenWritesHistoryPostsTheOrderAndClearsTheCart() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        register();
        CommonFunction.addToCart(app, "201", "Alphonso Mango", "1 kg", "Rs. 250.0", "Rs. 300.0", "", "0");
        CommonFunction.addToCart(app, "201", "Alphonso Mango", "1 kg", "Rs. 250.0", "Rs. 300.0", "", "0");
        CommonFunction.addToCart(app, "202", "Fresh Paneer", "200 g", "Rs. 80.0", "Rs. 90.0", "Curd 100 g", "0");

        Intent in = new Intent(app, FinalCheckout.class).putExtra("special_request", "Ring the bell");
        FinalCheckout checkout = Robolectric.buildActivity(FinalCheckout.class, in).setup().get();
        TimePicker time = (TimePicker) checkout.findViewById(R.id.time_delivery);

        // today at 00:00 is behind the earliest time (now + 30 minutes) except in the minute it wraps to 00:00
        time.setCurrentHour(0);
        time.setCurrentMinute(0);
        checkout.findViewById(R.id.checkout_delivery).performClick();
        assertEquals("I am at it, Give me 30 mins to process this order.", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows("SELECT * FROM as_order_history"));

        time.setCurrentHour(23);
        time.setCurrentMinute(59);
        checkout.findViewById(R.id.checkout_delivery).performClick();
        Intent next = nextStartedActivity(checkout);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals("Your order has been placed successfully and will be processed shortly.", ShadowToast.getTextOfLatestToast());
        assertEquals("Alphonso Mango|2\nFresh Paneer|1",
                rows("SELECT product_name || '|' || quantity FROM as_order_history_details JOIN as_order_history ON order_history_id = as_order_history._id ORDER BY product_name"));
        assertEquals("", rows("SELECT * FROM as_shopping_cart"));
    }

    /** Registers through Registration, so that the server knows the user and address the order is for. */
    private void register() {
        Intent in = new Intent(app, Registration.class).putExtra("previous_page", "Home");
        Registration screen = Robolectric.buildActivity(Registration.class, in).setup().get();
        ((EditText) screen.findViewById(R.id.editText1)).setText("Asha Verma");
        ((EditText) screen.findViewById(R.id.editText2)).setText("order" + System.nanoTime() + "@example.com");
        ((EditText) screen.findViewById(R.id.editText3)).setText("secret");
        ((EditText) screen.findViewById(R.id.editText4)).setText("4 Lake View, Jaipur");
        ((EditText) screen.findViewById(R.id.editText8)).setText("9876543210");
        screen.findViewById(R.id.button1).performClick();
        assertEquals(User.class.getName(), nextStartedActivity(screen).getComponent().getClassName());
    }

    /** Runs the main looper until the activity starts another one (at most ~10 s). */
    private static Intent nextStartedActivity(Activity activity) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no activity started");
    }

    /** The first column of the query's rows, joined by newlines. */
    private String rows(String sql) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext())
            s.append(s.length() > 0 ? "\n" : "").append(c.getString(0));
        c.close();
        db.close();
        return s.toString();
    }
}
