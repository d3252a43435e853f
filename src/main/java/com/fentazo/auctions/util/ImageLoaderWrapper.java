/*
 * Keeps one Picasso instance behind a static accessor and installs it as Picasso's shared
 * singleton, so code that calls Picasso directly gets the same configuration with logging off.
 * Callers load images by URL or by file, or use displayImage, which fits the request to the target
 * ImageView's layout and scale type.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Image  loader.
 *
 */

public class ImageLoaderWrapper {

    public static final String TAG = ImageLoaderWrapper.class.getSimpleName();
    private static ImageLoaderWrapper sInstance;
    private Picasso mPicassoInstance;

    /**
     * Returns null until init has been called.
     */
    public static ImageLoaderWrapper getImageLoader() {
        return sInstance;
    }

    /**
     * Will initialize ImageLoaderWrapper instance via default image loader {@link Picasso}
     * @param context - context
     */
    public static void init(Context context) {
        sInstance = new ImageLoaderWrapper(context);
    }

    /**
     * Constructor
     * @param context - context
     */
    private ImageLoaderWrapper(Context context) {
        mPicassoInstance = new Picasso.Builder(context).build();
        mPicassoInstance.setLoggingEnabled(false);
        // Makes this builder-made instance the one that Picasso's static accessor returns
        // elsewhere in the app.
        Picasso.setSingletonInstance(mPicassoInstance);
    }

    public RequestCreator load(String imageUrl) {
        return mPicassoInstance.load(imageUrl);
    }

    public RequestCreator load(File imageFile) {
        return mPicassoInstance.load(imageFile);
    }

    public void cancelRequest(ImageView imageView) {
        mPicassoInstance.cancelRequest(imageView);
    }

    public void displayImage(File file, ImageView imageView) {
        displayImage(file, imageView, true);
    }

    /**
     * With applyStretch set, fit() is used only when the view has layout params and neither
     * dimension is WRAP_CONTENT, because fit needs a measurable target size; otherwise the full
     * image is decoded and a warning is logged. The request then copies CENTER_CROP or
     * CENTER_INSIDE from the view, and other scale types add no transform.
     */
    public void displayImage(File file, ImageView imageView, boolean applyStretch) {
        RequestCreator requestCreator =
                load(file);
        if (applyStretch) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT
                    && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                requestCreator.fit();
            } else {
                Log.w(TAG, "Unable to fit image. Full image will be loaded!");
            }
        }
        if (applyStretch) {
            ImageView.ScaleType scaleType = imageView.getScaleType();
            if (ImageView.ScaleType.CENTER_CROP.equals(scaleType)) {
                requestCreator.centerCrop();
            } else if (ImageView.ScaleType.CENTER_INSIDE.equals(scaleType)) {
                requestCreator.centerInside();
            }
        }
        // A null callback means no success or error notification is delivered.
        requestCreator.into(imageView, null);
    }

    public Picasso getPicassoInstance() {
        return mPicassoInstance;
    }
}
