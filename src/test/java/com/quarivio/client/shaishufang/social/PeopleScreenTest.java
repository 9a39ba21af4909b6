/*
 * Covers follows, study rooms and private messages across the newer and older screens. Each test
 * starts a StandIn, adds users, books, shelves and regions to its state, then builds an activity
 * or opens a tab of the main shell through AccountScreens. Taps go through StandIn.tap. The region
 * wheels are moved with StandIn.drag by whole rows, each a fraction of the wheel's height. Paging
 * past a page that the network lost is checked with the SettingsScreenTest helpers firstPage and
 * pageOnAfterALostPage. Changes made on the server are read back from State objects such as
 * me.following or the messages table.
 */
package com.quarivio.client.shaishufang.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.DistrictBookListActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SearchBookStoreActivity;
import com.quarivio.client.shaishufang.SettingsScreenTest;
import com.quarivio.client.shaishufang.personal.MessageDetailActivity;
import com.quarivio.client.shaishufang.popwindow.AlertPopupWindow;
import com.quarivio.client.shaishufang.popwindow.BookNoticePopupWindow;
import com.quarivio.client.shaishufang.social.fragment.StudyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.StandIn;
import standin.State;

/** Follows, study rooms and private messages. */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreenTest {

    @Test
    public void followAndUnfollowFromFollowersList() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.User writer = s.state.addUser("writer" + s.state.nextId(), null, null, "secret");
        State.User fan = s.state.addUser("fan" + s.state.nextId(), null, null, "secret");
        // The fan follows the writer, so the fan is in the writer's followers list and the
        // signed-in user does not follow the fan yet.
        fan.following.add(writer.uid);

        // as the other user's home page opens the list of that user's followers
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendShipsActivity.class)
                .putExtra("PageType", 2).putExtra("FollowCount", 1).putExtra("UserId", writer.uid);
        FriendShipsActivity list = Robolectric.buildActivity(FriendShipsActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(rows, fan.username) != null);
        // findContainingViewHolder climbs from the name's text view to its row, where the follow
        // control sits.
        StandIn.tap(rows.findContainingViewHolder(SocialScreens.withText(rows, fan.username)).itemView
                .findViewById(R.id.customerFocusView));
        // the row shows the new state once the answer is back
        StandIn.until(() -> rows.findContainingViewHolder(SocialScreens.withText(rows, fan.username)).itemView
                .findViewById(R.id.customerFocusView).isSelected());
        assertTrue(me.following.contains(fan.uid));

        // following already: unfollowing asks first
        StandIn.tap(rows.findContainingViewHolder(SocialScreens.withText(rows, fan.username)).itemView
                .findViewById(R.id.customerFocusView));
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StandIn.tap(confirm.getContentView().findViewById(R.id.confirmTextView));
        // The unfollow is done only after the popup's confirm button is tapped.
        StandIn.until(() -> !me.following.contains(fan.uid));
    }

    @Test
    public void studyTabListsRoomsAndSearchFindsOne() throws Exception {
        StandIn s = StandIn.start();
        AccountScreens.signIn(s);
        State.User owner = s.state.addUser("owner" + s.state.nextId(), null, null, "secret");
        // A storename is set, so the owner shows as a room; the owner has no province, city or
        // county here.
        owner.storename = "Quiet Reading Room";
        s.state.putOnShelf(owner.uid, s.state.addBook("9787000000002", "Walden", "Thoreau", "Press").bid);

        // Opens the main shell on the study tab, at index 3, and returns its StudyFragment.
        StudyFragment study = AccountScreens.shellTab(R.id.studyRadioButton, 3);
        StandIn.until(() -> study.getView() != null
                && SocialScreens.withText(study.getView(), "Quiet Reading Room") != null);
        assertNotNull(SocialScreens.withText(study.getView(), "Quiet Reading Room"));

        StandIn.tap(study.getView().findViewById(R.id.studySearchImageView));
        Intent search = shadowOf(study.getActivity()).getNextStartedActivity();
        assertEquals(StudySearchActivity.class.getName(), search.getComponent().getClassName());
        StudySearchActivity searching = Robolectric.buildActivity(StudySearchActivity.class, search).setup().get();
        ((EditText) searching.findViewById(R.id.searchEditText)).setText("Quiet");
        StandIn.tap(searching.findViewById(R.id.searchTextView));
        GridView found = searching.findViewById(R.id.gridView);
        StandIn.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);

        // the region bar's picker reaches a province past the first five, its second city and that
        // city's second district (a wheel shows five), and the rooms are that district's
        View rooms = study.getChildFragmentManager().findFragmentById(R.id.studyContainer).getView();
        StandIn.tap(rooms.findViewById(R.id.distractRelativeLayout));
        View wheel = StandIn.shown(ShadowDialog.getLatestDialog().findViewById(R.id.province_wv));
        // A wheel shows five rows, so height*2/5 moves two rows and height/5 moves one. The city
        // and district wheels are measured with the province wheel's height.
        StandIn.drag(wheel, wheel.getHeight() * 2 / 5f);
        StandIn.drag(ShadowDialog.getLatestDialog().findViewById(R.id.city_wv), wheel.getHeight() / 5f);
        StandIn.drag(ShadowDialog.getLatestDialog().findViewById(R.id.district_wv), wheel.getHeight() / 5f);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmTextView));
        // The three region fields are joined with spaces and compared to the choice the drags
        // should reach.
        assertEquals("河北省 唐山市 路北区", ((TextView) rooms.findViewById(R.id.districtProvinceTextView)).getText() + " "
                + ((TextView) rooms.findViewById(R.id.districtCityTextView)).getText() + " "
                + ((TextView) rooms.findViewById(R.id.districtAreaTextView)).getText());
        RecyclerView list = rooms.findViewById(R.id.recyclerView);
        // The owner has no region set, so the room drops out of the chosen district's list.
        StandIn.until(() -> SocialScreens.withText(list, "Quiet Reading Room") == null);
    }

    /** The older room search tells a next page that the network lost as such, and asks for it again. */
    @Test
    public void olderRoomSearchAsksAgainForAPageTheNetworkLost() throws Exception {
        StandIn s = StandIn.start();
        // The nextId suffix keeps this search word from matching users added by other tests.
        String word = "Hush" + s.state.nextId();
        // Twenty readers match the word; that count is passed to pageOnAfterALostPage below as the
        // number of results expected.
        for (int i = 0; i < 20; i++) s.state.addUser(word + "reader" + i, null, null, "secret");
        SearchBookStoreActivity search = Robolectric.buildActivity(SearchBookStoreActivity.class).setup().get();
        EditText field = (EditText) StandIn.shown(search.findViewById(R.id.book_search_et));
        field.setText(word);
        // The Enter key on the field starts the search; there is no button tap.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SettingsScreenTest.pageOnAfterALostPage(search, SettingsScreenTest.firstPage(search), 20);
    }

    /** The older screen of a region's rooms pages on past a page the network lost, and its wheels choose another region. */
    @Test
    public void olderRegionRoomsPageOnAndTheWheelsChooseAnotherRegion() throws Exception {
        StandIn s = StandIn.start();
        String bid = s.state.addBook(null, "Walden", "Thoreau", null).bid;
        // The loop runs for i = 0..20, which adds 21 owners: i = 0..19 get Haidian rooms with the
        // 110108 codes, and i = 20 gets the one Lubei room with the 130203 codes.
        for (int i = 0; i <= 20; i++) {
            State.User owner = s.state.addUser("haidian" + s.state.nextId(), null, null, "secret");
            owner.storename = i < 20 ? "Haidian room " + i : "Lubei room";
            owner.province = i < 20 ? "11000" : "13000";
            owner.city = i < 20 ? "110100" : "130200";
            owner.county = i < 20 ? "110108" : "130203";
            // Every owner shelves the same book; the cleanup at the end removes it again.
            s.state.putOnShelf(owner.uid, bid);
        }
        // as the rooms tab's region choice opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistrictBookListActivity.class)
                .putExtra("shaishufang.city.code", "110108").putExtra("shaishufang.city.provicecode", "11000")
                .putExtra("shaishufang.title.bar", "北京市-海淀区");
        DistrictBookListActivity rooms = Robolectric.buildActivity(DistrictBookListActivity.class, intent).setup().get();
        GridView grid = SettingsScreenTest.firstPage(rooms);
        StandIn.shown(grid);
        StandIn.shown(SocialScreens.withText(grid, "Haidian room 0"));
        // The 20 Haidian rooms are paged through, including a page that the network lost.
        SettingsScreenTest.pageOnAfterALostPage(rooms, grid, 20);

        // the wheels come only from 切换地区: 北京市 to 河北省, 唐山市 and its 路北区 (a wheel shows seven)
        assertFalse(rooms.findViewById(R.id.wheel_container).isShown());
        StandIn.tap(rooms.findViewById(R.id.btnFlash));
        // Here a wheel shows seven rows, so height*2/7 moves each of the three wheels by two rows.
        for (int id : new int[]{R.id.country, R.id.city, R.id.distract}) {
            View wheel = StandIn.shown(rooms.findViewById(id));
            StandIn.drag(wheel, wheel.getHeight() * 2 / 7f);
        }
        StandIn.tap(rooms.findViewById(R.id.submit_wheel_top_bg));
        // The title joins province, city and district with dashes once the choice is submitted.
        assertEquals("河北省-唐山市-路北区", ((TextView) rooms.findViewById(R.id.district_book_title)).getText().toString());
        // Only the Lubei owner is in 130203, so the grid is expected to hold exactly one room.
        StandIn.until(() -> grid.getCount() == 1 && SocialScreens.withText(grid, "Lubei room") != null);
        // the rooms close again, so the other cases' room lists stay theirs
        synchronized (s.state) {
            for (Map<String, ?> shelf : s.state.shelves.values()) shelf.remove(bid);
        }
    }

    /** The room-name tab, chosen before the search, is the kind of search that runs. */
    @Test
    public void studySearchRunsOnTheChosenTab() throws Exception {
        StandIn s = StandIn.start();
        AccountScreens.signIn(s);
        String word = "Hush" + s.state.nextId();
        State.User owner = s.state.addUser("owner" + s.state.nextId(), null, null, "secret");
        // Only the owner's room name contains the word.
        owner.storename = word + " Reading Room";
        // The reader's user name contains the word but the room name does not, so a search by user
        // name would return this reader instead.
        State.User reader = s.state.addUser(word + "reader", null, null, "secret");
        reader.storename = "Loud Corner";

        StudyFragment study = AccountScreens.shellTab(R.id.studyRadioButton, 3);
        StandIn.until(() -> study.getView() != null);
        StandIn.tap(study.getView().findViewById(R.id.studySearchImageView));
        StudySearchActivity searching = Robolectric.buildActivity(StudySearchActivity.class,
                shadowOf(study.getActivity()).getNextStartedActivity()).setup().get();
        // The room-name tab is chosen before the text is typed and the search is started.
        StandIn.tap(searching.findViewById(R.id.searchStudyTextView));
        ((EditText) searching.findViewById(R.id.searchEditText)).setText(word);
        StandIn.tap(searching.findViewById(R.id.searchTextView));
        GridView found = searching.findViewById(R.id.gridView);
        // The wait is for any result; the exact count is asserted afterwards, so a second match
        // fails and does not wait forever.
        StandIn.until(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(word + " Reading Room", ((com.quarivio.client.shaishufang.social.adapter.UserGridAdapter) found.getAdapter())
                .getUser(0).getStorename());
    }

    @Test
    public void messagesWaitForBooksThenGoThrough() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.User other = s.state.addUser("pen" + s.state.nextId(), null, null, "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("UserId", other.uid).putExtra("UserName", other.username);

        // too few books on the shelf and days here: the limit notice with my numbers, and nothing is sent
        s.state.putOnShelf(me.uid, s.state.addBook("9787000000990", "Book", "A", "P").bid);
        // One book, and created moved back 3 * 86400 seconds (three days), give the notice values
        // 1/50 and 3/10.
        me.created -= 3 * 86400;
        MessageDetailActivity limited = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof BookNoticePopupWindow);
        android.view.View notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("藏书总量：1/50", ((android.widget.TextView) notice.findViewById(R.id.bookCountLimitTextView)).getText().toString());
        assertEquals("活跃天数：3/10", ((android.widget.TextView) notice.findViewById(R.id.loginDayLimitTextView)).getText().toString());
        ((EditText) limited.findViewById(R.id.messageInputEditText)).setText("Hello");
        StandIn.tap(limited.findViewById(R.id.sendMessageButton));
        // Under the limits, a send brings an AlertPopupWindow and no message is stored.
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof AlertPopupWindow);
        assertTrue(s.state.table("messages").isEmpty());

        // Fifty more books make 51 on the shelf, past the 50 shown in the notice.
        for (int i = 0; i < 50; i++) {
            s.state.putOnShelf(me.uid, s.state.addBook("97870000001" + i, "Book " + i, "A", "P").bid);
        }
        // A second screen is built with the same intent, now that the shelf meets the limit.
        MessageDetailActivity talk = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        ((EditText) talk.findViewById(R.id.messageInputEditText)).setText("Hello again");
        StandIn.tap(talk.findViewById(R.id.sendMessageButton));
        List<Map<String, Object>> messages = s.state.table("messages");
        // The sent message is stored addressed to the other user and then appears in the
        // conversation's list.
        StandIn.until(() -> messages.size() == 1);
        assertEquals("Hello again", messages.get(0).get("content"));
        assertEquals(other.uid, messages.get(0).get("to"));
        RecyclerView rows = talk.findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(rows, "Hello again") != null);
        assertNotNull(SocialScreens.withText(rows, "Hello again"));
    }
}
