package com.quarivio.client.shaishufang.myhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.parse.ErrorParser;
import com.quarivio.client.shaishufang.util.Network;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

import standin.StandIn;
import standin.State;

/** Each HTTP layer reaches the stand-in through the server setting, with what log-in stores. */
@RunWith(RobolectricTestRunner.class)
public class ServerLayersTest {
    private static final StandIn server = StandIn.start();
    private Application app;
    private State.User user;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        user = server.state.addUser("reader" + System.nanoTime(), "139" + (10000000 + server.state.users.size()), null, "secret1");
        // as the log-in screens keep them
        PreferenceUtils.saveString(PreferenceKey.UID, user.uid);
        PreferenceUtils.saveString(PreferenceKey.PASSWORD, user.password);
        PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION, "Basic " + Base64.encode(user.uid + "" + user.password));
        Network.setUsername(user.uid);
        Network.setPassword(user.password);
    }

    @Test
    public void retrofitCallComesBackAsBeanAndFailureEnvelopeAsApiException() {
        HttpResult<UserModel> result = ApiServiceHolder.getService().getUserProfile(user.uid).toBlocking().first();
        assertEquals(user.username, result.getResult().getUsername());

        ApiException e = assertThrows(ApiException.class,
                () -> ApiServiceHolder.getService().getUserProfile("0").toBlocking().first());
        assertEquals("no such user: 0", e.getMessage());
    }

    @Test
    public void retrofitSignsWithTheStoredAuthorizationAndAStaleLogInGets401() {
        // no uid: the stand-in answers for the user the colon-less Authorization names
        assertEquals(user.uid, ApiServiceHolder.getService().getUserProfile(null).toBlocking().first().getResult().getUid());

        server.state.setPassword(user, "changed elsewhere");
        HttpException e = assertThrows(HttpException.class,
                () -> ApiServiceHolder.getService().getUserProfile(null).toBlocking().first());
        assertTrue(e.getMessage().contains("401")); // what the callers test to send the user to log in
    }

    @Test
    public void xmlCallOnAGivenHostComesBackThroughTheParser() {
        ErrorParser parser = new ErrorParser();
        Network.getNetwork(app).httpGetUpdate("http://203.0.113.10/index.php/api2/account/verify_credentials/?mobile="
                + user.mobile + "&password=wrong", parser, app);
        assertEquals("error.user.auth_failed", parser.getHash().getErrorCode());
        assertEquals("wrong password", parser.getHash().getMessage());
    }

    @Test
    public void asyncHttpCallCarriesTheStoredCredentials() {
        String[] body = new String[1];
        // no uid: the stand-in answers for the user the credentials name
        HttpUtils.get(app, "/api2/user/profile?fmt=json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String s) {
                body[0] = s;
            }

            @Override
            public void onFailure(int status, Header[] headers, String s, Throwable t) {
                body[0] = "failed " + status;
            }
        });
        StandIn.until(() -> body[0] != null);
        BaseModel<UserModel> model = JsonUtils.fromJson(body[0], new TypeToken<BaseModel<UserModel>>() {
        });
        assertEquals("10000", model.getCode());
        assertEquals(user.uid, model.getResult().getUid());
        assertEquals(user.username, model.getResult().getUsername());
    }
}
