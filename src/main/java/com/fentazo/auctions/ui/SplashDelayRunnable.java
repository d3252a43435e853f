package com.fentazo.auctions.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.fentazo.auctions.util.ProcessedAppImageCache;

/**
 * Runs when the splash has shown for its minimum time. The blurred background the splash started
 * processing in onCreate is written by then, unless processing failed; if it is there, the splash
 * shows it in place of the plain background.
 */
final class SplashDelayRunnable implements Runnable
{
    private final Activity activity;

    SplashDelayRunnable(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if(ProcessedAppImageCache.hasImageBeenProcessed(activity, ProcessedAppImageCache.IMAGE_BG_EMPTY))
        {
            String path = ProcessedAppImageCache.getProcessedImageFile(activity, ProcessedAppImageCache.IMAGE_BG_EMPTY).getPath();
            activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeFile(path)));
        }
    }
}
