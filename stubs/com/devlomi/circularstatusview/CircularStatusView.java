/* Stand-in for com.devlomi.circularstatusview.CircularStatusView (the maker's own library, not used): a plain view in
 * the place of the ring drawn around a status avatar. */
package com.devlomi.circularstatusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircularStatusView extends View {

    public CircularStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
