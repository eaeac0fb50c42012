/*
 * Settings screen with an app info line and three contact buttons. onCreateView inflates the
 * layout, binds the views, fills the info text with the app name and registers the fragment as the
 * buttons' click listener. onClick picks an intent by button id and starts it, and a failure shows
 * an error toast instead.
 */
package com.dallefen.splitter.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dallefen.friends.R;
import com.dallefen.splitter.utils.CallActionType;

public class AboutFragment extends PreferenceFragment implements View.OnClickListener {

    private ImageButton websiteButton, emailButton, twitterButton;
    private TextView appInfoText;


    /**
     * Must run on the freshly inflated view before any of the four fields is used.
     */
    private void bindViews(View view) {
        emailButton = view.findViewById(R.id.email_btn);
        websiteButton = view.findViewById(R.id.website_btn);
        twitterButton = view.findViewById(R.id.twitter_btn);
        appInfoText = view.findViewById(R.id.tv_app_info);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Ids other than the three buttons leave intent null, so nothing is started.
        switch (v.getId()) {
            case R.id.email_btn:
                intent = CallActionType.getEmailIntent(getActivity());
                break;

            case R.id.website_btn:
                intent = CallActionType.getWebsiteIntent();
                break;

            case R.id.twitter_btn:
                intent = CallActionType.getTwitterIntent();
                break;
        }

        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(),
                        R.string.error,
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for this fragment to receive onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment, container, false);
        bindViews(v);

        // app_info is a format string whose placeholder takes the app name.
        appInfoText.setText(String
                .format(getString(R.string.app_info),
                        getString(R.string.app_name)));


        emailButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle the back button
        if (item.getItemId() == android.R.id.home) {
            // For home, this fragment returns false and leaves the press unconsumed.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

}
