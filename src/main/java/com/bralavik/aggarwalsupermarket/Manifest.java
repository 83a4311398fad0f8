/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code that needs to
 * reference it.
 */
package com.bralavik.aggarwalsupermarket;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.bralavik.aggarwalsupermarket.permission.C2D_MESSAGE";
    }
}
