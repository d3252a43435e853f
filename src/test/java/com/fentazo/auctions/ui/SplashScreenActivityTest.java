package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fentazo.auctions.AppRun;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.util.AuthController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * App launch (job 1): the launcher intent opens the splash, which re-logs in a stored session that
 * needs it, saves the tenant's payment processor and then opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashScreenActivityTest {

    private AppRun run;
    private final AuthController auth = AuthController.getInstance();

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    @Test
    public void storedSessionNeedingRefreshLogsInAgainBeforeHome() throws Exception {
        auth.saveCredentials("ada@example.com", "secret-ada");
        assertTrue(auth.shouldRefreshToken());

        Activity splash = run.launch(run.launcherIntent());
        Intent next = run.nextScreen(splash, 15000);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(auth.getAuthToken());
        assertFalse(auth.shouldRefreshToken());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedReLoginClearsTheSessionAndStillMovesOn() throws Exception {
        auth.setAuthToken("expired-token", -60);
        auth.saveCredentials("ada@example.com", "not-her-password");

        Activity splash = run.launch(run.launcherIntent());
        Intent next = run.nextScreen(splash, 15000);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(auth.getAuthToken());
        assertNull(auth.getUser());
    }

    @Test
    public void tenantAnswerSavesThePaymentProcessorType() throws Exception {
        run.server.setPaymentProcessor("nmi");

        Activity splash = run.launch(run.launcherIntent());

        assertTrue(AppRun.runUntil(() -> UserController.isNmi(splash), 15000));
        assertFalse(UserController.isCardConnect(splash));
    }
}
