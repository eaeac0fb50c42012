package com.dallefen.splitter.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's version, as written to users/&lt;uid&gt;/ver, and what a user's version allows. */
public class VersionUtils {

    /** the app's version name */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user's app can take part in groups and broadcasts: only versions that do write their
     * version to the user's record, so any recorded version is supported.
     */
    public static boolean isVersionSupported(String appVer) {
        return appVer != null && !appVer.isEmpty();
    }
}
