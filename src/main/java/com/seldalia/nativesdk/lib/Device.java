package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Facts about this install: a device id that stays the same across starts, and the version code
 * and name from the package info.
 */
public class Device {
    private static final String DEVICE_ID_KEY = "pp_device_id";

    /**
     * Made once as a random UUID and kept in the SDK's preferences, so every later start returns
     * the same id until the app's data is cleared.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Store.sp(context).getString(DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            Store.sp(context).edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The version code as a decimal string, "0" when the package info cannot be read.
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    /**
     * The version name, "" when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
