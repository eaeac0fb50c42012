/*
 * Settings hub showing the user's profile summary and four section entries. onCreate sets the
 * layout, toolbar and click listeners, and onResume refills club, photo, name, phone and status
 * from DefaultAvatars each time. A section tap builds the matching fragment only to put its class
 * name in an intent that opens SettingsActivity on that fragment.
 */
package com.dallefen.splitter.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dallefen.friends.R;
import com.dallefen.splitter.utils.DefaultAvatars;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public final class SettingsActivityNew extends AppCompatActivity implements View.OnClickListener {
    /**
     * Map from view id to view, created lazily by findCachedView; the int ids are boxed as keys.
     */
    private HashMap cachedViews;

    private void openFragment(PreferenceFragment fragment) {
        Intent intent = new Intent(this, SettingsActivity.class);
        // If a SettingsActivity is already in the task, the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These two extras are the keys PreferenceActivity reads to open a given fragment class
        // directly and to show its title.
        intent.putExtra(":android:show_fragment", fragment.getClass().getName());
        intent.putExtra(":android:show_fragment_title", true);
        startActivity(intent);
    }

    private void setupClickListeners() {
        findCachedView(R.id.profile_section).setOnClickListener(this);
        findCachedView(R.id.chats_section).setOnClickListener(this);
        findCachedView(R.id.notification_section).setOnClickListener(this);
        findCachedView(R.id.about_section).setOnClickListener(this);
    }

    private void populateUserInfo() {
        TextView textView = (TextView) this.findCachedView(R.id.user_club);
        textView.setText(DefaultAvatars.getClub());
        // The photo loads with caches off and no animation, so a file replaced at the same path
        // shows fresh on each resume.
        Glide.with(this).load(DefaultAvatars.getPhotoPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().into((CircleImageView) this.findCachedView(R.id.image_view_user_profile));
        textView = (TextView) this.findCachedView(R.id.user_name);
        textView.setText(DefaultAvatars.getUsername());
        textView = (TextView) this.findCachedView(R.id.user_phone);
        textView.setText(DefaultAvatars.getPhone());
        textView = (TextView) this.findCachedView(R.id.user_status);
        textView.setText(DefaultAvatars.getStatus());
    }

    private void setupToolbar() {
        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        // These calls make the back arrow show in the toolbar and deliver android.R.id.home when
        // it is tapped.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    public View findCachedView(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        // On a miss it calls findViewById and stores the result; a stored null also counts as a
        // miss, so a view that was not found is searched for again on the next call.
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        PreferenceFragment fragment = null;
        if (v != null) {
            // Each of the four section ids maps to one fragment; any other id opens nothing.
            switch (v.getId()) {
                case R.id.about_section:
                    fragment = new AboutFragment();
                    break;
                case R.id.chats_section:
                    fragment = new SettingsActivity.ChatSettingsPreferenceFragment();
                    break;
                case R.id.notification_section:
                    fragment = new SettingsActivity.NotificationPreferenceFragment();
                    break;
                case R.id.profile_section:
                    fragment = new ProfilePreferenceFragment();
            }

            if (fragment != null) {
                this.openFragment(fragment);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        this.setupToolbar();
        this.setupClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, and the result of super is still returned.
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling here rather than in onCreate picks up profile changes made in the section
        // screens when the user returns.
        this.populateUserInfo();
    }
}
