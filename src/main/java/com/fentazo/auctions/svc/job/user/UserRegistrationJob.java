/*
 * Registers through the adapter, then reuses BaseUserJob's sign-in steps: saveUserAuthInfo with
 * the request's credentials, then refreshUserData. An error inside the answer is thrown as a
 * Throwable with the server's message. That error and any exception from the later steps all post
 * UserRegistrationFailedEvent.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.UserRegistrationFailedEvent;
import com.fentazo.auctions.event.UserRegistrationSuccessEvent;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Creates an account. The server's answer signs the new user in: its token and the request's
 * email and password are stored, as a sign-in stores them, and the profile is loaded before
 * success is posted.
 */
public class UserRegistrationJob extends BaseUserJob {

    private UserRegistrationRequest mRequest;

    public UserRegistrationJob(UserRegistrationRequest request) {
        // Same group as UserLoginJob, so a sign-up and a sign-in never run together.
        super(new Params(1000).groupBy("register-to-bid"));
        mRequest = request;
    }

    @Override
    public void onRun() throws Throwable {
        AuthObject authObject = apiService.registerUser(mRequest);
        if (authObject.hasError()) {
            // Throwing before saveUserAuthInfo means nothing is stored for a refused registration.
            throw new Throwable(authObject.getError().message);
        }
        saveUserAuthInfo(authObject, mRequest.email_address, mRequest.password);
        // If this refresh throws, the account already exists and its credentials are stored, but
        // the failed event is posted instead of success.
        refreshUserData();
        EventBus.getDefault().post(new UserRegistrationSuccessEvent(authObject));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new UserRegistrationFailedEvent(throwable));
        // No retry; one failure event.
        return false;
    }
}
