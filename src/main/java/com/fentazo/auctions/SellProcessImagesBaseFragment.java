package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;
import com.fentazo.auctions.util.TenantBuildRules;

public abstract class SellProcessImagesBaseFragment extends ConsignmentBaseFragment implements View.OnClickListener {
    public static final String TAG = "SellProcessImagesBaseFragment";
    private static final String EXTRA_IMAGES = TAG + ".images";

    protected LocalConsignmentImagesDelegate mImages;
    /**
     * The tenant build rule picks the concrete images screen. The record travels in the arguments
     * so it survives fragment recreation.
     */
    public static SellProcessImagesBaseFragment createInstance(ConsignmentRecordWrapper record) {
        SellProcessImagesBaseFragment fragment;
        if(TenantBuildRules.getInstance().isGenericConsignmentImages()) {
            fragment = new GenericConsignmentImagesFragment();
        } else {
            fragment = new ConsignmentImagesFragment();
        }
    
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONSIGNMENT_RECORD, record);
    
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Every subclass layout must contain btnNext, or findViewById returns null and this line
        // throws.
        view.findViewById(R.id.btnNext).setOnClickListener(this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putParcelable(EXTRA_IMAGES, mImages);

        // needs to be called after saving other items
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Only btnNext is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btnNext:
                goToNextPage();
                break;
        }

    }

    @Override
    protected void updateRecord() {

    }
    
    
    //  ********************************************************************************************************
    //  *
    //  *               LOAD RECORD VALUES HELPER METHOD(S)
    //  *
    //  ********************************************************************************************************
    
    /**
     * loads all the info that was used to previously create this consignment from the {@link ConsignmentRecordWrapper} wrapper
     *
     * @param theView - inflated view
     * @param cRecordWrapper - data structure holding remote & local consignment record for this consignment
     */
    @Override
    protected void updateUI(View theView, ConsignmentRecordWrapper cRecordWrapper) {
        // The images stored in the wrapper are handed to the subclass through setPhotos.
        setPhotos(cRecordWrapper.getImages());
    }
    
    
    //  ********************************************************************************************************
    //  *
    //  *               OVERRIDE VIEW LOAD BEHAVIORS FOR SUB-CLASSES
    //  *
    //  ********************************************************************************************************
    
    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentImagesScreen";
    }
    
    /**
     * set the photo image thats being previously created
     *
     * @param photos - container holding local images file paths to include in this lot
     */
    public abstract void setPhotos(LocalConsignmentImagesDelegate photos);

}
