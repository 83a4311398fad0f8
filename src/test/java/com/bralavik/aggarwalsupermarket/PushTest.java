/*
 * Checks that opening Home obtains a push registration id from GCMRegistrar, and that a later Home
 * start stores it in as_gcm and marks it registered on the server. The first setup only has to
 * yield a non-empty id. The second start finishes off the main thread, so the loop idles the main
 * looper every 50 ms for at most 200 rounds, about 10 seconds.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: Home registers the device's push id and hands it to the store's server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void homeGetsAPushIdThenStoresItAndRegistersItWithTheServer() throws InterruptedException {
        // The device id is set on the telephony shadow before either Home is built.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");

        Robolectric.buildActivity(Home.class).setup();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse(regId.isEmpty());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));

        // A second Home is needed because after the first one isRegisteredOnServer is still false.
        Robolectric.buildActivity(Home.class).setup();
        for (int i = 0; i < 200 && !GCMRegistrar.isRegisteredOnServer(app); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        Cursor gcm = db.rawQuery("SELECT gcm_id FROM as_gcm", null);
        // Exactly one row, holding the same id the registrar returned.
        assertEquals(1, gcm.getCount());
        gcm.moveToFirst();
        assertEquals(regId, gcm.getString(0));
        gcm.close();
        db.close();
    }
}
