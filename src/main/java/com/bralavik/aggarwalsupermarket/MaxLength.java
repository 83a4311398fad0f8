/*
 * Validation rule that accepts text only when its length equals a set number, and its error
 * message names the field and that number. Callers create it through build.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;

public class MaxLength extends BaseValidation
{
    private int mMax;
    private String keyword;

    protected MaxLength(Context context, int max, String text_for)
    {
        super(context);
        mMax = max;
        keyword = text_for;
    }

    @Override
    public String getErrorMessage()
    {
        return keyword+" should be "+mMax+" digit";
    }

    @Override
    public boolean isValid(String text)
    {
        try
        {
            int value = text.toString().length();
            // Only an exact match passes: with max 10, inputs of both 9 and 11 characters return
            // false.
            if (value == mMax)
            {
                return true;
            }
            return false;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public static Validation build(Context context, int max, String text_for)
    {
        return new MaxLength(context, max, text_for);
    }
}
