/*
 * Once the delay ends, swaps the splash window's background for the processed image file, reading
 * it through a stream that try-with-resources closes. If the cache reports the image as not
 * processed, or reading fails, the window keeps the background it had.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.fentazo.auctions.util.ProcessedAppImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        // Checking first avoids opening a file that may not exist yet; the same IMAGE_BG_EMPTY key
        // names both the check and the file.
        if(ProcessedAppImageCache.hasImageBeenProcessed(activity, ProcessedAppImageCache.IMAGE_BG_EMPTY))
        {
            File file = ProcessedAppImageCache.getProcessedImageFile(activity, ProcessedAppImageCache.IMAGE_BG_EMPTY);
            try(InputStream in = new FileInputStream(file))
            {
                activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(in)));
            }
            catch(IOException e)
            {
                // unreadable: the plain background stays
            }
        }
    }
}
