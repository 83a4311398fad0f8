package com.bralavik.aggarwalsupermarket;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * One edit text and the rules it must pass, checked in the order they were added.
 */
public class Field {

    private EditText mView;
    /**
     * The rules run in the order they were added.
     */
    private List<Validation> mValidations = new ArrayList<Validation>();

    private Field(EditText view) {
        mView = view;
    }

    public static Field using(EditText view) {
        return new Field(view);
    }

    /**
     * Returns this so that rules can be chained, for example NotEmpty, then IsPositiveInteger,
     * then MaxLength.
     */
    public Field validate(Validation validation) {
        mValidations.add(validation);
        return this;
    }

    /**
     * Checks the rules in order; the first that fails puts its message on the edit text.
     */
    public boolean isValid() {
        // The text is taken as typed, so surrounding spaces count.
        String value = mView.getText().toString();
        for (Validation validation : mValidations) {
            if (!validation.isValid(value)) {
                mView.setError(validation.getErrorMessage());
                // Later rules are not run, so only the first failure's message shows.
                return false;
            }
        }
        return true;
    }
}
