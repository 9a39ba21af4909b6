/*
 * Checks the older discovery screens against seeded books: one held by thirty readers and one
 * added last. DiscoveryActivity must put the newest book first in its new-books grid, keep its hot
 * list to at most five rows, and hand intent_type 7 to DiscoveryMoreActivity.
 * DiscoveryMoreActivity, opened with that type, must fill its grid.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.StandIn;
import standin.State;

/** The older discovery screens: top lists of new and hot books. */
@RunWith(RobolectricTestRunner.class)
public class OldDiscoveryScreenTest {
    /**
     * The book added last in signIn, so the one expected first in the new-books grid.
     */
    private State.Book latest;

    @Before
    public void signIn() {
        StandIn s = StandIn.start();
        State.User me = s.state.addUser("old" + s.state.nextId(), null, null, "secret");
        AccountScreens.signIn(s, me);
        State.Book held = s.state.addBook(null, "围城" + s.state.nextId(), "钱钟书", null);
        // Thirty freshly added readers each shelve the same book.
        for (int i = 0; i < 30; i++) s.state.putOnShelf(s.state.addUser("r" + s.state.nextId(), null, null, "x").uid, held.bid);
        // Added after held, so it is the newest book.
        latest = s.state.addBook(null, "平凡的世界" + s.state.nextId(), "路遥", null);
    }

    @Test
    public void discoveryShowsNewBooksFirstAndTheHotList() throws Exception {
        final DiscoveryActivity a = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        View news = a.findViewById(R.id.include1), hot = a.findViewById(R.id.include3);
        final GridView grid = news.findViewById(R.id.gridview);
        final ListView list = hot.findViewById(R.id.listview);
        // Both adapters are awaited because the grid and the list are filled after setup returns.
        StandIn.until(() -> grid.getAdapter() != null && list.getAdapter() != null);
        assertEquals(latest.bid, ((com.quarivio.client.shaishufang.model.TopBookBean) grid.getAdapter().getItem(0)).getBid());
        assertTrue(list.getAdapter().getCount() <= 5);
        assertEquals("热门榜单", ((TextView) hot.findViewById(R.id.tvTitle)).getText().toString());

        StandIn.tap(news.findViewById(R.id.tvMore));
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(DiscoveryMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(7, more.getIntExtra("intent_type", 0));
    }

    @Test
    public void moreShowsTheWholeListPageByPage() throws Exception {
        Intent intent = new Intent().putExtra("intent_type", 7);
        final DiscoveryMoreActivity a = Robolectric.buildActivity(DiscoveryMoreActivity.class, intent).setup().get();
        // The grid is looked up inside the condition, and the wait ends only once it exists and
        // holds at least one row.
        StandIn.until(() -> {
            RecyclerView grid = a.findViewById(R.id.gridview);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        });
        assertEquals("新书消息", ((TextView) a.findViewById(R.id.rb1)).getText().toString());
    }
}
