/*
 * Runs BaseUserJob's refreshUserData and posts the profile it returns in
 * UserProfileRefreshedEvent. Any exception posts UserProfileRefreshErrorEvent instead.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Reloads the signed-in user's profile (cached and kept on UserController) and posts it.
 */
public class RefreshUserDetailsJob extends BaseUserJob {

    public RefreshUserDetailsJob() {
        // The "refresh-user-details" group runs refreshes one at a time, and each waits for
        // network.
        super(new Params(1000).groupBy("refresh-user-details").requireNetwork());
    }

    @Override
    public void onRun() throws Throwable {
        // The event is posted only after refreshUserData returns; if it throws,
        // shouldReRunOnThrowable handles the failure instead.
        EventBus.getDefault().post(new UserProfileRefreshedEvent(refreshUserData()));
    }

    /**
     * UserController.refreshing, set by refreshUserDetails(), is cleared here too, for a job that
     * fails before refreshUserData runs; a later refreshUserDetails() then queues a new refresh.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        userController.refreshing = false;
        EventBus.getDefault().post(new UserProfileRefreshErrorEvent(throwable));
        return false;
    }
}
