/*
 * Feeds LoginActivity the results sign-in can return and checks the toast each one produces. It
 * also checks SetupUserActivity's name rule and that a user who is already set up goes from login
 * straight to the main screen. Failure results are built through reflection with setAccessible,
 * and next() trims flags so that only the two task flags are compared.
 */
package com.dallefen.splitter.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;
import com.dallefen.splitter.activities.main.MainActivity;
import com.dallefen.splitter.activities.setup.SetupUserActivity;
import com.dallefen.splitter.utils.ContactSyncer;
import com.dallefen.splitter.utils.DataRepository;
import com.dallefen.splitter.utils.DefaultAvatars;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.KickoffActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    private static Intent error(int code) throws Exception {
        // Builds an IdpResponse wrapping a FirebaseUiException with the given code, placed under
        // extra_idp_response.
        Constructor<FirebaseUiException> e = FirebaseUiException.class.getDeclaredConstructor(int.class, String.class);
        Constructor<IdpResponse> r = IdpResponse.class.getDeclaredConstructor(FirebaseUiException.class);
        e.setAccessible(true);
        r.setAccessible(true);
        return new Intent().putExtra("extra_idp_response", r.newInstance(e.newInstance(code, "x")));
    }

    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Keeps only CLEAR_TASK and NEW_TASK: NEW_TASK, CLEAR_TASK and SINGLE_TOP become NEW_TASK
        // and CLEAR_TASK, so the final flag check ignores any other flags. Returns null when
        // nothing was started. setFlags changes the recorded intent itself.
        return i == null ? null : i.setFlags(i.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test // cancel, no network, an unknown error and an unknown code: each its toast, nothing opened
    public void signInErrorsShowTheirToasts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.sign_in_cancelled), ShadowToast.getTextOfLatestToast());

        // With no active network, completing the sign-in form produces a result that the login
        // screen reports as no connection.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class, signIn.intent).setup().get();
        ((EditText) kickoff.findViewById(android.R.id.input)).setText("+1 555 0100");
        kickoff.findViewById(android.R.id.button1).performClick();
        shadowOf(login).receiveResult(signIn.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
        assertEquals(login.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, error(ErrorCodes.UNKNOWN_ERROR));
        assertEquals(login.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // 42 matches none of the handled error codes, so the unknown-response toast shows.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, error(42));
        assertEquals(login.getString(R.string.unknown_sign_in_response), ShadowToast.getTextOfLatestToast());
        // None of these results finishes the login screen.
        assertFalse(login.isFinishing());
    }

    @Test // setup refuses an empty name and keeps the trimmed one; a contact sync then finds the user by number; once set up, sign-in goes straight to the main screen
    public void setupRefusesAnEmptyNameThenSignInReachesMain() {
        // Signed in first so setup has a user to save the name for.
        String uid = signIn("+1 555 0100");
        SetupUserActivity setup = Robolectric.buildActivity(SetupUserActivity.class).setup().get();
        EditText name = setup.findViewById(R.id.et_setup_name);
        // Whitespace alone counts as empty: a toast appears and no next activity starts.
        name.setText("  ");
        setup.findViewById(R.id.btn_setup_next).performClick();
        idle();
        assertEquals(setup.getString(R.string.username_is_empty), ShadowToast.getTextOfLatestToast());
        assertNull(next(setup));
        name.setText(" Ann ");
        setup.findViewById(R.id.btn_setup_next).performClick();
        idle();
        assertEquals("Ann", DefaultAvatars.getUsername());
        // The contact's number, written without spaces, still matches the user; the stored phone
        // keeps its spaced form.
        ContactSyncer.syncContact(app(), "c1", "+15550100", null);
        idle();
        assertEquals("+1 555 0100", DataRepository.getInstance().getUser(uid).getPhone());

        // A new LoginActivity, with the user signed in and set up, starts MainActivity with both
        // task flags.
        Intent main = next(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
    }
}
