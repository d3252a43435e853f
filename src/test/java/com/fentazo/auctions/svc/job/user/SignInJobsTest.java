package com.fentazo.auctions.svc.job.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.svc.job.maxspendable.StandInRest;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.TenantBuildRules;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UserController.login and the Auth0 form of UserLoginJob against the stand-in REST server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Rule
    public final StandInRest rest = new StandInRest();

    @Test
    public void signInStoresTokenAndCredentialsAndCachesTheProfile() throws Exception {
        UserController.login(rest.app, "ada@example.com", "secret-ada");
        rest.await(LoginSuccessEvent.class);

        AuthController auth = AuthController.getInstance();
        assertNotNull(auth.getAuthToken());
        assertEquals("ada@example.com", auth.getUser());
        assertEquals("secret-ada", auth.getPassword());
        assertEquals("c1", rest.app.getUserController().customerDetails.getId());
        assertTrue(rest.app.getObjectCacheManager().exists(CustomerDetailRecord.CACHE_TAG, CustomerDetailRecord.class));
    }

    @Test
    public void wrongPasswordGivesLoginErrorWithTheServersMessage() throws Exception {
        UserController.login(rest.app, "ada@example.com", "wrong");

        assertEquals("Invalid email address or password.", rest.await(LoginErrorEvent.class).getError().getMessage());
        assertNull(AuthController.getInstance().getAuthToken());
    }

    @Test
    public void auth0FlagSignsInWithTheSessionKey() throws Exception {
        rest.setting(TenantBuildRules.KEY_AUTH0_LOGIN, true);
        rest.app.getJobManager().addJobInBackground(new UserLoginJob(rest.app, auth0SessionKey("grace@example.com", "secret-grace")));
        rest.await(LoginSuccessEvent.class);

        assertNotNull(AuthController.getInstance().getAuthToken());
        assertEquals("c2", rest.app.getUserController().customerDetails.getId());
    }

    /** What Auth0's hosted login hands the app: the stand-in's one-time session key for the credentials. */
    private String auth0SessionKey(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(rest.server.getUrl() + "/auth0/session/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().get("session_key").getAsString();
        }
    }
}
