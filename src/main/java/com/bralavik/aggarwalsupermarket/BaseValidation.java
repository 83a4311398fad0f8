package com.bralavik.aggarwalsupermarket;

import android.content.Context;

/**
 * Base of the form rules: keeps the context that built the rule.
 */
public abstract class BaseValidation implements Validation {

    protected Context mContext;

    /**
     * Subclasses pass their context through their static build factories.
     */
    protected BaseValidation(Context context) {
        mContext = context;
    }
}
