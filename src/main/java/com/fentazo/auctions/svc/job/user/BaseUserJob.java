/*
 * Gives user jobs a profile refresh and credential storage on top of lifecycle hooks that do
 * nothing and never retry. Subclasses override onRun, then call refreshUserData to fetch the
 * current user from the API and store it in both the object cache and the user controller. After a
 * login, they call saveUserAuthInfo to keep the credentials and access token in AuthController.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ObjectCacheWrapper;
import com.path.android.jobqueue.Params;

import java.io.IOException;

public class BaseUserJob extends BaseJob {


    public BaseUserJob(Params params) {
        super(params);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
    }

    @Override
    protected boolean shouldReRunOnThrowable(final Throwable throwable) {
        return false;
    }

    @Override
    protected void onCancel() {
    }

    /**
     * Initialized from the application instance when each job is constructed. Subclasses that
     * declare same-named fields hide these from their own code.
     */
    protected AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    protected ObjectCacheWrapper objectCacheMgr = BaseApplication.getAppInstance().getObjectCacheManager();
    protected UserController userController = BaseApplication.getAppInstance().getUserController();
    /**
     * Returns null, without touching the cache or the controller, when the API returns no
     * response. Server or IO errors propagate to the caller after the flag is reset.
     */
    public CustomerDetailRecord refreshUserData() throws ServerException, IOException {
        // refreshing is cleared when the request ends, whether it answered, gave null or threw.
        userController.refreshing = true;
        CustomerDetailRecord profile = null;
        try {
            CustomerDetailResponse resp = apiService.getCurrentUserInfo();
            if (resp != null) {
                profile = resp.response;
                // The cache entry and the controller field are set together, so both hold the same
                // profile object; if the response's record is null, null is stored in both.
                objectCacheMgr.put(CustomerDetailRecord.CACHE_TAG, profile);
                userController.customerDetails = profile;
            }
        } finally {
            userController.refreshing = false;
        }

        return profile;
    }

    /**
     * The credentials are saved before the token. The token's lifetime comes from the auth
     * object's expiry value.
     */
    public void saveUserAuthInfo(AuthObject authObject, String email, String password) {
        AuthController.getInstance().saveCredentials(email, password);
        AuthController.getInstance().setAuthToken(authObject.getAccessToken(), authObject.getExpiresIn());
    }


}
