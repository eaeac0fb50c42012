package com.firebase.ui.auth;

/** Stand-in for com.firebase.ui.auth.FirebaseUiException (FirebaseUI Auth). */
public class FirebaseUiException extends Exception {

    private final int errorCode;

    FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
