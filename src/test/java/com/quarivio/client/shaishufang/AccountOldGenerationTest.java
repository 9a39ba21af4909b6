/*
 * Drives the older log-in, password-reset and registration screens against the StandIn server and
 * checks what each one leaves in AppPrefs and in the server's state. The server is static, so
 * every test in the class shares one server and one State. Each test therefore makes its reader
 * unique from System.nanoTime() and the current user count. Screens are driven by tapping real
 * views and waiting with StandIn.until, because answers arrive from request threads and not in
 * line with the taps.
 */
package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.AccountScreens.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.fragment.UserLoginFragment;
import com.quarivio.client.shaishufang.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

import standin.StandIn;
import standin.State;

/** The older log-in screens, from the old launcher MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountOldGenerationTest {
    /**
     * Started once for the whole class, so users added by one test stay visible to the others.
     */
    private static final StandIn server = StandIn.start();

    @Test
    public void logInThroughTheWelcomeAndPasswordFragments() throws Exception {
        // The mobile number is "133" followed by 10000000 plus the current user count, so it is
        // unique while users are only added; with 5 users it is "13310000005".
        State.User reader = server.state.addUser("old" + System.nanoTime(), "133" + (10000000 + server.state.users.size()), null, "secret1");
        MainActivity main = passwordStep(reader);

        // The fragment is found by its tag, which passwordStep has already waited for, so
        // getView() is not null here.
        UserLoginFragment password = (UserLoginFragment) main.getFragmentManager().findFragmentByTag("UserLoginFragment");
        ((EditText) password.getView().findViewById(R.id.et_password)).setText("secret1");
        StandIn.tap(password.getView().findViewById(R.id.next));

        // The typed password is "secret1", but the asserts below compare the prefs with
        // reader.password rather than with that literal.
        assertEquals(SSFMainActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        assertEquals(reader.uid, AppPrefs.getString(main, "NAME", ""));
        assertEquals(reader.password, AppPrefs.getString(main, "PASSWORD", ""));
        assertEquals(reader.password, AppPrefs.getString(main, "INPUT_PASSWORD", "")); // the server's token, not the typed password
    }

    /** The old launcher given the reader's phone number, up to its password fragment. */
    private static MainActivity passwordStep(State.User reader) {
        // Granted before the activity is built, so the launcher starts with the storage permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The username field is looked up again in each poll, because it may not exist when
        // setup() returns.
        StandIn.until(() -> main.findViewById(R.id.et_username) != null);
        ((EditText) main.findViewById(R.id.et_username)).setText(reader.mobile);
        StandIn.tap(main.findViewById(R.id.next));
        // Both checks are needed: the tag can be registered before the fragment has created its
        // view, and the caller uses that view straight away.
        StandIn.until(() -> main.getFragmentManager().findFragmentByTag("UserLoginFragment") != null
                && main.getFragmentManager().findFragmentByTag("UserLoginFragment").getView() != null);
        return main;
    }

    @Test
    public void resetAForgottenPasswordByPhoneThroughTheOldFragments() throws Exception {
        State.User reader = server.state.addUser("old" + System.nanoTime(), "133" + (10000000 + server.state.users.size()), null, "secret1");
        MainActivity main = passwordStep(reader);
        // The forgot-password link sits on the password fragment, so the reset starts from the
        // same point as a log-in.
        StandIn.tap(main.getFragmentManager().findFragmentByTag("UserLoginFragment").getView().findViewById(R.id.tvPswForget));

        PasswordActivity reset = AccountScreens.open(nextScreen(main), PasswordActivity.class);
        StandIn.tap(reset.findViewById(R.id.iv_continue)); // the code goes to the reader's phone
        // Waits for the server to have stored a code for this mobile and for the code field to
        // exist, because the field is typed into next.
        StandIn.until(() -> server.state.lastCode(reader.mobile) != null && reset.findViewById(R.id.et_check_code) != null);
        ((EditText) reset.findViewById(R.id.et_check_code)).setText(server.state.lastCode(reader.mobile));
        StandIn.tap(reset.findViewById(R.id.next_step));
        StandIn.until(() -> reset.findViewById(R.id.et_psw1) != null);
        ((EditText) reset.findViewById(R.id.et_psw1)).setText("changed1");
        ((EditText) reset.findViewById(R.id.et_psw2)).setText("changed1");
        StandIn.tap(reset.findViewById(R.id.ivSave));
        // The check is on reader.plainPassword, which the server updates once the reset request is
        // handled.
        StandIn.until(() -> "changed1".equals(reader.plainPassword));
        assertTrue(server.log().contains("POST api2/account/resetpasswd")); // the password in the body, not the address
    }

    @Test
    public void theLogInDialogKeepsTheServersTokenNotTheTypedPassword() throws Exception {
        // This reader has an email and no mobile, so only the email log-in route can find them.
        State.User reader = server.state.addUser("old" + System.nanoTime(), null, "old" + System.nanoTime() + "@example.com", "secret1");
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        ((EditText) dialog.findViewById(R.id.email)).setText(reader.email);
        ((EditText) dialog.findViewById(R.id.pw)).setText("secret1");
        StandIn.tap(dialog.findViewById(R.id.login));
        // The dialog finishing is the sign that log-in has completed, so the prefs are read only
        // after that.
        StandIn.until(dialog::isFinishing);

        assertEquals(reader.uid, AppPrefs.getString(dialog, "NAME", ""));
        assertEquals(reader.password, AppPrefs.getString(dialog, "PASSWORD", ""));
    }

    @Test
    public void theRegistrationDialogKeepsTheServersTokenNotTheTypedPassword() throws Exception {
        LoginDialogActivity login = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        StandIn.tap(login.findViewById(R.id.toReg));
        LoginRegDialogActivity reg = AccountScreens.open(nextScreen(login), LoginRegDialogActivity.class);
        // Tapping the avatar opens a list dialog, and item 1 of that list starts another activity
        // whose result is answered below.
        StandIn.tap(reg.findViewById(R.id.avater));
        StandIn.tapItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Feeds an 8×8 bitmap back under the "data" extra as an OK result to the activity that was
        // just started.
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // avatarId is only set once the picked image has been handled, and registration is
        // submitted only after that.
        StandIn.until(() -> reg.avatarId != null);
        String name = "new" + System.nanoTime();
        ((EditText) reg.findViewById(R.id.email)).setText(name + "@example.com");
        ((EditText) reg.findViewById(R.id.pw)).setText("secret1");
        ((EditText) reg.findViewById(R.id.username)).setText(name);
        ((EditText) reg.findViewById(R.id.storename)).setText(name);
        // The location field is opened and then confirmed through submit_wheel_top_bg, so that a
        // place is set before reg is tapped.
        StandIn.tap(reg.findViewById(R.id.location));
        StandIn.tap(reg.findViewById(R.id.submit_wheel_top_bg));
        StandIn.tap(reg.findViewById(R.id.reg));
        StandIn.until(reg::isFinishing);

        // The new user is looked up by the name typed into the form; the server's stored password
        // is expected in the prefs.
        State.User added = server.state.find(name);
        assertEquals(added.uid, AppPrefs.getString(reg, "NAME", ""));
        assertEquals(added.password, AppPrefs.getString(reg, "PASSWORD", ""));
    }

    @Test
    public void registeringWithAnAddressKeepsTheServersTokenNotTheTypedPassword() throws Exception {
        String address = "new" + System.nanoTime() + "@example.com";
        // The launch extras are action 5 and the address, and together they bring the screen up on
        // PasswordSetFragment without any earlier steps.
        Intent intent = new Intent().putExtra("action", 5).putExtra("phone_or_email", address);
        LoginOrRegisterActivity register = Robolectric.buildActivity(LoginOrRegisterActivity.class, intent).setup().get();
        View set = register.getFragmentManager().findFragmentByTag("PasswordSetFragment").getView();
        ((EditText) set.findViewById(R.id.etUsername)).setText("new" + System.nanoTime());
        ((EditText) set.findViewById(R.id.etPassword)).setText("secret1");
        StandIn.tap(set.findViewById(R.id.ivSave));
        // The Intent returned by nextScreen is not checked; only INPUT_PASSWORD is compared
        // afterwards.
        nextScreen(register);

        assertEquals(server.state.find(address).password, AppPrefs.getString(register, "INPUT_PASSWORD", ""));
    }

    @Test
    public void theResetScreenClosedDuringItsAccountCheckDropsTheAnswer() throws Exception {
        ActivityController<PasswordActivity> reset = Robolectric.buildActivity(PasswordActivity.class).setup();
        View account = reset.get().getFragmentManager().findFragmentByTag("PasswordResetFragment").getView();
        ((EditText) account.findViewById(R.id.et_email_or_phone_or_username)).setText("nobody" + System.nanoTime() + "@example.com");
        StandIn.tap(account.findViewById(R.id.next_step));
        // The screen is torn down right after the account check is sent, so the answer arrives for
        // a destroyed activity.
        reset.pause().stop().destroy();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpUtils.getClient(null).getThreadPool();
        // The test passes once the server has logged the isnew request and the client pool has no
        // running tasks, so the late answer has been handled without failing the run.
        StandIn.until(() -> server.log().contains("GET api2/account/isnew") && requests.getActiveCount() == 0);
    }
}
