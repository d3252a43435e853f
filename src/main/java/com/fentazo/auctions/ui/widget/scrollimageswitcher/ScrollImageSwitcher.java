package com.fentazo.auctions.ui.widget.scrollimageswitcher;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;

import com.fentazo.auctions.util.Utils;

/**
 * Scrollable image switcher
 *
 */
public class ScrollImageSwitcher extends ImageSwitcher {

    private GestureDetectorCompat mGestureDetector;

    private ImageProvider mImageProvider;

    private int mCurrentPosition = 0;

    public ScrollImageSwitcher(Context context) {
        super(context);
        initGestureDetectors(context);
    }

    public ScrollImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetectors(context);
    }

    private void initGestureDetectors(Context context) {
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            private long lastDownTime;
            private int startPosition;
            // Each 20dp of horizontal drag moves one image.
            private final float pixelsPerImage = Utils.convertDpToPx(20);
            @Override
            public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A changed down time marks a new gesture. The position is measured from where
                // that gesture started, not step by step.
                if (e1.getDownTime() != lastDownTime) {
                    lastDownTime = e1.getDownTime();
                    startPosition = mCurrentPosition;
                }
                // Half an image is added so a drag of half an image already switches, and 1000
                // images so the quotient stays positive and the cast rounds down either way.
                // Example at 40px per image, start 3, finger moves 50px left: (50 + 20) / 40 =
                // 1.75 rounds down to 1, so 4; 50px right: -30 / 40 = -0.75 rounds down to -1, so 2.
                float scrollOffset = (e1.getX() - e2.getX() + pixelsPerImage / 2) + pixelsPerImage * 1000;
                int newPosition = (int) (scrollOffset / pixelsPerImage) - 1000 + startPosition;
                if (newPosition != mCurrentPosition) {
                    int imageCount = mImageProvider.getImageCount();
                    // Wraps into 0..count-1. Example with 10 images: (-1 + 10000) % 10 = 9. This
                    // holds while the position is no more than 1000 * count below zero.
                    newPosition = (newPosition + imageCount * 1000) % imageCount;
                    switchTo(newPosition);
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        // Consumed even when the switcher is not clickable, so the moves of a drag reach it too.
        return true;
    }

    public void setImageProvider(ImageProvider imageProvider) {
        mImageProvider = imageProvider;
    }

    /**
     * Wraps only one period, so input must be in -count..2*count-1. Example with 10 images: -1
     * becomes 9, 10 becomes 0.
     */
    public void switchTo(final int newImagePosition) {
        if (mImageProvider == null) {
            return;
        }
        final int imageCount = mImageProvider.getImageCount();
        float diff = newImagePosition - mCurrentPosition;
        // Crossing more than half the count counts as the opposite direction. Example with 10
        // images: 9 to 0 gives diff -9 < -5, so increasing. 0 to 9 gives 9 < 5 false, so
        // decreasing. A diff of 0 counts as increasing.
        boolean increasing = diff < Math.copySign(imageCount / 2, diff);
        mCurrentPosition = newImagePosition;
        if (mCurrentPosition < 0) {
            mCurrentPosition = imageCount + mCurrentPosition;
        } else if (mCurrentPosition >= imageCount) {
            mCurrentPosition = mCurrentPosition - imageCount;
        }
        mImageProvider.provideImage(this, mCurrentPosition, increasing);
    }

    public interface ImageProvider {

        int getImageCount();

        void provideImage(ScrollImageSwitcher scrollImageSwitcher, int position, boolean increasing);

    }

}
