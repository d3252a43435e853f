/*
 * A plain TextView subclass with only the inflation constructor, so layouts can name it and
 * OverlayViewHelper can take it as a type.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Lies over a lot's thumbnail and names the lot's state there (see OverlayViewHelper).
 */
public class OverlayView extends TextView {

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
