/*
 * Holds the permission name for C2D messaging, as a constant in a nested static class, for use in
 * the manifest.
 */
package com.melvodor.lobi.sdk;

/**
 * com.melvodor.lobi.sdkのAndroidManifestに記述するPermissionをまとめたクラス
 */
public final class Manifest {
    public static final class permission {
        /**
         * C2D messaging API用
         */
        public static final String C2D_MESSAGE = "example.gameapp.permission.C2D_MESSAGE";
    }
}
