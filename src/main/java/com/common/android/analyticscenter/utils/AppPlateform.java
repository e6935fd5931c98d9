package com.common.android.analyticscenter.utils;

/**
 * The engine the game is written with, set once by the game at start; Android by default.
 */
public class AppPlateform {
    public static final int ANDROID = 0;
    public static final int UNITY3D = 1;
    public static final int COCOS2DX = 2;

    private static int plateform = ANDROID;

    public static void setPlateform(int plateform) {
        AppPlateform.plateform = plateform;
    }

    public static boolean isAndroid() {
        return plateform == ANDROID;
    }

    public static boolean isUnity3D() {
        return plateform == UNITY3D;
    }

    public static boolean isCocos2dx() {
        return plateform == COCOS2DX;
    }
}
