/*
 * Hosts the sell flow. onCreate adds, only once, the headless upload fragment under its tag and
 * the first photos page into R.id.fragment. Pages reach the upload fragment through getApiFragment
 * and hand the finished record to goToNextPage, which asks it to consign. The fragment reports
 * each photo upload back through UploadCallbacks, and this activity forwards them to whatever page
 * is in R.id.fragment. A consign result ends in a toast and, on success, in closing the screen.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.fentazo.auctions.ConsignmentImagesFragment;
import com.fentazo.auctions.SellProcessApiFragment;
import com.fentazo.auctions.SellProcessImagesBaseFragment;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.ImageProvider;

import java.io.File;

/**
 * The sell screen: the consignment's pages, with the retained SellProcessApiFragment that uploads
 * the photos and sends the consignment. Its results come back here and show on the photos page.
 */
public class SellActivity extends ToolbarActivity implements SellProcessApiFragment.UploadCallbacks
{
    /**
     * Looked up again on every onCreate, so it always points at the fragment instance now
     * attached, including one kept across a configuration change.
     */
    private SellProcessApiFragment mApiFragment;

    @Override
    protected int getContentView()
    {
        return R.layout.activity_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sell_title);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored both fragments, so finding
        // the tag means nothing is added again. Adding them again would stack a second photos page
        // and a second uploader.
        mApiFragment = (SellProcessApiFragment) fm.findFragmentByTag(SellProcessApiFragment.TAG);
        if(mApiFragment == null)
        {
            mApiFragment = SellProcessApiFragment.createInstance();
            fm.beginTransaction().add(mApiFragment, SellProcessApiFragment.TAG)
                    .add(R.id.fragment, SellProcessImagesBaseFragment.createInstance(new ConsignmentRecordWrapper()))
                    .commit();
        }
    }

    public SellProcessApiFragment getApiFragment()
    {
        return mApiFragment;
    }

    /**
     * The photos are the last page, so the consignment goes out, unless photos are still
     * uploading.
     */
    public void goToNextPage(ConsignmentRecordWrapper record)
    {
        // The boolean from consignItem only chooses the toast text: true shows the sending
        // message, false the uploads-pending one.
        boolean sent = mApiFragment.consignItem(record.getRecord());
        Toast.makeText(this, sent ? R.string.consign_sending : R.string.consign_uploads_pending, Toast.LENGTH_LONG).show();
    }

    private ConsignmentImagesFragment getPhotosPage()
    {
        // The page is not cached, so each callback goes to the fragment in R.id.fragment at that
        // moment, and a recreated page still gets later upload results.
        return (ConsignmentImagesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public void onUploadStarted(File file)
    {
        getPhotosPage().onUploadStarted(file);
    }

    /** Not reported: RawHttpRequest's progress listener has no callbacks. */
    @Override
    public void onUploadProgress(File file, long sent, long total)
    {
    }

    @Override
    public void onUploadError(File file, Exception e)
    {
        getPhotosPage().onUploadError(file, e);
    }

    @Override
    public void onUploadComplete(File file, String imageId)
    {
        getPhotosPage().onUploadComplete(file, imageId);
    }

    @Override
    public void onConsignError(Exception error)
    {
        Toast.makeText(this, getString(R.string.consign_error, error.getMessage()), Toast.LENGTH_LONG).show();
    }

    /** The item is with the auction house: the local photos go, and so does the screen. */
    @Override
    public void onConsignSuccess()
    {
        // Temp files are removed before finish, so copies of the sent photos are not left on the
        // device.
        ImageProvider.deleteConsignmentImagesTempFiles(this);
        Toast.makeText(this, R.string.consign_success, Toast.LENGTH_LONG).show();
        finish();
    }
}
