package com.fentazo.auctions.svc.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.TenantResponseEvent;
import com.fentazo.auctions.svc.job.maxspendable.StandInRest;
import com.fentazo.auctions.ui.SplashScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash screen's tenant lookup: PaymentProcessorTypeJob, then the processor type it saves. */
@RunWith(RobolectricTestRunner.class)
public class PaymentProcessorTypeJobTest {

    @Rule
    public final StandInRest rest = new StandInRest();

    @Test
    public void splashSavesTheTenantsProcessorType() throws Exception {
        Context app = rest.app;
        rest.server.setPaymentProcessor("nmi");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        assertEquals("nmi", rest.await(TenantResponseEvent.class).tenantResponse.getPaymentProcessor());
        assertTrue(UserController.isNmi(app));
        assertFalse(UserController.isStripe(app));
        assertFalse(UserController.isCardConnect(app));
    }
}
