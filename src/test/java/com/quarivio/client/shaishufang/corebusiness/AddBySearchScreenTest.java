/*
 * Robolectric tests for adding a book to the shelf by search and for choosing one of my own books
 * to link. Each test gets a fresh StandIn in signIn, with a new user and one catalogued book. The
 * test then builds real activities, taps their views and polls with StandIn.until until the server
 * state or the screen changes. The helpers row, shown and inPopup reach views that only exist once
 * a RecyclerView has laid them out or once a popup window is attached. Tests check either the
 * user's shelf in s.state or the result intent an activity finishes with.
 */
package com.quarivio.client.shaishufang.corebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.StandIn;
import standin.State;

/** Adding books: find a book by search and add it, or pick one of mine. */
@RunWith(RobolectricTestRunner.class)
public class AddBySearchScreenTest {
    /**
     * Replaced before every test, so no shelf or book state carries over between tests; the user
     * and book below live in its state.
     */
    private StandIn s;
    private State.User me;
    private State.Book book;

    @Before
    public void signIn() {
        s = StandIn.start();
        // nextId makes the user name unique within the state; the two null arguments are passed as
        // they stand.
        me = s.state.addUser("search" + s.state.nextId(), null, null, "secret");
        // The searches below expect this book to be the single hit for 边城, and the adds are
        // checked against its bid.
        book = ScanToAddScreenTest.catalogue(s);
        AccountScreens.signIn(s, me);
    }

    /** The row at position, once the list has laid it out on the screen. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView only creates holders for positions near the screen, so it scrolls first;
        // the holder stays null until a layout pass has run.
        list.scrollToPosition(position);
        StandIn.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        // Looked up again rather than kept from the wait, because until only returns once the
        // condition holds.
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The view with this id in the topmost window (a popup) that has one. */
    static View inPopup(int id) {
        View v = shown(id);
        // Fails here, naming the id, instead of with a NullPointerException at the later tap.
        if (v == null) throw new AssertionError("no window shows " + id);
        return v;
    }

    /** The view with this id in the topmost window that has one, or null. */
    static View shown(int id) {
        // Reads WindowManagerGlobal's private list of window root views by reflection; windows
        // added later sit later in it, so scanning from the end finds a popup before the activity
        // beneath it.
        List<View> roots = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /** Types 边城 on the add-by-search screen and taps the one suggestion; returns the results. */
    private static RecyclerView searchBianCheng() {
        // setup() drives the activity through create, start and resume, so its views are attached
        // before the text is typed.
        AddBookBySearchActivity a = Robolectric.buildActivity(AddBookBySearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.searchEditText)).setText("边城");
        RecyclerView suggestions = a.findViewById(R.id.suggestRecyclerView);
        // Suggestions arrive asynchronously after the text changes; the test needs exactly one of
        // them.
        StandIn.until(() -> suggestions.getAdapter().getItemCount() == 1);

        // Tapping the suggestion starts the search that fills the results list.
        StandIn.tap(row(suggestions, 0).itemView);
        RecyclerView results = a.findViewById(R.id.searchResultRecyclerView);
        StandIn.until(() -> results.getAdapter().getItemCount() == 1);
        return results;
    }

    @Test
    public void aSuggestedBookIsFoundAndAdded() {
        RecyclerView results = searchBianCheng();
        assertEquals(View.VISIBLE, results.getVisibility());

        StandIn.tap(row(results, 0).itemView.findViewById(R.id.checkBox));
        // Passes only once the server has put the book's bid on my shelf.
        StandIn.until(() -> s.state.shelf(me.uid).containsKey(book.bid));
    }

    @Test
    public void aFailedAddLeavesTheBookOpenToAdd() {
        RecyclerView results = searchBianCheng();

        // Removing the book from the server's books before the tap makes the add request fail.
        s.state.books.remove(book.bid);
        CheckBox add = row(results, 0).itemView.findViewById(R.id.checkBox);
        StandIn.tap(add);
        // The row is fetched again on each poll, since the adapter may rebind or replace the
        // holder when the failure is shown.
        StandIn.until(() -> !row(results, 0).itemView.<CheckBox>findViewById(R.id.checkBox).isChecked());
        add = row(results, 0).itemView.findViewById(R.id.checkBox);
        // After the failure the checkbox is back to its unchecked label and can be tapped again.
        assertEquals("放入书库", add.getText().toString());
        assertTrue(add.isClickable());
    }

    @Test
    public void aBookOfMineChosenBySearchIsLinked() {
        // The book must already be on my shelf, because this screen searches only my own books.
        s.state.putOnShelf(me.uid, book.bid);
        RelatedBookActivity related = Robolectric.buildActivity(RelatedBookActivity.class).setup().get();
        StandIn.tap(related.findViewById(R.id.searchLayout));
        // The started intent is kept because it is both used to build the next screen and used as
        // the request when handing the result back.
        Intent choose = shadowOf(related).getNextStartedActivity();
        assertEquals(ChooseBookBySearchActivity.class.getName(), choose.getComponent().getClassName());

        ChooseBookBySearchActivity c = Robolectric.buildActivity(ChooseBookBySearchActivity.class, choose).setup().get();
        ((EditText) c.findViewById(R.id.searchEditText)).setText("边城");
        // Here the search runs from the search button, not from a suggestion.
        StandIn.tap(c.findViewById(R.id.searchTextView));
        RecyclerView results = c.findViewById(R.id.searchResultRecyclerView);
        StandIn.until(() -> results.getAdapter().getItemCount() == 1);
        StandIn.tap(row(results, 0).itemView);
        // Picking a row finishes the chooser with the book serialized under the "BookModel" extra.
        assertTrue(c.isFinishing());
        Intent chosen = shadowOf(c).getResultIntent();
        assertEquals(book.bid, ((BookModel) chosen.getSerializableExtra("BookModel")).getBid());

        // Feeds the chooser's result back into RelatedBookActivity as if the user had returned to
        // it; it answers with a confirm popup.
        shadowOf(related).receiveResult(choose, Activity.RESULT_OK, chosen);
        // The popup appears asynchronously, so the test waits for it before tapping.
        StandIn.until(() -> shown(R.id.confirmTextView) != null);
        StandIn.tap(inPopup(R.id.confirmTextView));
        assertTrue(related.isFinishing());
        assertEquals(book.bid, ((BookModel) shadowOf(related).getResultIntent().getSerializableExtra("BookModel")).getBid());
    }

    @Test
    public void aRecentBookWithoutCoverIsOfferedForLinking() {
        s.state.putOnShelf(me.uid, book.bid);
        RelatedBookActivity related = Robolectric.buildActivity(RelatedBookActivity.class).setup().get();
        RecyclerView recent = related.findViewById(R.id.recyclerView);
        // The recent list shows the single shelved book once it has loaded.
        StandIn.until(() -> recent.getAdapter().getItemCount() == 1);
        // Tapping a recent book leads to the same confirm popup as a search choice.
        StandIn.tap(row(recent, 0).itemView);
        StandIn.until(() -> shown(R.id.confirmTextView) != null);
        StandIn.tap(inPopup(R.id.confirmTextView));
        assertEquals(book.bid, ((BookModel) shadowOf(related).getResultIntent().getSerializableExtra("BookModel")).getBid());
    }
}
