/*
 * Tests for another user's library screens under Robolectric. setUp builds a signed-in me and
 * another user who both shelve the same book, with that book also the other user's favourite. Most
 * tests open the newer OthersHomeActivity from the corebusiness package with the other user's id.
 * Two tests reach the older OthersHomeActivity2 and the oldest OthersHomeActivity in this package
 * through a short comment on a book detail screen. Server changes made during a test (renames,
 * removed users, follows) are checked against what the screens show.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIn;
import standin.State;

/**
 * Another user's library: profile, favourites, books in common, follow and
 * unfollow, search in it; and the network state: offline, the screen answers from the
 * Retrofit cache. The older library screens, opened from a reader's short comment.
 */
@RunWith(RobolectricTestRunner.class)
public class OthersLibraryScreenTest {
    private StandIn s;
    private State.User me;
    /**
     * The user whose library is opened. Tests rename them, remove them or change their region.
     */
    private State.User other;
    private State.Book book;

    @Before
    public void setUp() {
        s = StandIn.start();
        me = AccountScreens.signIn(s);
        other = s.state.addUser("neighbour" + s.state.nextId(), null, null, "secret");
        book = s.state.addBook("9787020002207", "红楼梦", "曹雪芹", "人民文学出版社");
        // Shelving the one book for both users is what makes "books in common" equal to 1.
        s.state.putOnShelf(other.uid, book.bid);
        s.state.putOnShelf(me.uid, book.bid);
        Map<String, Object> favourite = new LinkedHashMap<>();
        favourite.put("uid", other.uid);
        favourite.put("bid", book.bid);
        s.state.table("favorites").add(favourite);
    }

    /**
     * Waits until the name view shows the given name, not always the current server name. This is
     * what lets the offline test wait for the cached name.
     */
    private OthersHomeActivity open(final String name) throws Exception {
        final OthersHomeActivity home = Robolectric.buildActivity(OthersHomeActivity.class,
                new Intent().putExtra("UserId", other.uid)).setup().get();
        StandIn.until(() -> name.equals(AccountScreens.text(home, R.id.userNameTextView)));
        return home;
    }

    @Test
    public void followFavouritesAndBooksInCommon() throws Exception {
        final OthersHomeActivity home = open(other.username);
        final RecyclerView favourites = home.findViewById(R.id.favoriteBookRecyclerView);
        StandIn.until(() -> favourites.getAdapter().getItemCount() == 1);
        StandIn.until(() -> AccountScreens.text(home, R.id.sameBookHitTextView).length() > 0);
        assertEquals("有1本相同的藏书", AccountScreens.text(home, R.id.sameBookHitTextView));
        assertEquals("关注", AccountScreens.text(home, R.id.focusTextView));

        StandIn.tap(home.findViewById(R.id.focusTextView));
        // The follow is checked on the server's record of me, not only on the screen.
        StandIn.until(() -> me.following.contains(other.uid));
        assertEquals("已关注", AccountScreens.text(home, R.id.focusTextView));
    }

    @Test
    public void offlineTheProfileComesFromTheCache() throws Exception {
        String name = other.username;
        open(name);
        // Both Wi-Fi and mobile get null network info, and the broadcast then tells
        // NetworkReceiver, whose static isConnected must turn false.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        new NetworkReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(NetworkReceiver.isConnected());

        // The rename is made on the server after going offline. A screen that fetched from the
        // network would show "renamed", so waiting for the old name passes only if the cached
        // response is used.
        other.username = "renamed";
        OthersHomeActivity again = open(name);
        assertEquals(name, ((TextView) again.findViewById(R.id.userNameTextView)).getText().toString());
    }

    @Test
    public void olderLibrariesFromAShortCommentShowTheReadersNameAndRegion() throws Exception {
        other.province = "11000";
        other.city = "110100";
        other.county = "110105";
        // A comment-type trend by the other user on the book, which the detail screen shows as its
        // first short comment.
        s.state.table("trends").add(standin.DetailEndpoints.map("tid", s.state.nextId(), "uid", other.uid, "bid", book.bid,
                "type", "comment", "content", "好书", "time", 1L));
        NewBookDetailActivity detail = Robolectric.buildActivity(NewBookDetailActivity.class, new Intent().putExtra("bid", book.bid)).setup().get();
        View comment = detail.findViewById(R.id.include_comment1);
        StandIn.until(() -> comment.getVisibility() == View.VISIBLE);
        StandIn.tap(comment.findViewById(R.id.ivAvatar));
        // Tapping the comment's avatar opens the older library screen.
        OthersHomeActivity2 library = AccountScreens.open(AccountScreens.nextScreen(detail), OthersHomeActivity2.class);
        StandIn.until(() -> (other.username + "的书房").equals(AccountScreens.text(library, R.id.center_text)));

        // Tapping the comment itself opens the trend detail, whose list row leads to the oldest
        // library screen.
        StandIn.tap(comment);
        TrendsDetailActivity3 trend = AccountScreens.open(AccountScreens.nextScreen(detail), TrendsDetailActivity3.class);
        StandIn.tap(((ListView) trend.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.ivUser));
        // The package name is written out because the imported OthersHomeActivity is the newer
        // one.
        com.quarivio.client.shaishufang.OthersHomeActivity oldest = AccountScreens.open(AccountScreens.nextScreen(trend),
                com.quarivio.client.shaishufang.OthersHomeActivity.class);
        StandIn.until(() -> (other.username + "的书房").equals(AccountScreens.text(oldest, R.id.center_text)));
        StandIn.until(() -> "朝阳区-北京市".equals(AccountScreens.text(oldest, R.id.location)));
        // me does not follow the other user in this test, so the follow button shows the unfocus
        // icon.
        assertEquals(R.mipmap.unfocus, shadowOf(((ImageView) oldest.findViewById(R.id.set_buttonimg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void onTheOldestLibraryARefusedUnfollowOrFollowLeavesTheButtonWorking() throws Exception {
        // me starts as a follower, so the button first shows the focused icon and the first round
        // unfollows.
        me.following.add(other.uid);
        s.state.table("trends").add(standin.DetailEndpoints.map("tid", s.state.nextId(), "uid", other.uid, "bid", book.bid,
                "type", "comment", "content", "好书", "time", 1L));
        NewBookDetailActivity detail = Robolectric.buildActivity(NewBookDetailActivity.class, new Intent().putExtra("bid", book.bid)).setup().get();
        View comment = detail.findViewById(R.id.include_comment1);
        StandIn.until(() -> comment.getVisibility() == View.VISIBLE);
        StandIn.tap(comment);
        TrendsDetailActivity3 trend = AccountScreens.open(AccountScreens.nextScreen(detail), TrendsDetailActivity3.class);
        StandIn.tap(((ListView) trend.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.ivUser));
        com.quarivio.client.shaishufang.OthersHomeActivity oldest = AccountScreens.open(AccountScreens.nextScreen(trend),
                com.quarivio.client.shaishufang.OthersHomeActivity.class);
        ImageView icon = oldest.findViewById(R.id.set_buttonimg);
        StandIn.until(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.focused);
        // The first round unfollows and the second follows again. Each round first gets a refused
        // request and then a successful one.
        for (boolean unfollow : new boolean[]{true, false}) {
            // the reader's account is gone for a moment, so the server refuses the request
            State.User gone = s.state.users.remove(other.uid);
            // Toasts are reset so that the previous round's "no such user" cannot satisfy the
            // wait.
            ShadowToast.reset();
            StandIn.tap(oldest.findViewById(R.id.set_button));
            StandIn.until(() -> "no such user".equals(ShadowToast.getTextOfLatestToast()));
            s.state.users.put(other.uid, gone);
            StandIn.tap(oldest.findViewById(R.id.set_button));
            // After the user is restored, the same button must still work: following flips away
            // from its state before the round.
            StandIn.until(() -> me.following.contains(other.uid) != unfollow);
            // The icon must follow the new state: unfocus after an unfollow, focused after a
            // follow.
            StandIn.until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == (unfollow ? R.mipmap.unfocus : R.mipmap.focused));
        }
    }
}
