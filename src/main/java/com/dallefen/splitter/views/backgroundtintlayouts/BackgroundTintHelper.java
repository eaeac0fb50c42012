package com.dallefen.splitter.views.backgroundtintlayouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallefen.friends.R;

/**
 * Reads one tint colour per layout type and applies it to the view's background once, in the
 * constructor.
 */
public class BackgroundTintHelper {

    ViewGroup view;
    int tintColor = -1;

    public BackgroundTintHelper(Context context, ViewGroup view, AttributeSet attrs ) {

        this.view = view;

        if (view instanceof LinearLayout) {
            if(attrs != null){
                // Reads index 0 of the styleable array, so the tint attribute must be its first
                // entry. A missing attribute leaves -1.
                TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutWithBackgroundTint, 0, 0);
                if(ta != null){
                    tintColor = ta.getColor(0, -1);
                    ta.recycle();
                }
            }
        }
        else if (view instanceof FrameLayout) {
            if(attrs != null){
                TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FrameLayoutWithBackgroundTint, 0, 0);
                if(ta != null){
                    tintColor = ta.getColor(0, -1);
                    ta.recycle();
                }
            }
        }
        else if (view instanceof RelativeLayout) {
            if(attrs != null){
                TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutWithBackgroundTint, 0, 0);
                if(ta != null){
                    tintColor = ta.getColor(0, -1);
                    ta.recycle();
                }
            }
        }

        // Runs even when no attribute was read. Any other ViewGroup, or a layout without the
        // attribute, gets -1 (opaque white).
        applyTint(view, tintColor);
    }

    private void applyTint(ViewGroup layout, int color){
        // mutate() gives this view its own drawable state, so the filter does not reach other
        // views sharing that background. SRC_IN keeps the drawable's shape and alpha but replaces
        // its colour. A layout without a background is left as it is.
        if (layout.getBackground() != null)
            layout.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
