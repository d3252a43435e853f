/*
 * Uploads consignment photos in the background and then submits the consignment, from a retained
 * headless fragment. uploadImage puts a file in mUploadsInQueue and submits an UploadTask to a
 * pool of three threads. Each task moves its file into mUploadsInProgress under a class-wide lock,
 * makes a downsampled, rotated JPEG copy, posts it as multipart, and stores the returned image id
 * in mCompletedUploads. Results reach the host activity's UploadCallbacks on the main thread
 * through the Handler. consignItem starts the consign job only once both collections are empty,
 * and the job's EventBus events are forwarded to the same callbacks.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.fentazo.auctions.event.ConsignItemErrorEvent;
import com.fentazo.auctions.event.ConsignItemSuccessEvent;
import com.fentazo.auctions.svc.RawHttpRequest;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.maxspendable.ConsignItemJob;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.ImageResponse;
import com.fentazo.auctions.svc.node.NewImageRecord;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ImageProvider;
import com.fentazo.auctions.util.JsonParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;
import okhttp3.OkHttpClient;

public class SellProcessApiFragment extends Fragment {

    public static final String TAG = "SellProcessApiFragment";

    private static final boolean DEBUG = false;
    public static final int STATUS_UPLOAD_ERROR = -1;
    public static final int STATUS_UPLOADING_IMAGES = 1;
    public static final int STATUS_UPLOADING_ITEM = 2;
    /**
     * Set to a STATUS_ constant or 0 by uploadImage, consignItem and the post helpers, from worker
     * threads as well as the main thread.
     */
    private int mStatus;
    /**
     * Set in onDestroy; worker threads check it before posting results to the Handler.
     */
    private boolean mIsDestroyed;

    private static final int NUM_ALLOWED_ACTIVE_THREADS = 3;

    /**
     * Keyed by the original file passed to uploadImage, not by its compressed copy; deleteImage
     * removes the entry.
     */
    private ConcurrentHashMap<File, String> mCompletedUploads; // File,imageId
    /**
     * Files submitted but not yet started; UploadTask.run moves a file from here to
     * mUploadsInProgress under the class lock, so it is seen in one or the other.
     */
    private ConcurrentLinkedQueue<File> mUploadsInQueue;
    private ConcurrentLinkedQueue<File> mUploadsInProgress;
    private Exception mLastUploadError;

    private Handler mHandler;
    private OkHttpClient mClient;
    private ExecutorService mExecutorService;

    private UploadCallbacks mCallbacks;

    public static SellProcessApiFragment createInstance() {
        return new SellProcessApiFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its collections, Handler and running uploads when the
        // activity is recreated, so onCreate runs once for it.
        setRetainInstance(true);

        // Created on the main thread, so Runnables posted from upload threads run on the main
        // thread.
        mHandler = new Handler();
        mUploadsInQueue = new ConcurrentLinkedQueue<File>();
        mUploadsInProgress = new ConcurrentLinkedQueue<File>();
        mCompletedUploads = new ConcurrentHashMap<File, String>();
        // Needed for the onEventMainThread methods to receive consign results; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // At most three UploadTasks run at once; later submissions wait in the executor. The
        // retained fragment keeps its one executor when the activity is recreated.
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(NUM_ALLOWED_ACTIVE_THREADS);
        }
        // Read by every UploadTask, so it must be set before uploadImage is first called.
        mClient = ((BaseApplication)getActivity().getApplication()).getClient();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Log.d(TAG, "onAttach()");

        // When the activity does not implement UploadCallbacks, mCallbacks stays null and every
        // result is skipped.
        if (activity instanceof UploadCallbacks) {
            mCallbacks = (UploadCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d(TAG, "onDetach()");

        // Results posted while no activity is attached find mCallbacks null and are lost, not
        // replayed on the next attach.
        mCallbacks = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "onDestroy() - killing executor service");
        // Tasks already submitted still run, but a submit after this throws
        // RejectedExecutionException.
        mExecutorService.shutdown();
    }

    /**
     * Derived from the queues, not from mStatus: STATUS_UPLOADING_IMAGES while any file is waiting
     * or running, else 0.
     */
    public int getStatus() {
        int status = 0;
        if(mUploadsInProgress.size() > 0 || mUploadsInQueue.size() > 0) {
            status = STATUS_UPLOADING_IMAGES;
        }
        return status;
    }

    public void uploadImage(File file) {

        // A file waiting or uploading is not submitted twice, but a completed file is in neither
        // collection, so uploading it again starts a second upload.
        if (mUploadsInQueue.contains(file) || mUploadsInProgress.contains(file)) {
            return; // we already added the item
        }

        mUploadsInQueue.add(file);
        mStatus = STATUS_UPLOADING_IMAGES;
        // With three threads, five files give three running tasks and two waiting in the executor.
        mExecutorService.submit(new UploadTask(file));
    }

    public void deleteImage(File file) {

        // Same lock as UploadTask.run, so a file removed from the queue here makes its task return
        // early; a file already in progress keeps uploading.
        synchronized (SellProcessApiFragment.class) {
            if (mUploadsInQueue.contains(file)) {
                // make sure it doesn't get processed if still in queue
                mUploadsInQueue.remove(file);
            }

            if (mCompletedUploads.containsKey(file)) {
                mCompletedUploads.remove(file);
            }
        }

        // remove the actual file that we compressed
        if (file.delete()) {
            Log.i(TAG, "Deleted local image " + file);
        } else {
            Log.w(TAG, "Failed to delete local image " + file);
        }
    }

    /**
     * Returns false and does nothing while any file is queued or uploading.
     */
    public boolean consignItem(ConsignmentRecord record) {

        Log.i(TAG, "consignItem");
        if (mUploadsInQueue.size() == 0 && mUploadsInProgress.size() == 0) {
            // The job runs in the background; its outcome arrives later as a
            // ConsignItemSuccessEvent or ConsignItemErrorEvent.
            BaseApplication.getAppInstance().getBidController().jobManager.addJobInBackground(new ConsignItemJob(record));
            mStatus = STATUS_UPLOADING_ITEM;
            return true;
        }

        return false;

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ConsignItemSuccessEvent event) {
        if(mCallbacks != null) {
            mCallbacks.onConsignSuccess();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ConsignItemErrorEvent event) {
        if(mCallbacks != null) {
            mCallbacks.onConsignError((Exception) event.getError());
        }
    }

    /**
     * Inner class so it can use the fragment's collections, client and post helpers.
     */
    final class UploadTask implements Runnable {

        private File file;

        public UploadTask(File file) {
            this.file = file;
        }

        @Override
        public final void run() {

            // we check make sure an image hasn't been deleted while it was in the queue
            synchronized (SellProcessApiFragment.class) {
                // The membership test and the move to mUploadsInProgress are done as one step
                // under the lock, so deleteImage can't remove the file between them.
                if (!mUploadsInQueue.contains(file)) {
                    Log.i(TAG, String.format("Image has been removed. Ignoring it. (%s)", file));
                    return;
                }
                Log.i(TAG, "Processing " + file);
                mUploadsInProgress.add(file);
                mUploadsInQueue.remove(file);
            }

            try {

                postUploadStarted(file);

                // first we compress the file that we want to upload
                File compressedImageFile = compressAndDownsizeImage(file,
                        1024L * 1024L);

                RawHttpRequest req = new RawHttpRequest(mClient,
                        AuctionsApiURLs.getImageURL());
                // One image per request, as multipart field "image[]" with a JPEG content type and
                // the current bearer token.
                req.post().acceptsJson()
                        .bearerToken(AuthController.getInstance().getAuthToken())
                        .part("image[]", compressedImageFile, "image/jpeg");

                // The body is parsed before the status is checked, so an error the server sends in
                // JSON is raised as a ServerException ahead of the generic non-OK IOException.
                final int responseCode = req.code();
                InputStream inputStream = req.stream();
                ImageResponse resp = JsonParser.getInstance().fromJson(
                        inputStream, ImageResponse.class);

                if (resp.hasError()) {
                    throw ServerException.createInstance(resp.getError());
                }

                if (!(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED)) {
                    throw new IOException("non-OK response received!");
                }

                // Only the first record is used, matching the single image sent.
                NewImageRecord newImageRecord = resp.response.get(0);
                synchronized (SellProcessApiFragment.class) {
                    mCompletedUploads.put(file, newImageRecord.getImageID());
                }

                postUploadComplete(file, newImageRecord.getImageID());
            } catch (JsonParser.JsonParsingException e) {
                Log.e(TAG,
                        "Unknown Response from Server for file : "
                                + file + " = "
                                + e);
                mLastUploadError = e;
                // Same handling as the general catch below; only the log text differs.
                postUploadError(file, e);
            } catch (Exception e) {
                Log.e(TAG, "An error occurred while trying to upload file : "
                        + file + " = "
                        + e);
                mLastUploadError = e;
                postUploadError(file, e);
            }  finally {
                // Runs on success and failure alike, so getStatus and consignItem stop counting
                // this file either way.
                synchronized (SellProcessApiFragment.class) {
                    mUploadsInProgress.remove(file);
                }
            }
        }
    }

    private void postUploadStarted(final File file) {
        // Checked on the upload thread before posting; the posted Runnable also checks mCallbacks,
        // since the activity may detach in between.
        if(mIsDestroyed) {
            Log.w(TAG, "Fragment destroyed. Dropping result on the floor.");
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mCallbacks != null) {
                        mCallbacks.onUploadStarted(file);
                    }
                }
            });
        }
    }

    private void postUploadProgress(final File file, final long sent, final long total) {
        if(mIsDestroyed) {
            Log.w(TAG, "Fragment destroyed. Dropping result on the floor.");
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mCallbacks != null) {
                        mCallbacks.onUploadProgress(file, sent, total);
                    }
                }
            });
        }
    }

    private void postUploadComplete(final File file, final String imageId) {
        // no other uploads will be scheduled
        if(mUploadsInQueue.size() == 0 && mUploadsInProgress.size() <= 1) {
            mStatus = 0;
        }

        if(mIsDestroyed) {
            Log.w(TAG, "Fragment destroyed. Dropping result on the floor.");
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mCallbacks != null) {
                        mCallbacks.onUploadComplete(file, imageId);
                    }
                }
            });
        }
    }

    private void postUploadError(final File file, final Exception e) {
        // Any single failure marks the status as an error; a later completion that empties the
        // queues sets it back to 0.
        mStatus = STATUS_UPLOAD_ERROR;

        if(mIsDestroyed) {
            Log.w(TAG, "Fragment destroyed. Dropping result on the floor.");
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mCallbacks != null) {
                        mCallbacks.onUploadError(file, e);
                    }
                }
            });
        }
    }

    /**
     * Synchronized on the fragment, so only one image is decoded and compressed at a time even
     * with three upload threads; the network posts can still overlap.
     */
    private synchronized File compressAndDownsizeImage(
            File imageFile, long maxSize) throws IOException {

        // read the EXIF orientation; 0 when it can't be read
        int orientation = 0;
        Log.i(TAG, "compressing : " + imageFile + " (size="
                + imageFile.length() + ")");
        try {
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e(TAG, "unable to read EXIF data", e);
        }

        Log.d(TAG, "orientation Tag = " + orientation);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        int inSampleSize = 1;
        int pic_size = 2000;
        // Halves until both sides are at most 2000; e.g. 4032x3024 becomes 2016x1512, then
        // 1008x756, so inSampleSize ends at 4.
        while (originalWidth > pic_size || originalHeight > pic_size) {
            inSampleSize = inSampleSize * 2;
            originalWidth = originalWidth / 2;
            originalHeight = originalHeight / 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap myImage = BitmapFactory.decodeFile(
                imageFile.getAbsolutePath(), options);
        // An image that can't be decoded is an upload error, and no output file is made.
        if (myImage == null) {
            throw new IOException("unable to decode " + imageFile);
        }
        // 0 only when EXIF couldn't be read; ORIENTATION_NORMAL maps to 0 degrees, and
        // rotateBitmap then returns the same bitmap.
        if (orientation != 0) {
            Bitmap rotatedImage = rotateBitmap(myImage, convertExifOrientationToDegrees(orientation));
            // createBitmap may return the source bitmap itself, so the old one is recycled only
            // when a new bitmap was made.
            if (rotatedImage != myImage) {
                myImage.recycle();
            }
            myImage = rotatedImage;
        }

        // save to a different file
        File compressedImageFile = new File(this.requireContext().getCacheDir() + "/" + ImageProvider.CONSIGNMENT_IMAGE_DIR, imageFile.getName() + ".compressed");
        OutputStream outputStream = new BufferedOutputStream(
                new FileOutputStream(compressedImageFile));
        // JPEG at quality 90; the stream is closed only after compress returns.
        myImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        outputStream.close();
        Log.i(TAG, "compressed : " + imageFile + " at sample size=" + inSampleSize + " size=" + compressedImageFile.length());

        return compressedImageFile;
    }

    @SuppressWarnings("unused")
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private Bitmap rotateBitmap(Bitmap source, int angle) {
        if (angle != 0) {
            Matrix matrix = new Matrix();
            // Rotates clockwise by angle degrees; the filter flag in createBitmap smooths the
            // resampled pixels.
            matrix.preRotate(angle);
            Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), matrix, true);
            Log.i(TAG,
                    String.format("rotating images by %d degrees", angle));
            return rotatedBitmap;
        }

        return source;
    }

    /**
     * Mirrored or transposed EXIF values fall through to 0, so those images are not rotated.
     */
    private int convertExifOrientationToDegrees(int exifOrientation) {
        int rotate = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotate = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotate = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotate = 270;
        }
        return rotate;
    }


    /**
     * Implemented by the host activity; every method is invoked on the main thread, and only while
     * the activity is attached.
     */
    public interface UploadCallbacks {
        void onUploadStarted(File file);
        void onUploadProgress(File file, long sent, long total);
        void onUploadError(File file, Exception e);
        void onUploadComplete(File file, String imageId);

        void onConsignError(Exception error);
        void onConsignSuccess();
    }
}
