package com.dallefen.splitter.views.backgroundtintlayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * LinearLayout whose background is tinted once, at construction, from its XML attribute. Without
 * a background there is nothing to tint.
 */
public class LinearLayoutWithBackgroundTint extends LinearLayout {


    public LinearLayoutWithBackgroundTint(Context context) {
        super(context);
        // Built in code with no attrs, so the tint stays at -1, which as an ARGB int is opaque
        // white.
        initTintHelper(context, null);
    }

    public LinearLayoutWithBackgroundTint(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTintHelper(context, attrs);
    }

    public LinearLayoutWithBackgroundTint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTintHelper(context, attrs);
    }

    private void initTintHelper(Context context, AttributeSet attrs){
        // The helper does all its work in its constructor, so no reference is kept.
        new BackgroundTintHelper(context, this, attrs);
    }
}
