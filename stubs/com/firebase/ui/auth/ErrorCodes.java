package com.firebase.ui.auth;

/** Stand-in for com.firebase.ui.auth.ErrorCodes (FirebaseUI Auth). */
public final class ErrorCodes {

    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
