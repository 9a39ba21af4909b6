/*
 * Opens the screens around a book's detail page, namely its readers, its Douban reviews and its
 * shareable cover, with a signed-in user and one book. Each test starts its own StandIn server and
 * feeds each screen the extras it expects, often a BookModel built from the server's own book
 * JSON. Tests then poll the views or the server log until the background answers are in. Two
 * helpers, answered and touch, let a test act before the main thread has handled a pending answer.
 */
package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.corebusiness.BookRecentMembersActivity;
import com.quarivio.client.shaishufang.corebusiness.BookShareActivity;
import com.quarivio.client.shaishufang.corebusiness.DouBanCommentDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.DouBanCommentListActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.vo.BookComment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.DetailEndpoints;
import standin.StandIn;
import standin.State;

/** Book detail's satellites: readers, Douban reviews, the shared cover with its QR code. */
@RunWith(RobolectricTestRunner.class)
public class BookSatellitesScreenTest {
    /**
     * Set up afresh in signIn before each test.
     */
    private StandIn s;
    private State.User me;
    private State.Book book;

    @Before
    public void signIn() {
        s = StandIn.start();
        me = s.state.addUser("sat" + s.state.nextId(), null, null, "secret");
        book = s.state.addBook("97875" + s.state.nextId(), "围城", "钱锺书", "人民文学出版社");
        AccountScreens.signIn(s, me);
    }

    /** The book as the detail screen has it from the server. */
    private BookModel bookModel() {
        // The book is turned into JSON and back through the server's Gson, so the BookModel has
        // the same fields the detail screen would receive.
        return s.gson.fromJson(s.gson.toJson(DetailEndpoints.bookJson(s, book, me)), BookModel.class);
    }

    @Test
    public void readersOfTheBookAreListed() throws Exception {
        State.User other = s.state.addUser("reader" + s.state.nextId(), null, null, "pw");
        // The province and city codes are expected to appear as the place text asserted on the
        // first row.
        other.province = "13000";
        other.city = "130200";
        s.state.putOnShelf(other.uid, book.bid);
        s.state.putOnShelf(me.uid, book.bid);
        // Following is set only on me, so the "following" label can only come from this link.
        me.following.add(other.uid);
        Intent intent = new Intent().putExtra("BookModel", bookModel());
        BookRecentMembersActivity a = Robolectric.buildActivity(BookRecentMembersActivity.class, intent).setup().get();
        final RecyclerView list = a.findViewById(R.id.recyclerView);
        // Exactly two rows are expected because exactly two users have the book on their shelf.
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // the latest reader first, the one I follow, with their place
        android.view.View first = MyLibraryScreenTest.row(list, 0);
        assertEquals(a.getString(R.string.views_focus_following), ((TextView) first.findViewById(R.id.focusView)).getText().toString());
        assertEquals("河北省 唐山市", ((TextView) first.findViewById(R.id.locationTextView)).getText().toString());
    }

    @Test
    public void doubanReviewsAreListedAndOneIsReadFromItsPage() throws Exception {
        // The review row is keyed by the book's isbn, which the list screen receives through the
        // "shaishufang.isbn" extra.
        s.state.table("douban").add(DetailEndpoints.map("id", "r" + s.state.nextId(), "isbn", book.isbn, "title", "一座城",
                "author", "读者甲", "summary", "城外的人想进去", "content", "<p>全文</p>", "updated", "2016-05-01"));
        Intent intent = new Intent().putExtra("bid", book.bid).putExtra("shaishufang.isbn", book.isbn)
                .putExtra("shaishufang.bookName", book.name);
        DouBanCommentListActivity list = Robolectric.buildActivity(DouBanCommentListActivity.class, intent).setup().get();
        final ListView listView = list.findViewById(R.id.comment_lsv);
        StandIn.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);
        StandIn.tap(listView.getChildAt(0));

        // The detail screen is built from the Intent the list actually started, so the extras it
        // gets are the list's own.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DouBanCommentDetailActivity.class.getName(), open.getComponent().getClassName());
        final DouBanCommentDetailActivity detail = Robolectric.buildActivity(DouBanCommentDetailActivity.class, open).setup().get();
        StandIn.until(() -> "读者甲".equals(text(detail, R.id.authorTextView)));
        assertEquals("一座城", text(detail, R.id.titleTextView));
    }

    @Test
    public void theNextPageOfDoubanReviewsIsShownWithoutUpsettingTheList() throws Exception {
        // Twenty reviews are needed because the first answer shows only part of them, and the rest
        // need a second page.
        for (int i = 0; i < 20; i++) {
            s.state.table("douban").add(DetailEndpoints.map("id", "r" + s.state.nextId(), "isbn", book.isbn, "title", "评" + i,
                    "author", "读者", "summary", "好", "updated", "2016-05-01"));
        }
        Intent intent = new Intent().putExtra("bid", book.bid).putExtra("shaishufang.isbn", book.isbn)
                .putExtra("shaishufang.bookName", book.name);
        DouBanCommentListActivity list = Robolectric.buildActivity(DouBanCommentListActivity.class, intent).setup().get();
        final ListView listView = list.findViewById(R.id.comment_lsv);
        // The first page holds 16 entries, and item 15, the last one, is tapped to ask for more.
        StandIn.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 16);
        StandIn.tapItem(listView, 15);
        // the next page is back; the footer is tapped again before the screen has shown it
        answered(list.handler, 3);
        View footer = listView.getChildAt(listView.getChildCount() - 1);
        touch(listView, footer.getWidth() / 2f, footer.getTop() + footer.getHeight() / 2f, 0);
        // 21 entries means all 20 reviews are shown plus one more; index 19 then holds the last
        // review added, "评19".
        StandIn.until(() -> listView.getCount() == 21);
        assertEquals("评19", ((BookComment) listView.getAdapter().getItem(19)).getTitle());
    }

    /** Waits, without running the main thread, until handler has a message what waiting (an answer is back). */
    static void answered(Handler handler, int what) throws InterruptedException {
        // Gives up after 30 seconds, checking every 10 ms; the assert fails the test if the
        // deadline passes.
        long end = System.currentTimeMillis() + 30000;
        // Only the handler's queue is polled and the main looper is not run, so the message stays
        // pending for the caller.
        while (!handler.hasMessages(what)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** A finger put down at x, y on v, moved up by dy and lifted, before the main thread runs what waits. */
    static void touch(View v, float x, float y, float dy) {
        long now = SystemClock.uptimeMillis();
        // The three events share one timestamp and go straight to dispatchTouchEvent, so nothing
        // queued on the main thread runs between them.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Only ACTION_DOWN uses y; the move and the lift use y - dy, so dy = 0 gives a tap
            // with no travel.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, action == MotionEvent.ACTION_DOWN ? y : y - dy, 0);
            v.dispatchTouchEvent(event);
            // Each event is recycled after dispatch because MotionEvent.obtain takes it from a
            // shared pool.
            event.recycle();
        }
    }

    @Test
    public void theSharedCoverShowsTheQrCodeAndIsSaved() throws Exception {
        // External storage is marked mounted, which the save below relies on to write into the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent().putExtra("BookModel", bookModel());
        BookShareActivity a = Robolectric.buildActivity(BookShareActivity.class, intent).setup().get();
        // The server log shows that the cover screen fetched the QR image for this book's bid.
        StandIn.until(() -> s.log().contains("GET qr/book/" + book.bid + ".png"));
        StandIn.tap(a.findViewById(R.id.saveTextView));
        final File dir = new File(Environment.getExternalStorageDirectory(), "晒书房");
        // dir.list() is null while the folder does not exist yet, so the null check comes before
        // reading the length.
        StandIn.until(() -> dir.list() != null && dir.list().length > 0);
        assertTrue(dir.list()[0].startsWith("SSF"));
    }
}
