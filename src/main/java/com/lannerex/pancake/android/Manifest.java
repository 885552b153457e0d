/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.lannerex.pancake.android;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.lannerex.pancake.android.permission.C2D_MESSAGE";
    }
}
