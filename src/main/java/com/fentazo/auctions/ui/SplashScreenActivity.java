/*
 * Splash screen that binds the branding managers to its layout, sets up analytics and, when a
 * Facebook key is configured, the Facebook SDK, and rebuilds the processed background images if
 * they are missing. It then either proceeds at once or, when the stored token needs refreshing and
 * Auth0 login is off, logs in again with the saved user and password. LoginSuccessEvent and
 * LoginErrorEvent both end in proceedToNextActivity; the error path clears the tokens first. While
 * resumed, the activity is registered on the default EventBus for tenant, login and session
 * events. The delayed runnables share one handler, which onDestroy clears.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.Configurations;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.databinding.ActivitySplashscreenBinding;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.event.TenantResponseEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.TenantResponse;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ProcessedAppImageCache;
import com.fentazo.auctions.util.TenantBuildRules;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.stripe.android.util.StripeTextUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SplashScreenActivity extends Activity
{
    private static final String     TAG             = "SplashScreenActivity";

    /**
     * Every delayed runnable is posted to this one handler, so onDestroy can cancel all of them
     * with a single call.
     */
    private Handler                 handler         = new Handler();

    private AuthController          authController;

    {
        // An instance initializer runs before the constructor body, so authController is already
        // set when any event handler uses it.
        authController = AuthController.getInstance();
    }

    public SplashScreenActivity()
    {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.init(this);

        BrandingController brandingController = BaseApplication.getAppInstance().getBrandingController();
        ActivitySplashscreenBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_splashscreen);
        binding.setIconManager(brandingController.getIconManager());
        binding.setColorManager(brandingController.getColorManager());
        binding.setConfigurationManager(brandingController.getConfigurationManager());

        String fbKey = TenantBuildRules.getInstance().getFacebookAnalyticsKey();
        // A null or blank key skips all Facebook SDK setup, so tenants without a key get no
        // Facebook event logging.
        if(! StripeTextUtils.isBlank(fbKey))
        {
            FacebookSdk.setApplicationId(fbKey);
            FacebookSdk.sdkInitialize(this);
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            AppEventsLogger.initializeLib(this, fbKey);
        }

        ((ImageView)findViewById(R.id.imgLogo)).setImageResource(R.drawable.logo_big);
        // Runs after 2000 ms on the shared handler and is cancelled with everything else in
        // onDestroy if the activity goes away first.
        handler.postDelayed(new SplashDelayRunnable(this), 2000);

        // processed splash screen image - check if it exists or not? if not -
        // create one

        File loginBackground = ProcessedAppImageCache.getProcessedImageFile(this, ProcessedAppImageCache.IMAGE_BG_LOGIN);
        // Only the login background is checked. If it is missing or has zero length, both
        // backgrounds are regenerated.
        if(!loginBackground.exists() || loginBackground.length() <= 0)
        {
            ProcessedAppImageCache.processAppImage(this, ProcessedAppImageCache.IMAGE_BG_LOGIN);
            ProcessedAppImageCache.processAppImage(this, ProcessedAppImageCache.IMAGE_BG_EMPTY);
        }
        // branding view, hidden unless the tenant build enables it
        View brandingView = findViewById(R.id.imgBranding);
        // The branding view stays visible only when the tenant build says the app is branded with
        // the logo.
        if(!TenantBuildRules.getInstance().isApplicationBrandedWithFentaZoLogo())
        {
            brandingView.setVisibility(View.GONE);
        }

        LogUtil.LOGD(TAG, "CheckTokenAndAppVersion");
        // Re-login happens only when the token needs refreshing and Auth0 login is off. With Auth0
        // on, the app proceeds even with a token that is due for refresh. The login result arrives
        // as an event, which this activity receives once onResume has registered it with EventBus.
        if(AuthController.getInstance().shouldRefreshToken() && ! TenantBuildRules.getInstance().isFeatureAuth0Login())
        {   // token needs refreshing - log in in the background
            LogUtil.LOGD(TAG, "Auto re-login");
            UserController userController = ((BaseApplication)getApplication()).getUserController();
            userController.login(this, AuthController.getInstance().getUser(), AuthController.getInstance().getPassword());
        }
        else
        {
            proceedToNextActivity();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Registration here and unregistration in onPause mean that events posted while the
        // activity is paused are not delivered to it.
        EventBus.getDefault().register(this);
        UserController userController = BaseApplication.getAppInstance().getUserController();
        // Runs on every resume, so the payment processor type is requested again each time the
        // splash returns to the foreground.
        userController.loadPaymentProcessorType(this);
        BaseApplication.getAppInstance().startTimedSocketServiceIfNeeded();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Passing null removes every pending callback and message, so neither SplashDelayRunnable
        // nor ProceedRunnable runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    // subscribers

    public void onEventMainThread(final TenantResponseEvent event)
    {
        // saves the payment processor type from the tenant response
        TenantResponse tenantResponse = event.tenantResponse;
        UserController userController = BaseApplication.getAppInstance().getUserController();
        userController.saveProcessorType(this, tenantResponse.getPaymentProcessor());

        // automated static pages follow the tenant's branding automation flag
        authController.setAutomatedStaticPages(tenantResponse.isBrandingAutomationEnabled());
        BrandingController brandingController = BaseApplication.getAppInstance().getBrandingController();
        Configurations configurations = brandingController.getConfigurationManager().getConfigurations();
        // With no configurations loaded, the saved brand name is left as it was.
        if(configurations != null)
        {   // the client base URL is saved as the brand name
            String brandName = configurations.getClientBaseUrlString();
            authController.saveBrandName(brandName);
        }
    }



    public void onEventMainThread(final LoginSuccessEvent event)
    {
        // autologin
        LogUtil.LOGD(TAG, "Auto re-login successful");
        proceedToNextActivity();
    }


    public void onEventMainThread(final LoginErrorEvent event)
    {
        // autologin
        LogUtil.LOGD(TAG, "Auto re-login failed, cause: " + event.toString());
        // Tokens are cleared before proceeding, so the next screen does not see the session whose
        // refresh just failed.
        AuthController.getInstance().clearTokens();
        proceedToNextActivity();
    }


    private void proceedToNextActivity()
    {
        LogUtil.LOGD(TAG, "ProceedToNextActivity()");
        // The same 2000 ms delay is used whether the app proceeds directly or after an auto
        // re-login result.
        handler.postDelayed(new ProceedRunnable(this), 2000);
    }


    public void onEventMainThread(final SessionErrorEvent event)
    {
        UserController userController = ((BaseApplication)getApplication()).getUserController();
        // GCM unregistration and clearing of NDA data happen only when customer details are
        // loaded, but tokens are cleared in every case. This handler does not move on to another
        // activity.
        if(userController.customerDetails != null)
        {
            ((BaseApplication)getApplication()).getGcmController().unregister();
            userController.clearNdaData();
        }
        AuthController.getInstance().clearTokens();
    }
}
