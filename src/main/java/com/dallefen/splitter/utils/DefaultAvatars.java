package com.dallefen.splitter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.enums.PresenceStatus;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's settings and the signed-in user's profile, kept in SharedPreferences: the setup,
 * token, version, user and groups flags, and the name, status, phone, club, photo and presence.
 * init(Context) must run first (MyApp does it). Text values read "" when unset.
 */
public class DefaultAvatars {

    private static Context context;
    private static SharedPreferences prefs;
    private static String defaultAvatar;

    public static void init(Context context) {
        DefaultAvatars.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = DefaultAvatars.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static boolean flag(String key) {
        return prefs.getBoolean(key, false);
    }

    private static void setFlag(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private static String text(String key) {
        return prefs.getString(key, "");
    }

    private static void setText(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static boolean isSetupDone() {
        return flag("setup-done");
    }

    public static void setSetupDone(boolean done) {
        setFlag("setup-done", done);
    }

    public static boolean isTokenSaved() {
        return flag("token-saved");
    }

    public static void setTokenSaved(boolean saved) {
        setFlag("token-saved", saved);
    }

    public static boolean isVersionSynced() {
        return flag("version-synced");
    }

    public static void setVersionSynced(boolean synced) {
        setFlag("version-synced", synced);
    }

    public static boolean isUserSaved() {
        return flag("user-saved");
    }

    public static void setUserSaved(boolean saved) {
        setFlag("user-saved", saved);
    }

    /** the user's groups have been fetched and loaded */
    public static boolean isGroupsSynced() {
        return flag("groups-loaded");
    }

    public static void setGroupsLoaded(boolean loaded) {
        setFlag("groups-loaded", loaded);
    }

    public static String getUsername() {
        return text("username");
    }

    public static void saveUsername(String username) {
        setText("username", username);
    }

    public static String getStatus() {
        return text("status");
    }

    public static void saveStatus(String status) {
        setText("status", status);
    }

    /** the stored number, else the number the user signed in with */
    public static String getPhone() {
        String phone = text("phone");
        if (!phone.isEmpty()) return phone;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null && user.getPhoneNumber() != null ? user.getPhoneNumber() : "";
    }

    public static String getClub() {
        return text("club");
    }

    /** the local file of the user's profile photo */
    public static String getPhotoPath() {
        return text("photo-path");
    }

    public static void savePhotoPath(String path) {
        setText("photo-path", path);
    }

    /** the Base64 thumbnail of the user's profile photo */
    public static void saveThumbImg(String thumbImg) {
        setText("thumb-img", thumbImg);
    }

    public static void savePresence(PresenceStatus presence) {
        setText("presence", presence.name());
    }

    /** the Base64 of the placeholder avatar the app ships */
    public static String getDefaultAvatar() {
        if (defaultAvatar == null) {
            try (InputStream in = context.getResources().openRawResource(R.drawable.default_avatar)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                defaultAvatar = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return defaultAvatar;
    }
}
