package com.dallefen.splitter.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;

/** Durations and file names of media, and a few checks on the device and session. */
public class DurationFormatter {

    /** "mm:ss", e.g. 65000 ms gives "01:05"; an hour or more gives "h:mm:ss" */
    public static String format(int millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** playback runs as a foreground service (needed from Android 8 on) */
    public static boolean isForegroundEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** transfers run as scheduled jobs (from Android 8 on) */
    public static boolean isJobServiceEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** no user is signed in */
    public static boolean isSignedOut() {
        return FirebaseAuth.getInstance().getCurrentUser() == null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** the length of the video (or audio) file in milliseconds, 0 when unknown */
    public static long getDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    /** the last part of a path: "a/b/c.jpg" gives "c.jpg" */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** the file name for a received video: its name, with the extension mp4 */
    public static String getVideoFileName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".mp4";
    }

    /** the extension without its dot: "c.jpg" gives "jpg", a name without one gives "" */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
