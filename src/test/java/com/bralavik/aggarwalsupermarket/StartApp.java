package com.bralavik.aggarwalsupermarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test (surefire's default patterns don't pick it up): starts the app as
 * a user would, from the manifest's launcher activity on a fresh database, on a device with an
 * IMEI, against the store's server stand-in, until Home; prints what Home shows and writes a PNG
 * of the screen to target/start-home.png. Run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Gives the telephony service a 15-digit device id, so the app finds an IMEI.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");

        // The phone's launcher: the manifest's MAIN/LAUNCHER activity, then whatever each screen opens
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(intent);
        // At most 200 rounds of about 50 ms. The thread sleeps only when no screen was started,
        // and each started screen is built in turn.
        for (int i = 0; i < 200 && !(screen instanceof Home); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null)
                screen = launch(next);
            else
                Thread.sleep(50);
        }
        // The loop may also end on time; the message names the screen it stopped on.
        if (!(screen instanceof Home))
            throw new AssertionError("the app did not reach Home, it is on " + screen.getClass().getSimpleName());

        // Let the pictures the grid asked for arrive and be drawn (at most ~3 s)
        for (int i = 0; i < 60; i++) {
            // 60 rounds of 50 ms, idling in each so posted image callbacks run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        System.out.println("Home shows:");
        System.out.println("  store: " + text(screen.findViewById(R.id.home_store_name)));
        System.out.println("  " + text(screen.findViewById(R.id.discount_text)) + ":");
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        // getChildCount counts only the tiles laid out on screen, not every adapter item.
        for (int i = 0; i < grid.getChildCount(); i++) {
            List<String> texts = new ArrayList<String>();
            texts(grid.getChildAt(i), texts);
            System.out.println("    tile " + (i + 1) + ": " + String.join(" | ", texts));
        }

        View decor = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the window must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream needs target/ to
        // exist.
        File png = new File("target/start-home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (" + decor.getWidth() + "x" + decor.getHeight() + "): " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; a class that is not an Activity throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of the visible text views in the view, in layout order. */
    private static void texts(View view, List<String> into) {
        // A view that is not visible is skipped with all its children. Empty texts are skipped
        // too.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            into.add(text(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
    }
}
