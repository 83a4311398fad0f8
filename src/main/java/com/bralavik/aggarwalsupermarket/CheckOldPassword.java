/*
 * Form validator that passes when the two strings captured at build time are equal. ChangePassword
 * passes in the typed old password and the password stored in as_user.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;

/**
 * Validation that returns true if the entered old password matches the stored password
 */
public class CheckOldPassword extends BaseValidation {

    private String old_password,password;

    protected CheckOldPassword(Context context,String old_password,String password) {
        super(context);
        this.old_password = old_password;
        this.password = password;
    }

    public static Validation build(Context context,String old_password,String password) {

        return new CheckOldPassword(context,old_password,password);
    }

    @Override
    public String getErrorMessage() {

        return "Old Password does not match!";
    }

    /**
     * The text argument is not used; the result depends only on the strings given to build, with
     * an exact, case-sensitive equals.
     */
    @Override
    public boolean isValid(String text) {

        return password.equals(old_password);
    }
}
