/*
 * Extends ImageView with two ways to set its picture: a remote URL loaded through the passed
 * ImageLoaderWrapper with an optional placeholder, or a local resource that first cancels any
 * pending load.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.squareup.picasso.RequestCreator;

/**
 * An ImageView whose picture is loaded from a URL through the app's ImageLoaderWrapper. The
 * default image shows while it loads, and in place of a missing URL.
 */
public class NetworkImageView extends ImageView {

    /**
     * Zero, the field's default, means no placeholder is set; Android never issues 0 as a resource
     * id.
     */
    private int defaultImageResId;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    /**
     * A request still running for this view (a recycled row) is replaced by the new one.
     */
    public void setImageUrl(String url, ImageLoaderWrapper imageLoader) {
        RequestCreator request = imageLoader.load(url);
        if (defaultImageResId != 0) {
            request.placeholder(defaultImageResId);
        }
        request.into(this);
    }

    /**
     * Shows a resource of the app instead of a loaded picture.
     */
    public void setLocalImageResource(int resId) {
        // Without the cancel, a load still pending for this view could finish later and replace
        // the resource just set.
        ImageLoaderWrapper.getImageLoader().cancelRequest(this);
        setImageResource(resId);
    }
}
