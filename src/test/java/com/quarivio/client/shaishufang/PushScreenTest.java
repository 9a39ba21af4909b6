/*
 * Exercises the push receivers by calling onReceive directly with the intents the push SDKs
 * deliver. The first test waits for the app's own binding row, feeds a register command and checks
 * the row now holds the new token, then feeds a clicked message whose JSON names a type and value
 * and reads the started activity from the application shadow. A Getui payload is then checked
 * through the first screen a newly created HomeActivity starts. The other tests check that content
 * without a usable type starts nothing, and that SSFMainActivity's start binds the id the push
 * client reports.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.push.XMPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import standin.StandIn;
import standin.State;

/** Push: the Xiaomi receiver binds its id on the server and opens what a message names; a Getui message opens the old main screen's messages. */
@RunWith(RobolectricTestRunner.class)
public class PushScreenTest {

    @Test
    public void registerBindsAndAClickedMessageOpensTheLibrary() throws Exception {
        StandIn s = StandIn.start();
        final State.User me = AccountScreens.signIn(s);
        StandIn.until(() -> s.state.table("push").stream().anyMatch(p -> me.uid.equals(p.get("uid")))); // the app's own registration
        MiPushCommandMessage register = new MiPushCommandMessage();
        // The register command's first argument is the id the receiver binds; reg-uid makes it
        // easy to tell apart from the id bound during sign-in.
        register.setCommand("register");
        register.setCommandArguments(Collections.singletonList("reg-" + me.uid));
        new XMPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.KEY_COMMAND, register));
        StandIn.until(() -> s.state.table("push").stream().anyMatch(p -> ("reg-" + me.uid).equals(p.get("token"))));
        // The row is found by uid, so the user's earlier row must now carry the new token; a
        // second row appended after it would leave findFirst returning the old token.
        Map<String, Object> bound = s.state.table("push").stream().filter(p -> me.uid.equals(p.get("uid"))).findFirst().get();
        assertEquals("reg-" + me.uid, bound.get("token"));

        MiPushMessage clicked = new MiPushMessage();
        // setNotified(true) marks the message as clicked from the notification, the case in which
        // the receiver opens a screen.
        clicked.setNotified(true);
        // type BOOKROOM with value 77 is expected to open OthersHomeActivity with UserId 77; title
        // and extra are present but not checked.
        clicked.setContent("{\"type\":\"BOOKROOM\",\"value\":\"77\",\"title\":\"t\",\"extra\":\"\"}");
        new XMPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.KEY_MESSAGE, clicked));
        // getNextStartedActivity removes the intent it returns, so each check sees only what the
        // preceding call started.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OthersHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("UserId"));

        // The Getui payload is given as bytes; its effect is checked on a HomeActivity created
        // afterwards, whose first started screen must be MessageBoxActivity, so the receiver has
        // to run before that create.
        new GexinSdkMsgReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.igexin.sdk.action.shaishufang").putExtra("payload", "message:5".getBytes()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals(MessageBoxActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClickedMessageWithoutAPayloadOpensNothing() {
        for (String content : new String[] {"新书上架了", "{\"value\":\"77\"}"}) { // plain text; JSON without a type
            MiPushMessage clicked = new MiPushMessage();
            clicked.setNotified(true);
            clicked.setContent(content);
            new XMPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.KEY_MESSAGE, clicked));
            // Both contents go through the same application shadow, so a start from either pass
            // would appear here and fail the test.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void theAppsStartBindsTheIdItsRegistrationGot() {
        StandIn s = StandIn.start();
        final State.User me = AccountScreens.signIn(s);
        // setup runs the main activity's start, which registers with the push client; getRegId is
        // read afterwards so it returns the id that registration produced.
        org.robolectric.Robolectric.buildActivity(SSFMainActivity.class).setup();
        String regId = com.xiaomi.mipush.sdk.MiPushClient.getRegId(RuntimeEnvironment.getApplication());
        // Binding is asynchronous from the test's view, so the row is waited for before its token
        // is compared with the reg id.
        StandIn.until(() -> s.state.table("push").stream().anyMatch(p -> me.uid.equals(p.get("uid"))));
        assertEquals(regId, s.state.table("push").stream().filter(p -> me.uid.equals(p.get("uid"))).findFirst().get().get("token"));
        assertEquals(36, regId.length());
    }
}
