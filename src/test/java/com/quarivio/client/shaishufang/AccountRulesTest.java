/*
 * Checks the refusals behind the account jobs: the log-in screen's field checks, a wrong password,
 * a missing WeChat app, a registering number that already has an account, and a wrong SMS code.
 * Each case asserts the message shown and that no next screen starts. Where it applies, it also
 * asserts that the server created or issued nothing.
 */
package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.AccountScreens.nextScreen;
import static com.quarivio.client.shaishufang.AccountScreens.open;
import static com.quarivio.client.shaishufang.AccountScreens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarivio.client.shaishufang.personal.LoginAccountActivity;
import com.quarivio.client.shaishufang.personal.PhoneAccountActivity;
import com.quarivio.client.shaishufang.personal.VerifyCodeActivity;
import com.quarivio.client.shaishufang.view.VerificationCodeInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.State;

/** The checks the account jobs rest on: the screens' own field checks and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Shared by both tests; each test adds its own user, whose mobile is 135 followed by 10000000
     * plus the user count.
     */
    private static final StandIn server = StandIn.start();

    private static State.User addReader() {
        return server.state.addUser("reader" + System.nanoTime(), "135" + (10000000 + server.state.users.size()), null, "secret1");
    }

    @Test
    public void logInRefusesEmptyOrMalformedFieldsAWrongPasswordAndAMissingWeChat() throws Exception {
        State.User reader = addReader();
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        EditText account = login.findViewById(R.id.accountEditText);
        EditText password = login.findViewById(R.id.pwdEditText);

        account.setText(reader.mobile);
        // With the password still empty, the confirm button stays disabled.
        assertFalse(login.findViewById(R.id.confirmButton).isEnabled());

        account.setText("not-an-account");
        password.setText("secret1");
        StandIn.tap(login.findViewById(R.id.confirmButton));
        // An account that is neither a mobile nor an email is refused on the screen with a toast.
        assertEquals("手机号或者邮箱账号有误", ShadowToast.getTextOfLatestToast());

        account.setText(reader.mobile);
        password.setText("wrong-one");
        // Idling the main looper lets the screen react to the new text before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.tap(login.findViewById(R.id.confirmButton));
        // A wrong password shows the popup, starts no screen and does not finish this one.
        StandIn.until(() -> login.mUpdatePopupWindow.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        StandIn.tap(login.findViewById(R.id.wechatLoginButton));
        // The WeChat button only shows a toast, because WeChat is not installed here.
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeringOffersLogInForAKnownNumberAndRefusesAWrongCode() throws Exception {
        State.User reader = addReader();
        // PageType 1 is passed to both phone screens below.
        Intent intent = new Intent().putExtra("PageType", 1);
        PhoneAccountActivity known = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        ((EditText) known.findViewById(R.id.accountEditText)).setText(reader.mobile);
        StandIn.tap(known.findViewById(R.id.confirmButton));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(reader.mobile + "该手机号已注册，是否直接登录",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // No code is issued for a number that already has an account.
        assertNull(server.state.lastCode(reader.mobile));

        String mobile = "134" + (10000000 + server.state.users.size());
        PhoneAccountActivity phone = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        ((EditText) phone.findViewById(R.id.accountEditText)).setText(mobile);
        StandIn.tap(phone.findViewById(R.id.confirmButton));
        VerifyCodeActivity verify = open(nextScreen(phone), VerifyCodeActivity.class);
        String right = server.state.lastCode(mobile);
        // Flips only the first digit, so 4821 becomes 0821 and 0375 becomes 1375: the code is
        // wrong but has the same length.
        String wrong = (right.charAt(0) == '0' ? "1" : "0") + right.substring(1);
        VerificationCodeInput code = verify.findViewById(R.id.verifyCodeEditText);
        typeCode((ViewGroup) code, wrong);
        StandIn.until(() -> verify.mUpdatePopupWindow.isShowing());
        // The wrong code empties the boxes, starts no screen, and the server creates no account.
        assertEquals("", code.getText());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertNull(server.state.find(mobile));
    }
}
