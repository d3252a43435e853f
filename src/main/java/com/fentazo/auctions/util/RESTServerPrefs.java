/*
 * Lazily created singleton holding the REST base URL and the User-Agent header. The constructor
 * picks the production host for the tenant's cluster number. getServerURL returns the tenant build
 * rule URL whenever it is non-null, and the stored host otherwise. init(applicationContext) builds
 * the User-Agent, so getUserAgentString returns null until init has run.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class RESTServerPrefs {

    public static final String TAG = "RESTServerPrefs";

    private static final String PW_DEBUG_FILE = ".pwDebug";

    private static RESTServerPrefs mInstance;

    private String mUserAgentHeader;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static RESTServerPrefs getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        mInstance = new RESTServerPrefs();
        return mInstance;
    }

    private String mServerURL;

    private RESTServerPrefs() {
        mServerURL = getProductionURL();
        constructServerURL();
    }

    private String getProductionURL() {
        // Clusters 2, 3, 4 and 6 each have their own host. Any other number falls to case 2, so
        // cluster 5 gets the cluster 2 host.
        switch (TenantBuildRules.getInstance().getClusterNumber()){
            default:
            case 2:
                return "https://production2-server.fentazo.com";
            case 3:
                return "https://stacks-production-cluster.fentazo.com";
            case 4:
                return "https://production4-server.fentazo.com";
            case 6:
                return "https://production6-server.fentazo.com";
        }
    }

    private String getTrainingURL() {
        // As with production, an unknown cluster number uses the case 2 host.
        switch (TenantBuildRules.getInstance().getClusterNumber()){
            default:
            case 2:
                return "https://training-server.fentazo.com";
            case 3:
                return "https://training-server.fentazo.com";
            case 4:
                return "https://training4-server.fentazo.com";
            case 6:
                return "https://training6-server.fentazo.com";
        }
    }

    private String getUATURL() {
        switch (TenantBuildRules.getInstance().getClusterNumber()){
            default:
            case 2:
                return "https://uat2-server.fentazo.com";
            case 3:
                return "https://uat3-server.fentazo.com";
            case 4:
                return "https://uat4-server.fentazo.com";
            case 6:
                return "https://uat6-server.fentazo.com";
        }
    }

    private String getDEVURL() {
        // Every cluster number maps to the same dev host.
        switch (TenantBuildRules.getInstance().getClusterNumber()){
            default:
            case 2:
                return "https://dev-server.fentazo.com";

            case 3:
                return "https://dev-server.fentazo.com";
            case 4:
                return "https://dev-server.fentazo.com";
            case 6:
                return "https://dev-server.fentazo.com";
        }
    }

    public void init(Context applicationContext) {
        // A null extra means no suffix is added to the agent string.
        mUserAgentHeader = generateUserAgent(applicationContext, null);
        initServerURL(applicationContext);
    }

    /**
     * Produces text such as "<package>/<versionName> (Linux; U; Android <release>; <locale>;
     * <product>)", where the locale appears as for example en_US. If the package info is missing,
     * the NameNotFoundException is wrapped in a RuntimeException.
     */
    private String generateUserAgent(Context context, final String extra) {
        String appversion = null;
        try {
            appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        StringBuilder agent = new StringBuilder();

        agent.append(context.getPackageName());
        agent.append("/");
        agent.append(appversion);

        agent.append(" (");
        agent.append("Linux");
        agent.append("; ");
        agent.append("U");
        agent.append("; ");
        agent.append("Android");
        agent.append(" ");
        agent.append(Build.VERSION.RELEASE);
        agent.append("; ");
        agent.append(Locale.getDefault());
        agent.append("; ");
        agent.append(Build.PRODUCT);
        agent.append(")");
        if (extra != null) {
            agent.append(" ");
            agent.append(extra);
        }

        return agent.toString();
    }

    private void constructServerURL() {
        // Nothing must be done here
    }

    public void initServerURL(Context currentApplicationContext) {
    }

    /**
     * The tenant URL is checked only for null, so an empty string would still override the stored
     * host.
     */
    public String getServerURL() {
        String tenantUrl = TenantBuildRules.getInstance().getServerUrl();
        if(tenantUrl != null){
            return tenantUrl;
        }

        return mServerURL;
    }

    public String getUserAgentString() {
        return mUserAgentHeader;
    }
}
