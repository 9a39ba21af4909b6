package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.BookDetailScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quarivio.client.shaishufang.util.Network;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.State;

/**
 * The older book detail (issue 11, job 4), opened as the old book lists open it: by "bid"; the
 * oldest detail, opened from the oldest home's favourites, and the oldest note editor.
 */
@RunWith(RobolectricTestRunner.class)
public class OldBookDetailScreenTest {
    @After
    public void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void olderDetailShowsTheBookFromTheServer() throws Exception {
        StandIn s = StandIn.start();
        State.User me = s.state.addUser("old" + s.state.nextId(), null, null, "secret");
        State.Book book = s.state.addBook("97802" + s.state.nextId(), "呐喊", "鲁迅", "人民文学出版社");
        s.state.putOnShelf(me.uid, book.bid);
        BookDetailScreenTest.signIn(s, me);
        Intent intent = new Intent().putExtra("bid", book.bid);
        final NewBookDetailActivity a = Robolectric.buildActivity(NewBookDetailActivity.class, intent).setup().get();
        StandIn.until(() -> "鲁迅".equals(text(a, R.id.tvBookAuthor)));
        assertEquals("人民文学出版社", text(a, R.id.tvPublisher));
    }

    private static State.User signIn(StandIn s) {
        State.User me = s.state.addUser("oldest" + s.state.nextId(), null, null, "secret");
        BookDetailScreenTest.signIn(s, me);
        Network.setUsername(null);
        return me;
    }

    @Test
    public void oldestDetailShowsTheBookWantToReadPutsItOnMyShelfAndRemoveTakesItOff() throws Exception {
        StandIn s = StandIn.start();
        State.User me = signIn(s);
        State.Book book = s.state.addBook("97802" + s.state.nextId(), "彷徨", "鲁迅", "人民文学出版社");
        Intent intent = new Intent().putExtra("shaishufang.bid", book.bid).putExtra("shaishufang.isbn", book.isbn);
        final BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        StandIn.until(() -> "彷徨".equals(text(a, R.id.book_detail_name)));
        StandIn.tap(a.findViewById(R.id.set_button));
        StandIn.tap(a.findViewById(R.id.want_to_read_img));
        StandIn.until(() -> s.state.shelf(me.uid).containsKey(book.bid));
        assertEquals("1", s.state.shelf(me.uid).get(book.bid).status);
        assertTrue(HomeActivity.needRefreshBooks);

        StandIn.until(() -> a.findViewById(R.id.detilremove).getVisibility() == android.view.View.VISIBLE);
        StandIn.tap(a.findViewById(R.id.detilremove_img));
        StandIn.tap(a.confirmDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        StandIn.until(a::isFinishing);
        assertFalse(s.state.shelf(me.uid).containsKey(book.bid));
    }

    @Test
    public void oldestNoteEditorPublishesTheNote() throws Exception {
        StandIn s = StandIn.start();
        State.User me = signIn(s);
        State.Book book = s.state.addBook("97802" + s.state.nextId(), "朝花夕拾", "鲁迅", "人民文学出版社");
        Intent intent = new Intent().putExtra("shaishufang.bid", book.bid).putExtra("shaishufang.bookName", book.name);
        CreateNewNoteActivity editor = Robolectric.buildActivity(CreateNewNoteActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.choose_chapter)).setText("一");
        ((EditText) editor.findViewById(R.id.choose_pagenumber)).setText("12");
        ((EditText) editor.findViewById(R.id.note_edit)).setText("从百草园到三味书屋");
        StandIn.tap(editor.findViewById(R.id.btnFlash));
        StandIn.until(() -> !s.state.table("statuses").isEmpty());
        assertEquals("从百草园到三味书屋", s.state.table("statuses").get(0).get("content"));
        assertEquals(me.uid, s.state.table("statuses").get(0).get("uid"));
    }
}
