package com.fentazo.auctions.svc.job.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.ServiceErrorEvent;
import com.fentazo.auctions.event.UpdateAuctionRegistrationSuccessEvent;
import com.fentazo.auctions.svc.job.maxspendable.StandInRest;
import com.fentazo.auctions.svc.node.RegistrationEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipping method of Ada's registration for auction a1, against the stand-in REST server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRegistrationEntryJobTest {

    @Rule
    public final StandInRest rest = new StandInRest();
    private UserController users;

    @Before
    public void setUp() throws Exception {
        users = rest.app.getUserController();
        rest.signIn("ada@example.com", "secret-ada");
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
    public void unknownShippingMethodPostsServiceError() throws Exception {
        update("by-balloon");

        assertEquals("Unknown shipping method: by-balloon", rest.await(ServiceErrorEvent.class).getError().getMessage());
    }

    private RegistrationEntry update(String method) {
        RegistrationEntry registration = users.findRegistration("a1");
        registration.setShippingMethod(method);
        rest.app.getJobManager().addJob(new UpdateRegistrationEntryJob("a1", registration));
        return registration;
    }
}
