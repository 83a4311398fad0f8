/*
 * Checks the signed-in user's screens and the push-message handling on Home. A @Before step writes
 * one user row and one address row straight into the local tables, so every test starts with a
 * registered user. The tests drive Home, User and ChangePassword with Robolectric. They then
 * inspect the activities started, the stored password and the wake lock taken while a message is
 * handled.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** A registered user, written as Registration stores one. */
    @Before
    public void registerUser() {
        // Both rows share user_id 7. User is expected to show the address and mobile from
        // as_user_address alongside the name and email from as_user.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("user_id", "7");
        user.put("name", "Asha Verma");
        user.put("email", "asha@example.com");
        user.put("password", "secret1");
        db.insert("as_user", null, user);
        ContentValues address = new ContentValues();
        address.put("user_address_id", "3");
        address.put("user_id", "7");
        address.put("address", "4 Lake Road");
        address.put("mobile", "9876543210");
        db.insert("as_user_address", null, address);
        db.close();
    }

    @Test
    public void userButtonWhileRegisteredShowsTheProfileAndOpensChangePassword() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Calls Home's user handler directly with a null view. With the user row present, the next
        // started activity must be User.
        home.user(null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(User.class.getName(), next.getComponent().getClassName());

        User user = Robolectric.buildActivity(User.class, next).setup().get();
        assertEquals("Asha Verma", text(user.findViewById(R.id.tv_user_name)));
        assertEquals("asha@example.com", text(user.findViewById(R.id.tv_user_email)));
        assertEquals("4 Lake Road", text(user.findViewById(R.id.tv_user_address)));
        assertEquals("9876543210", text(user.findViewById(R.id.tv_user_mobile)));

        user.findViewById(R.id.btn_user_change_password).performClick();
        assertEquals(ChangePassword.class.getName(),
                shadowOf(user).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordStoresTheNewOneAndOpensUserAndItsLinksOpenUpdateAddress() {
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.edittext_old_password)).setText("secret1");
        ((EditText) screen.findViewById(R.id.edittext_new_password)).setText("newer22");
        ((EditText) screen.findViewById(R.id.edittext_confirm_password)).setText("newer22");
        // The old password matches the stored secret1 and the new one equals its confirmation, so
        // the change must be saved and User opened.
        screen.findViewById(R.id.btn_change_password).performClick();

        assertEquals(User.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Reads the row back through a new helper to prove the new password was written to
        // as_user.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT password FROM as_user WHERE user_id = ?", new String[] {"7"});
        c.moveToFirst();
        assertEquals("newer22", c.getString(0));
        c.close();
        db.close();

        // Each link gets a freshly built screen, so an intent started by one link cannot be read
        // as the other's.
        for (int link : new int[] {R.id.iv_edit_user_address_on_change_password,
                R.id.tv_change_delivery_address_on_change_password}) {
            ChangePassword again = Robolectric.buildActivity(ChangePassword.class).setup().get();
            again.findViewById(link).performClick();
            assertEquals(UpdateAddress.class.getName(),
                    shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pushMessageWhileHomeIsOpenTakesAndReleasesTheWakeLock() {
        Robolectric.buildActivity(Home.class).setup();
        // Starting Home alone must not take a wake lock.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        Intent message = new Intent(Config.DISPLAY_MESSAGE_ACTION);
        message.putExtra(Config.EXTRA_MESSAGE, "Fresh mangoes today");
        // The broadcast is only queued. Idling the main looper delivers it to Home's receiver
        // before the checks run.
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock was acquired exactly once and is released by the time delivery ends.
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
    }

    /**
     * Takes Object so findViewById results can be passed without a cast at each call site.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
