package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    /**
     * These must match the app's toast texts exactly, including the curly apostrophe.
     */
    private static final String PAST = "I can’t deliver your order in past, give a future delivery time.";
    private static final String TOO_SOON = "I am at it, Give me 30 mins to process this order.";

    /**
     * Read when the test object is built, before noon() replaces the default zone, so
     * restoreZone() puts back the real one.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    /** The device clock is made to read about noon, so "now + minutes" stays on today whenever the test runs. */
    @Before
    public void noon() {
        long now = System.currentTimeMillis();
        // The offset is 12 h minus the time since UTC midnight, so local time reads 12:00 as setup
        // runs. At 09:30 UTC: 12 h − 9.5 h = +2.5 h, giving 12:00. Its value stays within ±12 h,
        // so it fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - now % (24 * 3600000L)), "Noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void deliveryMustBeTodayOrLaterAndAtLeastThirtyMinutesAhead() {
        // Under 30 minutes ahead: refused with its toast.
        checkoutAt(10);
        assertTrue(ShadowToast.showedToast(TOO_SOON));
        assertFalse(ShadowToast.showedToast(PAST));

        // A past day can't be picked: the date picker stays on today.
        FinalCheckout screen = Robolectric.buildActivity(FinalCheckout.class).setup().get();
        DatePicker date = (DatePicker) screen.findViewById(R.id.date_delivery);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // The picker keeps today's date rather than taking yesterday's.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), date.getDayOfMonth());

        // 35 minutes ahead today passes both checks: the order goes on (here to the no-network alert).
        ShadowToast.reset();
        // With no active network, the accepted order stops at the no-network alert.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        checkoutAt(35);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("You don't have internet connection.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Tomorrow at a clock time before today's earliest one is later still: it goes on too.
        checkoutAt(23 * 60);
        // From noon, 23 × 60 = 1380 minutes ahead is 11:00 tomorrow. That clock time is earlier
        // than now, but the date is later, so there is no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM as_order_history", null);
        // Both accepted checkouts stopped at the no-network alert, so no order history row was
        // written.
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }

    /** Opens FinalCheckout, picks the date and time the given minutes from now and taps checkout. */
    private static void checkoutAt(int minutes) {
        FinalCheckout screen = Robolectric.buildActivity(FinalCheckout.class).setup().get();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MINUTE, minutes);
        DatePicker date = (DatePicker) screen.findViewById(R.id.date_delivery);
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) screen.findViewById(R.id.time_delivery);
        time.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(when.get(Calendar.MINUTE));
        screen.findViewById(R.id.checkout_delivery).performClick();
    }
}
