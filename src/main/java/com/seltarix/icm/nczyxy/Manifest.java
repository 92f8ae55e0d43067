/*
 * Holds the app's custom broadcast permission name as a constant.
 */
package com.seltarix.icm.nczyxy;

public final class Manifest {
    public static final class permission {
        public static final String permission = "com.seltarix.icm.nczyxy.broadcast.permission";
    }
}
