/*
 * Checks the search screen reached from the home shell. The default scope lists only books on the
 * signed-in user's shelf, tapping allBookTextView widens it to all books, and tapping a result
 * starts BookDetailActivity with the book's bid. Setup adds two books by the same author and
 * shelves only one, so a single author query tells the two scopes apart. Each search waits on both
 * the adapter count and the LoadingLayout status before the test moves on.
 */
package com.quarivio.client.shaishufang.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.MainSearchActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.State;

/** Search: the home toolbar's search finds books in my library and in all of the app; a result opens the book. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    /**
     * Put on the signed-in user's shelf in setup, so my-library searches can find it.
     */
    private State.Book mine;
    /**
     * Never shelved, so only the all-books scope can find it.
     */
    private State.Book elsewhere;
    private MainSearchActivity screen;
    private RecyclerView results;
    private LoadingLayout loading;

    @Before
    public void signIn() {
        StandIn s = StandIn.start();
        State.User me = s.state.addUser("seeker" + s.state.nextId(), null, null, "secret");
        AccountScreens.signIn(s, me);
        // The nextId() suffix makes each title unique, so a search by the full title matches
        // exactly one book.
        mine = s.state.addBook("9787544253994", "百年孤独" + s.state.nextId(), "马尔克斯", "南海出版公司");
        elsewhere = s.state.addBook("9787544270878", "霍乱时期的爱情" + s.state.nextId(), "马尔克斯", "南海出版公司");
        s.state.putOnShelf(me.uid, mine.bid);
    }

    /**
     * Builds the screen from the given intent and caches the result list and loading layout that
     * the waits read.
     */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(MainSearchActivity.class, intent).setup().get();
        results = screen.findViewById(R.id.recyclerView);
        loading = screen.findViewById(R.id.loadingLayout);
    }

    /**
     * The done condition should also check LoadingLayout.Success, so the wait does not pass on
     * rows left from the previous scope.
     */
    private void search(String text, BooleanSupplier done) throws InterruptedException {
        ((CustomerSearchTitle) screen.findViewById(R.id.customerSearchTitle)).setTextAndSearch(text);
        StandIn.until(done);
    }

    @Test
    public void homeToolbarSearchFindsMyBookAndAllBooksAndAResultOpensIt() throws Exception {
        SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class).setup().get();
        // Item 0 of the pager adapter is the home fragment, whose view holds the toolbar search
        // icon.
        StandIn.tap(((FragmentPagerAdapter) ((ViewPager) shell.findViewById(R.id.viewPager)).getAdapter()).getItem(0)
                .getView().findViewById(R.id.toolbarSearchImageView));
        // Robolectric only records the started intent, so the test builds the next screen itself
        // from that intent.
        Intent search = shadowOf(shell).getNextStartedActivity();
        assertEquals(MainSearchActivity.class.getName(), search.getComponent().getClassName());
        open(search);

        // My library first: only the book on my shelf.
        search("马尔克斯", () -> results.getAdapter().getItemCount() == 1 && loading.getStatus() == LoadingLayout.Success);
        StandIn.tap(screen.findViewById(R.id.allBookTextView));
        // At least two, since the all-books scope holds both added books and possibly others on
        // the server.
        StandIn.until(() -> results.getAdapter().getItemCount() >= 2 && loading.getStatus() == LoadingLayout.Success);
        // The unique title of the unshelved book narrows the all-books result to that one row.
        search(elsewhere.name, () -> results.getAdapter().getItemCount() == 1 && loading.getStatus() == LoadingLayout.Success);
        StandIn.tap(results.findViewHolderForAdapterPosition(0).itemView);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen learns which book to show from the "bid" extra.
        assertEquals(elsewhere.bid, next.getStringExtra("bid"));
    }

    @Test
    public void aSearchWithoutResultShowsTheEmptyPage() throws Exception {
        // An empty intent opens the screen directly, without the home shell.
        open(new Intent());
        StandIn.tap(screen.findViewById(R.id.allBookTextView));
        // The nanoTime suffix makes a query no book title matches, so the wait ends only on the
        // Empty status.
        search("没有这本书" + System.nanoTime(), () -> loading.getStatus() == LoadingLayout.Empty);
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
