/*
 * Exposes this package's C2D_MESSAGE permission name as a constant string.
 */
package com.telroro.chinesepoker.free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telroro.chinesepoker.free.permission.C2D_MESSAGE";
    }
}
