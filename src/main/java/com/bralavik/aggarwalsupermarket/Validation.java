package com.bralavik.aggarwalsupermarket;

/**
 * Checks a field value and supplies the message shown when it is invalid.
 */

public interface Validation {
    /**
     * Returns true when the value passes this rule.
     */
    public abstract boolean isValid(String fieldValue);
    /**
     * Message shown when isValid returns false.
     */
    public abstract String getErrorMessage();
}
