/*
 * Walks the first run by hand. Robolectric records each started activity without launching it, so
 * the test takes each recorded intent and builds that activity from it. It then fills the
 * activity's fields, clicks its button and, where a result is expected, hands that result back to
 * the caller.
 */
package com.dallefen.splitter;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.dallefen.friends.R;
import com.dallefen.splitter.activities.LoginActivity;
import com.dallefen.splitter.activities.main.MainActivity;
import com.dallefen.splitter.activities.setup.SetupUserActivity;
import com.firebase.ui.auth.KickoffActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: MyApp, then LoginActivity from the launcher intent; the sign-in stand-in; a new user's
 * setup; the main screen with its Chats and Calls tabs. Each screen reached is written to target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherSignsInSetsUpANewUserAndReachesTheMainScreen() throws Exception {
        // This is the intent the home screen would send, so LoginActivity starts the way it does
        // on a device.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dallefen.friends", LoginActivity.class.getName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        Screens.save(login, "1-login");

        // LoginActivity requests sign-in for a result as soon as it is set up, and that request is
        // read back here.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(KickoffActivity.class.getName(), signIn.intent.getComponent().getClassName());
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class, signIn.intent).setup().get();
        ((EditText) kickoff.findViewById(android.R.id.input)).setText("+1 555 0100");
        Screens.save(kickoff, "2-sign-in");
        kickoff.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(kickoff).getResultCode());
        // The original request intent is passed so the result reaches LoginActivity under its
        // matching request code.
        shadowOf(login).receiveResult(signIn.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());

        // Just signed in with a new number, the user is sent to setup before the main screen.
        Intent setupIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SetupUserActivity.class.getName(), setupIntent.getComponent().getClassName());
        SetupUserActivity setup = Robolectric.buildActivity(SetupUserActivity.class, setupIntent).setup().get();
        ((EditText) setup.findViewById(R.id.et_setup_name)).setText("Alice");
        Screens.save(setup, "3-setup");
        setup.findViewById(R.id.btn_setup_next).performClick();
        // The next screen is started only after queued main-looper work runs, which this idle
        // does.
        shadowOf(getMainLooper()).idle();

        Intent mainIntent = shadowOf(setup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Three tabs and three pager pages must stay in step. The first two titles come from
        // string resources and the third is a literal.
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.chats), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.calls), tabs.getTabAt(1).getText().toString());
        assertEquals("Status", tabs.getTabAt(2).getText().toString());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        // A non-empty file shows that the main screen was drawn and saved.
        assertTrue(Screens.save(main, "4-main").length() > 0);
    }
}
