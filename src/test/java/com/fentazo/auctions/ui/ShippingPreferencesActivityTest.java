package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.AppRun;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.AuthController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shipping preferences (issue 12): a signed-in customer opens the screen from the home drawer, taps
 * an auction and picks local pickup; the stand-in server stores it and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShippingPreferencesActivityTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    @Test
    public void localPickupChosenInTheDialogIsStoredAndListed() throws Exception {
        AuthController.getInstance().saveCredentials("ada@example.com", "secret-ada");
        Activity home = run.launch(run.nextScreen(run.launch(run.launcherIntent()), 15000));
        ListView menu = (ListView) home.findViewById(R.id.drawer_menu);
        menu.performItemClick(null, ((ArrayAdapter<String>) menu.getAdapter()).getPosition(home.getString(R.string.activity_shippingpreferences_title)), 0);
        Activity screen = run.launch(run.nextScreen(home, 15000));

        ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.fragment)).getChildAt(0);
        assertTrue(AppRun.runUntil(() -> list.getChildCount() == 2, 15000));
        assertEquals("Modern Paintings", row(list, 0, android.R.id.text1));
        assertEquals("Ship to my address", row(list, 0, android.R.id.text2));

        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        assertTrue(AppRun.runUntil(() -> "Local pickup".equals(row(list, 0, android.R.id.text2)), 15000));
        RegistrationEntry stored = run.app.getApiService().getCurrentUserInfo().response.getRegistrations()[0];
        assertEquals("a1", stored.getAuctionId());
        assertEquals("local-pickup", stored.getShippingMethod());
        assertEquals("Ship to my address", row(list, 1, android.R.id.text2));
    }

    /** The text the list shows in that row, or null while the row isn't laid out. */
    private static String row(ListView list, int position, int textId) {
        View row = list.getChildAt(position);
        return row == null ? null : ((TextView) row.findViewById(textId)).getText().toString();
    }
}
