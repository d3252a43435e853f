/*
 * Makes blurred copies of two background drawables and stores them as PNG files in the app cache
 * directory. A form constant selects both the source drawable and the target file name.
 * hasImageBeenProcessed lets callers skip work when a non-empty file already exists.
 * processAppImage downsamples, blurs and writes on an AsyncTask and returns at once. A caller can
 * only learn that the file is ready by checking it again.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fentazo.auctions.roxburysauctionhouse.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class takes care of any long-running Image processing, and
 * stores the result in the app cache directory.
 */
public class ProcessedAppImageCache {

    public static final String TAG = "ProcessedAppImageCache";

    /**
     * Form ids accepted by every method here; any other value maps to no file and resource id 0.
     */
    public static final int IMAGE_BG_LOGIN = 1;
    public static final int IMAGE_BG_EMPTY = 2;

    /**
     * Returns null for an unknown form.
     */
    public static File getProcessedImageFile(Context context, int form) {

        File cacheDir = context.getCacheDir();
        File file = null;
        switch (form) {
        case IMAGE_BG_LOGIN:
            file = new File(cacheDir, "blurredBgLogin");
            break;
        case IMAGE_BG_EMPTY:
            file = new File(cacheDir, "blurredBgEmpty");
            break;
        }

        return file;
    }

    public static boolean hasImageBeenProcessed(Context context, int form) {

        File processedImageFile = getProcessedImageFile(context, form);
        // A zero-length file counts as not processed.
        if (processedImageFile != null && processedImageFile.exists() && processedImageFile.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the drawable for the form can be loaded. An unknown form returns false without
     * touching resources.
     */
    public static boolean shouldImageBeProcessed(Context context, int form) {

        Drawable drawable = null;
        switch (form) {
        case IMAGE_BG_LOGIN:
            drawable = context.getResources().getDrawable(getRawResourceId(form));
            break;
        case IMAGE_BG_EMPTY:
            drawable = context.getResources().getDrawable(getRawResourceId(form));
            break;
        }
        return drawable != null;
    }

    public static void processAppImage(final Context context, final int form) {

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // The smaller screen side is the size limit, so the image is downsampled until both sides
        // fit within it.
        int maxDimen = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        final File blurredImagePath = getProcessedImageFile(context, form);

        new AsyncTask<Void, Void, Void>() {
            @Override protected final Void doInBackground(Void... params) {

                int scaleFactor = 1;
                int blurRadius = 16;

                Bitmap srcBitmap = null;
                Bitmap dstBitmap = null;

                try {
                    // determine the image size and set blurring
                    // radius accordingly
                    BitmapFactory.Options prelimOptions = new BitmapFactory.Options();
                    // Reads only the image size, so no pixel memory is allocated for this pass.
                    prelimOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(context.getResources(), getRawResourceId(form), prelimOptions);
                    int out_width = prelimOptions.outWidth;
                    int out_height = prelimOptions.outHeight;

                    // Each step halves the size, doubles the sample size and halves the radius.
                    // For a 2000x3000 image and a limit of 720: 1000x1500 at scale 2 and radius 8,
                    // then 500x750 at scale 4 and radius 4, then 250x375 at scale 8 and radius 2.
                    // The scale never goes above 8.
                    while (out_width > maxDimen || out_height > maxDimen) {
                        if (scaleFactor > 4)
                            break;
                        out_width /= 2;
                        out_height /= 2;
                        scaleFactor *= 2;
                        blurRadius /= 2;
                    }
                    // Make blurring radius smaller for downscaled
                    // images.
                    // Note using integer divides.

                    // Fetch the image at the resolution we'll need
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // The sample size is always a power of two, which BitmapFactory applies
                    // exactly.
                    options.inSampleSize = scaleFactor;
                    srcBitmap = BitmapFactory.decodeResource(context.getResources(), getRawResourceId(form), options);

                    // If decoding fails, no file is written and the image stays unprocessed.
                    if (srcBitmap == null)
                        return null;

                    // blur the image
                    dstBitmap = ImageBlurUtils.blurBitmap(context, srcBitmap, blurRadius);

                    // The stream is closed in finally so the file handle is released even if
                    // compress throws.
                    FileOutputStream out = new FileOutputStream(blurredImagePath);
                    try {
                        // PNG is lossless, so Android ignores the quality value of 90.
                        dstBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    } finally {
                        out.close();
                    }

                    Log.i(TAG, "Cached Blurred copy of image : " + blurredImagePath.getAbsolutePath());

                } catch (FileNotFoundException fnfe) {
                    Log.e(TAG, "File not found: " + fnfe.getMessage());
                } catch (IOException ioe) {
                    Log.e(TAG, "Error accessing file: " + ioe.getMessage());
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "Out of memory Error. Try our best to clean up...");

                    if (dstBitmap != null && !dstBitmap.isRecycled())
                        dstBitmap.recycle();
                    if (srcBitmap != null && !srcBitmap.isRecycled())
                        srcBitmap.recycle();
                    // A partly written file would read as processed.
                    blurredImagePath.delete();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Returns 0 for an unknown form.
     */
    public static int getRawResourceId(int form) {
        int resourceId = 0;
        switch (form) {
        case IMAGE_BG_LOGIN:
            resourceId = R.drawable.bg_login;
            break;
        case IMAGE_BG_EMPTY:
            resourceId = R.drawable.background;
            break;
        }
        return resourceId;
    }
}
