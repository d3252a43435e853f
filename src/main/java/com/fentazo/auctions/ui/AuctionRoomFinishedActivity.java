/*
 * Sets up a toolbar screen that shows a single fragment, either the auction room or the room info.
 * The launching intent picks which one by passing that fragment's tag under USER_STATE_KEY. An
 * existing fragment with that tag is reused, and otherwise a new one is added to the R.id.fragment
 * container.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.AuctionRoomFragment;
import com.fentazo.auctions.AuctionRoomInfoFragment;
import com.fentazo.auctions.roxburysauctionhouse.R;

public class AuctionRoomFinishedActivity extends ToolbarActivity {
	public static final String TAG = AuctionRoomFinishedActivity.class
			.getSimpleName();
	public static final String USER_STATE_KEY = TAG + ".userState";
	public static final String ROOM_FRAGMENT_TAG = AuctionRoomFragment.TAG;
	public static final String ROOM_INFO_FRAGMENT_TAG = AuctionRoomInfoFragment.TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Auction Room");

		final Bundle args = getIntent().getExtras();
		// Without extras there is no tag to pick a fragment, so only the title and layout are
		// shown.
		if (args == null)
			return;

		// the extra holds the tag of the fragment to show
		final String tag = args.getString(USER_STATE_KEY);
		Fragment fragment;
		FragmentManager fragMgr = getSupportFragmentManager();

		// After the activity is recreated, the fragment manager already holds the tagged fragment,
		// so looking it up first keeps a second copy from being added.
		fragment = fragMgr.findFragmentByTag(tag);

		if (fragment == null) {
			// A tag that matches neither fragment leaves fragment null, so no transaction is run.
			if (AuctionRoomFragment.TAG.equals(tag)) {
				fragment = new AuctionRoomFragment();
			} else if (AuctionRoomInfoFragment.TAG.equals(tag)) {
				fragment = new AuctionRoomInfoFragment();
			}

			if (fragment != null) {
				FragmentTransaction transaction = fragMgr.beginTransaction();
				transaction.add(R.id.fragment, fragment, tag);
				transaction.commit();
			}
		}
	}

	@Override
	protected int getContentView() {
		// This layout has to contain the R.id.fragment container that onCreate adds the fragment
		// into.
		return R.layout.activity_auction_finished;
	}
}
