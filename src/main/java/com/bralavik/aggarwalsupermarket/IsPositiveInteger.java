package com.bralavik.aggarwalsupermarket;

import android.content.Context;

public class IsPositiveInteger extends BaseValidation
{
    public static Validation build(Context context)
    {
        return new IsPositiveInteger(context);
    }

    private IsPositiveInteger(Context context)
    {
        super(context);
    }

    @Override
    public String getErrorMessage()
    {
        return "Only digits are allowed";
    }

    @Override
    public boolean isValid(String text)
    {
        // Digits only, so a mobile number or pincode with a leading zero passes.
        return text.matches("[0-9]+");
    }
}
