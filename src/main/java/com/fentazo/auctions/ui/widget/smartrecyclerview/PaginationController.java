/*
 * Connects a RecyclerView to a SmartPaginationLayoutManager grid, a PaginatedLotAdapter and a
 * ScrollDispatcher, and acts as the dispatcher's ProgressListener. Scroll events reach the
 * dispatcher in two ways: from the layout manager's state changes and from the scroll listener
 * added in setUp. While the list scrolls, the dispatcher shows or hides topView and bottomView.
 * When scrolling goes idle, it calls checkVisiblePages, which asks the adapter to request the
 * pages now on screen. Page and entry listeners, placeholders, replacement data and the threshold
 * are handed through to the adapter or the dispatcher.
 */
package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentazo.auctions.adapter.TimelineRecyclerAdapter;

import java.util.List;

public final class PaginationController implements ScrollDispatcher.ProgressListener {

    public SmartPaginationLayoutManager layoutManager;
    public PaginatedLotAdapter adapter;
    private PaginatedLotAdapter.PageRequestListener pageListener;
    private PaginatedLotAdapter.EntryChangeListener entryListener;
    ScrollDispatcher scrollDispatcher;

    int spanCount = 1;
    public  int orientation = GridLayoutManager.VERTICAL;

    public  View topView;
    public View bottomView;

    private Context context;

    public enum Direction { UP, DOWN };
    private RecyclerView recyclerView;

    /**
     * Builds a single-span grid with the default adapter.
     */
    public PaginationController(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        setUp();
    }

    public PaginationController(Context context, RecyclerView recyclerView, int span, PaginatedLotAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        spanCount = span;
        this.adapter = adapter;
        setUp();
    }

    public final void setUp() {
        // Reads spanCount and orientation as they are at this moment, so a later change to either
        // takes effect only when setUp is called again. Each call also adds one more scroll
        // listener to the RecyclerView.
        layoutManager = new SmartPaginationLayoutManager(context, spanCount, orientation);
        // a default adapter is used unless one was passed in
        if(adapter == null) {
            adapter = TimelineRecyclerAdapter.createAdapterInstance();
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDispatcher.onScrolling();
            }
        });

        // The dispatcher's constructor registers itself as the layout manager's scroll listener,
        // so idle and scrolling state changes are forwarded from this point on.
        scrollDispatcher = new ScrollDispatcher(layoutManager);
        scrollDispatcher.listener = this;
        // span size per view type
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                switch(type) {
                    case 0:
                        return 1;
                    case 1:
                    case 2:
                    case 3:
                        return spanCount;
                    default:
                        switch(type) {
                            case 10:
                            case 11:
                                return spanCount;
                        }
                }
                return -1;
            }
        });
    }

    /**
     * Both listeners are pushed on every call, so setting one also re-applies the other, even if
     * it is still null.
     */
    private void registerListeners() {
        adapter.setEntryListener(entryListener);
        adapter.setPageListener(pageListener);
    }

    public final void setEntryListener(PaginatedLotAdapter.EntryChangeListener entryListener) {
        this.entryListener = entryListener;
        registerListeners();
    }

    public final void setPageListener(PaginatedLotAdapter.PageRequestListener pageListener) {
        this.pageListener = pageListener;
        registerListeners();
    }

    public final void setPlaceholderCount(int count) {
        adapter.setPlaceholderCount(count);
    }

    public final void replaceEntries(List data, int dataOffsetPosition) {
        adapter.replaceEntries(data, dataOffsetPosition);
    }

    /** set the threshold in item units for the top/bottom views to become visible */
    public final void setThreshold(int threshold) {
        // The dispatcher compares the first and last completely visible positions with this value
        // to decide whether to show the top and bottom views. Its default of -1 keeps both hidden.
        scrollDispatcher.threshold = threshold;
        adapter.setThreshold(threshold);
    }

    /**
     * Decide whether the top indicator is shown.
     *
     */
    @Override
    public final void setTopVisible(boolean value) {
        setViewVisibility(value, topView);
    }

    /**
     * Decide whether the bottom indicator is shown.
     *
     */
    @Override
    public final void setBottomVisible(boolean value) {
        setViewVisibility(value, bottomView);
    }

    @Override
    public final void checkVisiblePages() {
        adapter.requestPagesInRange(layoutManager);
    }

    /**
     * Hiding uses GONE, so the indicator takes no layout space. The visibility is written only
     * when it differs from the current one.
     */
    private static void setViewVisibility(boolean visibleDesired, View view) {
        if (view == null) {
            // the view may not have been set
            return;
        }
        if (visibleDesired) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
