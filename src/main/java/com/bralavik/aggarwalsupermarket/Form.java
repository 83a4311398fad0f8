package com.bralavik.aggarwalsupermarket;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of one screen's form: valid only when every field passes all its rules.
 */
public class Form {

    protected Activity mActivity;
    private List<Field> mFields = new ArrayList<Field>();

    public Form(Activity activity) {
        mActivity = activity;
    }

    public void addField(Field field) {
        mFields.add(field);
    }

    /**
     * Every field is checked, so each failing one shows its error.
     */
    public boolean isValid() {
        boolean result = true;
        for (Field field : mFields) {
            // The non-short-circuit &= keeps calling field.isValid after result has become false.
            result &= field.isValid();
        }
        return result;
    }
}
