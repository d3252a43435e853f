/*
 * Binds auction lot summaries into rows of the hybrid lot-list layout. getRowView reuses a
 * recycled row when it carries a ViewHolder tag; otherwise createRowView inflates a row and looks
 * up its views once. bindRow then fills the row from the entry. Binding reads inherited adapter
 * state such as the context, the watched and unwatched drawables, selectedPosition, overlayEnabled
 * and lotStatusViewHelper, which createRowView replaces each time it builds a row. Each row's
 * countdown timer lives in its holder, so rebinding a recycled row can restart or cancel it.
 */
package com.fentazo.auctions.adapter;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

@Deprecated
public class LotItemsAdapterHybridDefaultImpl extends StandardLotItemsAdapter {

    @Override
    protected final View getRowView(int position, View view, ViewGroup parent) {
        // A view without a tag was not built by createRowView and cannot be cast to ViewHolder, so
        // a new row is inflated instead.
        if (view == null || view.getTag() == null) {
            view = this.createRowView(position, parent);

        }

        // Binding runs for new and reused rows alike, so every field bindRow sets must also be
        // reset for entries that lack that data.
        bindRow(position, view, getEntry(position));

        return view;
    }

    /**
     * Creates a view for the purposes of re-use.
     */
    @SuppressLint("NewApi")
    @Override
    protected final View createRowView(int position, ViewGroup parent)
    {
        final View view = inflater.inflate(R.layout.row_classicauction_hybrid_item,
                parent,
                false);

        assert view != null;

        // view holder pattern.
        ViewHolder holder = new ViewHolder();

        holder.auctionNameView = (TextView) view.findViewById(R.id.lblAuctionName);
        holder.thumbnailView = (NetworkImageView) view.findViewById(R.id.imgThumbnail);

        if ( holder.thumbnailView != null ) {
            // The transparent background lets the placeholder or the scaled image show without a
            // backing color.
            holder.thumbnailView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        holder.titleView = (TextView) view.findViewById(R.id.lblTitle);
        holder.artistView = (TextView) view.findViewById(R.id.lblArtist);
        holder.descriptionView = (TextView) view.findViewById(R.id.lblDescription);
        holder.estimateView = (TextView) view.findViewById(R.id.lblEstimate);
        holder.watchIndicator = (ImageView) view.findViewById(R.id.imgWatchIndicator);
        // Starts unwatched; bindRow sets the real watch state.
        holder.watchIndicator.setImageDrawable(unwatchedDrawable);
        holder.overlayView = (OverlayView) view.findViewById(R.id.overlayThumbnail);
        holder.bidView = (TextView) view.findViewById(R.id.lblBid);
        holder.timeLeftView = (TextView) view.findViewById(R.id.lblTimeLeft);
        view.setTag(holder);

        // The status helper is shared by all rows and is rebuilt from the auction of the lot whose
        // row was just created, so it follows the most recently inflated row.
        lotStatusViewHelper = LotStatusViewHelper.instantiate(getEntry(position).getAuction());

        return view;
    }

    @Override
    protected final void bindRow(int position, View view, final AuctionLotSummaryEntry entry)
    {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // text fields
        final String title = entry.getTitle();
        final String productionDate = entry.getProductionDateString();

        final SpannableStringBuilder titleBuilder = new SpannableStringBuilder();

        if(title != null) {
            if(!TextUtils.isEmpty(productionDate)) {
                // With a production date, the title goes through lot_title_extended with the title
                // and the date. A null title leaves the builder empty and the title view blank.
                titleBuilder.append(context.getResources().getString(R.string.lot_title_extended, title, productionDate));
            } else {
                titleBuilder.append(title);
            }
        }

        // The built text is parsed as HTML, so markup in the lot title is rendered rather than
        // shown literally.
        holder.titleView.setText(Html.fromHtml(titleBuilder.toString()));

        final String artist = entry.getArtistName();

        if( holder.artistView != null ) {
            holder.artistView.setText(artist);
        }

        // Without an artist, the title may take two lines to fill the space of the hidden artist
        // line; with an artist, each gets a single line.
        if ( artist == null || TextUtils.isEmpty(artist)) {
            holder.titleView.setMinLines(2);
            holder.titleView.setMaxLines(2);
            holder.artistView.setVisibility(View.GONE);
        } else {
            holder.titleView.setMinLines(1);
            holder.titleView.setMaxLines(1);
            holder.artistView.setVisibility(View.VISIBLE);
        }

        // thumbnail
        final String thumbnailUrl = entry.getThumbnailUrl();
        if ( holder.thumbnailView != null ) {
            holder.thumbnailView.setDefaultImageResId(R.drawable.ic_placeholder);
            if(thumbnailUrl != null) {
                // Clearing the drawable first keeps a recycled row from showing the previous lot's
                // image while the new one loads.
                holder.thumbnailView.setImageDrawable(null);

                // Square row images are cropped to fill the view; otherwise the whole image is
                // fitted inside it.
                if (!DefaultBuildRules.getInstance().isUsingSquareLotListRowImage()) {
                    holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                holder.thumbnailView.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
            } else {
                // With no URL, a local no-picture icon is shown, fitted inside the view.
                holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.thumbnailView.setLocalImageResource(R.drawable.icon_no_pic);
            }
        }

        String description;
        if ( holder.descriptionView != null ) {
            description = entry.getTruncatedDescription();
            if(description != null) {
                holder.descriptionView.setText(description);
            } else {
                // Cleared explicitly so a recycled row does not keep an earlier lot's description.
                holder.descriptionView.setText("");
            }
        }

        AuctionSummaryEntry auction = entry.getAuction();

        String estimateText;

        // A null auction counts as not upcoming and falls through to the sold-price branch.
        boolean isUpComing = auction != null && auction.isUpcoming();


        if(isUpComing){

            estimateText = Utils.getEstimateValueText(entry);

            if(!TextUtils.isEmpty(estimateText)){
                // Tenants with the premium layout use a different estimate string; both strings
                // take the estimate text as their argument.
                holder.estimateView.setText(context.getString(TenantBuildRules.getInstance().hasPremiumLayout() ? R.string.lot_estimate_premium : R.string.lot_estimate, estimateText));
            } else {
                holder.estimateView.setText("");
            }
        } else {
            CurrencyValue currencyValue = entry.getSoldPrice();

            // The sold price is shown only when it has a non-empty value; otherwise the line is
            // blank.
            if ( currencyValue != null && !TextUtils.isEmpty(currencyValue.getValue()) ) {
                String displayCurrency = CurrencyUtils.getSimpleCurrencyString(currencyValue);

                String soldfor = context.getResources().getString(R.string.lot_soldfor, displayCurrency);

                holder.estimateView.setText(soldfor);
            } else {
                holder.estimateView.setText("");
            }
        }


        // On the selected row, the indicator replaces the estimate and also the title, or the
        // description when the row has no artist view.
        if ( holder.selectedIndicator != null ) {
            if ( selectedPosition == position ) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
                if ( holder.artistView != null ) {
                    holder.titleView.setVisibility(View.GONE);
                }
                else {
                    holder.descriptionView.setVisibility(View.GONE);
                }
                holder.estimateView.setVisibility(View.GONE);
            }
            else {
                holder.selectedIndicator.setVisibility(View.GONE);
                if ( holder.artistView != null ) {
                    holder.titleView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.descriptionView.setVisibility(View.VISIBLE);
                }
                holder.estimateView.setVisibility(View.VISIBLE);
            }
        }

        // Timed auctions with extended time show a live countdown. The timer is kept in the holder
        // so the next bind of this row can replace or cancel it.
        if( auction != null && auction.isTimedAuction() && entry.hasExtendedTime() ){
            final String timeLeft = DateUtils.convertDateToTimeLeftString(entry.getTimeLeftInMillis());
            final String remaining = context.getString(R.string.item_review_time_left, timeLeft);

            holder.timeLeftView.setText(remaining);
            holder.timeLeftView.setVisibility(View.VISIBLE);
            holder.countDownTimer = startCountDownTimer(holder.timeLeftView, holder.countDownTimer, entry);
        } else {
            // Cancelling here stops a timer left from a previous lot bound to this recycled row.
            cancelCountDownTimer(holder.countDownTimer);
            holder.timeLeftView.setVisibility(View.GONE);
        }

        // The adapter itself handles watch taps, and the position tag tells it which entry was
        // tapped.
        holder.watchIndicator.setOnClickListener(this);
        holder.watchIndicator.setTag(position);
        if (!entry.isWatched()) {
            holder.watchIndicator.setImageDrawable(unwatchedDrawable);
        } else {
            holder.watchIndicator.setImageDrawable(watchedDrawable);
        }

        if (holder.thumbnailView != null) {
            OverlayViewHelper.getInstance().stateBasedOverlay(
                    entry,
                    holder.overlayView, holder.thumbnailView,
                    overlayEnabled ? 1 : -1);
        }

        // Runs after the estimate text is set and is handed the estimate and bid views, so it may
        // replace what was written above.
        lotStatusViewHelper.stateBasedStatusText(context, auction, entry, holder.estimateView, holder.bidView, null);

        if (holder.timeLeftView != null) {
            // Runs after the countdown block, so its text, built from getExtendedEndTime, and its
            // visibility are what this bind leaves on the view.
            if (entry.hasExtendedTime()) {
                final String timeLeft = DateUtils.convertDateToTimeLeftString(entry.getExtendedEndTime());
                final String remaining = String.format(context.getString(R.string.item_review_time_left), timeLeft);

                holder.timeLeftView.setVisibility(View.VISIBLE);
                holder.timeLeftView.setText(remaining);
            } else {
                holder.timeLeftView.setVisibility(View.GONE);
            }
        }

        if(entry.getAddress() != null) {
            // Shows the lot's location as address line one and city, joined by a comma.
            String location = String.format("%1$s, %2$s", entry.getAddress().getAddressLineOne(), entry.getAddress().getCity());
            holder.auctionNameView.setText(location);
        } else {
            // Left empty when the lot has no address, so a recycled row drops the previous
            // location.
            holder.auctionNameView.setText("");
        }
    }



    /**
     * View holder for a lot row.
     */
    static final class ViewHolder {
        TextView auctionNameView;
        public NetworkImageView thumbnailView;
        public TextView titleView;
        public TextView artistView;
        public TextView descriptionView;
        public TextView estimateView;
        public ImageView watchIndicator;
        public ImageView selectedIndicator;
        public OverlayView overlayView;
        public TextView bidView;
        public TextView timeLeftView;
        /**
         * Each row has its own timer, so a recycled row can stop the countdown of the lot it
         * showed before.
         */
        public CountDownTimer countDownTimer;
    }
}
