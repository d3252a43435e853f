package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A variant of {@link android.support.v7.widget.GridLayoutManager} which is able
 * to callback with appropriate values when the list scroll state has changed.
 */
public class SmartPaginationLayoutManager extends GridLayoutManager {

    /**
     * Set by the ScrollDispatcher constructor. When null, state changes are not reported.
     */
    ScrollStateListener scrollListener;

    public SmartPaginationLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SmartPaginationLayoutManager(Context context, int spanCount, int orientation) {
        super(context, spanCount, orientation, false);
    }

    /**
     * Super runs first. Then the idle state reports idle and every other state reports scrolling. The
     * single scrollListener slot holds whichever listener was assigned last.
     */
    @Override
    public final void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if(scrollListener!=null) { scrollListener.onScrollIdle(); }
        }
        else {
            if(scrollListener!=null) { scrollListener.onScrolling(); }
        }
    }

    public interface ScrollStateListener {
        void onScrollIdle();
        void onScrolling();
    }
}
