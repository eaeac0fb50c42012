/*
 * Base fragment for screens that may show a banner ad and may talk to an action-mode host. A
 * subclass hands its AdView to setAdView, which hides the view when loading fails and shows it
 * once an ad arrives. onActivityCreated then requests an ad only if a view was set and isAdEnabled
 * returns true. filter and reset do nothing here.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.callbacks.ActionModeHost;

public abstract class AdFragment extends Fragment {
    ActionModeHost listener;
    AdView adView;

    public void setAdView(final AdView adView) {
        this.adView=adView;
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdFragment.this.adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdFragment.this.adView.setVisibility(View.VISIBLE);
            }
        };

        adView.setAdListener(adListener);
    }

    public void filter(String query) {

    }

    public void reset() {

    }

    public abstract boolean isAdEnabled();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An ad is requested only if a subclass set the view before this callback, for example
        // from onCreateView, and ads are turned on.
        if (adView!=null && isAdEnabled()) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // listener stays null when the host activity does not implement ActionModeHost, so
            // code using it must check for null first.
            listener = (ActionModeHost) context;
        } catch (ClassCastException e) {
            // the host is not required to implement the callback
        }
    }
}
