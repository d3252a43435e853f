package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.rest.RestServer;

/**
 * Shipping preferences (issue 12): a signed-in customer opens the screen from the home drawer, taps
 * an auction and picks local pickup; the stand-in server stores it and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingPreferencesActivityTest {

    private final RestServer server = new RestServer(0);

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void localPickupChosenInTheDialogIsStoredAndListed() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        server.start();
        app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(TenantBuildRules.KEY_SERVER_URL, server.getUrl()).commit();
        AuthController.getInstance().saveCredentials("ada@example.com", "secret-ada");

        Activity home = launch(next(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))));
        ListView menu = (ListView) home.findViewById(R.id.drawer_menu);
        int entry = indexOf(menu, home.getString(R.string.activity_shippingpreferences_title));
        menu.performItemClick(null, entry, entry);
        Activity screen = launch(next(home));

        ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.fragment)).getChildAt(0);
        assertTrue(runUntil(() -> list.getChildCount() == 2));
        assertEquals("Modern Paintings", row(list, 0, android.R.id.text1));
        assertEquals("Ship to my address", row(list, 0, android.R.id.text2));

        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        assertTrue(runUntil(() -> "Local pickup".equals(row(list, 0, android.R.id.text2))));
        RegistrationEntry stored = app.getApiService().getCurrentUserInfo().response.getRegistrations()[0];
        assertEquals("a1", stored.getAuctionId());
        assertEquals("local-pickup", stored.getShippingMethod());
        assertEquals("Ship to my address", row(list, 1, android.R.id.text2));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int indexOf(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String row(ListView list, int position, int textId) {
        View row = list.getChildAt(position);
        return row == null ? null : ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }
}
