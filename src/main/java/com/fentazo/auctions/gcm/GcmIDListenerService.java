package com.fentazo.auctions.gcm;

import com.fentazo.auctions.controller.GcmRegistrationController;
import com.fentazo.auctions.util.BaseApplication;
import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmIDListenerService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        GcmRegistrationController gcmRegistrationController = BaseApplication.getAppInstance().getGcmController();
        // The stored registration is cleared first, so refreshRegistration starts from no saved
        // registration when the token is refreshed.
        gcmRegistrationController.clearRegistration();
        gcmRegistrationController.refreshRegistration();
    }
}
