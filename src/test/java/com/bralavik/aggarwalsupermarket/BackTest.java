package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    private static String backGoesTo(Activity screen) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void backAsksToExitOnHomeAndGoesToTheParentScreenElsewhere() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        Intent list = new Intent(RuntimeEnvironment.getApplication(), QuickOrderListDetails.class);
        list.putExtra("QOL_ID", Long.toString(CommonFunction.CreateQOL(RuntimeEnvironment.getApplication(), "Weekly")));
        list.putExtra("QOL_NAME", "Weekly");
        assertEquals(QuickOrderList.class.getName(),
                backGoesTo(Robolectric.buildActivity(QuickOrderListDetails.class, list).setup().get()));

        Intent checkout = new Intent(RuntimeEnvironment.getApplication(), FinalCheckout.class);
        checkout.putExtra("special_request", "");
        assertEquals(ShoppingCart.class.getName(),
                backGoesTo(Robolectric.buildActivity(FinalCheckout.class, checkout).setup().get()));
    }
}
