package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.StandIn;

import java.util.List;

/**
 * Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth): the sign-in Intent opens the stand-in
 * sign-in screen KickoffActivity (phone number only).
 */
public class AuthUI {

    private static final AuthUI instance = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public class SignInIntentBuilder {

        SignInIntentBuilder() {
        }

        /** The stand-in screen offers the phone provider only, whatever the list holds. */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        /** The stand-in has no Smart Lock: nothing is saved either way. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            return new Intent(StandIn.app(), KickoffActivity.class);
        }
    }

    public static final class IdpConfig {

        private IdpConfig() {
        }

        public static final class PhoneBuilder {

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
