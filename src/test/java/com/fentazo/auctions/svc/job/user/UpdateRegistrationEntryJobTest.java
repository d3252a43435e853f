package com.fentazo.auctions.svc.job.user;

import static org.junit.Assert.assertEquals;

import com.fentazo.auctions.event.ServiceErrorEvent;
import com.fentazo.auctions.svc.job.maxspendable.StandInRest;
import com.fentazo.auctions.svc.node.RegistrationEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipping method of a registration; the saved method is ShippingPreferencesActivityTest's. With
 * no registration for the auction, the screen sends a new entry, which the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateRegistrationEntryJobTest {

    @Rule
    public final StandInRest rest = new StandInRest();

    @Test
    public void shippingMethodForAnAuctionWithoutRegistrationPostsServiceError() throws Exception {
        rest.signIn("ada@example.com", "secret-ada");
        RegistrationEntry entry = new RegistrationEntry();
        entry.setAuctionId("a3");
        entry.setShippingMethod("local-pickup");
        rest.app.getJobManager().addJob(new UpdateRegistrationEntryJob("a3", entry));

        assertEquals("You are not registered for this auction.", rest.await(ServiceErrorEvent.class).getError().getMessage());
    }
}
