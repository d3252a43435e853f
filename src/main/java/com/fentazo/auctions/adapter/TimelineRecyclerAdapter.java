/*
 * RecyclerView adapter base for the lot timeline, built on PaginatedLotAdapter. Its factory uses a
 * branding subclass loaded by name, or StandardTimelineRecyclerAdapter when that fails. It reports
 * the size of the inherited entries list and replaces single entries with a full refresh. Its row
 * ViewHolder finds the row views once, tints the watch star with the brand color and forwards row
 * clicks to the inherited entry listener.
 */
package com.fentazo.auctions.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.smartrecyclerview.PaginatedLotAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;

public abstract class TimelineRecyclerAdapter
        extends PaginatedLotAdapter<TimelineRecyclerAdapter.ViewHolder>
{
    public static final String TAG = TimelineRecyclerAdapter.class.getName();

    public TimelineRecyclerAdapter()
    {
        super();
    }

    public static TimelineRecyclerAdapter createAdapterInstance() {
    	TimelineRecyclerAdapter adapter = null;
    	try {
    		Class<?> adapterClass = Class.forName("com.fentazo.auctions.branding.TimelineRecyclerAdapterBrandImpl");
    		// Needs an accessible no-argument constructor; any failure falls back to the standard
    		// adapter.
    		adapter = (TimelineRecyclerAdapter) adapterClass.newInstance();
    	} catch (ClassNotFoundException e) {
    	} catch (InstantiationException e) {
    	} catch (IllegalAccessException e) {
    	} finally {
    		if ( adapter == null ) {
    			LogUtil.LOGD(TAG, "Using standard sign in adapter impl");
            	adapter = new StandardTimelineRecyclerAdapter();
    		}
    	}

    	return adapter;
    }

    @Override
    public final int getItemCount()
    {
        // A null entries list is treated as empty.
        if ( null == entries )
        {
            return 0;
        }

        return entries.size();
    }

    @Override
    public final void setEntry( final int pos, final AuctionLotSummaryEntry entry )
    {
        // Replaces in place, so pos must be an existing index, and the list size does not change.
        entries.set( pos, entry );

        // Signals a full data change rather than a single item, so every visible row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Not static, so each holder reads the adapter's entries and entryListener at click time.
     */
    public final class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
    	public RelativeLayout timelineRow;
        public TextView lotNumberView;
        public NetworkImageView thumbnailView;
        public ImageView watchIndicator;
        public OverlayView overlayView;
        public RelativeLayout fakeRow;
        /**
         * onClick uses this value to pick the entry, so it has to match the bound row; it starts
         * at 0.
         */
        public int position = 0;

        public ViewHolder( final View itemView )
        {
            super( itemView );

            lotNumberView = ( TextView )itemView.findViewById( R.id.lotNumber );
            thumbnailView = ( NetworkImageView )itemView.findViewById( R.id.imgLotThumbnail );
            watchIndicator = ( ImageView )itemView.findViewById( R.id.imgWatchIndicator );
            // The MULTIPLY mode blends the brand's watch-star color into the icon's pixels.
            watchIndicator.setColorFilter(BaseApplication.getAppInstance().getBrandingController().getColorManager().getWatchStarColor(), PorterDuff.Mode.MULTIPLY);
            overlayView = ( OverlayView )itemView.findViewById( R.id.overlay );
            timelineRow = ( RelativeLayout ) itemView.findViewById( R.id.timelineRow );
            fakeRow = ( RelativeLayout )itemView.findViewById( R.id.fakeRow );
            itemView.setOnClickListener( this );
        }

        @Override
        public final void onClick( final View v )
        {
            // Clicks do nothing until an entry listener is set.
            if ( null != entryListener )
            {
                entryListener.onEntryClick( position, entries.get( position ) );
            }
        }
    }
}
