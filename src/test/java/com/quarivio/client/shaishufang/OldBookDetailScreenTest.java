/*
 * Exercises the older book screens under Robolectric against a StandIn server:
 * NewBookDetailActivity opened by bid, the Douban review list, the review detail and its full
 * comment list, BookDetailActivity, the note editor, the tag screen and the book editor. Tests
 * seed tables such as douban, trends and bookposts. Each builds its activity from an intent, waits
 * with StandIn.until for loaded views, then taps through and checks either the views or the
 * server's state. offline points the app's server URL at a closed local port until it is closed,
 * and settled waits for a screen's own threads to end. Together they let a page fail on the
 * network and then be asked for again.
 */
package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.vo.BookComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import standin.StandIn;
import standin.State;

/**
 * The older book detail, opened as the old book lists open it: by "bid"; the
 * oldest detail, opened from the oldest home's favourites, and the oldest note editor.
 */
@RunWith(RobolectricTestRunner.class)
public class OldBookDetailScreenTest {
    @Test
    public void olderDetailShowsTheBookFromTheServer() throws Exception {
        StandIn s = StandIn.start();
        // This user is created directly rather than through the default sign-in; signIn(s, me)
        // below then signs in this particular user.
        State.User me = s.state.addUser("old" + s.state.nextId(), null, null, "secret");
        State.Book book = s.state.addBook("978702000" + s.state.nextId(), "呐喊", "鲁迅", "人民文学出版社");
        s.state.putOnShelf(me.uid, book.bid);
        // The six Douban reviews are matched to the book by isbn, not bid, and are counted in the
        // more-reviews label checked below.
        for (int i = 0; i < 6; i++) {
            s.state.table("douban").add(standin.DetailEndpoints.map("id", "r" + s.state.nextId(), "isbn", book.isbn, "title", "评" + i,
                    "author", "读者", "summary", "好", "updated", "2016-05-01"));
        }
        // My short comment carries one stored image, which makes its photo row visible.
        s.state.table("trends").add(standin.DetailEndpoints.map("tid", s.state.nextId(), "uid", me.uid, "bid", book.bid, "type", "comment",
                "content", "好书", "star", 4f, "images", java.util.List.of(s.store(new byte[]{1}, "jpg")), "time", 1L));
        // A book post with one text block; that block's text is what the post row shows as its
        // summary.
        s.state.table("bookposts").add(standin.DetailEndpoints.map("id", s.state.nextId(), "bid", book.bid, "uid", me.uid, "title", "读呐喊",
                "content", java.util.List.of(standin.DetailEndpoints.map("type", "text", "text", "铁屋子")), "score", "4", "disclose", true,
                "created_at", "2016-05-01 10:00:00", "praises", new java.util.HashSet<>(), "comments", new java.util.ArrayList<>()));
        AccountScreens.signIn(s, me);
        // Only "bid" is passed, as the old book lists open this screen.
        Intent intent = new Intent().putExtra("bid", book.bid);
        final NewBookDetailActivity a = Robolectric.buildActivity(NewBookDetailActivity.class, intent).setup().get();
        StandIn.until(() -> "鲁迅".equals(text(a, R.id.tvBookAuthor)));
        assertEquals("人民文学出版社", text(a, R.id.tvPublisher));
        StandIn.until(() -> "全部豆瓣评论（6）".equals(text(a, R.id.tvMoreDouBanComments)));
        // my short comment with its photo, my book post with its summary
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.include_comment1).findViewById(R.id.include_comment_photos).getVisibility());
        assertEquals("铁屋子", ((android.widget.TextView) a.findViewById(R.id.include_comment11).findViewById(R.id.tvCommentContent)).getText().toString());
    }

    @Test
    public void olderReviewsMoreCommentsRowOpensAllItsComments() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.Book book = s.state.addBook("97802" + s.state.nextId(), "热风", "鲁迅", "人民文学出版社");
        // Twelve comments, more than the ten that the review detail lists before its more-comments
        // row.
        java.util.List<java.util.Map<String, Object>> comments = new java.util.ArrayList<>();
        for (int i = 0; i < 12; i++) {
            comments.add(standin.DetailEndpoints.map("id", s.state.nextId(), "content", "评论" + i, "created_at", "2016-05-01 10:00:00",
                    "user", standin.DetailEndpoints.map("uid", me.uid, "username", me.username, "headurl", me.headurl), "to_user", null, "to_id", ""));
        }
        s.state.table("bookposts").add(standin.DetailEndpoints.map("id", s.state.nextId(), "bid", book.bid, "uid", me.uid, "title", "读热风",
                "content", java.util.List.of(standin.DetailEndpoints.map("type", "text", "text", "随感录")), "score", "4", "disclose", true,
                "created_at", "2016-05-01 10:00:00", "praises", new java.util.HashSet<>(), "comments", comments));
        final NewBookDetailActivity a = Robolectric.buildActivity(NewBookDetailActivity.class, new Intent().putExtra("bid", book.bid)).setup().get();
        final View post = a.findViewById(R.id.include_comment11);
        StandIn.until(() -> post.getVisibility() == View.VISIBLE);
        StandIn.tap(post);
        BookReviewDetailActivity review = AccountScreens.open(AccountScreens.nextScreen(a), BookReviewDetailActivity.class);
        final RecyclerView rows = review.findViewById(R.id.rvList);
        // head, the text, likes and comments, ten comments and the more-comments row
        StandIn.until(() -> rows.getAdapter().getItemCount() == 14);
        // The last row is bound only after scrolling to it, so its holder is awaited before
        // reading it.
        rows.scrollToPosition(13);
        StandIn.until(() -> rows.findViewHolderForAdapterPosition(13) != null);
        View more = rows.findViewHolderForAdapterPosition(13).itemView;
        assertEquals("查看全部评论", ((TextView) more.findViewById(R.id.contentTextView)).getText().toString());
        StandIn.tap(more);
        BookReviewCommentListActivity all = AccountScreens.open(AccountScreens.nextScreen(review), BookReviewCommentListActivity.class);
        final RecyclerView list = all.findViewById(R.id.rvList);
        // the twelve comments and the list's footer
        StandIn.until(() -> list.getAdapter().getItemCount() == 13);
    }

    /** The Douban reviews of a book with 20, open on their first page of 15 and the footer. */
    private static BookDetailCommentListActivity twentyDoubanReviews(StandIn s) {
        AccountScreens.signIn(s);
        State.Book book = s.state.addBook("978702000" + s.state.nextId(), "故事新编", "鲁迅", "人民文学出版社");
        // Twenty reviews against a first page of 15 leave 5 for the next page. The list then holds
        // 15 rows plus the footer, hence 16.
        for (int i = 0; i < 20; i++) {
            s.state.table("douban").add(standin.DetailEndpoints.map("id", "r" + s.state.nextId(), "isbn", book.isbn, "title", "评" + i,
                    "author", "读者", "summary", "好", "updated", "2016-05-01"));
        }
        Intent intent = new Intent().putExtra("shaishufang.to", "douban").putExtra("shaishufang.isbn", book.isbn)
                .putExtra("shaishufang.bookName", book.name);
        BookDetailCommentListActivity a = Robolectric.buildActivity(BookDetailCommentListActivity.class, intent).setup().get();
        final ListView list = a.findViewById(R.id.comment_lsv);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
        return a;
    }

    /** The network drops (the server setting points at a closed port) until the result is closed. */
    static AutoCloseable offline(StandIn s) throws Exception {
        int closed;
        // Binding to port 0 takes a free port. Closing it straight away leaves nothing listening
        // there, so requests to it fail to connect.
        try (ServerSocket port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = port.getLocalPort();
        }
        // After this line, requests go to the closed port; the returned closer puts back s.url(),
        // so it belongs in try-with-resources to restore the URL even when the test fails.
        System.setProperty(StandIn.URL_PROPERTY, "http://127.0.0.1:" + closed + "/");
        return () -> System.setProperty(StandIn.URL_PROPERTY, s.url());
    }

    /** Waits until the threads that a screen started have ended (a failed page has wound up). */
    static void settled(Class<?> screen) {
        // Matches threads whose own class is nested in the screen, so threads running a plain
        // Runnable would not be waited for.
        StandIn.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$")));
    }

    @Test
    public void olderDetailsDoubanReviewsShowTheirNextPageWithoutUpsettingTheList() throws Exception {
        BookDetailCommentListActivity a = twentyDoubanReviews(StandIn.start());
        final ListView list = a.findViewById(R.id.comment_lsv);
        // Index 15 is the footer after the first 15 reviews; tapping it asks for the next page.
        StandIn.tapItem(list, 15);
        // the next page is back; the footer is tapped again before the screen has shown it
        BookSatellitesScreenTest.answered(a.handler, 3);
        View footer = list.getChildAt(list.getChildCount() - 1);
        // A touch at the footer's centre taps it a second time while the first page's result is
        // still pending on screen.
        BookSatellitesScreenTest.touch(list, footer.getWidth() / 2f, footer.getTop() + footer.getHeight() / 2f, 0);
        // 20 reviews plus the footer gives 21; a page added twice, or a list gone wrong, would
        // give another count.
        StandIn.until(() -> list.getCount() == 21);
        // Position 19 being the last seeded review shows that the second page follows the first in
        // order.
        assertEquals("评19", ((BookComment) list.getAdapter().getItem(19)).getTitle());
    }

    /** A next page of reviews that the network failed to bring is told as such, and the footer asks for it again. */
    @Test
    public void olderDetailsDoubanReviewsPageLostToTheNetworkComesOnTheNextTap() throws Exception {
        StandIn s = StandIn.start();
        BookDetailCommentListActivity a = twentyDoubanReviews(s);
        final ListView list = a.findViewById(R.id.comment_lsv);
        try (AutoCloseable down = offline(s)) {
            StandIn.tapItem(list, 15);
            // The failure is shown as a toast; this waits for it while still offline.
            StandIn.until(() -> ShadowToast.showedToast("connectionless network service"));
        }
        // The URL is already restored here, and waiting for the failed load's threads keeps the
        // next tap from racing it.
        settled(BookDetailCommentListActivity.class);
        assertEquals("connectionless network service", ShadowToast.getTextOfLatestToast()); // not 没有更多了
        // The footer must still be shown so that the list can ask for the page again.
        StandIn.shown(a.findViewById(R.id.nextPageTextView));
        StandIn.tapItem(list, 15);
        StandIn.until(() -> list.getCount() == 21);
    }

    @Test
    public void oldestDetailShowsTheBookWantToReadPutsItOnMyShelfAndRemoveTakesItOff() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.Book book = s.state.addBook("97802" + s.state.nextId(), "彷徨", "鲁迅", "人民文学出版社");
        // One trend comment by me; it should become the single row in the comments container.
        s.state.table("trends").add(standin.DetailEndpoints.map("tid", s.state.nextId(), "uid", me.uid, "bid", book.bid, "type", "comment",
                "content", "读了两遍", "time", 1L));
        Intent intent = new Intent().putExtra("shaishufang.bid", book.bid).putExtra("shaishufang.isbn", book.isbn);
        final BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        StandIn.until(() -> "彷徨".equals(text(a, R.id.book_detail_name)));
        // the readers' comments come with the book
        StandIn.until(() -> ((android.view.ViewGroup) a.findViewById(R.id.book_detail_comments_container)).getChildCount() == 1);
        assertEquals(me.username + " 读了两遍", text(a, R.id.comment_person_name) + " " + text(a, R.id.comment_contents));
        // the screen's loads have ended (an empty tag list clears the refresh flag)
        StandIn.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BookDetailActivity.Job));
        // The set button reveals the want-to-read action tapped next.
        StandIn.tap(a.findViewById(R.id.set_button));
        StandIn.tap(a.findViewById(R.id.want_to_read_img));
        StandIn.until(() -> s.state.shelf(me.uid).containsKey(book.bid));
        // Adding from want-to-read stores status "1" and raises HomeActivity's refresh flag for
        // the home list.
        assertEquals("1", s.state.shelf(me.uid).get(book.bid).status);
        assertTrue(HomeActivity.needRefreshBooks);

        // The remove action appears only once the book is on the shelf.
        StandIn.until(() -> a.findViewById(R.id.detilremove).getVisibility() == android.view.View.VISIBLE);
        StandIn.tap(a.findViewById(R.id.detilremove_img));
        StandIn.tap(a.confirmDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // Removing the book closes the detail screen, so its finishing marks the point where the
        // shelf can be checked.
        StandIn.until(a::isFinishing);
        assertFalse(s.state.shelf(me.uid).containsKey(book.bid));
    }

    @Test
    public void oldestNoteEditorPublishesTheNote() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.Book book = s.state.addBook("97802" + s.state.nextId(), "朝花夕拾", "鲁迅", "人民文学出版社");
        Intent intent = new Intent().putExtra("shaishufang.bid", book.bid).putExtra("shaishufang.bookName", book.name);
        CreateNewNoteActivity editor = Robolectric.buildActivity(CreateNewNoteActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.choose_chapter)).setText("一");
        ((EditText) editor.findViewById(R.id.choose_pagenumber)).setText("12");
        ((EditText) editor.findViewById(R.id.note_edit)).setText("从百草园到三味书屋");
        // btnFlash publishes the note; the server records it in its statuses table with the
        // author's uid.
        StandIn.tap(editor.findViewById(R.id.btnFlash));
        StandIn.until(() -> !s.state.table("statuses").isEmpty());
        assertEquals("从百草园到三味书屋", s.state.table("statuses").get(0).get("content"));
        assertEquals(me.uid, s.state.table("statuses").get(0).get("uid"));
    }

    @Test
    public void tagsConfirmedBeforeTheTagListCameLeaveTheBooksTags() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.Book book = s.state.addBook("97802" + s.state.nextId(), "野草", "鲁迅", "人民文学出版社");
        // The shelf entry starts with two tags, which the tag screen must not drop.
        State.ShelfEntry entry = s.state.putOnShelf(me.uid, book.bid);
        entry.tags.add("散文诗");
        entry.tags.add("鲁迅");
        final NewBookDetailActivity a = Robolectric.buildActivity(NewBookDetailActivity.class, new Intent().putExtra("bid", book.bid)).setup().get();
        // The tag area shows only after the book's tags have loaded.
        StandIn.until(() -> a.findViewById(R.id.flTag).getVisibility() == android.view.View.VISIBLE);
        StandIn.tap(a.findViewById(R.id.ivOpera));
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // From the operations popup, bottomChoice1 opens the tag screen, whose intent is taken
        // next.
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bottomChoice1TextView));
        Intent next = AccountScreens.nextScreen(a);
        // the network drops as the tag screen opens, so its tag list never comes; then it is back
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network while the tag screen is created, its tag list request is not
        // made; the network is restored right after the screen opens.
        cm.setActiveNetworkInfo(null);
        final AddTagsActivity tagsScreen = AccountScreens.open(next, AddTagsActivity.class);
        cm.setActiveNetworkInfo(network);
        StandIn.tap(tagsScreen.findViewById(R.id.ivUpdate));
        StandIn.until(tagsScreen::isFinishing);
        // Confirming without the tag list leaves both tags in their original order.
        assertEquals(java.util.List.of("散文诗", "鲁迅"), s.state.shelf(me.uid).get(book.bid).tags);
    }

    @Test
    public void correctingABookWithoutACategoryThenClosingUnchangedLeavesTheEditor() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.Book book = s.state.addBook("97802" + s.state.nextId(), "坟", "鲁迅", "未名社");
        // The book has a press time but no category, which is the case this test covers.
        book.press_time = "1927-03";
        s.state.putOnShelf(me.uid, book.bid);
        final NewBookDetailActivity a = Robolectric.buildActivity(NewBookDetailActivity.class, new Intent().putExtra("bid", book.bid)).setup().get();
        StandIn.until(() -> "鲁迅".equals(text(a, R.id.tvBookAuthor)));
        StandIn.tap(a.findViewById(R.id.ivMoreInfo));
        BookMoreActivity more = AccountScreens.open(AccountScreens.nextScreen(a), BookMoreActivity.class);
        StandIn.tap(more.findViewById(R.id.tvUpdate));
        EditBookActivity editor = AccountScreens.open(AccountScreens.nextScreen(more), EditBookActivity.class);
        // The editor opens filled in with the book's name, read from the form field inside the
        // book_name row.
        assertEquals("坟", ((EditText) editor.findViewById(R.id.book_name).findViewById(R.id.form)).getText().toString());
        StandIn.tap(editor.findViewById(R.id.back_button));
        // With nothing changed, back finishes the editor at once, without asking first.
        assertTrue(editor.isFinishing());
    }
}
