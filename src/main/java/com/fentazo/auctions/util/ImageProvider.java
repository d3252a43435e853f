/*
 * Gets an image from the user, either by picking an existing item or by taking a camera photo, and
 * passes it to a listener as a file in the app cache. The intent builders add a camera option that
 * writes to a temp file, and the path of that file is kept in mPendingImageFilePath.
 * handleImageIntentResult uses that file when the result carries no data URI. Otherwise it copies
 * the picked content into the cache and deletes the temp file. All files go into one cache
 * subfolder, which deleteConsignmentImagesTempFiles empties.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.fentazo.auctions.roxburysauctionhouse.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Provider for accessing image files
 */
public class ImageProvider {

    /**
     * Cache subdirectory that holds both the camera temp files and the copied picks.
     */
    public static final String CONSIGNMENT_IMAGE_DIR = "consignmentImageDir";
    protected static final String CONTENT_PHOTOS_URI_PREFIX =
            "content://com.google.android.apps.photos.contentprovider";

    private final Context mContext;
    /**
     * Absolute path of the latest camera target file; it is set each time a capture intent is
     * built and cleared only when that file is deleted.
     */
    private String mPendingImageFilePath;
    private ImageProvider.ImageProviderListener mImageProviderListener;


    public interface ImageProviderListener {
        void onImageFileProvided(File imageFile);
    }

    public ImageProvider(Context context) {
        this.mContext = context;
    }

    public void setImageProviderListener(
            ImageProvider.ImageProviderListener imageProviderListener) {
        this.mImageProviderListener = imageProviderListener;
    }

    /**
     * Creates Image Picker intent that includes Capture Image as the first option
     * @return - Intent
     */
    public Intent createImageIntentRequest() {
        Intent galleryIntent = new Intent()
                .setType("image/*")
                .setAction(Intent.ACTION_PICK);
        // The chooser offers gallery apps, and the camera intent is added as an extra initial
        // option when one can be built.
        Intent pickImageChooserIntent = Intent.createChooser(galleryIntent,
                mContext.getString(R.string.pick_image));

        Intent cameraIntent = createCaptureImageIntent();
        if (cameraIntent != null) {
            Intent[] extraIntents = {cameraIntent};
            pickImageChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        }
        return pickImageChooserIntent;
    }

    /**
     * Displays a file chooser that will handle storage access to the files on the devices.
     *
     * @return - the chooser intent for launching.
     */
    public Intent getFileChooserIntent() {
        final String[] SUPPORTED_MIME_TYPES = {
                "image/*",
                "application/pdf"
        };

        Intent getContentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        getContentIntent.setType("*/*");
        getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES, SUPPORTED_MIME_TYPES);

        Intent pickImageChooserIntent = Intent.createChooser(getContentIntent,
                mContext.getString(R.string.pick_image));

        Intent cameraIntent = createCaptureImageIntent();
        if (cameraIntent != null) {
            Intent[] extraIntents = {cameraIntent};
            pickImageChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        }

        return pickImageChooserIntent;
    }

    /**
     * Handles the result from the {@link #createImageIntentRequest()} and triggers the callback
     * if there is data available
     * @param resultCode - Activity resultCode
     * @param imageIntent - intent with image data
     */
    public void handleImageIntentResult(int resultCode, Intent imageIntent) {
        // A cancelled or failed result, or no listener to take the file, discards the camera temp
        // file so it does not linger.
        if (resultCode != Activity.RESULT_OK || mImageProviderListener == null) {
            deletePendingImageFile();
            return;
        }

        File imageFile = null;
        // The camera writes to the EXTRA_OUTPUT file and usually returns no data URI, so a missing
        // URI is taken to mean the pending camera file holds the photo.
        if (imageIntent == null || imageIntent.getData() == null) {
            if (mPendingImageFilePath != null) {
                imageFile = new File(mPendingImageFilePath);
            }
        } else {
            // A picked item is copied into the cache, and the unused camera temp file is then
            // removed.
            imageFile = getGalleryImageFile(imageIntent.getData());
            deletePendingImageFile();
        }

        // The listener is not called when the copy failed or when there was no pending file.
        if (imageFile != null) {
            mImageProviderListener.onImageFileProvided(imageFile);
        }
    }

    /**
     * Creates an Intent request to save image to a file in data directory
     * @return - Intent
     */
    private Intent createCaptureImageIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns null when no activity handles image capture, and the choosers then offer picking
        // only.
        ComponentName componentName = takePictureIntent.resolveActivity(mContext.getPackageManager());
        if (componentName == null) {
            return null; // No Camera available on device
        }
        try {
            // Each call creates a new temp file and overwrites the stored path; older files stay
            // in the directory until deleteConsignmentImagesTempFiles runs.
            File photoFile = createPendingImageFile();
            // The authority must match a FileProvider declared for this app whose paths cover the
            // cache subdirectory, or getUriForFile throws IllegalArgumentException.
            String authority = "fileprovider.example";
            Uri photoURI = FileProvider.getUriForFile(mContext, authority, photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Read and write grants let the camera app write the photo through the content URI
            // instead of needing direct file access.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            //grant permission for camera app to the specific uri
            mContext.grantUriPermission(componentName.getPackageName(), photoURI,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return takePictureIntent;
        } catch (IOException ex) {
            return null;  // Unable to create the image file
        }
    }

    /**
     * Stores the image file from the Intent.ACTION_PICK result
     * @param imageUri - image uri from the result
     * @return - File or null
     */
    private File getGalleryImageFile(Uri imageUri) {
        try {
            File imageDir = new File(mContext.getCacheDir(), CONSIGNMENT_IMAGE_DIR);
            if (!imageDir.exists()) {
                imageDir.mkdir();
            }
            // The extension comes from the MIME subtype, so image/jpeg gives "<millis>.jpeg" and
            // application/pdf gives "<millis>.pdf". A URI with no MIME type throws
            // NullPointerException, and the IOException handler below does not catch it.
            String type = Objects.requireNonNull(mContext.getContentResolver().getType(imageUri));
            String fileName = System.currentTimeMillis() + "." + type.split("/")[1];
            File outputFile = new File(imageDir, fileName);
            try (InputStream in = mContext.getContentResolver().openInputStream(imageUri);
                 OutputStream out = new FileOutputStream(outputFile)) {
                // Copies in 4 KB chunks until read returns -1 at end of stream; both streams are
                // closed when the try block exits.
                byte[] buffer = new byte[4 * 1024]; // or other buffer size
                int read;

                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();

            }
            return outputFile;
        } catch (IOException e) {
            // On an I/O failure the method returns null, and a partly written output file can
            // remain in the directory.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a file for the Intent.ACTION_IMAGE_CAPTURE
     * @return file
     * @throws IOException - if something went wrong
     */
    private File createPendingImageFile() throws IOException {
        File imageDir = new File(mContext.getCacheDir(), CONSIGNMENT_IMAGE_DIR);
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        long ts = System.currentTimeMillis();
        File photoFile = File.createTempFile(String.valueOf(ts), ".jpg", imageDir);
        mPendingImageFilePath = photoFile.getAbsolutePath();
        return photoFile;
    }

    /**
     * Removes pending image based on mPendingImageFilePath
     */
    private void deletePendingImageFile() {
        // Clears the stored path only when the delete succeeds, so a file that could not be
        // deleted is tried again on the next call.
        if (mPendingImageFilePath == null) return;

        File file = new File(mPendingImageFilePath);
        if (file.delete()) {
            mPendingImageFilePath = null;
        }
    }

    private File saveBitmapToFile(Bitmap bitmap) {
        FileOutputStream fos;
        File file;
        try {
            file = new File("temp.jpg");
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes every file directly inside the image directory, including any pending camera file,
     * and does not clear an instance's stored path; a subdirectory that is not empty fails to
     * delete.
     */
    public static void deleteConsignmentImagesTempFiles(Context context) {
        File imageDir = new File(context.getCacheDir(), ImageProvider.CONSIGNMENT_IMAGE_DIR);
        if (imageDir.isDirectory()) {
            String[] children = imageDir.list();
            if (children != null) {
                for (String child: children) {
                    new File(imageDir, child).delete();
                }
            }
        }
    }
}
