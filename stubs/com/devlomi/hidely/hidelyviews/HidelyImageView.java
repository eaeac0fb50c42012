/* Stand-in for com.devlomi.hidely.hidelyviews.HidelyImageView (the maker's own library, not used): an image view that
 * a() hides and b() shows again, under the names its callers use. */
package com.devlomi.hidely.hidelyviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class HidelyImageView extends AppCompatImageView {

    public HidelyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* hides the view, keeping its place in the layout */
    public void a() {
        setVisibility(View.INVISIBLE);
    }

    /* shows the view */
    public void b() {
        setVisibility(View.VISIBLE);
    }
}
