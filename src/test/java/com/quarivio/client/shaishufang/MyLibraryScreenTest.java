/*
 * Drives the home tab's library screens under Robolectric against a StandIn instance whose state
 * each test seeds and then reads back to check what the screens sent. setUp signs in a user and
 * shelves one book filed under 文学, so the category list holds the whole-shelf row plus that one
 * category, and the list opened for it holds exactly one book. openList builds that category's
 * BookListActivity directly from an intent and returns it already in edit mode, ready for
 * selecting rows and using the batch bar. The last test uses the older grid list, MyClassActivity,
 * with a second book shelved.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quarivio.client.shaishufang.corebusiness.BookListActivity;
import com.quarivio.client.shaishufang.corebusiness.CategoryBookFragment;
import com.quarivio.client.shaishufang.vo.ScanBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.State;

/** My library on the home tab: profile, categories, the book list and its batch operations. */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryScreenTest {
    /**
     * Rebuilt for each test in setUp; its state is where books are added and where shelves are
     * checked after each batch.
     */
    private StandIn s;
    /**
     * The signed-in user; me.uid keys every shelf lookup below.
     */
    private State.User me;
    /**
     * After setUp, the only book on the shelf.
     */
    private State.Book novel;

    @Before
    public void setUp() {
        s = StandIn.start();
        me = AccountScreens.signIn(s);
        novel = s.state.addBook("9787506365437", "活着", "余华", "作家出版社");
        // The category is what puts the book under the 文学 row and into the list opened with
        // InnerType 文学.
        novel.category = "文学";
        s.state.putOnShelf(me.uid, novel.bid);
    }

    /**
     * Scrolls so the RecyclerView binds a holder for the position and idles the main looper before
     * looking it up. Without both steps, findViewHolderForAdapterPosition can return null for a
     * row that is not yet bound, and reading itemView then throws.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        StartScreenTest.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Uses the same OuterType and InnerType extras that the first test sees the home tab send. It
     * waits for the single book and then taps 编辑, so callers can select rows at once.
     */
    private BookListActivity openList() throws Exception {
        Intent intent = new Intent().putExtra("UserId", me.uid).putExtra("PageTitle", "文学")
                .putExtra("OuterType", "category").putExtra("InnerType", "文学");
        final BookListActivity list = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
        final RecyclerView books = list.findViewById(R.id.recyclerView);
        // Waiting for exactly one item confirms the load has finished before the toolbar button is
        // tapped.
        StandIn.until(() -> books.getAdapter().getItemCount() == 1);
        StandIn.tap(list.findViewById(R.id.toolbarRightTextView)); // 编辑
        return list;
    }

    @Test
    public void homeShowsMyShelfAndACategoryOpensItsBooks() throws Exception {
        final SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class).setup().get();
        // Page 0 of the pager is the home tab. Its view is read directly, so it must already be
        // created by setup().
        final Fragment home = ((FragmentPagerAdapter) ((ViewPager) shell.findViewById(R.id.viewPager)).getAdapter()).getItem(0);
        final TextView name = home.getView().findViewById(R.id.userNameTextView);
        // The profile name is filled in only after the user's data arrives.
        StandIn.until(() -> me.username.equals(name.getText().toString()));

        CategoryBookFragment byCategory = (CategoryBookFragment) home.getChildFragmentManager().getFragments().get(0);
        final RecyclerView categories = byCategory.getView().findViewById(R.id.recyclerView);
        // A count above 1 means the 文学 row has arrived after the whole-shelf row.
        StandIn.until(() -> categories.getAdapter().getItemCount() > 1);
        // Row 0 is the whole shelf, row 1 the one category.
        StandIn.tap(row(categories, 1));
        // The tap starts an activity; Robolectric records the intent instead of launching it, so
        // only its target and extras are checked here.
        Intent books = shadowOf(shell).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), books.getComponent().getClassName());
        assertEquals("category", books.getStringExtra("OuterType"));
        assertEquals("文学", books.getStringExtra("InnerType"));

        BookListActivity list = openList();
        StandIn.tap(row((RecyclerView) list.findViewById(R.id.recyclerView), 0));
        StandIn.tap(list.findViewById(R.id.addPrivateLayout));
        // Row 0 is selected and then made private; the server-side shelf entry's privacy flag
        // shows that the request went out.
        StandIn.until(() -> s.state.shelf(me.uid).get(novel.bid).privacy);
    }

    @Test
    public void aBatchDeleteTakesTheBookOffTheHomeRow() throws Exception {
        final SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class).setup().get();
        final Fragment home = ((FragmentPagerAdapter) ((ViewPager) shell.findViewById(R.id.viewPager)).getAdapter()).getItem(0);
        // The category list is kept and read again after returning, so the last wait sees this
        // same home list refresh.
        final RecyclerView categories = home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        StandIn.until(() -> categories.findViewHolderForAdapterPosition(1) != null);
        StandIn.tap(categories.findViewHolderForAdapterPosition(1).itemView); // 文学
        // nextScreen returns the intent the tap started, so this list is built from the real
        // extras rather than from openList's.
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class, AccountScreens.nextScreen(shell)).setup().get();
        final RecyclerView books = list.findViewById(R.id.recyclerView);
        StandIn.until(() -> books.getAdapter().getItemCount() == 1 && books.findViewHolderForAdapterPosition(0) != null);
        StandIn.tap(list.findViewById(R.id.toolbarRightTextView)); // 编辑
        // Entering edit mode can rebind the rows, so the holder is looked up again before tapping.
        StandIn.until(() -> books.findViewHolderForAdapterPosition(0) != null);
        StandIn.tap(books.findViewHolderForAdapterPosition(0).itemView);
        StandIn.tap(list.findViewById(R.id.deleteBookLayout));
        // Deleting asks for confirmation; the positive button sends the removal.
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StandIn.until(() -> books.getAdapter().getItemCount() == 0);
        list.onBackPressed();
        // Row 0 counts the whole shelf; with its only book deleted, its count text must fall to 0
        // after going back.
        StandIn.until(() -> "0".equals(((TextView) categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.categoryBookNumTextView)).getText().toString()));
    }

    /** Batch rules: nothing selected sends nothing; reading status and removal reach the shelf. */
    @Test
    public void batchOperations() throws Exception {
        BookListActivity list = openList();
        // With nothing selected, the batch action only shows a toast and opens no dialog.
        StandIn.tap(list.findViewById(R.id.changeReadingStatusLayout));
        assertEquals("请先选择图书", ShadowToast.getTextOfLatestToast());

        final RecyclerView books = list.findViewById(R.id.recyclerView);
        StandIn.tap(row(books, 0));
        // Idling lets the selection register before the batch button reads it.
        StartScreenTest.idle();
        StandIn.tap(list.findViewById(R.id.changeReadingStatusLayout));
        Dialog status = ShadowDialog.getLatestDialog();
        // Child 1 of the status dialog's item list is the choice that the server records as status
        // "2".
        StandIn.tap(((LinearLayout) status.findViewById(R.id.selectItemContainerLayout)).getChildAt(1));
        StandIn.until(() -> "2".equals(s.state.shelf(me.uid).get(novel.bid).status));

        // done, the list leaves edit mode; 编辑 again
        StandIn.until(() -> !list.findViewById(R.id.deleteBookLayout).isShown());
        // Edit mode has ended, so without this second 编辑 tap the row tap below would not select
        // the book.
        StandIn.tap(list.findViewById(R.id.toolbarRightTextView));
        StandIn.tap(row(books, 0));
        StandIn.tap(list.findViewById(R.id.deleteBookLayout));
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StandIn.until(() -> books.getAdapter().getItemCount() == 0);
        // Both the emptied list and the empty server shelf are checked, so a list that only hid
        // the row would fail.
        assertTrue(s.state.shelf(me.uid).isEmpty());
    }

    /** The older book list: a second batch after a reading-status change takes only the books then chosen. */
    @Test
    public void theOlderListsNextBatchTakesOnlyTheBooksChosenAfterAStatusChange() throws Exception {
        // A second book makes it visible whether the second batch also reapplies the first book's
        // selection.
        State.Book other = s.state.addBook("9787020024759", "围城", "钱锺书", "人民文学出版社");
        s.state.putOnShelf(me.uid, other.bid);
        // The older list takes its own shaishufang.* extras; 全部 with an empty short category lists
        // the whole shelf.
        Intent open = new Intent().putExtra("shaishufang.uid", me.uid).putExtra("shaishufang.categoryname", "全部")
                .putExtra("shaishufang.shortcategory", "").putExtra("shaishufang.Category", "Category")
                .putExtra("shaishufang.ismyroom", "true");
        MyClassActivity list = Robolectric.buildActivity(MyClassActivity.class, open).setup().get();
        GridView grid = list.findViewById(R.id.gridview);
        // The grid's adapter is set only after loading, so it may still be null while waiting.
        StandIn.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The bids are read from the adapter, so the checks do not depend on the order the grid
        // lists the books in.
        String first = ((ScanBook) grid.getAdapter().getItem(0)).getBid(), second = ((ScanBook) grid.getAdapter().getItem(1)).getBid();

        StandIn.tap(list.findViewById(R.id.btnFlash)); // 编辑
        // Laying out the grid creates the child views that the taps below need.
        OldCaptureScreenTest.layout(grid);
        StandIn.tap(grid.getChildAt(0));
        StandIn.tap(list.findViewById(R.id.read_status));
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bottomChoice2TextView)); // 已读
        // The bottom bar hiding shows that edit mode ended after the batch, which is why 编辑 is
        // tapped again.
        StandIn.until(() -> "2".equals(s.state.shelf(me.uid).get(first).status) && !list.findViewById(R.id.bottom).isShown());

        StandIn.tap(list.findViewById(R.id.btnFlash)); // 编辑 again, and only the other book
        OldCaptureScreenTest.layout(grid);
        StandIn.tap(grid.getChildAt(1));
        StandIn.tap(list.findViewById(R.id.read_status));
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bottomChoice1TextView)); // 在读
        StandIn.until(() -> "1".equals(s.state.shelf(me.uid).get(second).status));
        // The first book keeps "2" and does not become "1", so the second batch did not carry over
        // the earlier selection.
        assertEquals("2", s.state.shelf(me.uid).get(first).status);
    }
}
