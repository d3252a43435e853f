package com.fentazo.auctions.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.event.GcmDeviceRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmDeviceRegistrationSuccessEvent;
import com.fentazo.auctions.event.GcmRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmRegistrationSuccessEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.svc.job.gcm.GcmRegistrationJob;
import com.fentazo.auctions.svc.job.gcm.RegisterDeviceJob;
import com.fentazo.auctions.svc.node.DeviceEntry;
import com.fentazo.auctions.util.AppVersion;
import com.fentazo.auctions.util.Installation;
import com.fentazo.auctions.util.Prefs;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

/**
 * Drives GCM registration in two steps: get a registration id, then register that id with the
 * installation id as a device. Progress survives restarts in Prefs under "registrationId" and
 * "deviceRegistered".
 */
public final class GcmRegistrationController
{
    private JobManager jobManager;
    private Context context;
    /**
     * Set when register() or refreshRegistration() starts; cleared by the error callbacks, by
     * device registration success, by clearRegistration and by unregister. While set, register()
     * does nothing.
     */
    private boolean registering;

    public GcmRegistrationController(
            Context context,
            JobManager jobManager)
    {
        this.jobManager = jobManager;
        this.context = context;

        EventBus.getDefault().register(this);
    }

    public void register()
    {
        if (!registering)
        {
            registering = true;

            String savedAppVersionName = AppVersion.getSavedAppVersionName(context);
            String buildVersionName = AppVersion.getCurrentVersionAppName(context);
            // The current name is the receiver, so a missing saved name counts as a version
            // change.
            boolean sameVersion = buildVersionName.equals(savedAppVersionName);

            if (!sameVersion)
            {
                // After a version change the device flag is reset, so the device is registered
                // again once a fresh id arrives.
                saveDeviceRegistered(false);
            }

            String id = Prefs.get(context).getString("registrationId", null);

            // A version change forces a new GCM id even when one is stored.
            // GcmRegistrationSuccessEvent then saves it with the current version name and queues
            // the device step; until then the next call still sees a version change.
            if (id == null || !sameVersion)
            {
                GcmRegistrationJob gcmRegistrationJob = new GcmRegistrationJob(context);
                jobManager.addJobInBackground(gcmRegistrationJob);
            }
            else
            {
                // With a stored id and an unchanged version, only the server step is repeated, and
                // only if it has not succeeded before.
                if (id != null && !Prefs.get(context).getBoolean("deviceRegistered", false))
                {
                    registerDevice(id);
                }
            }
        }
    }

    /**
     * Requests a new registration id whatever is stored, as after a token refresh.
     */
    public void refreshRegistration()
    {
        registering = true;
        jobManager.addJobInBackground(new GcmRegistrationJob(context));
    }

    /**
     * Keeps the registration id but forgets the device step, so the next register() repeats it.
     */
    public void unregister()
    {
        registering = false;
        saveDeviceRegistered(false);
    }

    /**
     * After this, the next register() finds no stored id and always requests a new one.
     */
    public void clearRegistration() {
        registering = false;
        saveRegistrationId(null);
        saveDeviceRegistered(false);
    }

    //===============================================================================================
    // Event Callbacks
    //===============================================================================================

    public void onEventMainThread(LoginSuccessEvent event)
    {
        // A device is registered for the signed-in user.
        register();
    }

    public void onEventMainThread(GcmRegistrationSuccessEvent event)
    {
        String registrationId = event.registrationId;
        // Saved before the device job is queued, so the id is kept even if the server step fails.
        // The next register() then retries only that step. The version name is stored with the
        // id, so the next register() sees the same version and skips a new GCM request.
        saveRegistrationId(registrationId);
        AppVersion.saveCurrentVersionName(context);
        registerDevice(registrationId);
    }

    public void onEventMainThread(GcmRegistrationErrorEvent event)
    {
        registering = false;
    }

    public void onEventMainThread(GcmDeviceRegistrationSuccessEvent event)
    {
        registering = false;
        saveDeviceRegistered(true);
    }

    public void onEventMainThread(GcmDeviceRegistrationErrorEvent event)
    {
        registering = false;
        saveDeviceRegistered(false);
    }

    //===============================================================================================
    // Private Helper Methods
    //===============================================================================================

    private void registerDevice(String registrationId)
    {
        String uuid = Installation.id(context);
        DeviceEntry deviceNode = new DeviceEntry(registrationId, uuid);
        RegisterDeviceJob job = new RegisterDeviceJob(deviceNode);
        jobManager.addJobInBackground(job);
    }

    private void saveRegistrationId(String registrationId)
    {
        SharedPreferences.Editor editor = Prefs.get(context).edit();
        editor.putString("registrationId", registrationId);
        editor.commit();
    }

    private void saveDeviceRegistered(boolean registered)
    {
        SharedPreferences.Editor editor = Prefs.get(context).edit();
        editor.putBoolean("deviceRegistered", registered);
        editor.commit();
    }
}
