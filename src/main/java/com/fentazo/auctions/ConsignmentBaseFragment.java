/*
 * Base for sell-process pages that share one consignment record. onCreate takes the record from
 * the saved state or, on first creation, from the arguments, and onViewCreated shows it through
 * updateUI. Both onSaveInstanceState and goToNextPage first pull the page's input in with
 * updateRecord. Subclasses supply those two methods.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.ui.SellActivity;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;

/**
 * A page of the sell process. The consignment entered so far comes in the arguments and is kept
 * in the saved state; each page writes its part into it (updateRecord) and shows it (updateUI).
 */
public abstract class ConsignmentBaseFragment extends BaseFragment {

    public static final String ARG_CONSIGNMENT_RECORD = "ConsignmentBaseFragment.record";

    protected ConsignmentRecordWrapper mRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state wins over the arguments, so edits survive recreation. The arguments must
        // hold the record under ARG_CONSIGNMENT_RECORD.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        mRecord = state.getParcelable(ARG_CONSIGNMENT_RECORD);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateUI(view, mRecord);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Taking the fields in first keeps input the user has not yet moved on from in the stored
        // record.
        updateRecord();
        outState.putParcelable(ARG_CONSIGNMENT_RECORD, mRecord);
        super.onSaveInstanceState(outState);
    }

    /** Writes what the page shows into the record. */
    protected abstract void updateRecord();

    /** Shows the record's values in the page's inflated view. */
    protected abstract void updateUI(View theView, ConsignmentRecordWrapper cRecordWrapper);

    /** Takes the page's values and hands the record to the sell screen for what follows. */
    protected void goToNextPage() {
        updateRecord();
        ((SellActivity) getActivity()).goToNextPage(mRecord);
    }
}
