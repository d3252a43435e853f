/*
 * Lets the user scrub a horizontal list by dragging along its bottom edge. The first move of a
 * gesture records its y position. If that y lies within scroller_touch_offset of the list's
 * bottom, dragging starts and the thumb and background are shown. Each later move maps the
 * finger's x to an item position in proportion to the list width. Any event other than a move ends
 * the drag.
 */
package com.fentazo.auctions.ui.widget.fastscroller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.roxburysauctionhouse.R;

public class HorizontalFastScroller extends FastScroller {

    /**
     * -1 marks that no start position has been recorded yet for the current gesture.
     */
    private float touchStartY = -1f;

    private View background;

    public HorizontalFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        LayoutInflater.from(getContext()).inflate(R.layout.view_fastscroll, this);
        thumb = (ImageView) findViewById(R.id.imgThumb);
        thumb.setVisibility(GONE);
        background = findViewById(R.id.background);
        background.setVisibility(GONE);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public HorizontalFastScroller(Context context) {
        this(context, null, 0);
    }

    public HorizontalFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
            if (v instanceof RecyclerView) {
                // Only the first move of a gesture sets this value. A gesture that starts above
                // the zone therefore never begins a drag, even if the finger later moves into it.
                if (touchStartY == -1f) {
                    touchStartY = event.getY();
                }

                boolean withinScrollOffset = touchStartY >= v.getMeasuredHeight() - getResources().getDimension(R.dimen.scroller_touch_offset);
                if (withinScrollOffset) {
                    dragging = true;
                    thumb.setVisibility(VISIBLE);
                    background.setVisibility(VISIBLE);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            float x = event.getX();
            if (recyclerView != null) {
                int itemCount = adapter.getItemCount();
                // This is the number of pixels per item. For example, a width of 1000 with 50
                // items gives 20 per item, so x = 310 gives 15.5, which scrolls to item 15.
                float ratio = (float) recyclerView.getMeasuredWidth() / itemCount;
                float position = x / ratio;
                recyclerView.getLayoutManager().scrollToPosition((int) position);
                // The thumb is placed at the raw touch x, which is measured relative to the list.
                thumb.setX(x);
            }
        } else {
            // Down, up and cancel all land here. This also clears any state left over from an
            // earlier gesture.
            dragging = false;
            thumb.setVisibility(GONE);
            background.setVisibility(GONE);
            touchStartY = -1f;
        }
        // Returns false so the list still handles each event itself.
        return false;
    }

}
