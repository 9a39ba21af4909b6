/*
 * Robolectric tests that take each account job through the real screens, from log-in, SMS codes,
 * third-party sign-in and registration to profile editing, password reset, account binding,
 * log-out and QR log-in. One in-process test server lives for the whole class and keeps users,
 * sent codes and a request log, and each test adds a fresh reader to it. The helpers nextScreen,
 * open and typeCode move from one screen to the intent it starts, and the static Weibo and QQ
 * sign-in results set here decide what those sign-ins answer until they are cleared after each
 * test.
 */
package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.AccountScreens.nextScreen;
import static com.quarivio.client.shaishufang.AccountScreens.open;
import static com.quarivio.client.shaishufang.AccountScreens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.personal.ChangePasswordActivity;
import com.quarivio.client.shaishufang.personal.ConfirmEmailActivity;
import com.quarivio.client.shaishufang.personal.LoginAccountActivity;
import com.quarivio.client.shaishufang.personal.LoginConfirmActivity;
import com.quarivio.client.shaishufang.personal.OAuthLoginActivity;
import com.quarivio.client.shaishufang.personal.PhoneAccountActivity;
import com.quarivio.client.shaishufang.personal.ResetPasswordActivity;
import com.quarivio.client.shaishufang.personal.SetBasicUserInfoActivity;
import com.quarivio.client.shaishufang.personal.SetNewPasswordActivity;
import com.quarivio.client.shaishufang.personal.SocialityActivity;
import com.quarivio.client.shaishufang.personal.UserInfoActivity;
import com.quarivio.client.shaishufang.personal.VerifyCodeActivity;
import com.quarivio.client.shaishufang.popwindow.PictureActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.StandIn;
import standin.State;

/** The account jobs, each from the log-in screen that SplashActivity opens when logged out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Shared by all tests, so users pile up. Numbers built from users.size() therefore differ from
     * test to test.
     */
    private static final StandIn server = StandIn.start();
    private State.User reader;

    @Before
    public void addReader() {
        // For example, with 4 users already stored the mobile is "13710000004"; nanoTime keeps the
        // usernames apart. The password "secret1" is what the log-in steps type.
        reader = server.state.addUser("reader" + System.nanoTime(), "137" + (10000000 + server.state.users.size()), null, "secret1");
    }

    @After
    public void noThirdPartyAccount() {
        // These results are static, so a test that leaves them set would hand an unasked sign-in
        // to the next test.
        SsoHandler.signInResult = null;
        Tencent.signInResult = null;
    }

    private static LoginAccountActivity logInScreen() {
        // setup() takes the screen through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
    }

    /** Logs the reader in with mobile and password, as the log-in screen does. */
    private void logInAsReader() throws Exception {
        LoginAccountActivity login = logInScreen();
        ((EditText) login.findViewById(R.id.accountEditText)).setText(reader.mobile);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText("secret1");
        StandIn.tap(login.findViewById(R.id.confirmButton));
        // Passes through the screen the log-in leads to, leaving a signed-in session for the
        // screens the test builds next.
        nextScreen(login);
    }

    /** Finds 唐山市路北区 for any fix, and notes whether it was asked on the main thread. */
    @Implements(Geocoder.class)
    public static class TangshanGeocoder {
        /**
         * volatile because it may be written on the thread that asks the geocoder and read on the
         * test thread. null means it has not been asked since the last reset.
         */
        static volatile Boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Records whether the lookup ran on the main thread, so a test can check that the
            // screen did not block it.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("河北省");
            address.setLocality("唐山市");
            address.setSubLocality("路北区");
            return Collections.singletonList(address);
        }
    }

    /** The device gets a location fix; waits until the screen has asked the geocoder about it. */
    private static void locationFix() {
        // Reset first, so the wait below ends only on the lookup for this fix.
        TangshanGeocoder.onMainThread = null;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The shadow geocoder ignores the coordinates and always answers with the same address.
        fix.setLatitude(39.63);
        fix.setLongitude(118.18);
        // Delivers the fix to whatever listeners the screen registered with the location service.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix arrives asynchronously, so the test polls until a geocoder call is recorded.
        StandIn.until(() -> TangshanGeocoder.onMainThread != null);
    }

    private static void assertSignedInAs(State.User user, Intent next) {
        assertEquals(SSFMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.uid, PreferenceUtils.getString2(PreferenceKey.UID, ""));
        assertEquals(user.password, PreferenceUtils.getString2(PreferenceKey.PASSWORD, ""));
        // The header is "Basic " plus the Base64 of uid and password joined with no separator. For
        // example, uid "42" with password "p" encodes "42p".
        String basic = Base64.getEncoder().encodeToString((user.uid + user.password).getBytes(StandardCharsets.UTF_8));
        assertEquals("Basic " + basic, PreferenceUtils.getString2(PreferenceKey.AUTHORIZATION, ""));
    }

    @Test
    public void logInWithMobileAndPassword() throws Exception {
        LoginAccountActivity login = logInScreen();
        ((EditText) login.findViewById(R.id.accountEditText)).setText(reader.mobile);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText("secret1");
        StandIn.tap(login.findViewById(R.id.confirmButton));

        assertSignedInAs(reader, nextScreen(login));
    }

    @Test
    public void logInWithMobileAndSmsCode() throws Exception {
        LoginAccountActivity login = logInScreen();
        StandIn.tap(login.findViewById(R.id.identifyLoginButton));
        PhoneAccountActivity phone = open(nextScreen(login), PhoneAccountActivity.class);
        ((EditText) phone.findViewById(R.id.accountEditText)).setText(reader.mobile);
        StandIn.tap(phone.findViewById(R.id.confirmButton));

        VerifyCodeActivity verify = open(nextScreen(phone), VerifyCodeActivity.class);
        // The code is read from what the server recorded as sent to that mobile.
        typeCode((ViewGroup) verify.findViewById(R.id.verifyCodeEditText), server.state.lastCode(reader.mobile));

        assertSignedInAs(reader, nextScreen(verify));
    }

    @Test
    public void logInWithAWeiboAccountAndAFirstTimeQqAccount() throws Exception {
        // Binding on the server first makes the Weibo uid below lead straight to the reader's
        // account.
        reader.bind.put("sina", "wb" + reader.uid);
        Bundle weibo = new Bundle();
        weibo.putString("uid", "wb" + reader.uid);
        weibo.putString("access_token", "weibo-token");
        weibo.putString("expires_in", "3600");
        // The Weibo sign-in answers with this bundle when its button is tapped.
        SsoHandler.signInResult = weibo;
        LoginAccountActivity login = logInScreen();
        StandIn.tap(login.findViewById(R.id.weiboLoginButton));
        assertSignedInAs(reader, nextScreen(login));

        // a QQ account used for the first time is tied to a mobile number proved by SMS code
        Tencent.signInResult = new JSONObject().put("openid", "qq" + reader.uid)
                .put("access_token", "qq-token").put("expires_in", "7776000");
        login = logInScreen();
        StandIn.tap(login.findViewById(R.id.qqLoginButton));
        PhoneAccountActivity phone = open(nextScreen(login), PhoneAccountActivity.class);
        // A fresh "130" number that no stored user has, so the server treats it as new.
        String mobile = "130" + (10000000 + server.state.users.size());
        ((EditText) phone.findViewById(R.id.accountEditText)).setText(mobile);
        StandIn.tap(phone.findViewById(R.id.confirmButton));
        VerifyCodeActivity verify = open(nextScreen(phone), VerifyCodeActivity.class);
        // once the countdown ends the reader asks for a new code and types that one
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Noting the count first makes the wait below end only on the new message, so lastCode
        // reads the fresh code and not the first one.
        int sent = server.state.sent.size();
        StandIn.tap(verify.findViewById(R.id.getVerifyCodeButton));
        StandIn.until(() -> server.state.sent.size() > sent);
        typeCode((ViewGroup) verify.findViewById(R.id.verifyCodeEditText), server.state.lastCode(mobile));
        Intent next = nextScreen(verify);
        State.User qqUser = server.state.find(mobile);
        // The server created a user for the new mobile and bound the QQ openid to it.
        assertEquals("qq" + reader.uid, qqUser.bind.get("qq"));
        assertSignedInAs(qqUser, next);
    }

    @Test
    public void logInWithADoubanAccountInTheWebPage() throws Exception {
        reader.bind.put("douban", "db" + reader.uid);
        LoginAccountActivity login = logInScreen();
        StandIn.tap(login.findViewById(R.id.doubanLoginButton));
        OAuthLoginActivity oauth = open(nextScreen(login), OAuthLoginActivity.class);
        WebView page = oauth.findViewById(R.id.auth_page);
        String shown = shadowOf(page).getLastLoadedUrl();
        // The page must come from the test server for the form request below to reach it.
        assertTrue(shown.startsWith(server.url()));

        // the reader fills the page's form; the web view follows the answer's redirect
        HttpURLConnection form = (HttpURLConnection) new URL(shown + "&account=db" + reader.uid).openConnection();
        form.setInstanceFollowRedirects(false);
        // Handing the callback address to the web view's client is what lets the screen finish the
        // log-in.
        shadowOf(page).getWebViewClient().onPageFinished(page, form.getHeaderField("Location"));

        assertSignedInAs(reader, nextScreen(oauth));
    }

    @Test
    public void theDoubanLogInPageIsAskedForOverHttps() throws Exception {
        LoginAccountActivity login = logInScreen();
        StandIn.tap(login.findViewById(R.id.doubanLoginButton));
        // Only the scheme of the address the log-in page is given is checked.
        assertTrue(nextScreen(login).getStringExtra("com.quarivio.client.loginURL").startsWith("https://app.example/"));
    }

    @Test
    @Config(shadows = TangshanGeocoder.class)
    public void registerFromAPhoneNumber() throws Exception {
        // Without this permission the screen gets no location updates, and locationFix would wait
        // for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String mobile = "136" + (10000000 + server.state.users.size());
        String name = "newreader" + System.nanoTime() % 100000;
        LoginAccountActivity login = logInScreen();
        StandIn.tap(login.findViewById(R.id.registerTextView));
        PhoneAccountActivity phone = open(nextScreen(login), PhoneAccountActivity.class);
        ((EditText) phone.findViewById(R.id.accountEditText)).setText(mobile);
        StandIn.tap(phone.findViewById(R.id.confirmButton));

        VerifyCodeActivity verify = open(nextScreen(phone), VerifyCodeActivity.class);
        typeCode((ViewGroup) verify.findViewById(R.id.verifyCodeEditText), server.state.lastCode(mobile));
        SetBasicUserInfoActivity basic = open(nextScreen(verify), SetBasicUserInfoActivity.class);
        locationFix();
        // The geocoder lookup must run off the main thread.
        assertFalse(TangshanGeocoder.onMainThread);
        ((EditText) basic.findViewById(R.id.userNameEditText)).setText(name);
        ((EditText) basic.findViewById(R.id.passwordEditText)).setText("newsecret");
        StandIn.tap(basic.findViewById(R.id.confirmButton));

        Intent next = nextScreen(basic);
        State.User user = server.state.find(mobile);
        assertNotNull(user);
        assertEquals(name, user.username);
        // plainPassword is the password as the server received it.
        assertEquals("newsecret", user.plainPassword);
        assertSignedInAs(user, next);
    }

    @Test
    public void editProfileNameAvatarAndPlace() throws Exception {
        logInAsReader();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((EditText) info.findViewById(R.id.userNameEditText)).setText("renamed" + reader.uid);
        StandIn.tap(info.findViewById(R.id.userHeadImageView));
        Intent pickPicture = nextScreen(info);
        PictureActivity picker = open(pickPicture, PictureActivity.class);
        StandIn.tap(picker.findViewById(R.id.choosePhotoTextView));
        // the album (another app) gives a photo
        Intent album = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Reading the photo address through the content resolver now yields an 8×8 JPEG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
        // Results are passed on in order: album to picker, then picker to profile.
        shadowOf(info).receiveResult(pickPicture, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // avatarId becomes non-empty only once the upload has answered, so the test waits for it
        // by reflection.
        StandIn.until(() -> !"".equals(ReflectionHelpers.getField(info, "avatarId")));
        // 甘肃省 (the 28th) and its second city, 嘉峪关市, which has no districts: the district wheel empties
        StandIn.tap(info.findViewById(R.id.locationTextView));
        View provinces = StandIn.shown(ShadowDialog.getLatestDialog().findViewById(R.id.province_wv));
        // The drag counts one row as a fifth of the wheel's height, so 27 rows move from the first
        // province to the 28th.
        StandIn.drag(provinces, provinces.getHeight() * 27 / 5f);
        // One row down on the city wheel gives the second city.
        StandIn.drag(ShadowDialog.getLatestDialog().findViewById(R.id.city_wv), provinces.getHeight() / 5f);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmTextView));
        // The trailing space stands where the empty district would be.
        assertEquals("甘肃省 嘉峪关市 ", ((TextView) info.findViewById(R.id.locationTextView)).getText().toString());
        StandIn.tap(info.findViewById(R.id.locationTextView));
        // the picker opens on that choice; back to 河北省 (the 3rd, past the first five of the old table),
        // where the city wheel keeps its row (the second city), and that city's second district
        View wheel = StandIn.shown(ShadowDialog.getLatestDialog().findViewById(R.id.province_wv));
        // 2 − 27 = −25 rows, moving back from the 28th province to the 3rd.
        StandIn.drag(wheel, wheel.getHeight() * (2 - 27) / 5f);
        // The city keeps its second row, and one row on the district wheel gives the second
        // district.
        StandIn.drag(ShadowDialog.getLatestDialog().findViewById(R.id.district_wv), wheel.getHeight() / 5f);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmTextView));
        assertEquals("河北省 唐山市 路北区", ((TextView) info.findViewById(R.id.locationTextView)).getText().toString());
        StandIn.tap(info.findViewById(R.id.toolbarRightTextView));
        // Saving closes the screen once the server answers, so the server-side fields can be
        // checked after this.
        StandIn.until(info::isFinishing);

        assertEquals("renamed" + reader.uid, reader.username);
        assertTrue(reader.headurl.contains("assets/uploads/"));
        // The place is stored on the server as the codes of province, city and district.
        assertEquals("13000 130200 130203", reader.province + " " + reader.city + " " + reader.county);
        // The cached user info must also show the new name, not only the server.
        assertTrue(PreferenceUtils.getString2(PreferenceKey.JSON_USERINFO, "").contains("renamed" + reader.uid));
    }

    @Test
    @Config(shadows = TangshanGeocoder.class)
    public void aProfileWithNoPlaceTakesItFromALocationFixWithoutHoldingUpTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        logInAsReader();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        locationFix();
        assertFalse(TangshanGeocoder.onMainThread);
        // The place appears in the field later, after the lookup answers.
        StandIn.until(() -> "河北省 唐山市 路北区".equals(AccountScreens.text(info, R.id.locationTextView)));
    }

    @Test
    public void anAvatarPhotoSurvivesThePickerBeingRecreatedWhileTheCameraIsOpen() throws Exception {
        logInAsReader();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        StandIn.tap(info.findViewById(R.id.userHeadImageView));
        Intent pickPicture = nextScreen(info);
        // The controller is kept so that the same picker can be recreated while the camera is
        // open.
        ActivityController<PictureActivity> picker = Robolectric.buildActivity(PictureActivity.class, pickPicture).setup();
        StandIn.tap(picker.get().findViewById(R.id.takePhotoTextView));
        Intent camera = shadowOf(picker.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera (another app) writes its photo; meanwhile the picker behind it is recreated
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Recreation drops the picker's in-memory state, so the address must survive it for the
        // result below to find the photo.
        picker.recreate();
        // The camera returns no data intent, so the picker relies only on the output address.
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        shadowOf(info).receiveResult(pickPicture, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        StandIn.until(() -> !"".equals(ReflectionHelpers.getField(info, "avatarId")));
    }

    /** Types the new password with a mistyped confirmation, sees it refused, then confirms it. */
    private static void setNewPassword(Activity screen, String password) {
        ((EditText) screen.findViewById(R.id.newPasswordEditText)).setText(password);
        ((EditText) screen.findViewById(R.id.newPassword2EditText)).setText(password + "x");
        StandIn.tap(screen.findViewById(R.id.confirmButton));
        // The mismatched confirmation must be refused with this toast before the matching one is
        // sent.
        assertEquals("两次输入密码不匹配", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.newPassword2EditText)).setText(password);
        StandIn.tap(screen.findViewById(R.id.confirmButton));
    }

    @Test
    public void resetForgottenPasswordBySmsThenLogIn() throws Exception {
        LoginAccountActivity login = logInScreen();
        StandIn.tap(login.findViewById(R.id.forgetPsdButton));
        ResetPasswordActivity reset = open(nextScreen(login), ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.accountEditText)).setText(reader.mobile);
        StandIn.tap(reset.findViewById(R.id.confirmButton));

        VerifyCodeActivity verify = open(nextScreen(reset), VerifyCodeActivity.class);
        typeCode((ViewGroup) verify.findViewById(R.id.verifyCodeEditText), server.state.lastCode(reader.mobile));
        SetNewPasswordActivity newPassword = open(nextScreen(verify), SetNewPasswordActivity.class);
        setNewPassword(newPassword, "changed1");

        // the screen logs in with the new password once its "changed" banner has gone
        StandIn.until(() -> "changed1".equals(reader.plainPassword) && newPassword.mUpdatePopupWindow.isShowing());
        newPassword.mUpdatePopupWindow.dismiss();
        // The banner was dismissed above, so the screen has now started the log-in.
        Intent next = nextScreen(newPassword);
        assertEquals("changed1", reader.plainPassword);
        assertTrue(server.log().contains("POST api2/account/resetpasswd")); // the password in the body, not the address
        assertSignedInAs(reader, next);
    }

    @Test
    public void changePasswordFromTheProfileOnceTheConfirmationMatches() throws Exception {
        logInAsReader();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        StandIn.tap(info.findViewById(R.id.userPasswordTextView));
        PhoneAccountActivity phone = open(nextScreen(info), PhoneAccountActivity.class);
        StandIn.tap(phone.findViewById(R.id.confirmButton));
        VerifyCodeActivity verify = open(nextScreen(phone), VerifyCodeActivity.class);
        typeCode((ViewGroup) verify.findViewById(R.id.verifyCodeEditText), server.state.lastCode(reader.mobile));
        ChangePasswordActivity change = open(nextScreen(verify), ChangePasswordActivity.class);
        setNewPassword(change, "changed1");
        StandIn.until(() -> "changed1".equals(reader.plainPassword));
    }

    @Test
    public void resetForgottenPasswordByEmailThenLogIn() throws Exception {
        // Set on the server's user, so the reset can be asked by email.
        reader.email = "reader" + reader.uid + "@example.com";
        LoginAccountActivity login = logInScreen();
        StandIn.tap(login.findViewById(R.id.forgetPsdButton));
        ResetPasswordActivity reset = open(nextScreen(login), ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.accountEditText)).setText(reader.email);
        StandIn.tap(reset.findViewById(R.id.confirmButton));
        ConfirmEmailActivity confirm = open(nextScreen(reset), ConfirmEmailActivity.class);

        // the reader follows the link of the mail in a browser
        URL link = new URL(server.url() + "api2/account/resetbyemail?email=" + reader.email
                + "&code=" + server.state.lastCode(reader.email) + "&password=mailed1");
        ((HttpURLConnection) link.openConnection()).getResponseCode();

        StandIn.tap(confirm.findViewById(R.id.confirmButton));
        // The confirm screen leads back to the log-in screen, where the mailed password is then
        // used.
        login = open(nextScreen(confirm), LoginAccountActivity.class);
        ((EditText) login.findViewById(R.id.accountEditText)).setText(reader.email);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText("mailed1");
        StandIn.tap(login.findViewById(R.id.confirmButton));
        assertSignedInAs(reader, nextScreen(login));
    }

    @Test
    public void bindThenUnbindAWeiboAccount() throws Exception {
        logInAsReader();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        StandIn.tap(info.findViewById(R.id.userSocialityTextView));
        SocialityActivity sociality = open(nextScreen(info), SocialityActivity.class);
        Bundle weibo = new Bundle();
        weibo.putString("uid", "wb-bind" + reader.uid);
        weibo.putString("access_token", "weibo-token");
        weibo.putString("expires_in", "3600");
        SsoHandler.signInResult = weibo;

        StandIn.tap(sociality.findViewById(R.id.weiboTextView));
        // The bind answers asynchronously, so the test polls the server state.
        StandIn.until(() -> reader.bind.containsKey("sina"));
        assertEquals("wb-bind" + reader.uid, reader.bind.get("sina"));
        // Waiting for the success toast keeps the second tap from overlapping the bind that is
        // still running.
        StandIn.until(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap on a bound account unbinds it.
        StandIn.tap(sociality.findViewById(R.id.weiboTextView));
        StandIn.until(() -> !reader.bind.containsKey("sina"));
    }

    @Test
    public void bindQqAfterWeiboAndTheProfileShowsBoth() throws Exception {
        logInAsReader();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        StandIn.tap(info.findViewById(R.id.userSocialityTextView));
        Intent toSociality = nextScreen(info);
        SocialityActivity sociality = open(toSociality, SocialityActivity.class);
        Bundle weibo = new Bundle();
        weibo.putString("uid", "wb-" + reader.uid);
        weibo.putString("access_token", "weibo-token");
        weibo.putString("expires_in", "3600");
        SsoHandler.signInResult = weibo;
        Tencent.signInResult = new JSONObject().put("openid", "qq-" + reader.uid).put("access_token", "qq-token").put("expires_in", "3600");
        android.widget.TextView weiboLabel = sociality.findViewById(R.id.weiboTextView), qqLabel = sociality.findViewById(R.id.qqTextView);
        StandIn.tap(weiboLabel);
        // The label changes once the Weibo bind has answered; QQ is only tapped after that.
        StandIn.until(() -> "已绑定".equals(weiboLabel.getText().toString()));
        StandIn.tap(qqLabel);
        StandIn.until(() -> "已绑定".equals(qqLabel.getText().toString()));
        assertEquals("qq-" + reader.uid, reader.bind.get("qq"));
        // The sociality screen's result must go back to the profile for its label to refresh.
        shadowOf(info).receiveResult(toSociality, shadowOf(sociality).getResultCode(), shadowOf(sociality).getResultIntent());
        // The exact text lists QQ before 新浪, each after a space.
        assertEquals(" QQ 新浪", ((android.widget.TextView) info.findViewById(R.id.userSocialityTextView)).getText().toString());
    }

    @Test
    public void logOutOfTheOldSettingsThenAnotherReaderLogsIn() throws Exception {
        // Another user is signed in first, so that a leftover session after log-out would show in
        // the checks below.
        State.User first = AccountScreens.signIn(server);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        StandIn.tap(settings.findViewById(R.id.loginout));
        // Log-out needs the dialog's positive button to be pressed.
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(SplashActivity.class.getName(), nextScreen(settings).getComponent().getClassName());

        LoginAccountActivity login = logInScreen();
        ((EditText) login.findViewById(R.id.accountEditText)).setText(reader.mobile);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText("secret1");
        StandIn.tap(login.findViewById(R.id.confirmButton));
        open(nextScreen(login), SSFMainActivity.class);
        // the screens now act for the reader who logged in, not for the one who logged out
        assertEquals(reader.uid, BaseActivity.uid);
        assertFalse(first.uid.equals(BaseActivity.uid));
    }

    @Test
    public void confirmAWebLogInByQrCode() throws Exception {
        logInAsReader();
        // The scanned QR content reaches the screen as extra "K".
        Intent scanned = new Intent().putExtra("K", "web-session-1");
        LoginConfirmActivity confirm = Robolectric.buildActivity(LoginConfirmActivity.class, scanned).setup().get();
        StandIn.tap(confirm.findViewById(R.id.confirmButton));
        // The screen closes once the server has answered the confirmation.
        StandIn.until(confirm::isFinishing);
        assertTrue(server.log().contains("GET api2/account/loginwithqrcode"));
    }
}
