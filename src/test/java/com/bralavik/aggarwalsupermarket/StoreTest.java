package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Tests change JVM-wide defaults, so the values held when each test starts are put back after
     * it.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void storePageShowsTheStoreRowAndTheCallButtonDials() {
        // An empty store_image shows the bundled picture of the store's category ('1').
        Store store = openStoreWith("store_image", "");

        assertEquals("Corner Grocery Store", text(store, R.id.txt_store_name));
        assertEquals("09:00 AM TO 09:00 PM,\nSunday Off", text(store, R.id.txt_store_timing));
        assertEquals(": Store Manager", text(store, R.id.contact_person_value));
        assertEquals("12 Market Road, Civil Lines, Jaipur", text(store, R.id.address_value));
        assertEquals("0000000000, 0000000001", text(store, R.id.land_value));
        assertEquals(R.drawable.personal_care_store, picture(store, R.id.store_image));
        int status = picture(store, R.id.store_opening_status_img);
        assertTrue(status == R.drawable.store_open || status == R.drawable.store_close);

        store.findViewById(R.id.call_image).performClick();
        Intent call = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials this number, not the landline numbers the page shows.
        assertEquals(Uri.parse("tel:5550100123"), call.getData());
    }

    @Test
    public void openOnlyInsideTheHoursAndNeverOnTheClosingDay() {
        // The device clock is made to read about noon, so the hours below hold whenever the test runs.
        long now = System.currentTimeMillis();
        // The offset is 12 h minus the time since UTC midnight. At 03:00 UTC it is +9 h, so local
        // time reads 12:00 and then runs on from there.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - now % (24 * 3600000L)), "Noon"));
        // ENGLISH gives the English day name, the form closing_days is written in.
        String today = CommonFunction.dayOfWeek(Calendar.getInstance(Locale.ENGLISH).get(Calendar.DAY_OF_WEEK));

        // 9 AM to 9 PM encloses noon. The next two end before noon or start after it.
        Store inside = openStoreWith("working_from", "09:00 AM", "working_to", "09:00 PM", "closing_days", "No");
        assertEquals(R.drawable.store_open, picture(inside, R.id.store_opening_status_img));
        assertEquals("09:00 AM TO 09:00 PM,\nOpen All Days", text(inside, R.id.txt_store_timing));

        Store afterClosing = openStoreWith("working_from", "09:00 AM", "working_to", "11:00 AM", "closing_days", "No");
        assertEquals(R.drawable.store_close, picture(afterClosing, R.id.store_opening_status_img));

        Store beforeOpening = openStoreWith("working_from", "01:00 PM", "working_to", "09:00 PM", "closing_days", "No");
        assertEquals(R.drawable.store_close, picture(beforeOpening, R.id.store_opening_status_img));

        // The closing day closes the store even inside its hours. "No" instead shows "Open All
        // Days".
        Store closingDay = openStoreWith("working_from", "09:00 AM", "working_to", "09:00 PM", "closing_days", today);
        assertEquals(R.drawable.store_close, picture(closingDay, R.id.store_opening_status_img));
        assertEquals("09:00 AM TO 09:00 PM,\n" + today + " Off", text(closingDay, R.id.txt_store_timing));

        // a device in a language whose AM/PM differ reads the stored hours the same way
        Locale.setDefault(Locale.forLanguageTag("ta-IN"));
        Store inTamil = openStoreWith("working_from", "09:00 AM", "working_to", "09:00 PM", "closing_days", "No");
        assertEquals(R.drawable.store_open, picture(inTamil, R.id.store_opening_status_img));
    }

    /** Sets the given columns of the as_store row, then opens the store page. */
    private static Store openStoreWith(String... columnsAndValues) {
        // Arguments come in column/value pairs; an odd count throws. The update has no WHERE, so
        // every as_store row changes, and changes carry over to later calls in the same test.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        db.update("as_store", values, null, null);
        db.close();
        return Robolectric.buildActivity(Store.class).setup().get();
    }

    private static String text(Store store, int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    private static int picture(Store store, int id) {
        // Gives the id of the resource the drawable was loaded from.
        return shadowOf(((ImageView) store.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
