package com.dallefen.splitter.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn on a round shape whose colour is set with setShapeColor (a text status in place of a photo).
 */
public class TextViewWithShapeBackground extends TextView {
    private final GradientDrawable shape = new GradientDrawable();

    public TextViewWithShapeBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setShape(GradientDrawable.OVAL);
        setBackground(shape);
    }

    public void setShapeColor(int color) {
        shape.setColor(color);
        invalidate();
    }
}
