/*
 * Sends a device entry to the auctions API and reports the outcome on the default EventBus,
 * posting a success event with the server response or an error event. A ServerException is
 * reported without a rerun, while any other throwable is reported and the job is run again, up to
 * the retry limit of 5.
 */
package com.fentazo.auctions.svc.job.gcm;

import com.fentazo.auctions.event.GcmDeviceRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmDeviceRegistrationSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.DeviceEntry;
import com.fentazo.auctions.svc.node.GcmDeviceRegistrationResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class RegisterDeviceJob extends BaseJob {

    /**
     * Taken from the application instance in the constructor; marked transient, so it is left out
     * when the job is serialized.
     */
    transient AuctionsApiServiceAdapter apiService;
    private DeviceEntry device;

    public RegisterDeviceJob(DeviceEntry device) {
        super(new Params(1000).groupBy("gcm-post-registration-job"));
        this.apiService = BaseApplication.getAppInstance().getApiService();

        this.device = device;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        try {
            GcmDeviceRegistrationResponse response = apiService.registerDevice(device);
            EventBus.getDefault().post(new GcmDeviceRegistrationSuccessEvent(response));
        } catch(ServerException err) {
            EventBus.getDefault().post(new GcmDeviceRegistrationErrorEvent(err));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new GcmDeviceRegistrationErrorEvent(throwable));
        // Each failed attempt posts its own error event before the rerun, so subscribers may
        // receive several for one job.
        return true;
    }

    @Override
    public int getRetryLimit() {
        return 5;
    }

    @Override
    protected void onCancel() {
    }
}
