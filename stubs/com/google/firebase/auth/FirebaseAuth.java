package com.google.firebase.auth;

import android.app.Application;
import android.telephony.PhoneNumberUtils;

import com.google.firebase.StandIn;
import com.google.firebase.database.FirebaseDatabase;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth): nobody is signed in until the
 * stand-in sign-in screen (com.firebase.ui.auth.KickoffActivity) or a test calls signIn. The
 * session lives per Application, so each new Application (each test) starts signed out.
 */
public class FirebaseAuth {

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    private final Application app;
    private FirebaseUser currentUser;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application current = StandIn.app();
        if (instance == null || instance.app != current) instance = new FirebaseAuth(current);
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in the user of this phone number (the stand-in sign-in screen's only way in, and a test
     * hook). The uid is derived from the number, so the same number always gets the same uid. As the
     * service does on sign-up, the phone index (uidByPhone/&lt;number&gt;) is kept pointing at the uid.
     */
    public static FirebaseUser signIn(String phoneNumber) {
        FirebaseAuth auth = getInstance();
        auth.currentUser = new FirebaseUser(uidOf(phoneNumber), phoneNumber, UUID.randomUUID().toString());
        FirebaseDatabase.getInstance().getReference("uidByPhone").child(PhoneNumberUtils.normalizeNumber(phoneNumber)).setValue(auth.currentUser.getUid());
        return auth.currentUser;
    }

    private static String uidOf(String phoneNumber) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(phoneNumber.getBytes(Charset.forName("UTF-8")));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt((digest[i] & 0xff) % UID_CHARS.length()));
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
