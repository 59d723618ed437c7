/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.app.weatherclock;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.weatherclock.permission.C2D_MESSAGE";
    }
}
