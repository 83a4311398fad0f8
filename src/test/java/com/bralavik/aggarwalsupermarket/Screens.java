package com.bralavik.aggarwalsupermarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests that talk to the store's server share: registering, waiting for a request, reading rows. */
final class Screens {

    private Screens() {
    }

    /** Fills Registration's form as a shopper would and submits it; returns the screen it opened, or null. */
    static Intent register(String email) {
        // Registration is opened with a previous_page extra of "Home", as a screen reached from
        // Home would be.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Registration.class).putExtra("previous_page", "Home");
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
    static Intent waitForTask(Activity screen) {
        // 200 rounds of 50 ms make the ~10 s bound. The sleep lets work off the main thread move
        // on between idles.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A dismissed dialog with no new screen returns null, meaning the request ended on the
            // same screen.
            if (next != null || !ShadowDialog.getLatestDialog().isShowing())
                return next;
            sleep();
        }
        throw new AssertionError("the request did not finish");
    }

    /** Runs the main looper until the activity starts another one (at most ~10 s). */
    static Intent nextStartedActivity(Activity activity) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            sleep();
        }
        throw new AssertionError("no activity started");
    }

    /** The first column of the query's rows, joined by newlines. */
    static String rows(String sql) {
        // Each call opens and closes its own connection. A query with no rows gives an empty
        // string.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        // The separator goes only between rows, so one row gives its value with no newline.
        while (c.moveToNext())
            s.append(s.length() > 0 ? "\n" : "").append(c.getString(0));
        c.close();
        db.close();
        return s.toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
