/*
 * Form rule that passes only text matching the platform's email address pattern, reporting a fixed
 * message otherwise.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.util.Patterns;

public class IsEmail extends BaseValidation
{
    public static Validation build(Context context)
    {
        return new IsEmail(context);
    }

    private IsEmail(Context context)
    {
        super(context);
    }

    @Override
    public String getErrorMessage()
    {
        return "Email is not valid";
    }

    @Override
    public boolean isValid(String text)
    {
        // matches() requires the whole text to be an address, so trailing spaces fail.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
