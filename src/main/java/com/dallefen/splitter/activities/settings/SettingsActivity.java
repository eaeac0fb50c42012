package com.dallefen.splitter.activities.settings;

import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * Shows the settings section named by the ":android:show_fragment" extra (PreferenceActivity
 * reads it itself); SettingsActivityNew opens it for each section.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return ProfilePreferenceFragment.class.getName().equals(fragmentName)
                || AboutFragment.class.getName().equals(fragmentName)
                || ChatSettingsPreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    public static class ChatSettingsPreferenceFragment extends PreferenceFragment {
    }

    public static class NotificationPreferenceFragment extends PreferenceFragment {
    }
}
