/*
 * Robolectric tests that drive the account settings list and the screens it opens against the
 * StandIn server, whose in-memory State tables each test seeds and later reads back. setUp starts
 * the server, signs in and shelves two books, and several counts below build on those two books.
 * Tests build screens with Robolectric, tap views through StandIn.tap and poll with StandIn.until
 * until an asynchronous answer is reflected in the views, then check both the views and the rows
 * in State. Every read or write of s.state here runs under that object's monitor. The static grid
 * helpers (firstPage, pageOn, dragToEnd, pageOnAfterALostPage, lostPage) share one routine across
 * the old paged screens: wait for a first page, optionally lose a page to the network, then drag
 * to the end until the full count arrives.
 */
package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.AccountScreens.nextScreen;
import static com.quarivio.client.shaishufang.AccountScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.personal.AddFavoriteBookSearchActivity;
import com.quarivio.client.shaishufang.personal.DeleteFavoriteBookActivity;
import com.quarivio.client.shaishufang.personal.EditTagActivity;
import com.quarivio.client.shaishufang.personal.ExportBookListActivity;
import com.quarivio.client.shaishufang.personal.ImportDoubanBookActivity;
import com.quarivio.client.shaishufang.personal.LoginAccountActivity;
import com.quarivio.client.shaishufang.personal.MessageBoxActivity;
import com.quarivio.client.shaishufang.personal.NotifyListActivity;
import com.quarivio.client.shaishufang.personal.QRHomeActivity;
import com.quarivio.client.shaishufang.personal.SettingActivity;
import com.quarivio.client.shaishufang.personal.SettingWebViewActivity;
import com.quarivio.client.shaishufang.personal.TagManageActivity;
import com.quarivio.client.shaishufang.popwindow.AlertPopupWindow;
import com.quarivio.client.shaishufang.popwindow.ManageFavoriteShelfPopupActivity;
import com.quarivio.client.shaishufang.setting.SetAboutContainerActivity;
import com.alipay.sdk.app.PayTask;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn;
import standin.State;

/** Settings and the rest of my account: the settings list and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Server and state for this test, started again in every setUp.
     */
    private StandIn s;
    /**
     * The signed-in user, whose uid filters rows in mine and keys the seeded rows.
     */
    private State.User me;
    /**
     * The two books shelved in setUp; shelf sizes below count them, e.g. 3 after one import and 22
     * after twentyMoreBooks.
     */
    private State.Book novel, essays;

    @Before
    public void setUp() {
        s = StandIn.start();
        me = AccountScreens.signIn(s);
        novel = s.state.addBook("9787506365437", "活着", "余华", "作家出版社");
        essays = s.state.addBook("9787020024759", "围城", "钱钟书", "人民文学出版社");
        s.state.putOnShelf(me.uid, novel.bid);
        s.state.putOnShelf(me.uid, essays.bid);
    }

    /**
     * Builds a row from alternating keys and values, kept in argument order, e.g. row("uid", 5,
     * "bid", 7) gives {uid=5, bid=7}; each key must be a String, and an odd argument count throws
     * on the last, unpaired key.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Gathers, in table order, the rows of the named table whose "uid" equals mine; tests use
     * get(0) and get(9) on this list, so they depend on that order.
     */
    private List<Map<String, Object>> mine(String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (s.state) {
            for (Map<String, Object> r : s.state.table(table)) if (me.uid.equals(r.get("uid"))) out.add(r);
        }
        return out;
    }

    /** The settings list as the home tab's head picture opens it. */
    private SettingActivity openSettings() throws Exception {
        // Reaches settings the way a user does: the main screen, its home tab and the head
        // picture.
        SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class).setup().get();
        // Item 0 of the pager's adapter is the home tab, whose view holds the head picture.
        Fragment home = ((FragmentPagerAdapter) ((ViewPager) shell.findViewById(R.id.viewPager)).getAdapter()).getItem(0);
        StandIn.tap(home.getView().findViewById(R.id.userHeadImageView));
        // getNextStartedActivity also removes the intent from the queue, so later calls see only
        // newer starts.
        Intent settings = shadowOf(shell).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Builds the settings screen from the very intent the tap started, so its extras are kept.
        return Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
    }

    /** The row of the settings list with this title. */
    private static View item(SettingActivity screen, String title) {
        // Walks every adapter position rather than only the attached children, and returns the
        // first row whose title matches.
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = MyLibraryScreenTest.row(list, i);
            TextView text = row.findViewById(R.id.itemTitleTextView);
            // Rows without a title view, such as the header at position 0, fail the null check and
            // are skipped.
            if (text != null && title.contentEquals(text.getText())) return row;
        }
        // An unknown title fails the test and names the missing row.
        throw new AssertionError("no row " + title);
    }

    /**
     * Taps a view and returns what AccountScreens.nextScreen reports the screen started next.
     */
    private static Intent click(Activity screen, View view) throws Exception {
        StandIn.tap(view);
        return nextScreen(screen);
    }


    @Test
    public void settingsShowUnreadCountsAndOpenTheirScreens() throws Exception {
        // my region is a municipality's district: shown under the province's name, not its city's
        me.province = "11000";
        me.city = "110100";
        me.county = "110105";
        // Signs in again with the changed profile so the client keeps the new region.
        AccountScreens.signIn(s, me);
        // A second user who follows me; the follow is what the notification list shows.
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        friend.following.add(me.uid);
        friend.followed.put(me.uid, 1462089600L); // on 2016-05-01
        synchronized (s.state) {
            // The "read" list holds only the sender, so the message counts as unread for me and
            // the mail row shows 1.
            s.state.table("messages").add(row("from", friend.uid, "to", me.uid, "content", "借书吗", "time", 1L,
                    "read", new ArrayList<>(List.of(friend.uid))));
        }
        final SettingActivity settings = openSettings();
        // Counts arrive asynchronously; the assertions that follow are meaningful only once the
        // first one has loaded.
        StandIn.until(() -> "1".contentEquals(((TextView) item(settings, "站内信").findViewById(R.id.itemNotifyNumTextView)).getText()));
        assertEquals("1", ((TextView) item(settings, "站内信").findViewById(R.id.itemNotifyNumTextView)).getText().toString());
        assertEquals("1", ((TextView) item(settings, "新通知").findViewById(R.id.itemNotifyNumTextView)).getText().toString());
        // A row with nothing new hides its count view entirely instead of showing 0.
        assertEquals(View.GONE, item(settings, "新回应").findViewById(R.id.itemNotifyNumTextView).getVisibility());
        // Today's date, because the user joined when setUp ran.
        String joined = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "入驻";
        View header = MyLibraryScreenTest.row(settings.findViewById(R.id.recyclerView), 0);
        assertEquals(joined, ((TextView) header.findViewById(R.id.userRegisterTimeTextView)).getText().toString());
        assertEquals("北京市-朝阳区", ((TextView) header.findViewById(R.id.userDistrictTextView)).getText().toString());
        // the notification tells when the friend followed; once read, it is no longer counted, while a like that came since is
        NotifyListActivity notes = open(click(settings, item(settings, "新通知").findViewById(R.id.rootView)), NotifyListActivity.class);
        RecyclerView noteList = notes.findViewById(R.id.recyclerView);
        StandIn.until(() -> noteList.getAdapter().getItemCount() > 0);
        assertEquals("2016-05-01", ((TextView) MyLibraryScreenTest.row(noteList, 0).findViewById(R.id.timeTextView)).getText().toString());
        synchronized (s.state) {
            // A post of mine with one like timestamped now, so it is newer than the read
            // notifications and counts as a new response.
            s.state.table("trends").add(row("tid", s.state.nextId(), "uid", me.uid, "content", "读书", "time", 1L, "comments", new ArrayList<>(),
                    "likes", new ArrayList<>(List.of(row("uid", friend.uid, "time", System.currentTimeMillis() / 1000)))));
        }
        // A new settings screen reloads the counts: the like shows as 1, while the notification
        // opened above is no longer counted.
        SettingActivity back = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StandIn.until(() -> "1".contentEquals(((TextView) item(back, "新回应").findViewById(R.id.itemNotifyNumTextView)).getText()));
        assertEquals(View.GONE, item(back, "新通知").findViewById(R.id.itemNotifyNumTextView).getVisibility());

        // Titles and screen classes pair by index; each title's tap must open the class at the
        // same index.
        String[] titles = {"分享我的书房/二维码", "标签管理", "管理最爱书架", "导出我的书目", "关于晒书房", "常见问题"};
        Class<?>[] screens = {QRHomeActivity.class, TagManageActivity.class, ManageFavoriteShelfPopupActivity.class,
                ExportBookListActivity.class, SetAboutContainerActivity.class, SettingWebViewActivity.class};
        for (int i = 0; i < titles.length; i++) {
            Intent next = click(settings, item(settings, titles[i]).findViewById(R.id.rootView));
            // The cast lets open return the screen typed for the loop variable.
            @SuppressWarnings("unchecked") Class<Activity> type = (Class<Activity>) screens[i];
            Activity screen = open(next, type);
            // A screen that finished itself while starting would have rejected its intent.
            assertFalse(titles[i], screen.isFinishing());
            // the QR card: the region and the shelf size of the profile the log-in kept
            if (screen instanceof QRHomeActivity) assertEquals("北京市-朝阳区 | 2册藏书 | " + joined, ((TextView) screen.findViewById(R.id.baseInfoTextView)).getText().toString());
        }
    }

    @Test
    public void theMessageBoxStillPagesAfterComingBackToIt() throws Exception {
        // 25 talks: a page of 20 and a last one of 5
        synchronized (s.state) {
            // Each message comes from its own new user, so there are 25 separate talks; "read"
            // holds both users, so none counts as unread.
            for (int i = 0; i < 25; i++) {
                State.User pen = s.state.addUser("pen" + s.state.nextId(), null, null, "secret");
                s.state.table("messages").add(row("id", s.state.nextId(), "from", pen.uid, "to", me.uid, "content", "信" + i,
                        "time", 1000L + i, "read", new ArrayList<>(List.of(pen.uid, me.uid))));
            }
        }
        SettingActivity settings = openSettings();
        Intent open = click(settings, item(settings, "站内信").findViewById(R.id.rootView));
        assertEquals(MessageBoxActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MessageBoxActivity> box = Robolectric.buildActivity(MessageBoxActivity.class, open).setup();
        final RecyclerView talks = box.get().findViewById(R.id.recyclerView);
        // The first page holds 20 talks.
        StandIn.until(() -> talks.getAdapter().getItemCount() == 20);
        // Asks for row 19, the last of the first page, before the drag that should load the next
        // one.
        MyLibraryScreenTest.row(talks, 19);
        StandIn.drag(talks, 50);
        StandIn.until(() -> talks.getAdapter().getItemCount() == 25);
        // back from a talk the box starts again from its first page, and still pages on
        box.pause().resume();
        StandIn.until(() -> talks.getAdapter().getItemCount() == 20);
        MyLibraryScreenTest.row(talks, 19);
        StandIn.drag(talks, 50);
        StandIn.until(() -> talks.getAdapter().getItemCount() == 25);
    }

    @Test
    public void importFromDoubanPutsTheAccountsBooksOnMyShelf() throws Exception {
        // Binding a Douban account name is what the import reads; the row below lists one book
        // under that name.
        me.bind.put("douban", "reader42");
        synchronized (s.state) {
            s.state.table("douban_books").add(row("account", "reader42", "isbn", "9787544253994", "name", "百年孤独",
                    "author", "加西亚·马尔克斯", "press", "南海出版公司"));
        }
        SettingActivity settings = openSettings();
        ImportDoubanBookActivity importer = open(click(settings, item(settings, "导入豆瓣图书").findViewById(R.id.rootView)),
                ImportDoubanBookActivity.class);
        StandIn.tap(importer.findViewById(R.id.from_douban_yes));
        // The import has finished once its result dialog shows.
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // 3 = the two books from setUp plus the one imported.
        assertEquals(3, s.state.shelf(me.uid).size());
        assertTrue(s.state.shelf(me.uid).containsKey(s.state.bookByIsbn("9787544253994").bid));
    }

    /** Starts the Douban import, leaves the screen at once, and sees that its answer opens no dialog over it. */
    private static void leaveWhileImporting(final Activity importer) {
        StandIn.tap(importer.findViewById(R.id.from_douban_yes));
        importer.onBackPressed();
        // The progress view going away shows the answer has been handled.
        StandIn.until(() -> importer.findViewById(R.id.remove_from_douban_ing).getVisibility() == View.GONE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes when no dialog was made or the latest one is not showing.
        assertFalse(dialog != null && dialog.isShowing());
    }

    @Test
    public void leavingTheDoubanImportWhileItRunsOpensNoDialogOverTheClosedScreen() throws Exception {
        me.bind.put("douban", "reader42");
        // The older settings screen opens the import only after its static doubanBindState has
        // become 1.
        SetActivity old = Robolectric.buildActivity(SetActivity.class).setup().get();
        StandIn.until(() -> SetActivity.doubanBindState == 1);
        // The fully qualified name selects the older import class, which shares its simple name
        // with the one imported from the personal package.
        leaveWhileImporting(open(click(old, old.findViewById(R.id.import_douban_book)),
                com.quarivio.client.shaishufang.ImportDoubanBookActivity.class));
        SettingActivity settings = openSettings();
        // The same check is then made on the newer import screen, reached from the settings list.
        leaveWhileImporting(open(click(settings, item(settings, "导入豆瓣图书").findViewById(R.id.rootView)),
                ImportDoubanBookActivity.class));
    }

    @Test
    public void tagsAreRenamedAndDeleted() throws Exception {
        synchronized (s.state) {
            // Three tags, none fixed; mine("tags").get(0) below is always tag "1", first named
            // Novel.
            s.state.table("tags").add(row("uid", me.uid, "id", "1", "name", "Novel", "fixed", "0", "last_time", "1"));
            s.state.table("tags").add(row("uid", me.uid, "id", "2", "name", "History", "fixed", "0", "last_time", "1"));
            s.state.table("tags").add(row("uid", me.uid, "id", "3", "name", "小说", "fixed", "0", "last_time", "1"));
        }
        TagManageActivity tags = Robolectric.buildActivity(TagManageActivity.class).setup().get();
        final RecyclerView list = tags.findViewById(R.id.recyclerView);
        // the tags under their initials (a Chinese one under its pinyin's): H, History, N, Novel, X, 小说;
        // after the rename F, Fiction, H, History, X, 小说
        StandIn.until(() -> list.getAdapter().getItemCount() == 6 && list.getVisibility() == View.VISIBLE);
        // Positions: 0 H, 1 History, 2 N, 3 Novel, 4 X, 5 小说.
        assertEquals("X", ((TextView) MyLibraryScreenTest.row(list, 4).findViewById(R.id.tvTagTitle)).getText().toString());
        // the index shows the letter under the finger (27 bands: #, A to Z) while it is held
        View index = StandIn.shown(tags.findViewById(R.id.listIndexView));
        TextView letter = tags.findViewById(R.id.touchingCharTextView);
        // The index height is split into 27 bands: # is band 0, A band 1, and X band 24. y =
        // height × 24.5 / 27 is the middle of band 24, so the letter shown is X.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, index.getHeight() * 24.5f / 27, 0));
        assertEquals("X", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Lifting the finger hides the letter.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, index.getHeight() * 24.5f / 27, 0));
        assertEquals(View.GONE, letter.getVisibility());

        // Row 3 is Novel; the first option of its menu opens the editor.
        StandIn.tap(MyLibraryScreenTest.row(list, 3).findViewById(R.id.rlContainer));
        StandIn.tap(((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.selectItemContainerLayout)).getChildAt(0));
        Intent edit = nextScreen(tags);
        assertEquals("Novel", edit.getStringExtra("OldTag"));
        EditTagActivity editor = open(edit, EditTagActivity.class);
        ((EditText) editor.findViewById(R.id.tagNameEditText)).setText("Fiction");
        StandIn.tap(editor.findViewById(R.id.toolbarRightTextView));
        StandIn.until(() -> editor.isFinishing());
        // The rename is already stored on the server before the list is told.
        assertEquals("Fiction", mine("tags").get(0).get("name"));
        // Returning RESULT_OK to the tag screen is what makes it reload; without it the list would
        // still show Novel.
        shadowOf(tags).receiveResult(edit, Activity.RESULT_OK, new Intent());
        // After the rename: 0 F, 1 Fiction, 2 H, 3 History, 4 X, 5 小说.
        StandIn.until(() -> "Fiction".contentEquals(((TextView) MyLibraryScreenTest.row(list, 1).findViewById(R.id.tvTag)).getText()));

        // Row 3 is now History; the second menu option deletes it, after the confirming dialog.
        StandIn.tap(MyLibraryScreenTest.row(list, 3).findViewById(R.id.rlContainer));
        StandIn.tap(((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.selectItemContainerLayout)).getChildAt(1));
        StartScreenTest.idle();
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StartScreenTest.idle();
        // History was alone under H: its title goes with it
        assertEquals(4, list.getAdapter().getItemCount());
        StandIn.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Of three tags, two are left on the server.
        assertEquals(2, mine("tags").size());
    }

    @Test
    public void favouritesAreAddedAndRemoved() throws Exception {
        // nine books on the favourites shelf: one place left of ten
        synchronized (s.state) {
            // Books with no ISBN, added straight to the favourites table and not to the shelf.
            for (int i = 0; i < 9; i++) s.state.table("favorites").add(row("uid", me.uid, "bid", s.state.addBook(null, "书" + i, "作者", null).bid));
        }
        // A second shelved title with the same first character, so the search below finds two
        // books.
        s.state.putOnShelf(me.uid, s.state.addBook(null, "活法", "稻盛和夫", null).bid);
        AddFavoriteBookSearchActivity search = Robolectric.buildActivity(AddFavoriteBookSearchActivity.class).setup().get();
        com.quarivio.client.shaishufang.view.CustomerSearchTitle title = search.findViewById(R.id.customerSearchTitle);
        // setTextAndSearch fills the title bar and starts the search at once.
        title.setTextAndSearch("活");
        final RecyclerView found = search.findViewById(R.id.recyclerView);
        StandIn.until(() -> found.getAdapter().getItemCount() == 2 && found.isShown());
        StandIn.tap(MyLibraryScreenTest.row(found, 0));
        // Picking both would make eleven favourites against the ten allowed; the test waits for
        // the alert popup that follows.
        StandIn.tap(MyLibraryScreenTest.row(found, 1));
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof AlertPopupWindow);
        StandIn.tap(search.findViewById(R.id.addToFavoriteLayout));
        // The add still ends at ten, and the tenth favourite is the book from setUp.
        StandIn.until(() -> mine("favorites").size() == 10);
        assertEquals(novel.bid, mine("favorites").get(9).get("bid"));

        DeleteFavoriteBookActivity remove = Robolectric.buildActivity(DeleteFavoriteBookActivity.class).setup().get();
        final RecyclerView favourites = remove.findViewById(R.id.recyclerView);
        StandIn.until(() -> favourites.getAdapter().getItemCount() == 10 && favourites.isShown());
        StandIn.tap(MyLibraryScreenTest.row(favourites, 0));
        StandIn.tap(remove.findViewById(R.id.deleteFavoriteLayout));
        StartScreenTest.idle();
        // Deletion asks for confirmation in a popup, found as the application's latest popup
        // window.
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirmTextView));
        StandIn.until(() -> mine("favorites").size() == 9);
        // Both the server row count and the list must drop to 9.
        StandIn.until(() -> favourites.getAdapter().getItemCount() == 9);
    }

    @Test
    public void aSecondFavouritesSearchShowsOnlyItsOwnBooks() throws Exception {
        AddFavoriteBookSearchActivity search = Robolectric.buildActivity(AddFavoriteBookSearchActivity.class).setup().get();
        com.quarivio.client.shaishufang.view.CustomerSearchTitle title = search.findViewById(R.id.customerSearchTitle);
        final RecyclerView found = search.findViewById(R.id.recyclerView);
        title.setTextAndSearch("活");
        // In this test only the book from setUp matches the first keyword.
        StandIn.until(() -> found.getAdapter().getItemCount() == 1 && found.isShown());
        // the second keyword's results replace the first's
        title.setTextAndSearch("围");
        // Waiting for the second keyword's book in row 0 ensures the second answer has arrived
        // before the count is checked.
        StandIn.until(() -> found.getAdapter().getItemCount() > 0 && found.isShown() && "围城".contentEquals(((TextView) MyLibraryScreenTest.row(found, 0).findViewById(R.id.bookNameTextView)).getText()));
        // Exactly one row: the new results replaced the old ones instead of being appended.
        assertEquals(1, found.getAdapter().getItemCount());
    }

    /** My shelf: the two books of every test and twenty more. */
    private void twentyMoreBooks() {
        synchronized (s.state) {
            // Twenty more shelved books without ISBN, each titled 书 with a number, so the shelf
            // has 22 and a search for 书 finds 20.
            for (int i = 0; i < 20; i++) s.state.putOnShelf(me.uid, s.state.addBook(null, "书" + i, "作者", null).bid);
        }
    }

    /** The grid of an old screen, once its first page of 15 is shown. */
    public static GridView firstPage(Activity screen) {
        // Waits for both the adapter and a first page of exactly 15 items.
        GridView grid = screen.findViewById(R.id.gridview);
        StandIn.until(() -> grid.getAdapter() != null && grid.getCount() == 15);
        return grid;
    }

    @Test
    public void theOldFavouritesScreensShowTheirNextPagesInStepWithTheirGrids() throws Exception {
        twentyMoreBooks();
        AddFavoriteBooksActivity shelf = Robolectric.buildActivity(AddFavoriteBooksActivity.class).setup().get();
        // 22 = the two books from setUp plus twenty more.
        pageOn(shelf, firstPage(shelf), 22);

        AddFavoriteBooksSearchActivity search = Robolectric.buildActivity(AddFavoriteBooksSearchActivity.class,
                new Intent().putExtra("shaishufang.keywords", "书")).setup().get();
        // The keyword matches only the twenty added titles.
        pageOn(search, firstPage(search), 20);
    }

    /** The old favourites screen tells a next page that the network lost as such, and asks for it again. */
    @Test
    public void theOldFavouritesScreenAsksAgainForAPageTheNetworkLost() throws Exception {
        twentyMoreBooks();
        AddFavoriteBooksActivity shelf = Robolectric.buildActivity(AddFavoriteBooksActivity.class).setup().get();
        pageOnAfterALostPage(shelf, firstPage(shelf), 22);
    }

    /** Keeping on adding after the last page was reached reloads the first page, and the next pages come again. */
    @Test
    public void theOldFavouritesScreenPagesOnAfterKeepingOnAdding() throws Exception {
        twentyMoreBooks();
        AddFavoriteBooksActivity shelf = Robolectric.buildActivity(AddFavoriteBooksActivity.class).setup().get();
        GridView books = firstPage(shelf);
        pageOn(shelf, books, 22);
        dragToEnd(books);
        // One more drag after the last page only brings the "no more" toast.
        StandIn.until(() -> ShadowToast.showedToast("没有更多了"));
        StandIn.tap(books.getChildAt(0));
        StandIn.tap(shelf.findViewById(R.id.addordelete));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null);
        // The negative button of the dialog from the add-or-delete control; afterwards the grid
        // reloads its first page.
        StandIn.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // The grid pages on again, this time to 21, one fewer than the 22 before.
        pageOn(shelf, firstPage(shelf), 21);
    }

    /** So does the old favourites search. */
    @Test
    public void theOldFavouritesSearchAsksAgainForAPageTheNetworkLost() throws Exception {
        twentyMoreBooks();
        AddFavoriteBooksSearchActivity search = Robolectric.buildActivity(AddFavoriteBooksSearchActivity.class,
                new Intent().putExtra("shaishufang.keywords", "书")).setup().get();
        pageOnAfterALostPage(search, firstPage(search), 20);
    }

    /** On the old share-to-WeChat list, a next page that the network failed to bring is told as such, and the next scroll asks for it again. */
    @Test
    public void theOldShareToWeChatListsPageLostToTheNetworkComesOnTheNextScroll() throws Exception {
        twentyMoreBooks();
        GetFromWeiXinActivity share = Robolectric.buildActivity(GetFromWeiXinActivity.class).setup().get();
        GridView books = share.findViewById(R.id.new_ingridview);
        // This grid has its own id and is not found by firstPage, so its first page of 15 is
        // awaited here.
        StandIn.until(() -> books.getAdapter() != null && books.getCount() == 15);
        pageOnAfterALostPage(share, books, 22);
    }

    /** On the old WeChat search's results, a next page that the network failed to bring is told as such, and the next scroll asks for it again. */
    @Test
    public void theOldWeChatSearchsPageLostToTheNetworkComesOnTheNextScroll() throws Exception {
        // A word made unique with nextId, so that only the twenty books below match it.
        String word = "题" + s.state.nextId();
        synchronized (s.state) {
            for (int i = 0; i < 20; i++) s.state.addBook(null, word + "之" + i, "作者", null);
        }
        SearchWeixinResultActivity found = Robolectric.buildActivity(SearchWeixinResultActivity.class,
                new Intent().putExtra("shaishufang.weixinsearch", word)).setup().get();
        GridView books = found.findViewById(R.id.new_ingridview);
        // This screen's first page holds 12.
        StandIn.until(() -> books.getAdapter() != null && books.getCount() == 12);
        lostPage(found, books);
        dragToEnd(books);
        // The next drag after the lost page brings the rest, up to all 20.
        StandIn.until(() -> books.getCount() == 20);
    }

    /** Drags an old screen's grid to its end: until the next page is shown, the grid and its adapter agree on the count. */
    static void pageOn(BaseActivity screen, GridView grid, int all) throws InterruptedException {
        // Drags first; answered then waits on the screen's handler before the counts are compared.
        dragToEnd(grid);
        BookSatellitesScreenTest.answered(screen.handler, 4);
        // The grid and its adapter must agree before the new page lands, because the grid's count
        // must never lag behind its adapter's.
        assertEquals(grid.getAdapter().getCount(), grid.getCount());
        // Then the grid waits until it holds every item.
        StandIn.until(() -> grid.getCount() == all);
    }

    /** Drags the grid until its last item shows. */
    static void dragToEnd(GridView grid) {
        // A do-while makes at least one drag even when the last item already shows, since that
        // drag is what asks for the next page; ten drags at most.
        int drags = 0;
        do {
            BookSatellitesScreenTest.touch(grid, grid.getWidth() / 2f, grid.getHeight() - 10, grid.getHeight() - 20);
        } while (++drags < 10 && grid.getLastVisiblePosition() < grid.getCount() - 1);
    }

    /** As pageOn, after a first drag to the end that finds the network down. */
    public static void pageOnAfterALostPage(BaseActivity screen, GridView grid, int all) throws Exception {
        lostPage(screen, grid);
        pageOn(screen, grid, all);
    }

    /** A drag to the grid's end that finds the network down: its error alone is told, not 没有更多了. */
    static void lostPage(Activity screen, GridView grid) throws Exception {
        // The outage lasts only inside this block; try-with-resources closes it even when the wait
        // fails.
        try (AutoCloseable down = OldBookDetailScreenTest.offline(StandIn.start())) {
            dragToEnd(grid);
            StandIn.until(() -> ShadowToast.showedToast("connectionless network service"));
        }
        // Waits for the screen's work to settle before the latest toast is read.
        OldBookDetailScreenTest.settled(screen.getClass());
        // The error must still be the latest toast, with no "no more" toast shown after it.
        assertEquals("connectionless network service", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFavouritesShelfIsSharedWithItsPicture() throws Exception {
        synchronized (s.state) {
            // One favourite, so the share text must name that book.
            s.state.table("favorites").add(row("uid", me.uid, "bid", novel.bid));
        }
        SettingActivity settings = openSettings();
        ManageFavoriteShelfPopupActivity shelf = open(click(settings, item(settings, "管理最爱书架").findViewById(R.id.rootView)),
                ManageFavoriteShelfPopupActivity.class);
        StandIn.tap(shelf.findViewById(R.id.tvShareSina));
        // WbShareHandler.shared records what was shared to Weibo.
        StandIn.until(() -> !WbShareHandler.shared.isEmpty());
        WeiboMultiMessage weibo = WbShareHandler.shared.get(0);
        assertTrue(weibo.textObject.text.contains("《活着》"));
        // the stand-in's 200x200 picture of the shelf, not the default cover
        byte[] picture = weibo.imageObject.imageData;
        // The shared picture is decoded to check its width is 200.
        assertEquals(200, android.graphics.BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());

        // With QQ marked installed, the QZone share goes through Tencent and is recorded in
        // Tencent.shared.
        Tencent.qqInstalled = true;
        StandIn.tap(shelf.findViewById(R.id.tvShareQZone));
        StandIn.until(() -> !Tencent.shared.isEmpty());
        // The image URL is built from the server's base URL and my uid.
        assertEquals(s.url() + "qr/love/" + me.uid + ".png", Tencent.shared.get(0).getString("imageUrl"));
        // Both shares use the same text.
        assertEquals(weibo.textObject.text, Tencent.shared.get(0).getString("title"));
    }

    @Test
    public void exportRefusesAnEmptyAddressAndSendsToAGivenOne() throws Exception {
        ExportBookListActivity export = Robolectric.buildActivity(ExportBookListActivity.class).setup().get();
        EditText email = export.findViewById(R.id.export_email);
        // The empty address is refused synchronously, so the toast can be read without waiting.
        email.setText("");
        StandIn.tap(export.findViewById(R.id.export_contor_exportbt));
        assertEquals("请输入邮箱地址", ShadowToast.getTextOfLatestToast());

        email.setText("me@example.com");
        StandIn.tap(export.findViewById(R.id.export_contor_exportbt));
        // Two toasts: the refusal, then the one confirming the send.
        StandIn.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("书单已发送到 me@example.com", ShadowToast.getTextOfLatestToast());
        // The export is recorded on the server under the given address.
        assertEquals("me@example.com", mine("exports").get(0).get("email"));
    }

    @Test
    public void anUnpaidExportStaysUnpaid() throws Exception {
        // The address reaches the confirm screen as an intent extra.
        Intent intent = new Intent().putExtra("shaishufang.email", "me@example.com");
        ActivityController<ExportBookListConfirmActivity> controller =
                Robolectric.buildActivity(ExportBookListConfirmActivity.class, intent).setup();
        ExportBookListConfirmActivity confirm = controller.get();
        // The pay button is shown once the screen has loaded what it needs.
        StandIn.until(() -> confirm.findViewById(R.id.app_pay_bg).getVisibility() == View.VISIBLE);
        PayTask.setResultStatus("6001"); // the payer leaves Alipay without paying
        StandIn.tap(confirm.findViewById(R.id.app_pay));
        // back from Alipay (its stand-in answers unpaid): the screen waits for the answer and tells it
        controller.pause().resume();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("支付失败", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The order is kept and marked unpaid, and no export is made.
        assertEquals(Boolean.FALSE, mine("export_orders").get(0).get("paid"));
        assertTrue(mine("exports").isEmpty());
    }

    @Test
    public void logOutUnregistersPushAndReturnsToLogIn() throws Exception {
        SettingActivity settings = openSettings();
        StandIn.tap(item(settings, "退出登录").findViewById(R.id.rootView));
        // Log-out is confirmed through the dialog's positive button.
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent next = nextScreen(settings);
        assertEquals(LoginAccountActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen closes itself as it opens log-in.
        assertTrue(settings.isFinishing());
        // The logged-in flag is cleared; false is also the default, so the flag is either gone or
        // set to false.
        assertFalse(PreferenceUtils.getBoolean(PreferenceKey.LOGINED, false));
        // The push client records that it was unregistered.
        assertTrue(com.xiaomi.mipush.sdk.MiPushClient.unregistered);
    }
    @Test
    public void theOldTagListDeletesATag() throws Exception {
        synchronized (s.state) {
            s.state.table("tags").add(row("uid", me.uid, "id", "1", "name", "Novel", "fixed", "0", "last_time", "1"));
            s.state.table("tags").add(row("uid", me.uid, "id", "2", "name", "History", "fixed", "0", "last_time", "1"));
        }
        LabelActivity labels = Robolectric.buildActivity(LabelActivity.class).setup().get();
        final ListView list = labels.findViewById(R.id.city_listview);
        // H, History, N, Novel
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Subtracting the first visible position turns adapter position 1, History, into a child
        // index.
        StandIn.tap(list.getChildAt(1 - list.getFirstVisiblePosition()));
        // Item 1 of the option list, and then the positive button, delete the tag.
        StandIn.tapItem(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        StandIn.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StartScreenTest.idle();
        // One tag is left, along with its header.
        StandIn.until(() -> mine("tags").size() == 1 && list.getAdapter().getCount() == 2);
        assertEquals("Novel", mine("tags").get(0).get("name"));
    }
}
