/*
 * Checks the field-level validation of three forms (registration, change password and quick order
 * list names) by filling EditTexts with setText, pressing the submit control and reading each
 * field's error. The type and error helpers serve all three tests; error returns null for a field
 * with no error, which is how a passing field is asserted. Each test also checks that a refused
 * submit starts no activity, and the password test reads as_user back to prove the stored password
 * is untouched.
 */
package com.bralavik.aggarwalsupermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    /**
     * The application context that DatabaseHelper and CommonFunction use to reach the same
     * database the activities open.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationShowsEachRuleOnItsField() {
        Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
        // The mobile field is kept so its error can be cleared by hand in the length loop below.
        EditText mobile = type(screen, R.id.editText8, "0987654321");
        type(screen, R.id.editText1, "");
        // An address with no @ in it, which must produce the "not valid" message rather than the
        // empty one.
        type(screen, R.id.editText2, "asha.example.com");
        type(screen, R.id.editText3, "secret1");
        type(screen, R.id.editText4, "4 Lake Road");
        screen.findViewById(R.id.button1).performClick();
        assertEquals("Name could not be empty", error(screen, R.id.editText1));
        assertEquals("Email is not valid", error(screen, R.id.editText2));
        assertNull(error(screen, R.id.editText3));
        assertNull(error(screen, R.id.editText7));   // the store's pincode, 302001: six digits
        assertNull(error(screen, R.id.editText8));   // ten digits, a leading zero allowed

        type(screen, R.id.editText2, "");
        // "98765-4321" is ten characters long, so only the digits rule can reject it; the digit
        // error is expected even though the length would pass.
        type(screen, R.id.editText8, "98765-4321");
        screen.findViewById(R.id.button1).performClick();
        assertEquals("Email could not be empty", error(screen, R.id.editText2));
        assertEquals("Only digits are allowed", error(screen, R.id.editText8));

        // Nine and eleven digits both miss the required ten; wrongLength is the assertion message,
        // so a failure names the input that slipped through.
        for (String wrongLength : new String[] {"987654321", "98765432101"}) {
            type(screen, R.id.editText8, wrongLength);
            mobile.setError(null);   // typed keys clear the error on a phone; setText does not
            screen.findViewById(R.id.button1).performClick();
            assertEquals(wrongLength, "Mobile should be 10 digit", error(screen, R.id.editText8));
        }
        // None of the three submits may have moved on to another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndTwoEqualNewOnes() {
        // Seeds one user whose stored password, secret1, is what the old-password field is
        // compared with.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("user_id", "7");
        user.put("name", "Asha Verma");
        user.put("password", "secret1");
        db.insert("as_user", null, user);
        db.close();

        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // A wrong old password and two empty new fields must give all three errors from one click,
        // so validation does not stop at the first failing field.
        type(screen, R.id.edittext_old_password, "secret2");
        type(screen, R.id.edittext_new_password, "");
        type(screen, R.id.edittext_confirm_password, "");
        screen.findViewById(R.id.btn_change_password).performClick();
        assertEquals("Old Password does not match!", error(screen, R.id.edittext_old_password));
        assertEquals("New Password could not be empty", error(screen, R.id.edittext_new_password));
        assertEquals("Confirm Password could not be empty", error(screen, R.id.edittext_confirm_password));

        // Old password empty and new ones that differ by a digit; the mismatch error is expected
        // on the confirm field, not on the new one.
        type(screen, R.id.edittext_old_password, "");
        type(screen, R.id.edittext_new_password, "newer22");
        type(screen, R.id.edittext_confirm_password, "newer23");
        screen.findViewById(R.id.btn_change_password).performClick();
        assertEquals("Old Password could not be empty", error(screen, R.id.edittext_old_password));
        assertEquals("New Password and Confirmed Password does not match!",
                error(screen, R.id.edittext_confirm_password));

        assertNull(shadowOf(screen).getNextStartedActivity());
        // After both refused attempts the row must still hold secret1.
        db = new DatabaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT password FROM as_user", null);
        c.moveToFirst();
        assertEquals("secret1", c.getString(0));
        c.close();
        db.close();
    }

    @Test
    public void quickOrderListNamesAreRequiredAndUnique() {
        QuickOrderList lists = Robolectric.buildActivity(QuickOrderList.class).setup().get();
        lists.findViewById(R.id.create_a_list).performClick();
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) create.findViewById(R.id.et_listname);
        // OK pressed with the name left blank; idling the main looper lets posted dialog work run
        // before the error is read.
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quick Order List Name could not be empty", name.getError().toString());
        assertNull(shadowOf(lists).getNextStartedActivity());
        // A return of 1 shows that the blank submit saved no list, and gives the id the details
        // screen is opened with below.
        assertEquals(1, CommonFunction.CreateQOL(app, "Weekly"));   // the first list: none was made above
        CommonFunction.CreateQOL(app, "Party");

        Intent intent = new Intent(app, QuickOrderListDetails.class);
        intent.putExtra("QOL_ID", "1");
        intent.putExtra("QOL_NAME", "Weekly");
        QuickOrderListDetails screen = Robolectric.buildActivity(QuickOrderListDetails.class, intent).setup().get();
        // The edit icon makes the name field editable; the save icon then validates it.
        screen.findViewById(R.id.iv_edit_qol).performClick();
        type(screen, R.id.et_qol_details_qol_name, "");
        screen.findViewById(R.id.iv_save_qol).performClick();
        assertEquals("Quick Order List Name could not be empty", error(screen, R.id.et_qol_details_qol_name));

        type(screen, R.id.et_qol_details_qol_name, "Party");
        screen.findViewById(R.id.iv_save_qol).performClick();
        // Renaming Weekly to the other list's name is refused, and the shown title stays Weekly.
        assertEquals("This Quick Order List Name Already Exist!", error(screen, R.id.et_qol_details_qol_name));
        assertEquals("Weekly", ((TextView) screen.findViewById(R.id.tv_qol_details_qol_name)).getText().toString());

        // Keeping its own name is no clash.
        type(screen, R.id.et_qol_details_qol_name, "Weekly");
        screen.findViewById(R.id.iv_save_qol).performClick();
        // Saving with no error hides the edit field again, which is how a successful save is
        // detected here.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.et_qol_details_qol_name).getVisibility());
    }

    /**
     * setText sends no key events, so an earlier error on the field stays until cleared.
     */
    private static EditText type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * Converts the CharSequence so assertEquals can compare it with a String, and keeps null for
     * assertNull.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
