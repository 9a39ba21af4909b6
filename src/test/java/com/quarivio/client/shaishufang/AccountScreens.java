/*
 * Shared helpers for the screen tests. signIn writes to the preferences and to BaseActivity's
 * static fields what a finished log-in leaves, so a test can start as a signed-in user without
 * going through the screens. nextScreen and open move a test from one screen to the one it starts.
 * shellTab and pull drive the main shell's tabs and a pull to refresh, and typeCode fills the code
 * boxes.
 */
package com.quarivio.client.shaishufang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.view.CustomViewPager;

import org.robolectric.Robolectric;

import java.util.Base64;
import standin.StandIn;
import standin.State;

/** What the screen tests share: a signed-in user, the next screen, the main shell's tabs, a pull to refresh. */
public final class AccountScreens {
    private AccountScreens() {
    }

    /** A new user, signed in as the log-in screens leave it. */
    public static State.User signIn(StandIn s) {
        // The new user's name carries the state's next id, and its password is secret.
        return signIn(s, s.state.addUser("reader" + s.state.nextId(), null, null, "secret"));
    }

    /** Signs the user in as the log-in screens leave it: the credentials, the profile, the log-in flag. */
    public static State.User signIn(StandIn s, State.User u) {
        PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION,
                "Basic " + Base64.getEncoder().encodeToString((u.uid + ":" + u.password).getBytes()));
        PreferenceUtils.saveString(PreferenceKey.UID, u.uid);
        PreferenceUtils.saveString(PreferenceKey.PASSWORD, u.password);
        PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, new Gson().toJson(s.state.profile(u, u)));
        PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, true);
        ApiClient.reset();
        // The static uid and username are what the screens act for.
        BaseActivity.uid = u.uid;
        BaseActivity.username = u.username;
        return u;
    }

    /** The text a screen's view shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the screen that activity starts (not a system dialog such as a permission request). */
    public static Intent nextScreen(Activity activity) {
        StandIn.until(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            // Intents with no component, such as a permission request, are consumed so they do not
            // hide the screen intent queued behind them.
            if (next != null && next.getComponent() == null) shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        // Takes the intent off the queue, so the next call waits for a newer one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen an intent names, as the system would. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails when nothing started or a different screen started; the screen built here receives
        // the intent as its own.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main shell, switched to the tab of this radio button; returns that tab's fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shellTab(int radioButton, int index) {
        SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class).setup().get();
        // drops what the shell starts on its own (the storage permission request), so that a test
        // finds the screens its clicks open
        while (shadowOf(shell).getNextStartedActivity() != null) {
        }
        StandIn.tap(shell.findViewById(radioButton));
        CustomViewPager pager = shell.findViewById(R.id.viewPager);
        // the pager slides to the tab as frames are drawn
        StandIn.until(() -> {
            // computeScroll advances the pager's scroller on each poll, and the tab is reached
            // when scrollX equals index times the page width: tab 2 on a 480-wide pager is reached
            // at 960.
            pager.computeScroll();
            return pager.getScrollX() == index * pager.getWidth();
        });
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * Pulls a SwipeRefreshLayout down: its pull ends when the spinner's animation ends, in frames that
     * nothing draws here, so the listener the pull runs then is run.
     */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is a private field of SwipeRefreshLayout, so it is read by reflection and
        // its onRefresh is called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Types a code into VerificationCodeInput's boxes, one digit each. */
    static void typeCode(ViewGroup codeInput, String code) {
        // The i-th box gets the i-th character of the code.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codeInput.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}
