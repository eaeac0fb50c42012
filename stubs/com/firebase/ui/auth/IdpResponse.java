package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

/** Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI Auth): the sign-in screen's result. */
public class IdpResponse implements Serializable {

    private static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    private final FirebaseUiException error;

    IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** Null when the screen was left without a result (back pressed). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent == null ? null : (IdpResponse) resultIntent.getSerializableExtra(EXTRA_IDP_RESPONSE);
    }

    public FirebaseUiException getError() {
        return error;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_IDP_RESPONSE, this);
    }
}
