package com.quarivio.client.shaishufang.myhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.parse.ErrorParser;
import com.quarivio.client.shaishufang.util.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Network.setUsername(user.uid);
        Network.setPassword(user.password);
    }

    @Test
    public void xmlCallOnAGivenHostComesBackThroughTheParser() {
        ErrorParser parser = new ErrorParser();
        Network.getNetwork(app).httpGetUpdate("http://203.0.113.10/index.php/api2/account/verify_credentials/?mobile="
                + user.mobile + "&password=wrong", parser, app);
        assertEquals("error.user.auth_failed", parser.getHash().getErrorCode());
        assertEquals("wrong password", parser.getHash().getMessage());
    }
}
