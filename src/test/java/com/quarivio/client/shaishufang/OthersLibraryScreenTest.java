/*
 * Drives OthersHomeActivity for a second user against StandIn's in-memory server state. setUp
 * signs in, creates the other user, puts one book on both shelves and makes it the other user's
 * only favourite, so the screen has exactly one favourite and one book in common to show. Every
 * test reaches the screen through open, which returns only once the name label matches, so later
 * assertions run against a loaded profile. The offline test then clears every network, tells
 * NetworkReceiver, renames the user on the server and reopens the screen.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIn;
import standin.State;

/**
 * Another user's library: profile, favourites, books in common, follow and
 * unfollow, search in it; and the network state: offline, the screen answers from the
 * Retrofit cache.
 */
@RunWith(RobolectricTestRunner.class)
public class OthersLibraryScreenTest {
    /**
     * Fresh for each test: setUp starts a new StandIn and signs in again, so no test sees
     * another's rows or follows.
     */
    private StandIn s;
    private State.User me;
    private State.User other;

    @Before
    public void setUp() {
        s = StandIn.start();
        me = AccountScreens.signIn(s);
        // nextId keeps the username unique within this state; the password is never used, since
        // only me signs in.
        other = s.state.addUser("neighbour" + s.state.nextId(), null, null, "secret");
        State.Book book = s.state.addBook("9787020002207", "红楼梦", "曹雪芹", "人民文学出版社");
        // Shelving the same book for both users is what makes the books-in-common count exactly 1.
        s.state.putOnShelf(other.uid, book.bid);
        s.state.putOnShelf(me.uid, book.bid);
        Map<String, Object> favourite = new LinkedHashMap<>();
        favourite.put("uid", other.uid);
        favourite.put("bid", book.bid);
        // A favourite is a bare uid/bid row in the favorites table; this one gives the other
        // user's favourites list its single entry.
        s.state.table("favorites").add(favourite);
    }

    /**
     * StandIn.until polls until the name label equals name, so the returned screen has applied a
     * profile; passing the old name after a server rename is how the offline test shows the stored
     * profile is used.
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
        // The favourites list and the books-in-common text load separately, so each is waited for
        // before it is checked.
        StandIn.until(() -> favourites.getAdapter().getItemCount() == 1);
        StandIn.until(() -> AccountScreens.text(home, R.id.sameBookHitTextView).length() > 0);
        assertEquals("有1本相同的藏书", AccountScreens.text(home, R.id.sameBookHitTextView));
        assertEquals("关注", AccountScreens.text(home, R.id.focusTextView));

        // The follow tap is checked first on the server (me.following gains the other uid) and
        // only then on the label, which by then shows the followed text.
        StandIn.tap(home.findViewById(R.id.focusTextView));
        StandIn.until(() -> me.following.contains(other.uid));
        assertEquals("已关注", AccountScreens.text(home, R.id.focusTextView));
    }

    @Test
    public void offlineTheProfileComesFromTheCache() throws Exception {
        String name = other.username;
        open(name);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both network types are cleared on the shadow before the receiver runs, so
        // NetworkReceiver.isConnected reports false.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The receiver is called directly with the connectivity action instead of through a
        // broadcast, so its state is updated before the assertion.
        new NetworkReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(NetworkReceiver.isConnected());

        // After this rename a fresh server answer would show renamed, so open(name) would never
        // see the old name and its wait would fail.
        other.username = "renamed";
        OthersHomeActivity again = open(name);
        assertEquals(name, ((TextView) again.findViewById(R.id.userNameTextView)).getText().toString());
    }
}
