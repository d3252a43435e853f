package com.fentazo.auctions.ui.widget.scrollimageswitcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * Synchronized image provider based on picasso and it's cache mechanism.
 */
public class PicassoImageProvider implements ScrollImageSwitcher.ImageProvider {

    private static final String TAG = "PicassoImageProvider";

    /**
     * The memory cache may use half of the maximum heap.
     */
    private static final float MEMORY_CACHE_FACTOR = 0.5f;

    /**
     * The value is in bytes: 44 * 1024 * 1024 = 46,137,344.
     */
    private static final long MINIMAL_CACHE_SIZE_BYTES = 44 * 1024 * 1024;

    private static final long OPTIMAL_CACHE_SIZE_BYTES = 88 * 1024 * 1024;

    private static final String PICASSO_IMAGE_PREPARATION_TAG = TAG + ".imagePreparation";

    /**
     * Single shared instance. init must run before any image is requested, because mPicasso stays
     * null until then.
     */
    private static PicassoImageProvider sInstance;

    private Picasso mPicasso;

    private LruCache mMemoryCache;

    private String[] mImageUrls;

    private boolean mIsPreparingImages = false;

    private PicassoImageProviderListener mListener;

    /**
     * Picasso holds a Target only weakly: the one of the frame being loaded is kept here.
     */
    private Target mTarget;

    private boolean mIsCacheSufficient;

    private boolean mIsCacheAmple;

    private PicassoImageProvider() {

    }

    /**
     * Gets singleton instance of image provider.
     *
     * @return PicassoImageProvider instance
     */
    public static synchronized PicassoImageProvider getInstance() {
        if (sInstance == null) {
            sInstance = new PicassoImageProvider();
        }
        return sInstance;
    }
    
    /**
     * Initializes image provider with picasso. This method configures the memory cache
     * depending on the available memory budget.
     *
     * @param context - context
     */
    public void init(Context context) {
        // Example: a 256 MiB heap gives a 128 MiB budget, above both thresholds. A 128 MiB heap
        // gives 64 MiB, which is sufficient but not ample.
        int maxHeapBytes = (int) (Runtime.getRuntime().maxMemory());
        float memoryCacheSize = maxHeapBytes * MEMORY_CACHE_FACTOR;
        Picasso.Builder builder = new Picasso.Builder(context);
        mIsCacheSufficient = memoryCacheSize > MINIMAL_CACHE_SIZE_BYTES;
        mIsCacheAmple = memoryCacheSize > OPTIMAL_CACHE_SIZE_BYTES;
        // Only an ample budget sets an explicitly sized cache. Otherwise the cache has the builder's
        // default size (LruCache(context)); flush() keeps a reference either way.
        if (mIsCacheAmple) {
            mMemoryCache = new LruCache((int) memoryCacheSize);
        } else {
            mMemoryCache = new LruCache(context);
        }
        builder.memoryCache(mMemoryCache);
        mPicasso = builder.build();
    }

    /**
     * Initializes image provider with array of image URLs to consume.
     *
     * @param imageUrls array of image URLs
     */
    public void setImageUrls(String[] imageUrls) {
        mImageUrls = imageUrls;
    }

    public void setListener(PicassoImageProviderListener listener) {
        mListener = listener;
    }

    @Override
    public int getImageCount() {
        return mImageUrls != null ? mImageUrls.length : 0;
    }

    @Override
    public void provideImage(final ScrollImageSwitcher scrollImageSwitcher, int newImageIndex, boolean increasing) {
        // newImageIndex must be in 0..count-1, and setImageUrls must have been called.
        RequestCreator requestCreator = mPicasso.load(mImageUrls[newImageIndex]);
        requestCreator.noFade();
        if (mIsCacheAmple) {
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
        }
        // warm up cache for next image depending on scroll increase
        warmUpImages(newImageIndex, increasing ? 2 : 8, !increasing ? 2 : 8);
        mTarget = new ImageProviderTarget(scrollImageSwitcher);
        requestCreator.into(mTarget);
    }

    /**
     * Requests offsets from -imagesBehind up to imagesAhead - 1, including the current image.
     * Example: position 0 of 10 images, 2 behind, 8 ahead loads 8, 9, 0..7. Only provideImage
     * calls this, after it has already indexed the array, so the count is at least one.
     */
    private void warmUpImages(final int imagePosition, int imagesBehind, int imagesAhead) {
        int imageCount = getImageCount();
        for (int imageOffset = -1 * imagesBehind; imageOffset < imagesAhead; ++imageOffset) {
            int resultingImagePosition = imagePosition + imageOffset;
            // wrap around, also when the offset exceeds the number of images
            resultingImagePosition = ((resultingImagePosition % imageCount) + imageCount) % imageCount;
            mPicasso.load(mImageUrls[resultingImagePosition]).fetch();
        }
    }

    /**
     * Loads the given amount of images one after another into the cache.
     *
     * @param amount amount of images to prepare
     */
    public void prepareImages(final int amount) {
        // A second call while preparation is running is ignored. The amount is capped at the image
        // count.
        if (mIsPreparingImages || getImageCount() == 0) {
            return;
        }
        mIsPreparingImages = true;
        int imagesLeft = getImageCount();
        int imagesToLoad = amount;
        if (imagesToLoad > imagesLeft) {
            imagesToLoad = imagesLeft;
        }
        // Images load one after another, each callback starting the next. An amount of zero or
        // less still loads image 0 before the listener fires.
        prepareImage(0, imagesToLoad - 1);
    }

    public boolean isPreparingImages() {
        return mIsPreparingImages;
    }

    public void cancelImagePreparation() {
        if (!mIsPreparingImages) {
            return;
        }
        // The flag is cleared first so a callback that arrives later stops the chain without
        // notifying the listener.
        mIsPreparingImages = false;
        // cancel running and pending requests carrying the preparation tag
        mPicasso.cancelTag(PICASSO_IMAGE_PREPARATION_TAG);
    }

    /**
     * Each request is tagged so cancelImagePreparation can find it.
     */
    private void prepareImage(final int position, final int last) {
        if (getImageCount() <= 0) {
            return;
        }
        RequestCreator requestCreator = mPicasso.load(mImageUrls[position]);
        requestCreator.tag(PICASSO_IMAGE_PREPARATION_TAG);
        requestCreator.fetch(new Callback() {
            @Override
            public final void onSuccess() {
                prepareNext();
            }

            @Override
            public final void onError(Exception e) {
                prepareNext();
            }

            private void prepareNext() {
                if (!mIsPreparingImages) {
                    return;
                }
                int nextPosition = position + 1;
                if (nextPosition >= 0 && nextPosition <= last) {
                    prepareImage(nextPosition, last);
                } else {
                    // The listener runs before the flag is cleared, so isPreparingImages still
                    // returns true inside onImagesPrepared.
                    if (mListener != null) {
                        mListener.onImagesPrepared();
                    }
                    mIsPreparingImages = false;
                }
            }
        });
    }

    public boolean isCacheSufficient() {
        return mIsCacheSufficient;
    }

    public void flush() {
        mMemoryCache.clear();
    }

    /**
     * Sets each loaded bitmap on the switcher. Failure and placeholder callbacks leave the shown
     * image unchanged.
     */
    private class ImageProviderTarget implements Target {

        private final ScrollImageSwitcher mScrollImageSwitcher;

        private final Context mContext;

        private ImageProviderTarget(ScrollImageSwitcher scrollImageSwitcher) {
            mScrollImageSwitcher = scrollImageSwitcher;
            mContext = mScrollImageSwitcher.getContext();
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Drawable newImage = new BitmapDrawable(mContext.getResources(), bitmap);
            mScrollImageSwitcher.setImageDrawable(newImage);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    public interface PicassoImageProviderListener {
        void onImagesPrepared();
    }
}
