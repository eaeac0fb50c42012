/*
 * Static checks of Android runtime permissions. Every check that takes a context returns true when
 * that context is null, so a caller without a context sees the permission as granted.
 * callPermissions is the set a video call needs, allPermissions the full set checked together, and
 * allGranted reads the results array from a permission request.
 */
package com.dallefen.splitter.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static final String[] callPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public static final String[] allPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public static boolean hasCameraPermission(Context context) {
        return context == null || allPermissions == null || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * An empty results array returns true, since no entry is denied; {GRANTED, DENIED} returns
     * false at the second element.
     */
    public static boolean allGranted(int[] grantResults) {
        for(int result : grantResults){
            if(result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Stops at the first permission not granted; all five in allPermissions must be granted for
     * true.
     */
    public static boolean hasAllPermissions(Context context) {
        if(context != null && allPermissions != null) {
            for(String permission : allPermissions){
                if(ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) return false;
            }
        }
        return true;
    }

    public static boolean hasContactsPermission(Context context) {
        return context == null || allPermissions == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermission(Context context) {
        return context == null || allPermissions == null || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;

    }

    public static boolean hasStoragePermission(Context context) {
        return context == null || allPermissions == null || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only CAMERA and RECORD_AUDIO from callPermissions are checked here.
     */
    public static boolean hasCallPermissions(Context context) {
        if(context != null && allPermissions != null) {
            for(String permission : callPermissions) {
                if(ContextCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_GRANTED) return false;
            }
        }
        return true;
    }

    /**
     * Checks the same RECORD_AUDIO permission as hasAudioPermission.
     */
    public static boolean hasMicPermission(Context context) {
        return context == null || allPermissions == null || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
