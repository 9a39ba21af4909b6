/*
 * Drives BookDetailActivity against StandIn's State. Each test seeds a user and a book, signs in
 * and opens the detail with only the book's bid, then acts through taps and dialogs. Results are
 * checked both on the views and in the server's shelf, sellers and cart data. StandIn.until waits
 * for each asynchronous response before anything is asserted. An unknown bid shows that the screen
 * closes itself.
 */
package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.suggest.BookBuyActivity;
import com.quarivio.client.shaishufang.suggest.ShoppingWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.DetailEndpoints;
import standin.StandIn;
import standin.State;

/** Book detail: the book, reading status and star, want-to-read, sellers. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailScreenTest {
    /**
     * Recreated per test by signIn; s gives access to the server's State, whose tables the
     * assertions read back.
     */
    private StandIn s;
    private State.User me;
    private State.Book book;

    @Before
    public void signIn() {
        s = StandIn.start();
        // nextId makes the username unique, so repeated addUser calls in the same State don't
        // collide.
        me = s.state.addUser("detail" + s.state.nextId(), null, null, "secret");
        book = s.state.addBook("9787506365437", "活着", "余华", "作家出版社");
        AccountScreens.signIn(s, me);
    }

    /**
     * Waits until the name view holds the seeded title, which means the detail response has been
     * bound; the author check confirms more than one field arrived.
     */
    private BookDetailActivity open() throws InterruptedException {
        Intent intent = new Intent().putExtra("bid", book.bid);
        final BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        StandIn.until(() -> "活着".equals(text(a, R.id.bookNameTextView)));
        assertEquals("余华", text(a, R.id.bookAuthorTextView));
        return a;
    }

    @Test
    public void readStatusAndStarAreSetFromTheDetail() throws Exception {
        // Shelving the book before opening means the detail loads with an existing entry, whose
        // status is what the read-status label shows.
        final State.ShelfEntry entry = s.state.putOnShelf(me.uid, book.bid);
        book.summary = "地主少爷福贵嗜赌成性，终于赌光了家业。";
        final BookDetailActivity a = open();
        assertEquals("已读", text(a, R.id.hasReadTextView));
        // the description shows four lines until it is tapped, then all of it
        TextView description = a.findViewById(R.id.bookDescExpandableTextView);
        assertEquals(book.summary, description.getText().toString());
        // The collapsed description is capped at 4 lines; after the tap the cap is
        // Integer.MAX_VALUE, which is effectively no limit.
        assertEquals(4, description.getMaxLines());
        StandIn.tap(description);
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());

        // The status row opens a dialog: picking the read option, setting 4 stars and confirming
        // sends the update. The entry then holds the strings "2" and "4", and the screen's own
        // rating bar shows 4.
        StandIn.tap(a.findViewById(R.id.hasReadLinearLayout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIn.tap(dialog.findViewById(R.id.hasReadTextView));
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        StandIn.tap(dialog.findViewById(R.id.confirmTextView));

        StandIn.until(() -> "我读过这本书".equals(text(a, R.id.hasReadTextView)));
        assertEquals("2", entry.status);
        assertEquals("4", entry.star);
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.hasReadRatingBar)).getRating(), 0f);
    }

    @Test
    public void wantToReadPutsTheBookOnTheShelfAndRemovingItTakesItOff() throws Exception {
        final BookDetailActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.wantCartLinearLayout).getVisibility());

        // The first tap adds a shelf entry with status "4". A second tap on the same row now asks
        // for confirmation, and its positive button removes the entry and hides the marker image.
        StandIn.tap(a.findViewById(R.id.wantReadLinearLayout));
        StandIn.until(() -> s.state.shelf(me.uid).containsKey(book.bid));
        assertEquals("4", s.state.shelf(me.uid).get(book.bid).status);

        StandIn.tap(a.findViewById(R.id.wantReadLinearLayout));
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        StandIn.tap(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        StandIn.until(() -> !s.state.shelf(me.uid).containsKey(book.bid));
        assertEquals(View.GONE, a.findViewById(R.id.wantReadImageView).getVisibility());
    }

    @Test
    public void theSellerShownIsTheCheapestSelfRunOneInStock() throws Exception {
        // Three sellers: one not self-run at 21.50, one self-run in stock at 25.00, and one
        // self-run but out of stock at 19.90. Only the 25.00 row meets both conditions, so it is
        // shown even though the others are cheaper. Its price appears as "￥25.0" here, while the
        // buy screen shows another seller's stored string "￥21.50" unchanged.
        s.state.table("sellers").add(DetailEndpoints.map("bid", book.bid, "seller", "jd", "price", "21.50", "stock", true, "self", false));
        s.state.table("sellers").add(DetailEndpoints.map("bid", book.bid, "seller", "amazon", "price", "25.00", "stock", true, "self", true));
        s.state.table("sellers").add(DetailEndpoints.map("bid", book.bid, "seller", "dd", "price", "19.90", "stock", false, "self", true));
        final BookDetailActivity a = open();
        StandIn.until(() -> a.findViewById(R.id.sellerInfoRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals("亚马逊", text(a, R.id.sellerNameTextView));
        assertEquals("￥25.0", text(a, R.id.sellerPriceTextView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sellerDesTextView).getVisibility());

        // Robolectric records started activities without launching them, so the buy screen is
        // built from the captured intent. Tapping a seller there opens the web view at s.url() +
        // "store/" + seller + "/" + bid.
        StandIn.tap(a.findViewById(R.id.sellerInfoRelativeLayout));
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(BookBuyActivity.class.getName(), buy.getComponent().getClassName());
        BookBuyActivity b = Robolectric.buildActivity(BookBuyActivity.class, buy).setup().get();
        assertEquals("￥21.50", text(b, R.id.jdPriceTextView));
        StandIn.tap(b.findViewById(R.id.jdLinearLayout));
        Intent store = shadowOf(b).getNextStartedActivity();
        assertEquals(ShoppingWebViewActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(s.url() + "store/jd/" + book.bid, store.getStringExtra("url"));
    }

    @Test
    public void theCartToggleAddsAndRemovesTheBook() throws Exception {
        final BookDetailActivity a = open();
        // The cart is a toggle: the first tap adds one row for this user and switches the label,
        // and the second removes that row and restores the label, without closing the screen.
        StandIn.tap(a.findViewById(R.id.addCartLinearLayout));
        StandIn.until(() -> cart().size() == 1);
        assertEquals("已加入购书单", text(a, R.id.addCartTextView));
        StandIn.tap(a.findViewById(R.id.addCartLinearLayout));
        StandIn.until(() -> cart().isEmpty());
        assertEquals("加入购书单", text(a, R.id.addCartTextView));
        assertFalse(a.isFinishing());
    }

    /**
     * Keeps only the cart rows whose uid is this test's user, so rows left by other users don't
     * change the counts.
     */
    private java.util.List<Map<String, Object>> cart() {
        java.util.List<Map<String, Object>> mine = new java.util.ArrayList<>();
        for (Map<String, Object> o : s.state.table("cart")) if (me.uid.equals(o.get("uid"))) mine.add(o);
        return mine;
    }

    @Test
    public void aBookThatIsGoneClosesTheDetail() throws Exception {
        // An unknown bid makes the detail finish itself once the server's answer is handled; until
        // blocks until isFinishing turns true.
        Intent intent = new Intent().putExtra("bid", "no-such-book");
        final BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        StandIn.until(a::isFinishing);
        assertTrue(a.isFinishing());
    }
}
