package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth): a user signed in by phone
 * number through the stand-in sign-in screen (or a test's FirebaseAuth.signIn).
 */
public class FirebaseUser {

    private final String uid;
    private final String phoneNumber;
    private final String idToken;

    FirebaseUser(String uid, String phoneNumber, String idToken) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.idToken = idToken;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Stand-in member: the token of this sign-in, held as a plain String (no real token logic). */
    public String getIdTokenString() {
        return idToken;
    }
}
