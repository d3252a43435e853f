/*
 * Owns the app-wide objects and hands them out through getters, reached by getAppInstance or
 * get(context). onCreate sets the static instance first. It then sets up the request prefs and
 * image loader, the branding and the two extra event buses, the OkHttp client and API adapter, and
 * the object cache. Last comes one JobManager shared by every controller. Getters return null
 * until onCreate has run, and a cache that fails to open aborts start-up.
 * startTimedSocketServiceIfNeeded is called separately and starts the timed socket service at most
 * once until its started flag is cleared.
 */
package com.fentazo.auctions.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.controller.ArtistController;
import com.fentazo.auctions.controller.AuctionRoomController;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.GcmRegistrationController;
import com.fentazo.auctions.controller.JobManagerHolder;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.controller.SavedSearchController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.api.interceptors.AnalyticsInterceptor;
import com.fentazo.auctions.svc.api.interceptors.AuctionsApiRequestInterceptor;
import com.fentazo.auctions.svc.api.interceptors.ErrorInterceptor;
import com.fentazo.auctions.svc.api.timed.TimedAuctionService;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * The app's Application. onCreate builds, once, the job manager, the HTTP client and API client,
 * the object cache, the branding, the live-sales and timed-socket buses and every controller, each
 * of which registers itself for its events.
 */
public class BaseApplication extends Application {

    /**
     * 1024 * 2 = 2048, handed to ObjectCacheWrapper as its size.
     */
    private static final int OBJECT_CACHE_SIZE = 1024 * 2;

    /**
     * Null until onCreate runs; objects that reach the app through getAppInstance, such as
     * AuthController's preferences, work only after that.
     */
    private static BaseApplication sInstance;

    private JobManager jobManager;
    private OkHttpClient client;
    private AuctionsApiServiceAdapter apiService;
    private ObjectCacheWrapper objectCacheManager;
    private BrandingController brandingController;
    private EventBus liveSalesEventBus;
    private EventBus timedAuctionSocketEventBus;

    private UserController userController;
    private BidController bidController;
    private GcmRegistrationController gcmController;
    private LotController lotController;
    private AuctionRoomController auctionRoomController;
    private ArtistController artistController;
    private SavedSearchController savedSearchController;
    private JobManagerHolder jobManagerHolder;

    public static BaseApplication getAppInstance() {
        return sInstance;
    }

    /**
     * Works from any Context of this app, since its application context is this class.
     */
    public static BaseApplication get(Context context) {
        return (BaseApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first, so anything built below that calls getAppInstance already finds this
        // instance.
        sInstance = this;

        // The User-Agent header and the image loader must be ready before the first request.
        RESTServerPrefs.getInstance().init(this);
        ImageLoaderWrapper.init(this);

        brandingController = new BrandingController(this);
        liveSalesEventBus = new EventBus();
        timedAuctionSocketEventBus = new EventBus();

        // OkHttp runs application interceptors in the order they were added. Each request passes
        // the request interceptor, then the error interceptor, then the analytics one, and
        // responses come back through them in reverse.
        client = new OkHttpClient.Builder()
                .addInterceptor(new AuctionsApiRequestInterceptor())
                .addInterceptor(new ErrorInterceptor(JsonParser.getInstance()))
                .addInterceptor(new AnalyticsInterceptor())
                .build();
        apiService = new AuctionsApiServiceAdapter(client, AuthController.getInstance());

        try {
            objectCacheManager = new ObjectCacheWrapper(this, OBJECT_CACHE_SIZE);
        } catch (IOException e) {
            // A cache that can't open ends start-up here rather than leaving the field null for
            // UserController.
            throw new IllegalStateException(e);
        }

        // A single JobManager is created and shared, so every controller's jobs go into the same
        // queue.
        jobManager = new JobManager(this);
        userController = new UserController(this, jobManager, objectCacheManager);
        bidController = new BidController(jobManager);
        gcmController = new GcmRegistrationController(this, jobManager);
        lotController = new LotController(jobManager);
        auctionRoomController = new AuctionRoomController(jobManager);
        artistController = new ArtistController(jobManager);
        savedSearchController = new SavedSearchController(jobManager);
        jobManagerHolder = new JobManagerHolder(jobManager);
    }

    /**
     * Starts the timed auction socket service when the tenant has a timed socket URL and the
     * service isn't running yet (it clears the started flag when its connection resets).
     */
    public void startTimedSocketServiceIfNeeded() {
        String url = TenantBuildRules.getInstance().getTimedSocketUrl();
        // No URL means the tenant has no timed socket; the flag in TimedResponseCache keeps
        // repeated calls from starting a second service.
        if (url == null || TimedResponseCache.getInstance().isServiceStarted()) {
            return;
        }
        Intent intent = new Intent(this, TimedAuctionService.class);
        intent.putExtra(TimedAuctionService.EXTRA_URL, url);
        startService(intent);
        // The flag is set once startService returns; it marks that the start was requested, not
        // that a connection exists.
        TimedResponseCache.getInstance().setServiceStarted(true);
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public AuctionsApiServiceAdapter getApiService() {
        return apiService;
    }

    public ObjectCacheWrapper getObjectCacheManager() {
        return objectCacheManager;
    }

    public BrandingController getBrandingController() {
        return brandingController;
    }

    public EventBus getLiveSalesEventBus() {
        return liveSalesEventBus;
    }

    public EventBus getTimedAuctionSocketEventBus() {
        return timedAuctionSocketEventBus;
    }

    public UserController getUserController() {
        return userController;
    }

    public BidController getBidController() {
        return bidController;
    }

    public GcmRegistrationController getGcmController() {
        return gcmController;
    }

    public LotController getLotController() {
        return lotController;
    }

    public AuctionRoomController getAuctionRoomController() {
        return auctionRoomController;
    }

    public ArtistController getArtistController() {
        return artistController;
    }

    public SavedSearchController getSavedSearchController() {
        return savedSearchController;
    }
}
