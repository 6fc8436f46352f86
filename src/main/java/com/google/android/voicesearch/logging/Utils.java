/*
 * Builds the MASF client string that labels logging requests: a comma-separated client name, app
 * version name, platform id, distribution channel and default locale.
 */
package com.google.android.voicesearch.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Falls back to "0.0.0" when the package lookup fails. A versionName that is not set is null
     * and is formatted as "null".
     */
    public static String getAppVersion(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "failed to retrieve package info", e);
            return "0.0.0";
        }
    }

    public static String getDistributionChannel() {
        return "dc";
    }

    public static String getMasfClientString(Context context, String clientName) {
        // For example, client voiceime, version 2.1, release 2.2 on device xyz and locale en_US
        // give "voiceime,2.1,android-2.2-xyz,dc,en_US".
        return String.format("%s,%s,%s,%s,%s",
                clientName,
                getAppVersion(context),
                getPlatformId(),
                getDistributionChannel(),
                getPlatformLocale());
    }

    public static String getPlatformId() {
        return String.format("android-%s-%s", Build.VERSION.RELEASE, Build.DEVICE);
    }

    public static String getPlatformLocale() {
        return Locale.getDefault().toString();
    }

}
