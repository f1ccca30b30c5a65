package com.norrara.sdk.utils;

import android.content.Context;

public class DeviceInfo {

    /**
     * "tablet" from a smallest screen width of 600dp on, else "phone".
     */
    public static String getDeviceCategory(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }
}
