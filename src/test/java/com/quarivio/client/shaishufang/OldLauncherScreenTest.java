/*
 * Tests for the older launcher, ad, home, shelf and home-header screens under Robolectric. Every
 * test starts its own StandIn, and the class shares no fields. readerInBeijing signs in a reader
 * with a complete profile, and shelfOfTwenty opens a 20-book shelf on its first page of 15 for the
 * paging checks in SettingsScreenTest. The flow in each test is the same: build a screen, poll
 * with StandIn.until for its network loads, tap a view, then check the intent it started and build
 * the next screen from that intent. The header test that leaves early watches the loader thread
 * for an uncaught exception after the screen is destroyed.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.fragment.HomeHeadFragment;
import com.quarivio.client.shaishufang.model.BookAdModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIn;
import standin.State;

/**
 * The older generation: the old launcher goes on to the main screen; the old ad
 * screen opens its page; the oldest main screen shows my shelves and favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class OldLauncherScreenTest {

    @Test
    public void oldLauncherAndItsAd() throws Exception {
        StandIn s = StandIn.start();
        // With the ads table emptied, the next screen the launcher starts is the newer main
        // screen, which is what the assertion below expects.
        s.state.table("ads").clear();
        AccountScreens.signIn(s);
        // The permission is granted before the launcher is built, so its setup already runs with
        // the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(SSFMainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // The ad is built the way the server would send it. Its url points at ad.html on the
        // StandIn server and its image is empty.
        BookAdModel.AdModel ad = JsonUtils.fromJson("{\"type\":2,\"url\":\"" + s.url() + "ad.html\",\"image\":\"\"}", BookAdModel.AdModel.class);
        BookAdActivity adScreen = Robolectric.buildActivity(BookAdActivity.class, new Intent().putExtra("ad", ad)).setup().get();
        StandIn.tap(adScreen.findViewById(R.id.tvMore));
        Intent page = shadowOf(adScreen).getNextStartedActivity();
        assertEquals(AdWebViewActivity.class.getName(), page.getComponent().getClassName());
        AdWebViewActivity web = Robolectric.buildActivity(AdWebViewActivity.class, page).setup().get();
        // The WebView shadow records the last URL it was asked to load. It must equal the ad's url
        // exactly.
        assertEquals(s.url() + "ad.html", shadowOf((WebView) web.findViewById(R.id.wvProtocol)).getLastLoadedUrl());
    }

    @Test
    public void oldestHomeShowsMyShelvesAndOpensAShelfAndAFavourite() throws Exception {
        StandIn s = StandIn.start();
        State.User me = readerInBeijing(s);
        // Adding nextId to the ISBN prefix keeps each added book's ISBN distinct.
        State.Book book = s.state.addBook("97875063" + s.state.nextId(), "活着", "余华", "作家出版社");
        // The category becomes the shelf name that the home lists and that the loop below searches
        // for.
        book.category = "文学";
        s.state.putOnShelf(me.uid, book.bid);
        Map<String, Object> favourite = new LinkedHashMap<>();
        favourite.put("uid", me.uid);
        favourite.put("bid", book.bid);
        // A favourite is a plain row of uid and bid in the favorites table. It feeds the home's
        // favourites gallery.
        s.state.table("favorites").add(favourite);

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both loads are awaited: more than one row in the shelves page, and the favourites
        // adapter being set.
        StandIn.until(() -> home.secondPage.getChildCount() > 1 && home.imageAdapter != null);
        assertEquals(me.username, ((TextView) home.findViewById(R.id.name)).getText().toString());
        // Rows are searched by their name text rather than by position, and the last match wins.
        // If no row matches, shelf stays null and the next assertion throws.
        View shelf = null;
        for (int i = 0; i < home.secondPage.getChildCount(); i++) {
            View row = home.secondPage.getChildAt(i);
            if ("文学".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) shelf = row;
        }
        assertEquals("活着", ((TextView) shelf.findViewById(R.id.names)).getText().toString());
        StandIn.tap(shelf);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(MyClassActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("文学", list.getStringExtra("shaishufang.categoryname"));

        StandIn.tap(home.findViewById(R.id.drawer_bg)); // the favourites drawer starts collapsed
        // Index 0 is the only favourite, the book added above.
        StandIn.tapItem(home.gallery, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(book.bid, detail.getStringExtra("shaishufang.bid"));
    }

    /** A shelf of 20 books, open on its first page of 15. */
    private static MyClassActivity shelfOfTwenty(StandIn s) {
        State.User me = readerInBeijing(s);
        for (int i = 0; i < 20; i++) s.state.putOnShelf(me.uid, s.state.addBook(null, "书" + i, "作者", null).bid);
        Intent open = new Intent().putExtra("shaishufang.uid", me.uid).putExtra("shaishufang.categoryname", "全部")
                .putExtra("shaishufang.shortcategory", "").putExtra("shaishufang.Category", "Category")
                .putExtra("shaishufang.ismyroom", "true");
        MyClassActivity shelf = Robolectric.buildActivity(MyClassActivity.class, open).setup().get();
        final GridView grid = shelf.findViewById(R.id.gridview);
        StandIn.until(() -> grid.getAdapter() != null && grid.getCount() == 15);
        return shelf;
    }

    @Test
    public void aShelfShowsItsNextPageInStepWithItsGrid() throws Exception {
        MyClassActivity shelf = shelfOfTwenty(StandIn.start());
        // The total of 20 tells the shared paging check how many books the shelf should show after
        // the second page arrives.
        SettingsScreenTest.pageOn(shelf, (GridView) shelf.findViewById(R.id.gridview), 20);
    }

    /** A next page that the network failed to bring is told as such, and the next scroll asks for it again. */
    @Test
    public void aShelfPageLostToTheNetworkComesOnTheNextScroll() throws Exception {
        MyClassActivity shelf = shelfOfTwenty(StandIn.start());
        // The same shelf with a second page that the network fails to deliver once.
        SettingsScreenTest.pageOnAfterALostPage(shelf, (GridView) shelf.findViewById(R.id.gridview), 20);
    }

    /** Shelves reloaded while the user is on a tag page all show on the status page. */
    @Test
    public void shelvesReloadedOnATagPageAllShowOnTheStatusPage() throws Exception {
        StandIn s = StandIn.start();
        State.User me = readerInBeijing(s);
        State.Book novel = s.state.addBook("97875063" + s.state.nextId(), "活着", "余华", "作家出版社");
        novel.category = "文学";
        s.state.putOnShelf(me.uid, novel.bid);

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.until(() -> home.secondPage.getChildCount() > 1);
        // The row count is taken before the second book is shelved, so a count above it proves
        // that the pull reloaded the shelves.
        final int rows = home.secondPage.getChildCount();
        State.Book history = s.state.addBook("97871010" + s.state.nextId(), "万历十五年", "黄仁宇", "中华书局");
        history.category = "历史";
        s.state.putOnShelf(me.uid, history.bid);

        home.viewPager.setCurrentItem(2, false); // the user swipes on to the tags
        // The refresh is pulled while the tags page is current, which is the case under test.
        AccountScreens.pull(home.swipeRefresh);
        StandIn.until(() -> home.secondPage.getChildCount() > rows);
        home.viewPager.setCurrentItem(1, false); // and back to the shelves
        // The last row is tapped, and its own name text is used as the expected extra, so the
        // check does not depend on how the shelves are sorted.
        View last = home.secondPage.getChildAt(home.secondPage.getChildCount() - 1);
        StandIn.tap(last);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(MyClassActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(((TextView) last.findViewById(R.id.name)).getText().toString(), list.getStringExtra("shaishufang.categoryname"));
    }

    /** The older home header, handed the reader as the home hands its header one, shows the reader and opens their statuses. */
    @Test
    public void olderHomeHeaderShowsTheReaderAndOpensTheirStatuses() throws Exception {
        StandIn s = StandIn.start();
        State.User me = readerInBeijing(s);
        Bundle args = new Bundle();
        args.putString("uid", me.uid);
        // The server's profile map goes through Gson to JSON and back into a UserModel, giving the
        // fragment the same argument type that the home hands it.
        args.putSerializable("user", JsonUtils.fromJson(new Gson().toJson(s.state.profile(me, me)), UserModel.class));
        HomeHeadFragment head = new HomeHeadFragment();
        head.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist for the checks that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, head).commitNow();
        assertEquals(me.username, AccountScreens.text(host, R.id.username));
        assertEquals("北京市", AccountScreens.text(host, R.id.location));
        StandIn.tap(host.findViewById(R.id.ivAvatar));
        Intent statuses = shadowOf(host).getNextStartedActivity();
        assertEquals(MyTimeLineActivity.class.getName(), statuses.getComponent().getClassName());
        // The statuses screen must receive the same reader, checked by uid, as a serializable
        // extra.
        assertEquals(me.uid, ((UserModel) statuses.getSerializableExtra("user")).getUid());
    }

    /** Leaving the older home header while a favourite's cover still loads stops nothing. */
    @Test
    public void leavingTheOlderHomeHeaderWhileACoverLoads() throws Exception {
        StandIn s = StandIn.start();
        State.User me = readerInBeijing(s);
        // A loopback server with a backlog of 1 accepts the cover request but never answers, so
        // the cover load stays blocked.
        final ServerSocket covers = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        State.Book book = s.state.addBook(null, "活着", "余华", null);
        book.img = "http://127.0.0.1:" + covers.getLocalPort() + "/cover.jpg";
        Map<String, Object> favourite = new LinkedHashMap<>();
        favourite.put("uid", me.uid);
        favourite.put("bid", book.bid);
        s.state.table("favorites").add(favourite);
        // A one-element array lets the accepting thread hand the socket back to the test from
        // inside a lambda.
        final Socket[] asked = {null};
        new Thread(() -> {
            try {
                asked[0] = covers.accept();
            } catch (Exception ignored) {
            }
        }).start();

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeHeadFragment()).commitNow();
        // Waiting for the connection guarantees that the cover load has started before the screen
        // is left.
        StandIn.until(() -> asked[0] != null);
        Thread loader = null;
        // The loader is found by scanning every thread's stack for any frame in HomeHeadFragment
        // or its nested classes, which is why startsWith is used. If no thread matches, loader
        // stays null and the next line throws.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) if (e.getClassName().startsWith(HomeHeadFragment.class.getName())) loader = t.getKey();
        }
        final Throwable[] failed = {null};
        // The handler is installed before the destroy, so any exception the loader throws after
        // the screen is gone is recorded.
        loader.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
        host.pause().stop().destroy(); // the reader leaves
        // Closing the accepted socket makes the blocked read fail, so the loader runs to its end
        // after the fragment is destroyed.
        asked[0].close();
        covers.close();
        // The wait is bounded at 30 seconds so a stuck loader cannot hang the test. The null check
        // that follows is made only after this wait.
        loader.join(30000);
        assertNull(failed[0]);
    }

    /** A signed-in reader whose profile is complete: an e-mail address and a place (北京). */
    private static State.User readerInBeijing(StandIn s) {
        // The profile fields are set after signIn, on the same server record the screens will
        // fetch.
        State.User me = s.state.addUser("home" + s.state.nextId(), null, null, "secret");
        AccountScreens.signIn(s, me);
        me.email = "reader@example.com";
        me.province = "110000";
        me.city = "110100";
        // The location text is kept in extra together with the province and city codes above.
        me.extra.put("location", "北京");
        me.extra.put("status", "1");
        return me;
    }

    /** A reader without a place completes the profile in the dialog the oldest main screen opens. */
    @Test
    public void oldestHomeCompleteInfoDialogSavesTheReadersPlace() throws Exception {
        StandIn s = StandIn.start();
        // Unlike readerInBeijing, no province, city or location is set. That is what leads the
        // home to open the complete-info dialog.
        State.User me = s.state.addUser("home" + s.state.nextId(), null, "reader@example.com", "secret");
        AccountScreens.signIn(s, me);
        me.extra.put("status", "1");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // An 8x8 picture is stored as the avatar, so a width of 8 below identifies it.
        me.headurl = s.store(jpeg.toByteArray(), "jpg");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The complete-info screen is taken as soon as the home is built, before the wait for the
        // avatar.
        Intent completeInfo = AccountScreens.nextScreen(home);
        // the main screen shows the reader's picture first (two loads of one picture at once: one comes back empty)
        StandIn.until(() -> home.avatarView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) home.avatarView.getDrawable()).getBitmap().getWidth() == 8);
        LoginRegDialogActivity dialog = AccountScreens.open(completeInfo, LoginRegDialogActivity.class);
        assertEquals(dialog.getString(R.string.fill_userinfo), AccountScreens.text(dialog, R.id.title));
        StandIn.tap(dialog.findViewById(R.id.location));
        View provinces = StandIn.shown(dialog.findViewById(R.id.country));
        StandIn.drag(provinces, provinces.getHeight() * 3 / 7f); // three rows of seven: 河北省
        StandIn.tap(dialog.findViewById(R.id.submit_wheel_top_bg));
        // The wheel fills in province, city and district, joined by " , ".
        assertEquals("河北省 , 石家庄市 , 长安区", AccountScreens.text(dialog, R.id.location));
        StandIn.until(() -> dialog.avatarId != null); // the reader's picture, uploaded again
        StandIn.tap(dialog.findViewById(R.id.reg));
        StandIn.until(dialog::isFinishing);
        assertEquals("130102", me.county);
        // The saved profile location joins province and city with a single space, unlike the text
        // field above.
        assertEquals("河北省 石家庄市", s.state.profile(me, me).get("location"));
        // Saving the profile also gives the reader a store name of their username plus "的书房".
        assertEquals(me.username + "的书房", me.storename);
    }
}
