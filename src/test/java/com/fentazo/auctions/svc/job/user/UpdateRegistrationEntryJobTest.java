package com.fentazo.auctions.svc.job.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.fentazo.auctions.StandInRest;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.ServiceErrorEvent;
import com.fentazo.auctions.event.UpdateAuctionRegistrationSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipping method of Ada's registration for auction a1, against the stand-in REST server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRegistrationEntryJobTest {

    private StandInRest rest;
    private UserController users;

    @Before
    public void setUp() throws Exception {
        rest = StandInRest.start();
        users = BaseApplication.getAppInstance().getUserController();
        StandInRest.signIn("ada@example.com", "secret-ada");
        users.refreshUserDetails();
        rest.await(UserProfileRefreshedEvent.class);
    }

    @After
    public void tearDown() {
        rest.stop();
    }

    @Test
    public void shippingMethodIsSavedAndTheProfileReloaded() throws Exception {
        RegistrationEntry sent = update("local-pickup");
        rest.await(UpdateAuctionRegistrationSuccessEvent.class);

        assertNotSame(sent, users.findRegistration("a1"));
        assertEquals("local-pickup", users.findRegistration("a1").getShippingMethod());
        assertEquals("local-pickup", rest.customer().getAsJsonArray("auction_registrations").get(0)
                .getAsJsonObject().get("shipping_method").getAsString());
    }

    @Test
    public void unknownShippingMethodPostsServiceError() {
        update("by-balloon");

        assertEquals("Unknown shipping method: by-balloon", rest.await(ServiceErrorEvent.class).getError().getMessage());
    }

    private RegistrationEntry update(String method) {
        RegistrationEntry registration = users.findRegistration("a1");
        registration.setShippingMethod(method);
        BaseApplication.getAppInstance().getJobManager().addJob(new UpdateRegistrationEntryJob("a1", registration));
        return registration;
    }
}
