/*
 * Drives the discover tab, the book gallery and the want-to-buy list under Robolectric, after a
 * fresh sign-in and a fresh set of seeded books for each test. Each test taps real views and then
 * polls with StandIn.until until the screen or the shared "cart" table shows the expected change.
 * Only then does it assert. Whether a book is wanted is read straight from the cart rows, so the
 * tests check what the app stored as well as what it drew.
 */
package com.quarivio.client.shaishufang.suggest;

import static com.quarivio.client.shaishufang.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.mall.MallCartActivity;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.DetailEndpoints;
import standin.StandIn;
import standin.State;

/** Discovery: the discover tab, a gallery of books, the want-to-buy list. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverScreenTest {
    private StandIn s;
    private State.User me;
    private State.Book popular;
    private State.Book latest;

    @Before
    public void signIn() {
        // StandIn.start is called again before every test, and every user and book below is added
        // to that run's state.
        s = StandIn.start();
        // nextId keeps the user name unique within the run. The helper wanted matches on this
        // user's uid.
        me = s.state.addUser("finder" + s.state.nextId(), null, null, "secret");
        AccountScreens.signIn(s, me);
        popular = s.state.addBook("9787506365437", "活着", "余华", "作家出版社");
        // Twenty new readers each shelve this book. The first test expects that to put it in the
        // first hot slot, bookNameTextView1.
        for (int i = 0; i < 20; i++) {
            s.state.putOnShelf(s.state.addUser("reader" + s.state.nextId(), null, null, "x").uid, popular.bid);
        }
        // The three fillers are added before latest, so latest is the last book added. The tests
        // expect it as the first row of the new-book lists.
        for (int i = 0; i < 3; i++) s.state.addBook(null, "书" + i, "作者" + i, null);
        latest = s.state.addBook("9787536692930", "三体", "刘慈欣", "重庆出版社");
        // Two seller rows exist for latest. The want-list test expects the total 23.50 from the
        // "dd" row, not the 25.00 from the "jd" row.
        s.state.table("sellers").add(DetailEndpoints.map("bid", latest.bid, "seller", "dd", "price", "23.50", "stock", true, "self", true));
        s.state.table("sellers").add(DetailEndpoints.map("bid", latest.bid, "seller", "jd", "price", "25.00", "stock", true, "self", false));
    }

    /**
     * Returns true only when some cart row carries both this user's uid and the book's bid. Rows
     * of other users are ignored.
     */
    private boolean wanted(State.Book b) {
        for (java.util.Map<String, Object> o : s.state.table("cart")) {
            if (me.uid.equals(o.get("uid")) && b.bid.equals(o.get("bid"))) return true;
        }
        return false;
    }

    @Test
    public void discoverTabShowsTheListsAndTheRecommendedBookIsWantedAndUnwanted() throws Exception {
        // The views are looked up on the host activity of the discover fragment that shellTab
        // opens.
        FragmentActivity host = AccountScreens.<NewBookFindFragment>shellTab(R.id.findRadioButton, 2).getActivity();
        final RecyclerView newBooks = host.findViewById(R.id.newBookRecyclerView);
        // Waits for both lists, because the new-book row and the hot slot may fill at different
        // times.
        StandIn.until(() -> newBooks.getChildCount() > 0 && "活着".equals(text(host, R.id.bookNameTextView1)));
        assertEquals("三体", ((TextView) newBooks.getChildAt(0).findViewById(R.id.bookNameTextView)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.bannerImageView).getVisibility());

        // The first tap adds popular to the cart and the second removes it. The count is read only
        // after the cart row has appeared or gone, so it reflects the stored change.
        StandIn.tap(host.findViewById(R.id.cartStatusImageView1));
        StandIn.until(() -> wanted(popular));
        assertEquals("1", text(host, R.id.wantNumTextView));
        StandIn.tap(host.findViewById(R.id.cartStatusImageView1));
        StandIn.until(() -> !wanted(popular));
        assertEquals("0", text(host, R.id.wantNumTextView));

        StandIn.tap(host.findViewById(R.id.newBookTitleLayout));
        // getNextStartedActivity only reads the recorded intent; the gallery itself is not
        // launched here.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SuggestBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("src"));
    }

    @Test
    public void galleryAddsABookToTheWantList() throws Exception {
        // Builds the intent that the new-book title tap sends, with src "new". For that source the
        // test expects the title 新书速递.
        Intent intent = new Intent().putExtra("src", "new").putExtra("Count", "0");
        final SuggestBookActivity a = Robolectric.buildActivity(SuggestBookActivity.class, intent).setup().get();
        final RecyclerView list = a.findViewById(R.id.recyclerView);
        // Waits for laid-out children as well as adapter items, since getChildAt(0) needs a bound
        // row.
        StandIn.until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        assertEquals("新书速递", text(a, R.id.titleTextView));

        // The first gallery row is expected to be latest, so tapping its cart icon must make
        // latest wanted and the count 1.
        StandIn.tap(list.getChildAt(0).findViewById(R.id.cartStatusImageView));
        StandIn.until(() -> wanted(latest));
        assertEquals("1", text(a, R.id.wantNumTextView));
    }

    @Test
    public void aHeldBookIsNotAddedToAFullWantList() throws Exception {
        // The user already shelves popular and already has 50 wanted books. The count must read
        // "50" before any tap.
        s.state.putOnShelf(me.uid, popular.bid);
        for (int i = 0; i < 50; i++) {
            s.state.table("cart").add(DetailEndpoints.map("uid", me.uid, "bid", s.state.addBook(null, "想买" + i, "作者", null).bid));
        }
        FragmentActivity host = AccountScreens.<NewBookFindFragment>shellTab(R.id.findRadioButton, 2).getActivity();
        RecyclerView hotBooks = host.findViewById(R.id.hotBookRecyclerView);
        StandIn.until(() -> hotBooks.getChildCount() > 0 && "50".equals(text(host, R.id.wantNumTextView)));
        confirmAddingHeldBook(hotBooks);

        StandIn.tap(host.findViewById(R.id.hotBookTitleLayout));
        // Starts the gallery from the intent the hot-books title tap recorded, so it gets the same
        // extras the app sent.
        SuggestBookActivity a = Robolectric.buildActivity(SuggestBookActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView gallery = a.findViewById(R.id.recyclerView);
        StandIn.until(() -> gallery.getChildCount() > 0);
        confirmAddingHeldBook(gallery);
    }

    /** Taps the cart icon of the first book, held by the user, confirms, and checks that it is not marked wanted. */
    private void confirmAddingHeldBook(RecyclerView books) {
        StandIn.tap(books.getChildAt(0).findViewById(R.id.cartStatusImageView));
        // Waits until the latest popup is a ConfirmPopupWindow, then taps its confirm view.
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ConfirmPopupWindow);
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirmTextView));
        // Rows are read only after item animations end.
        StandIn.until(() -> !books.isAnimating());
        // Takes the holder bound to adapter position 0, whatever child index it now has, and
        // expects its icon to come from icon_book_find_null.
        ImageView cart = books.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cartStatusImageView);
        assertEquals(R.mipmap.icon_book_find_null, shadowOf(cart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wantListShowsThePricesAndMovesTheChosenBooksToTheMall() throws Exception {
        s.state.table("cart").add(DetailEndpoints.map("uid", me.uid, "bid", latest.bid));
        final CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.listView);
        // The adapter is set later, so the test waits for it and for exactly the one seeded row.
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        CheckBox all = a.findViewById(R.id.selectAllCheckBox);
        all.setPressed(true);
        StandIn.tap(all);
        // With the single book selected, the total shows the 23.50 seller price.
        assertEquals("23.50", text(a, R.id.allBookPriceTextView));

        StandIn.tap(a.findViewById(R.id.buyTextView));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MallCartActivity.class.getName(), next.getComponent().getClassName());
        // The "bids" extra carries the one chosen bid as a plain string.
        assertEquals(latest.bid, next.getStringExtra("bids"));
    }
}
