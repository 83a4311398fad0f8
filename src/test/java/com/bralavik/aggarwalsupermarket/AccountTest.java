package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 15: registering with the store's server and changing the delivery address. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void giveTheDeviceAnImei() {
        // Registration sends it; Robolectric's phone has none
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    @Test
    public void registerStoresTheUserAndOpensUserButNotForAnEmailAlreadyRegistered() {
        String email = "asha" + System.nanoTime() + "@example.com";

        Intent next = register(email);
        assertEquals(User.class.getName(), next.getComponent().getClassName());
        assertEquals(email, rows("SELECT email FROM as_user WHERE user_id > 0"));
        assertEquals("4 Lake View, Jaipur|9876543210", rows("SELECT address || '|' || mobile FROM as_user_address WHERE user_address_id > 0"));

        assertNull(register(email));
        assertEquals(email, rows("SELECT email FROM as_user"));
        assertEquals("4 Lake View, Jaipur|9876543210", rows("SELECT address || '|' || mobile FROM as_user_address"));
    }

    @Test
    public void updateAddressSavesTheChangeTheServerAcceptedAndGoesBackToUser() {
        register("ravi" + System.nanoTime() + "@example.com");

        UpdateAddress screen = Robolectric.buildActivity(UpdateAddress.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_update_address)).setText("9 Hill Road, Jaipur");
        ((EditText) screen.findViewById(R.id.et_update_mobile)).setText("9123456780");
        screen.findViewById(R.id.btn_update_address).performClick();

        Intent next = waitForTask(screen);
        assertEquals(User.class.getName(), next.getComponent().getClassName());
        assertEquals("Address Successfully Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("9 Hill Road, Jaipur|9123456780", rows("SELECT address || '|' || mobile FROM as_user_address"));
    }

    /** Fills Registration's form as a shopper would and submits it; returns the screen it opened, or null. */
    private Intent register(String email) {
        Intent in = new Intent(app, Registration.class).putExtra("previous_page", "Home");
        Registration screen = Robolectric.buildActivity(Registration.class, in).setup().get();
        ((EditText) screen.findViewById(R.id.editText1)).setText("Asha Verma");
        ((EditText) screen.findViewById(R.id.editText2)).setText(email);
        ((EditText) screen.findViewById(R.id.editText3)).setText("secret");
        ((EditText) screen.findViewById(R.id.editText4)).setText("4 Lake View, Jaipur");
        ((EditText) screen.findViewById(R.id.editText8)).setText("9876543210");
        screen.findViewById(R.id.button1).performClick();
        return waitForTask(screen);
    }

    /** Runs the main looper until the screen opens another one or its progress dialog is dismissed (at most ~10 s). */
    private static Intent waitForTask(android.app.Activity screen) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null || !ShadowDialog.getLatestDialog().isShowing())
                return next;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the request did not finish");
    }

    /** The query's rows, joined by newlines. */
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
