/*
 * Draws each lot row of the standard list and toggles watching from its star. getView reuses or
 * inflates a row, then bindRow fills it from getEntry(position): text, thumbnail with state
 * overlay, estimate or sold price, status text through lotStatusViewHelper, an optional countdown
 * and the star. setContext must run before the first row, as it builds the inflater and star
 * drawables rows rely on. Subclasses can change rows by overriding createRowView and bindRow.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.Utils;

/**
 * The lot list without a brand's own rows: thumbnail, title, artist, the estimate (the sold price
 * once the auction is over), the watch star and, for a timed lot with its own end time, a
 * countdown. A placeholder (fake) entry gets an empty row. A tap on the star watches or unwatches
 * the lot through LotController.
 */
public class StandardLotItemsAdapter extends LotItemsAdapter implements View.OnClickListener {

    protected Context context;
    protected LayoutInflater inflater;
    protected Drawable watchedDrawable;
    protected Drawable unwatchedDrawable;
    /**
     * Replaced each time a row is inflated, from that row's auction, and shared by every later
     * bind.
     */
    protected LotStatusViewHelper lotStatusViewHelper;
    /** The row shown as selected (a subclass's selection indicator); -1 for none. */
    protected int selectedPosition = -1;
    /**
     * When true, bindRow hides the truncated description.
     */
    private boolean compactMode;

    @Override
    public void setCompactMode(boolean compact) {
        compactMode = compact;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        watchedDrawable = context.getResources().getDrawable(android.R.drawable.btn_star_big_on, context.getTheme());
        unwatchedDrawable = context.getResources().getDrawable(android.R.drawable.btn_star_big_off, context.getTheme());
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    protected View getRowView(int position, View view, ViewGroup parent) {
        // A recycled row keeps its listeners and timer tag; only a new row gets the star listener
        // and resets lotStatusViewHelper.
        if (view == null) {
            view = createRowView(position, parent);
        }
        bindRow(position, view, getEntry(position));
        return view;
    }

    protected View createRowView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_classicauction_hybrid_item, parent, false);
        view.findViewById(R.id.imgWatchIndicator).setOnClickListener(this);
        lotStatusViewHelper = LotStatusViewHelper.instantiate(getEntry(position).getAuction());
        return view;
    }

    protected void bindRow(int position, View view, AuctionLotSummaryEntry entry) {
        // loaded gates the estimate text and the star's visibility; INVISIBLE rather than GONE
        // keeps a placeholder row laid out like a real lot's.
        boolean loaded = !entry.isFake();
        AuctionSummaryEntry auction = entry.getAuction();
        ((TextView) view.findViewById(R.id.lblTitle)).setText(entry.getTitle());
        TextView artistView = (TextView) view.findViewById(R.id.lblArtist);
        artistView.setText(entry.getArtistName());
        artistView.setVisibility(TextUtils.isEmpty(entry.getArtistName()) ? View.GONE : View.VISIBLE);
        TextView descriptionView = (TextView) view.findViewById(R.id.lblDescription);
        descriptionView.setText(entry.getTruncatedDescription());
        descriptionView.setVisibility(compactMode ? View.GONE : View.VISIBLE);

        NetworkImageView thumbnailView = (NetworkImageView) view.findViewById(R.id.imgThumbnail);
        thumbnailView.setDefaultImageResId(R.drawable.ic_placeholder);
        thumbnailView.setImageUrl(entry.getThumbnailUrl(), ImageLoaderWrapper.getImageLoader());
        OverlayViewHelper.getInstance().stateBasedOverlay(entry,
                (OverlayView) view.findViewById(R.id.overlayThumbnail), thumbnailView, overlayEnabled ? 1 : -1);

        // The estimate while the auction is to come or runs, the sold price after it.
        TextView estimateView = (TextView) view.findViewById(R.id.lblEstimate);
        String estimate = loaded ? Utils.getEstimateValueText(entry) : "";
        // With a null or upcoming auction, an estimate text such as 100–200 becomes the
        // lot_estimate string and an empty one stays blank; otherwise the estimate is dropped and
        // an empty sold price leaves the field blank.
        if (auction != null && !auction.isUpcoming()) {
            estimate = TextUtils.isEmpty(entry.getSoldPrice().getValue()) ? ""
                    : context.getString(R.string.lot_soldfor, CurrencyUtils.getSimpleCurrencyString(entry.getSoldPrice()));
        } else if (!TextUtils.isEmpty(estimate)) {
            estimate = context.getString(R.string.lot_estimate, estimate);
        }
        estimateView.setText(estimate);
        // Runs after the estimate is set, so the helper receives estimateView and lblBid with this
        // row's values already in place.
        lotStatusViewHelper.stateBasedStatusText(context, auction, entry, estimateView, (TextView) view.findViewById(R.id.lblBid), null);

        // The row keeps its countdown in the view's tag, so a recycled row stops its old lot's.
        TextView timeLeftView = (TextView) view.findViewById(R.id.lblTimeLeft);
        CountDownTimer timer = (CountDownTimer) timeLeftView.getTag();
        // Only a timed auction's lot with extended time gets a countdown; for any other row the
        // old timer is cancelled so it cannot keep writing into a row now showing another lot.
        if (auction != null && auction.isTimedAuction() && entry.hasExtendedTime()) {
            timeLeftView.setVisibility(View.VISIBLE);
            timeLeftView.setTag(startCountDownTimer(timeLeftView, timer, entry));
        } else {
            cancelCountDownTimer(timer);
            timeLeftView.setTag(null);
            timeLeftView.setVisibility(View.GONE);
        }

        ImageView watchIndicator = (ImageView) view.findViewById(R.id.imgWatchIndicator);
        // The position is kept on the star so the shared onClick knows which entry was tapped; it
        // is reset at every bind because rows are recycled.
        watchIndicator.setTag(position);
        watchIndicator.setImageDrawable(entry.isWatched() ? watchedDrawable : unwatchedDrawable);
        watchIndicator.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Replaces the row's running countdown (if any) by one that writes the lot's time left into
     * the view every second until its end.
     */
    protected CountDownTimer startCountDownTimer(final TextView view, CountDownTimer running, AuctionLotSummaryEntry entry) {
        cancelCountDownTimer(running);
        // A lot past its end gives a negative time; Math.max turns it into a zero-length timer
        // that goes straight to onFinish and shows zero left.
        long millisLeft = entry.getTimeLeftInMillis();
        view.setText(context.getString(R.string.item_review_time_left, DateUtils.convertDateToTimeLeftString(millisLeft)));
        // Ticks every 1000 ms; the timer holds the view and the context, so a row's timer must be
        // cancelled when the row shows another lot.
        return new CountDownTimer(Math.max(0, millisLeft), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setText(context.getString(R.string.item_review_time_left, DateUtils.convertDateToTimeLeftString(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                view.setText(context.getString(R.string.item_review_time_left, DateUtils.convertDateToTimeLeftString(0)));
            }
        }.start();
    }

    protected void cancelCountDownTimer(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The watch star: the row's position is in its tag.
     */
    @Override
    public void onClick(View v) {
        // Entry and position are read at tap time, so the star acts on the lot bound last to this
        // row.
        int position = (Integer) v.getTag();
        AuctionLotSummaryEntry entry = getEntry(position);
        LotController lotController = BaseApplication.get(context).getLotController();
        // The star is not redrawn here; LotPageLoader redraws it on WatchItemSuccessEvent.
        if (entry.isWatched()) {
            lotController.unwatchItem(entry, position);
        } else {
            lotController.watchItem(entry, position);
        }
    }
}
