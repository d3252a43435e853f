package com.fentazo.auctions.ui.widget.smartrecyclerview;

/**
 * Turns scroll-state changes into indicator visibility and page requests for a ProgressListener.
 */
public final class ScrollDispatcher implements SmartPaginationLayoutManager.ScrollStateListener {

    /** Position threshold for showing the top/bottom views; -1 keeps them hidden. */
    int threshold = -1;

    ProgressListener listener;

    private SmartPaginationLayoutManager layoutManager;

    public ScrollDispatcher(SmartPaginationLayoutManager layoutManager) {
        this.layoutManager  = layoutManager;
        layoutManager.scrollListener = this;
    }

    /**
     * Pages are checked only when scrolling settles, not on every scroll callback.
     */
    @Override
    public final void onScrollIdle() {

        if (listener == null)
            return;

        layoutManager.findFirstVisibleItemPosition();
        listener.checkVisiblePages();
    }

    @Override
    public final void onScrolling() {

        if (listener == null) {
            return;
        }

        // Example with threshold 10: a first visible position of 12 shows the top view, and 10 or
        // less hides it. A missing view gives -1, which also hides it.
        if(threshold!=-1) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible > threshold) {
                listener.setTopVisible(true);
            } else {
                listener.setTopVisible(false);
            }
        }
        else {
            listener.setTopVisible(false);
        }
        // The bottom view shows when the last visible position is below threshold. This includes
        // -1, when no view is found.
        if(threshold!=-1) {
            int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisible < threshold) {
                listener.setBottomVisible(true);
            } else {
                listener.setBottomVisible(false);
            }
        }
        else {
            listener.setBottomVisible(false);
        }
    }

    public interface ProgressListener {
        void setTopVisible(boolean visible);
        void checkVisiblePages();
        void setBottomVisible(boolean visible);
    }
}
