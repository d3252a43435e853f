/*
 * Base class for the fast scrollers. It holds the state its subclasses share: the drag flag, the
 * thumb image, the attached list and that list's adapter. Once setRecyclerView runs, the list's
 * touch events reach the subclass's onTouch, which reads and updates that state.
 */
package com.fentazo.auctions.ui.widget.fastscroller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class FastScroller extends LinearLayout implements View.OnTouchListener {

    /**
     * True from the first move inside the edge zone until any event that is not a move.
     */
    protected boolean dragging;
    protected ImageView thumb;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;

    public FastScroller(Context context) {
        super(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter must be set on the list first. It is read only once, so a later setAdapter on
     * the list is not seen here. The touch listener is registered before the null check, so it
     * stays attached even when the exception is thrown.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnTouchListener(this);
        adapter = recyclerView.getAdapter();
        if (adapter == null){
            throw new RuntimeException("Adapter must be set before you set fast scroll!");
        }
    }
}
