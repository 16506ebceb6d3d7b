/*
 * Exposes a single permission name as a string constant under a nested permission class.
 */
package com.google.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.taltatia.colossatron.permission.C2D_MESSAGE";
    }
}
