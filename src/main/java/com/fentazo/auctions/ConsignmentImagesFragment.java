/*
 * Lets the seller add photos and follows each one's upload. Picking goes through ImageProvider and
 * an activity result, which ends in onImageFileProvided. Each file is then added to the shared
 * image list, gets a row, and is uploaded through the sell screen's API fragment, whose upload
 * callbacks set that row's status. Rows are tagged with their File, so status updates and removals
 * find them.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.ui.SellActivity;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.ImageProvider;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;

import java.io.File;

/**
 * The photos page: each photo picked (camera or gallery) is listed with its upload state and
 * uploaded at once through the sell screen's SellProcessApiFragment.
 */
public class ConsignmentImagesFragment extends SellProcessImagesBaseFragment implements ImageProvider.ImageProviderListener {

    /**
     * Request code that marks the picker's result in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 1;

    private ImageProvider mImageProvider;
    private ViewGroup mPhotoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment instance makes its own provider, and the provider reports back to this
        // fragment.
        mImageProvider = new ImageProvider(getActivity());
        mImageProvider.setImageProviderListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consignment_images, container, false);
        ((TextView) view.findViewById(R.id.lblPhotosHint)).setText(getHintText());
        mPhotoList = (ViewGroup) view.findViewById(R.id.photoList);
        view.findViewById(R.id.btnAddPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(mImageProvider.createImageIntentRequest(), REQUEST_IMAGE);
            }
        });
        return view;
    }

    /** What the page asks the seller to photograph. */
    protected int getHintText() {
        return R.string.consign_photos_hint;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this page's picker result goes to the provider; other request codes go to the
        // superclass unchanged.
        if (requestCode == REQUEST_IMAGE) {
            mImageProvider.handleImageIntentResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onImageFileProvided(File imageFile) {
        // The file is listed and given a row before its upload starts, so the row exists when the
        // upload callbacks look it up.
        mImages.add(imageFile);
        addPhotoView(imageFile);
        ((SellActivity) getActivity()).getApiFragment().uploadImage(imageFile);
    }

    @Override
    public void setPhotos(LocalConsignmentImagesDelegate photos) {
        // Takes over the given image list and adds one row per file it holds.
        mImages = photos;
        for (File photo : photos.getFiles()) {
            addPhotoView(photo);
        }
    }

    public void onUploadStarted(File file) {
        setPhotoStatus(file, getString(R.string.consign_photo_uploading));
    }

    public void onUploadComplete(File file, String imageId) {
        // Stores the server's image id against the file before the row is marked uploaded.
        mImages.setImageId(file, imageId);
        setPhotoStatus(file, getString(R.string.consign_photo_uploaded));
    }

    public void onUploadError(File file, Exception e) {
        // The failure text includes the exception's message.
        setPhotoStatus(file, getString(R.string.consign_photo_failed, e.getMessage()));
    }

    private void addPhotoView(final File photo) {
        final View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_consignment_photo, mPhotoList, false);
        // The File is the tag that setPhotoStatus finds this row by; findViewWithTag matches tags
        // with equals.
        row.setTag(photo);
        ImageLoaderWrapper.getImageLoader().displayImage(photo, (ImageView) row.findViewById(R.id.imgPhoto));
        row.findViewById(R.id.btnRemovePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing drops the file from the list and the row from the screen, then asks the
                // API fragment to delete the upload.
                mImages.remove(photo);
                mPhotoList.removeView(row);
                ((SellActivity) getActivity()).getApiFragment().deleteImage(photo);
            }
        });
        mPhotoList.addView(row);
    }

    private void setPhotoStatus(File photo, String status) {
        // A file without a row, such as one removed in the meantime, leaves nothing to update.
        View row = mPhotoList.findViewWithTag(photo);
        if (row != null) {
            ((TextView) row.findViewById(R.id.lblPhotoStatus)).setText(status);
        }
    }
}
