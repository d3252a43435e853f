/*
 * The vertical counterpart of the horizontal scroller. Here the zone is the list's right edge, and
 * it is tested against the x of each move rather than a remembered start. A drag can therefore
 * begin partway through a gesture, as soon as the finger reaches the edge. There is no background
 * view. Moves map y to an item position in proportion to the list height.
 */
package com.fentazo.auctions.ui.widget.fastscroller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.roxburysauctionhouse.R;

/**
 * Fastscroller for fast scroll in lists.
 */
public class VerticalFastScroller extends FastScroller {


    public VerticalFastScroller(Context context) {
        this(context, null, 0);
    }

    public VerticalFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        // The thumb stays hidden until a drag starts.
        LayoutInflater.from(getContext()).inflate(R.layout.view_fastscroll_vertical, this);
        thumb = (ImageView) findViewById(R.id.imgThumb);
        thumb.setVisibility(GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
            if (v instanceof RecyclerView) {
                // This is checked on every move for as long as no drag is in progress.
                boolean withinScrollOffset = event.getX() >= v.getMeasuredWidth() - getResources().getDimension(R.dimen.scroller_touch_offset);
                if (withinScrollOffset) {
                    dragging = true;
                    thumb.setVisibility(VISIBLE);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            float y = event.getY();
            if (recyclerView != null) {
                int itemCount = adapter.getItemCount();
                // For example, a height of 800 with 200 items gives 4 pixels per item, so y = 402
                // gives 100.5, which scrolls to item 100.
                float ratio = (float) recyclerView.getMeasuredHeight() / itemCount;
                float position = y / ratio;
                recyclerView.getLayoutManager().scrollToPosition((int) position);
                thumb.setY(y);
            }
        } else {
            // Any event other than a move ends the drag and hides the thumb.
            dragging = false;
            thumb.setVisibility(GONE);
        }
        // Returning false lets the list keep its normal scrolling.
        return false;
    }
}
