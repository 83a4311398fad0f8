/*
 * Robolectric tests for registration and the address update. They drive the screens through the
 * Screens helpers and check the next started activity, the latest toast and the rows in the local
 * user tables. register returns the intent of the next screen, or null when registration is
 * refused. rows returns the selected rows as one string, which is compared with the expected
 * value.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.bralavik.aggarwalsupermarket.Screens.register;
import static com.bralavik.aggarwalsupermarket.Screens.rows;
import static com.bralavik.aggarwalsupermarket.Screens.waitForTask;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 15: registering with the store's server and changing the delivery address. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Robolectric's application context, used to reach system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every registration sees a device ID unless a test clears it.
     */
    @Before
    public void giveTheDeviceAnImei() {
        // Registration sends it; Robolectric's phone has none
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    @Test
    public void registerStoresTheUserAndOpensUserButNotForAnEmailAlreadyRegistered() {
        // The nanoTime suffix makes this email different from those used by the other tests.
        String email = "asha" + System.nanoTime() + "@example.com";

        Intent next = register(email);
        assertEquals(User.class.getName(), next.getComponent().getClassName());
        // Exactly one user row and one address row are expected, holding the values that register
        // submits.
        assertEquals(email, rows("SELECT email FROM as_user WHERE user_id > 0"));
        assertEquals("4 Lake View, Jaipur|9876543210", rows("SELECT address || '|' || mobile FROM as_user_address WHERE user_address_id > 0"));

        // A second registration with the same email starts no screen and leaves a toast instead.
        assertNull(register(email));
        assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
        // Querying without the id filters still gives the same single row, so the refused attempt
        // added nothing.
        assertEquals(email, rows("SELECT email FROM as_user"));
        assertEquals("4 Lake View, Jaipur|9876543210", rows("SELECT address || '|' || mobile FROM as_user_address"));
    }

    @Test
    public void aDeviceWithoutAnImeiRegistersToo() {
        // Clears the device ID set in the Before method to show that registration does not depend
        // on having one.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        assertEquals(User.class.getName(), register("mira" + System.nanoTime() + "@example.com").getComponent().getClassName());
    }

    @Test
    public void updateAddressSavesTheChangeTheServerAcceptedAndGoesBackToUser() {
        // Registering first creates the address row that UpdateAddress changes.
        register("ravi" + System.nanoTime() + "@example.com");

        UpdateAddress screen = Robolectric.buildActivity(UpdateAddress.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_update_address)).setText("9 Hill Road, Jaipur");
        ((EditText) screen.findViewById(R.id.et_update_mobile)).setText("9123456780");
        // Submitting the form. The next intent is read through waitForTask rather than straight
        // from the screen.
        screen.findViewById(R.id.btn_update_address).performClick();

        Intent next = waitForTask(screen);
        assertEquals(User.class.getName(), next.getComponent().getClassName());
        assertEquals("Address Successfully Updated", ShadowToast.getTextOfLatestToast());
        // The local row now holds the values the server accepted.
        assertEquals("9 Hill Road, Jaipur|9123456780", rows("SELECT address || '|' || mobile FROM as_user_address"));
    }
}
