/*
 * Makes every fragment report a screen view under its own name each time it resumes, so returning
 * to a fragment counts again.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: each reports its screen to analytics when it shows.
 */
public abstract class BaseFragment extends Fragment
{
    @Override
    public void onResume()
    {
        super.onResume();
        AnalyticsUtils.getInstance().trackView(getAnalyticsScreenName());
    }

    /**
     * Name of the screen in analytics.
     */
    protected abstract String getAnalyticsScreenName();
}
