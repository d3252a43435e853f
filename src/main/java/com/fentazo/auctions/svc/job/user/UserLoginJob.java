/*
 * Logs a user in, either with email and password or with a session key depending on a tenant build
 * feature flag. It then stores the credentials and token and reloads the user profile. A null auth
 * object becomes a thrown Throwable with a localized message. A server error inside the auth
 * object is posted directly as a LoginErrorEvent and ends the job without saving anything.
 * LoginSuccessEvent is posted only after saving and refreshUserData have both completed.
 */
package com.fentazo.auctions.svc.job.user;

import android.content.Context;

import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UserLoginJob extends BaseUserJob {

    private static final String TAG = UserLoginJob.class.getSimpleName();

    /**
     * Set only by the session-key constructor. The email and password fields stay null in that
     * case, and the session key stays null with the other constructor.
     */
    private String sessionKey;
    private String mUserName;
    private String mPassword;
    private Context mContext;

    public UserLoginJob(Context context, String email, String password) {
        super(new Params(1000).groupBy("register-to-bid"));
        mUserName = email;
        mPassword = password;
        mContext = context;
    }

    public UserLoginJob(Context context, String authLoginSessionKey) {
        super(new Params(1000).groupBy("register-to-bid"));
        sessionKey = authLoginSessionKey;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");

        AuthObject authObject = null;
        // The flag, not the constructor used, picks the login call, so the job must be built with
        // the constructor that fills the fields this call reads.
        if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
            authObject = apiService.loginByAuth0(sessionKey);
        } else {
            authObject = apiService.login(mUserName, mPassword);
        }

        if (authObject == null){
            throw new Throwable(BaseApplication.getAppInstance().getResources().getString(R.string.error_exception_userauth));
        }
        if (!authObject.hasError()) {
            // After a session-key login, the email and password saved here are null.
            saveUserAuthInfo(authObject, mUserName, mPassword);
        }else {
            EventBus.getDefault().post(new LoginErrorEvent(new Throwable(authObject.getError().message)));
            return;
        }
        // If the refresh throws, the credentials and token are already saved, but a
        // LoginErrorEvent is posted instead of success.
        refreshUserData();
        EventBus.getDefault().post(new LoginSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
        EventBus.getDefault().post(new LoginErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
