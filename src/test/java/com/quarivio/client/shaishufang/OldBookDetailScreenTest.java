package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.BookDetailScreenTest.text;
import static com.quarivio.client.shaishufang.BookDetailScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.State;

/** The older book detail (issue 11, job 4), opened as the old book lists open it: by "bid". */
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
        waitFor(() -> "鲁迅".equals(text(a, R.id.tvBookAuthor)));
        assertEquals("人民文学出版社", text(a, R.id.tvPublisher));
    }
}
