/*
 * Form validator that passes when the new password and confirmation strings captured at build time
 * are identical. ChangePassword attaches it to the confirm field.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;

/**
 * Validation that returns true if the new password and its confirmation match
 */
public class CheckPassword extends BaseValidation {

    private String new_password,confirm_password;

    protected CheckPassword(Context context,String new_password,String confirm_password) {
        super(context);
        this.new_password = new_password;
        this.confirm_password = confirm_password;
    }

    @Override
    public String getErrorMessage() {

        return "New Password and Confirmed Password does not match!";
    }

    /**
     * Only the captured strings are compared, not text, so a new instance is needed whenever the
     * fields change; ChangePassword does this on each click.
     */
    @Override
    public boolean isValid(String text) {

        return new_password.equals(confirm_password);
    }

    public static Validation build(Context context,String new_password,String confirm_password) {

        return new CheckPassword(context,new_password,confirm_password);
    }
}
