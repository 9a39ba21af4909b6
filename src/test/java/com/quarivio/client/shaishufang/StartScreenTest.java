/*
 * Drives SplashActivity and SSFMainActivity under Robolectric and checks which activity each one
 * starts next. Each test starts a StandIn, then either fills the "ads" table in its state or
 * leaves it empty. It signs in or sets the logged-in flag, builds the screen and reads the next
 * started intent from the screen's shadow. Work that the screens finish later is awaited with
 * StandIn.until, and queued clicks are run with idle(). Links pass through the splash into the
 * intent for the main screen, and the test builds a fresh SSFMainActivity from that intent to see
 * where the main screen sends them.
 */
package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.personal.LoginAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIn;

/** The start: the launcher routes by log-in state, through the server's ad, and opens app links. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private StandIn s;

    @Before
    public void setUp() {
        // A fresh StandIn for each test; the ads table is then emptied, so only tests that call
        // serverAdForBook42 see an ad, and routingRules sees none.
        s = StandIn.start();
        s.state.table("ads").clear();
        // Granted on the application's shadow before any screen is built, so every screen in these
        // tests starts with these permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs what waits on the main thread (ButterKnife takes one click per turn of it). */
    static void idle() {
        // Runs every task already queued on the main looper without advancing its clock; callers
        // use it after a tap, so the click handler has run before they read the next started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's ad for book 42, with force_display set so that the start shows it. */
    private void serverAdForBook42() {
        // LinkedHashMap keeps the row's keys in insertion order; bid goes in as the int 42 but
        // comes back from the book intent as the string "42".
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("type", 1);
        ad.put("bid", 42);
        ad.put("image", s.url() + "ad.png");
        ad.put("force_display", 1);
        s.state.table("ads").add(ad);
    }

    @Test
    public void loggedOutOpensLogIn() {
        // With the flag false the splash goes straight to log-in: after setup() the next started
        // activity is LoginAccountActivity and the splash is already finishing.
        PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginAccountActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInShowsTheServersAdAndItsTapOpensTheBook() throws Exception {
        AccountScreens.signIn(s);
        serverAdForBook42();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The ad arrives after setup() returns, so the test waits for its image to become visible
        // before it reads the countdown text.
        StandIn.until(() -> splash.findViewById(R.id.adImageView).getVisibility() == View.VISIBLE);
        assertEquals("跳过5秒", text(splash, R.id.timerTextView));

        // The tap is only queued; idle() lets it run before the next started intent is read.
        standin.StandIn.tap(splash.findViewById(R.id.adImageView));
        idle();
        Intent book = shadowOf(splash).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        // The int bid 42 from the ad row arrives as the string extra "42", and IsFromAd marks the
        // book screen as opened from the ad.
        assertEquals("42", book.getStringExtra("bid"));
        assertTrue(book.getBooleanExtra("IsFromAd", false));
    }

    @Test
    public void leavingTheAdWithBackOpensNothingWhenItsTimeRunsOut() throws Exception {
        AccountScreens.signIn(s);
        serverAdForBook42();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = controller.get();
        StandIn.until(() -> splash.findViewById(R.id.adImageView).getVisibility() == View.VISIBLE);

        // Back, then pause, stop and destroy, then seven seconds of main-looper time: if the ad's
        // timer still fired after destroy, it would start an activity and the null check would
        // fail.
        splash.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // past the ad's six seconds
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anAppLinkReachesTheBookThroughTheMainScreen() {
        AccountScreens.signIn(s);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shaishufang://open?type=book&bid=7"));
        // The link is the launch intent's data; the splash forwards it in the intent for
        // SSFMainActivity, and the test builds the main screen from that same intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(SSFMainActivity.class.getName(), main.getComponent().getClassName());

        // Robolectric starts nothing on its own, so the main screen is built by hand from the
        // splash's intent, and its next started intent shows where the link leads.
        SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class, main).setup().get();
        Intent book = shadowOf(shell).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("7", book.getStringExtra("bid"));
    }

    /** Routing rules: no ad goes straight on; links name a library or a book, anything else stays on the main screen. */
    @Test
    public void routingRules() throws Exception {
        AccountScreens.signIn(s);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the ads table empty the splash goes on to the main screen by itself, possibly after
        // setup() returns, so the test waits until something has been started.
        StandIn.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(SSFMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        Intent library = new Intent(Intent.ACTION_VIEW, Uri.parse("shaishufang://open?type=bookroom&uid=9"));
        SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class, library).setup().get();
        Intent others = shadowOf(shell).getNextStartedActivity();
        assertEquals(OthersHomeActivity.class.getName(), others.getComponent().getClassName());
        assertEquals("9", others.getStringExtra("UserId"));

        // A book link without bid, a foreign scheme and an unknown type each leave the main screen
        // where it is; the link is passed as the assertion message, so a failure names it.
        for (String link : new String[]{"shaishufang://open?type=book", "other://open?type=book&bid=7", "shaishufang://open?type=shelf&uid=9"}) {
            shell = Robolectric.buildActivity(SSFMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            assertEquals(link, null, shadowOf(shell).getNextStartedActivity());
        }
    }
}
