/*
 * Declares one permission name constant, C2D_MESSAGE, reached through the nested permission class.
 */
package com.melvodor.lobi.sdk.rec;

@SuppressWarnings("javadoc")
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "jp.co.jalmevik.poitto.permission.C2D_MESSAGE";
    }
}
