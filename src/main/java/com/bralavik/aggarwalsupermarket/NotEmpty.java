/*
 * Validation rule that rejects empty input and names the field in its error message. Instances
 * come only from build, because the constructor is private.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.text.TextUtils;

public class NotEmpty extends BaseValidation
{
    private String mField;

    public static Validation build(Context context, String field)
    {
        return new NotEmpty(context, field);
    }

    private NotEmpty(Context context, String field)
    {
        super(context);
        this.mField = field;
    }

    @Override
    public String getErrorMessage()
    {
        return mField + " could not be empty";
    }

    @Override
    public boolean isValid(String text)
    {
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so either one
        // fails.
        return !TextUtils.isEmpty(text);
    }
}
