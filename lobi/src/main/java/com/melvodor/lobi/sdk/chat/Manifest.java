package com.melvodor.lobi.sdk.chat;

/**
 * com.melvodor.lobi.sdk.chatのAndroidManifestに記述するPermissionをまとめたクラス
 */
public final class Manifest {
    /**
     * Same value as the constant in com.melvodor.lobi.sdk, so either class can be used to name this
     * permission.
     */
    public static final class permission {
        /**
         * C2D messaging API用
         */
        public static final String C2D_MESSAGE = "example.gameapp.permission.C2D_MESSAGE";
    }
}
