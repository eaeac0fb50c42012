/*
 * Draws a text header above up to two chosen adapter positions in a RecyclerView. getItemOffsets
 * reserves the header's measured height above those items, and onDraw paints one shared TextView
 * into that space with the text for the matching position. setHeaders chooses positions and texts,
 * and the change shows only on the next layout and draw pass.
 */
package com.dallefen.splitter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;

public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One view serves both headers; its text is changed just before each draw.
     */
    private TextView headerView;
    private int firstPosition;
    /**
     * -1 matches no adapter position (a removed child's -1 is skipped), so it disables the second
     * header. firstPosition defaults to 0, so item 0 reserves header space before setHeaders is
     * called.
     */
    private int secondPosition = -1;
    private String firstText;
    private String secondText = "";

    public StickyHeaderItemDecoration(Context context) {
        // Inflated with no parent, so it is never attached; measureHeader must size and lay it out
        // by hand before it can be drawn.
        headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.row_status_header, null);
    }

    public void setHeaders(int firstPosition, int secondPosition, String firstText, String secondText) {
        this.firstPosition = firstPosition;
        this.secondPosition = secondPosition;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    protected void measureHeader(View v, ViewGroup parent) {
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        DisplayMetrics metrics = parent.getContext().getResources().getDisplayMetrics();
        // Uses the screen size, not the RecyclerView's, as the available space; after subtracting
        // the parent's padding, a MATCH_PARENT width becomes screen width minus horizontal
        // padding.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), v.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), v.getLayoutParams().height);

        v.measure(childWidthSpec, childHeightSpec);
        // Laying out at the origin gives the view its bounds; onDraw then moves the canvas to
        // place it.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private boolean hasHeader(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // A child being removed has no adapter position (-1), which must not match a disabled header.
        return position != RecyclerView.NO_POSITION && (position == firstPosition || position == secondPosition);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasHeader(parent, view)) {
            measureHeader(headerView, parent);
            // The header height becomes the item's top offset, leaving a gap above the item for
            // onDraw to fill.
            outRect.set(0, headerView.getMeasuredHeight(), 0, 0);

        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // ItemDecoration.onDraw paints before the item views, so headers sit beneath any
        // overlapping item.
        super.onDraw(canvas, parent, state);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            if (hasHeader(parent, childView)) {


                if (parent.getChildAdapterPosition(childView) == firstPosition) {
                    headerView.setText(firstText);
                }
                // If both positions are equal, this second check wins and secondText is shown.
                if (parent.getChildAdapterPosition(childView) == secondPosition) {
                    headerView.setText(secondText);
                }
                canvas.save();
                // Places the header's top one header height above the child, inside the gap
                // reserved by getItemOffsets; save and restore keep the translation from reaching
                // later drawing.
                canvas.translate(0, childView.getTop() - headerView.getMeasuredHeight());
                headerView.draw(canvas);
                canvas.restore();
            }
        }
    }
}
