/*
 * Starts the home screen from the held splash activity, then finishes the splash.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * The splash's last step: opens the home screen and closes the splash.
 */
final class ProceedRunnable implements Runnable
{
    private final Activity activity;

    ProceedRunnable(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.startActivity(new Intent(activity, HomeActivity.class));
        // Finishing drops the splash from the back stack, so Back on the home screen does not
        // return to it.
        activity.finish();
    }
}
