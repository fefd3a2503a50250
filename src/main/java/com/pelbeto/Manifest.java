/*
 * Keeps the Android camera permission name as a constant in a nested permission class.
 */
package com.pelbeto;

public final class Manifest {
    public static final class permission {
        public static final String CAMERA = "android.permission.CAMERA";
    }
}
