/*
 * Gives the shared consignment photos page the generic hint text, the only thing it changes from
 * ConsignmentImagesFragment.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.roxburysauctionhouse.R;

/**
 * The photos page for tenants without their own photo guidance (TenantBuildRules'
 * isGenericConsignmentImages): any photos of the item.
 */
public class GenericConsignmentImagesFragment extends ConsignmentImagesFragment {

    @Override
    protected int getHintText() {
        return R.string.consign_photos_hint_generic;
    }
}
