package com.dallefen.splitter.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.User;

/** Names of users as this device's contacts know them. */
public class DisplayNameFormatter {

    /** the device contact's name for the number, null when none (or contacts cannot be read) */
    private static String lookup(Context context, String phone) {
        if (phone == null || phone.isEmpty()) return null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SecurityException e) {
            // no permission to read the contacts
            return null;
        }
    }

    /** the contact's name for the number, else the number itself */
    public static String getContactName(Context context, String phone) {
        String name = lookup(context, phone);
        return name != null ? name : phone;
    }

    public static boolean isInContacts(Context context, String phone) {
        return lookup(context, phone) != null;
    }

    /**
     * "You" for the current user; else the contact's name, the stored name, or the number of the
     * stored user; else the uid.
     */
    public static String getDisplayName(Context context, String uid) {
        if (uid != null && uid.equals(FirebaseHelper.getCurrentUid())) return context.getString(R.string.you);
        User user = DataRepository.getInstance().getUser(uid);
        if (user == null) return uid;
        String name = lookup(context, user.getPhone());
        if (name != null) return name;
        return user.getUserName() != null ? user.getUserName() : user.getPhone();
    }
}
