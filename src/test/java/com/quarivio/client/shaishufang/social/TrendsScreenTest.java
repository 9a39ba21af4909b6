/*
 * Drives the trends screens: the feed tab of the main shell, a trend's detail with like and
 * comment, the 不感兴趣 popup, writing a trend with a draft and a related book, a book's or a user's
 * trend list, and the book search's history. Each test seeds trends through SocialScreens.trend,
 * whose returned map the server changes in place. Screens are opened by building, in Robolectric,
 * the intent a tap recorded. Where a screen waits for a result, the test hands the child's result
 * intent back itself with receiveResult. The helpers notInterested and commentOnNewestAndComeBack
 * hold the steps that two tests share.
 */
package com.quarivio.client.shaishufang.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.widget.EditText;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.corebusiness.RelatedBookActivity;
import com.quarivio.client.shaishufang.util.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.StandIn;
import standin.State;

/** Trends: the feed tab of the main shell, a trend's detail, like and comment; writing one, with a draft. */
@RunWith(RobolectricTestRunner.class)
public class TrendsScreenTest {

    @Test
    @SuppressWarnings("unchecked")
    public void feedOpensTrendToLikeAndComment() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        me.following.add(friend.uid);
        // The returned map carries the trend's tid and the likes and comments lists that the
        // server fills.
        Map<String, Object> trend = SocialScreens.trend(s, friend, "A good book today");

        NewTrendListFragment feed = SocialScreens.feedTab();
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(list, "A good book today") != null);
        // The row's rootView takes the tap that opens the detail.
        StandIn.tap(list.findContainingViewHolder(SocialScreens.withText(list, "A good book today")).itemView.findViewById(R.id.rootView));
        Intent open = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(TrendDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail is opened by the trend's tid, sent as the TrendId extra.
        assertEquals(trend.get("tid"), open.getStringExtra("TrendId"));

        TrendDetailActivity detail = Robolectric.buildActivity(TrendDetailActivity.class, open).setup().get();
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(rows, "A good book today") != null);
        StandIn.tap(detail.findViewById(R.id.likeCheckBox));
        List<Map<String, Object>> likes = (List<Map<String, Object>>) trend.get("likes");
        // The like is read from the seeded map: one entry, holding the signed-in user's uid.
        StandIn.until(() -> likes.size() == 1);
        assertEquals(me.uid, likes.get(0).get("uid"));

        ((EditText) detail.findViewById(R.id.commentInputEditText)).setText("Agreed");
        StandIn.tap(detail.findViewById(R.id.sendCommentButton));
        List<Map<String, Object>> comments = (List<Map<String, Object>>) trend.get("comments");
        StandIn.until(() -> comments.size() == 1);
        assertEquals("Agreed", comments.get(0).get("content"));
        StandIn.until(() -> SocialScreens.withText(rows, "Agreed") != null);
        assertNotNull(SocialScreens.withText(rows, "Agreed"));
    }

    /** 不感兴趣 on the top trend, with a tag of its book, takes that trend out of the feed; the tags load afresh on coming back. */
    @Test
    public void hidingTheTopTrendTakesItOutOfTheFeed() throws Exception {
        StandIn s = StandIn.start();
        AccountScreens.signIn(s);
        State.User stranger = s.state.addUser("stranger" + s.state.nextId(), null, null, "secret");
        State.Book book = s.state.addBook("9787000000048", "Walden", "Thoreau", "Press");
        // The popup's tags come from the book's category plus its shelf tags. Here there is only
        // the category, so exactly one tag is shown.
        book.category = "文学";
        // Trends added later are newer, so "Top one" is listed above "Older one".
        SocialScreens.trend(s, stranger, "Older one").put("bid", book.bid);
        SocialScreens.trend(s, stranger, "Top one").put("bid", book.bid);
        NewTrendListFragment feed = SocialScreens.feedTab();
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(list, "Top one") != null);
        StandIn.tap(list.findContainingViewHolder(SocialScreens.withText(list, "Top one")).itemView.findViewById(R.id.recommendTextView));
        Intent hide = shadowOf(feed.getActivity()).getNextStartedActivity();
        // The controller is kept so that the popup can be paused and resumed like a return to it.
        ActivityController<NotInterestedActivity> popup = Robolectric.buildActivity(NotInterestedActivity.class, hide).setup();
        NotInterestedActivity tags = popup.get();
        android.view.ViewGroup group = tags.findViewById(R.id.randomTagGroupView);
        // Waiting for a nonzero width makes sure the tag has been laid out before it is tapped.
        StandIn.until(() -> group.getChildCount() == 1 && group.getChildAt(0).getWidth() > 0);
        StandIn.tap(group.getChildAt(0).findViewById(R.id.tagNameTextView));
        // coming back reloads the tags: each shows once and none is chosen, so confirm asks for one
        popup.pause().resume();
        StandIn.until(() -> group.getChildCount() > 0 && !group.getChildAt(0).findViewById(R.id.tagNameTextView).isSelected());
        assertEquals(1, group.getChildCount());
        StandIn.tap(tags.findViewById(R.id.confirmTextView));
        assertEquals("您还未选择标签", ShadowToast.getTextOfLatestToast());
        StandIn.tap(group.getChildAt(0).findViewById(R.id.tagNameTextView));
        StandIn.tap(tags.findViewById(R.id.confirmTextView));
        StandIn.until(tags::isFinishing);
        // The result is not passed back on its own; handing the popup's result intent to the feed
        // activity is what drops the trend.
        shadowOf(feed.getActivity()).receiveResult(hide, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        StandIn.until(() -> SocialScreens.withText(list, "Top one") == null);
        assertNotNull(SocialScreens.withText(list, "Older one"));
    }

    /** The writer renames a tag of the book, so on coming back the 不感兴趣 tags break into rows elsewhere: no tag lies over another. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // tags as wide as their text
    public void reloadedTagsBreakingElsewhereLieSideBySide() throws Exception {
        StandIn s = StandIn.start();
        State.User stranger = s.state.addUser("stranger" + s.state.nextId(), null, null, "secret");
        State.Book book = s.state.addBook("9787000000048", "Walden", "Thoreau", "Press");
        book.category = "文学";
        // putOnShelf returns the shelf entry. Its tags list is changed in place, so later edits
        // reach the server's data.
        List<String> tags = s.state.putOnShelf(stranger.uid, book.bid).tags;
        // With three shelf tags plus the category, the popup holds four tags.
        tags.addAll(List.of("美国经典散文", "超验主义者的林中隐居", "隐居与自然"));
        ActivityController<NotInterestedActivity> popup = notInterested(s, stranger, book);
        android.view.ViewGroup group = popup.get().findViewById(R.id.randomTagGroupView);
        StandIn.until(() -> group.getChildCount() == 4 && group.getChildAt(3).getWidth() > 0);
        // The second tag gets shorter text. The widths change, so the reloaded tags break into
        // rows at other places.
        tags.set(1, "超验主义");
        popup.pause().resume();
        // The wait is for the new text and for the fourth tag to be measured, so all four are laid
        // out anew.
        StandIn.until(() -> SocialScreens.withText(group, "超验主义") != null && group.getChildCount() == 4 && group.getChildAt(3).getWidth() > 0);
        android.graphics.Rect one = new android.graphics.Rect(), other = new android.graphics.Rect();
        // Each pair i < j among the four tags is compared, six pairs in all; getHitRect gives each
        // tag's bounds in the group's coordinates.
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                group.getChildAt(i).getHitRect(one);
                group.getChildAt(j).getHitRect(other);
                assertFalse(i + " over " + j, android.graphics.Rect.intersects(one, other));
            }
        }
    }

    /** The 不感兴趣 popup's tags stand 45dp tall, as the group lays them out. */
    @Test
    public void notInterestedTagsAreTheirSetHeight() throws Exception {
        StandIn s = StandIn.start();
        State.User stranger = s.state.addUser("stranger" + s.state.nextId(), null, null, "secret");
        State.Book book = s.state.addBook("9787000000048", "Walden", "Thoreau", "Press");
        book.category = "文学";
        android.view.ViewGroup group = notInterested(s, stranger, book).get().findViewById(R.id.randomTagGroupView);
        StandIn.until(() -> group.getChildCount() == 1 && group.getChildAt(0).getWidth() > 0);
        // The height is compared in pixels, so 45dp is converted with the screen density first.
        assertEquals(DisplayUtil.dp2px(group.getContext(), 45), group.getChildAt(0).getHeight());
    }

    /** Signed in, taps 不感兴趣 on the writer's trend about the book and opens the popup it starts. */
    private static ActivityController<NotInterestedActivity> notInterested(StandIn s, State.User writer, State.Book book) throws Exception {
        // This helper signs in itself; callers start the StandIn and add the writer first.
        AccountScreens.signIn(s);
        SocialScreens.trend(s, writer, "Top one").put("bid", book.bid);
        NewTrendListFragment feed = SocialScreens.feedTab();
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(list, "Top one") != null);
        StandIn.tap(list.findContainingViewHolder(SocialScreens.withText(list, "Top one")).itemView.findViewById(R.id.recommendTextView));
        // The controller is returned, not the activity, so callers can pause and resume the popup.
        return Robolectric.buildActivity(NotInterestedActivity.class, shadowOf(feed.getActivity()).getNextStartedActivity()).setup();
    }

    /** Pulling the feed down puts what is newer on top; only others' trends carry the 不感兴趣 marker. */
    @Test
    public void pullToRefreshPutsTheNewTrendOnTop() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        me.following.add(friend.uid);
        // A star value of 3 is expected to show as a rating of 3 on the friend's row.
        SocialScreens.trend(s, friend, "From a friend").put("star", 3);
        NewTrendListFragment feed = SocialScreens.feedTab();
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(list, "From a friend") != null);
        android.view.View friends = list.findContainingViewHolder(SocialScreens.withText(list, "From a friend")).itemView;
        // The trend is a friend's, so its 不感兴趣 marker is hidden.
        assertEquals(android.view.View.GONE, friends.findViewById(R.id.recommendTextView).getVisibility());
        assertEquals(3f, ((android.widget.RatingBar) friends.findViewById(R.id.ratingBar)).getRating(), 0f); // the stars given

        // This trend is added after the feed has loaded, so only the pull brings it in; its writer
        // is a stranger, so its row shows the marker.
        SocialScreens.trend(s, s.state.addUser("stranger" + s.state.nextId(), null, null, "secret"), "Just published");
        AccountScreens.pull(feed.getView().findViewById(R.id.swipeRefreshLayout));
        StandIn.until(() -> SocialScreens.withText(list, "Just published") != null);
        RecyclerView.ViewHolder top = list.findContainingViewHolder(SocialScreens.withText(list, "Just published"));
        assertEquals(android.view.View.VISIBLE, top.itemView.findViewById(R.id.recommendTextView).getVisibility());
        // A smaller adapter position means the row sits higher in the list.
        assertTrue(top.getAdapterPosition() < list.findContainingViewHolder(SocialScreens.withText(list, "From a friend")).getAdapterPosition());
    }

    /** After a pull brings a trend with two pictures on top, tapping its first picture opens the pager there. */
    @Test
    public void refreshedRowOpensThePictureTapped() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        me.following.add(friend.uid);
        // s.store saves the bytes as a jpg, and the value it returns goes into the trend's images
        // list.
        SocialScreens.trend(s, friend, "One picture").put("images", List.of(s.store(new byte[]{1}, "jpg")));
        NewTrendListFragment feed = SocialScreens.feedTab();
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(list, "One picture") != null);

        // The trend with two pictures is added after the first load, so it arrives through the
        // pull and is bound as a refreshed row.
        SocialScreens.trend(s, friend, "Two pictures").put("images", List.of(s.store(new byte[]{2}, "jpg"), s.store(new byte[]{3}, "jpg")));
        AccountScreens.pull(feed.getView().findViewById(R.id.swipeRefreshLayout));
        StandIn.until(() -> SocialScreens.withText(list, "Two pictures") != null);
        StandIn.tap(list.findContainingViewHolder(SocialScreens.withText(list, "Two pictures")).itemView.findViewById(R.id.imageView2));
        Intent pager = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertNotNull(pager);
        // The default of -1 makes a missing image_index fail instead of passing as 0.
        assertEquals(0, pager.getIntExtra("image_index", -1));
    }

    /** Back on the whole feed after the friends' one came to its end, scrolling down still brings the older trends. */
    @Test
    public void feedPagesAgainAfterSwitchingType() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        me.following.add(friend.uid);
        State.User stranger = s.state.addUser("stranger" + s.state.nextId(), null, null, "secret");
        // Thirteen trends: the oldest one first, then eleven from the stranger, then the friend's.
        // With 10 to a page, the oldest one is the 13th, on the second page.
        SocialScreens.trend(s, stranger, "The oldest one");
        for (int i = 0; i < 11; i++) SocialScreens.trend(s, stranger, "Stranger's " + i);
        SocialScreens.trend(s, friend, "Only friend's one");
        NewTrendListFragment feed = SocialScreens.feedTab();
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(list, "Only friend's one") != null);

        // titleLayout opens the choice of feed type, and the next tap picks friends only.
        StandIn.tap(feed.getView().findViewById(R.id.titleLayout));
        StandIn.tap(feed.getView().findViewById(R.id.friendTrendTextView));
        // The friends' feed holds only the friend's one trend, so it has come to its end.
        StandIn.until(() -> list.getAdapter().getItemCount() == 1 && SocialScreens.withText(list, "Only friend's one") != null);
        StandIn.tap(feed.getView().findViewById(R.id.titleLayout));
        StandIn.tap(feed.getView().findViewById(R.id.allTrendTextView));
        StandIn.until(() -> list.getAdapter().getItemCount() > 1);
        // a page holds 10: more rows than that once scrolled to the end means the older ones came
        StandIn.until(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() > 10;
        });
        // Rows are walked one position at a time and the main looper is idled each step, because
        // RecyclerView binds views only for rows on screen, and withText finds only bound views.
        boolean seen = false;
        for (int i = 0; i < list.getAdapter().getItemCount() && !seen; i++) {
            list.scrollToPosition(i);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            seen = SocialScreens.withText(list, "The oldest one") != null;
        }
        assertTrue(seen);
    }

    @Test
    public void writeKeepsDraftThenPosts() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        NewTrendListFragment feed = SocialScreens.feedTab();
        StandIn.tap(feed.getView().findViewById(R.id.toolbarRightImageView));
        Intent write = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(NewCreateTrendActivity.class.getName(), write.getComponent().getClassName());

        NewCreateTrendActivity first = Robolectric.buildActivity(NewCreateTrendActivity.class, write).setup().get();
        ((EditText) first.findViewById(R.id.inputEditText)).setText("Notes on chapter one");
        // Backing out with text typed brings a dialog; its positive button keeps the draft.
        first.onBackPressed();
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StandIn.until(first::isFinishing);

        NewCreateTrendActivity again = Robolectric.buildActivity(NewCreateTrendActivity.class, write).setup().get();
        // A new screen built from the same intent offers the draft; the positive button restores
        // it.
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        EditText input = again.findViewById(R.id.inputEditText);
        StandIn.until(() -> input.length() > 0);
        assertEquals("Notes on chapter one", input.getText().toString());

        // the book it is about, chosen among the books I last put on my shelf
        State.Book book = s.state.addBook("9787000000031", "Walden", "Thoreau", "Press");
        book.img = s.store(new byte[]{1}, "jpg"); // the row takes taps on books with a cover only
        s.state.putOnShelf(me.uid, book.bid);
        StandIn.tap(again.findViewById(R.id.relateBookTextView));
        Intent relate = shadowOf(again).getNextStartedActivity();
        RelatedBookActivity related = Robolectric.buildActivity(RelatedBookActivity.class, relate).setup().get();
        RecyclerView recent = related.findViewById(R.id.recyclerView);
        // The one book just shelved is the single recent book offered.
        StandIn.until(() -> recent.getChildCount() == 1);
        StandIn.tap(recent.getChildAt(0));
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Tapping the book brings a confirmation popup, and its confirm sets the related book as
        // the activity's result.
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirmTextView));
        // The result is handed back by hand, so the writing screen learns the chosen book.
        shadowOf(again).receiveResult(relate, Activity.RESULT_OK, shadowOf(related).getResultIntent());
        StandIn.tap(again.findViewById(R.id.toolbarRightTextView));
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity that
        // follows still returns it.
        StandIn.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(TrendDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The posted trend is the last row of the trends table.
        Map<String, Object> posted = s.state.table("trends").get(s.state.table("trends").size() - 1);
        assertEquals(me.uid, posted.get("uid"));
        assertEquals("Notes on chapter one", posted.get("content"));
        assertEquals(book.bid, posted.get("bid"));
        assertEquals(posted.get("tid"), opened.getStringExtra("TrendId"));
    }

    /** A comment on the top one of a book's trends shows on that row once the detail is left. */
    @Test
    public void commentOnTheFirstOfABooksTrendsShowsOnItsRow() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.Book book = s.state.addBook("9787000000056", "Walden", "Thoreau", "Press");
        SocialScreens.trend(s, me, "Older thought").put("bid", book.bid);
        SocialScreens.trend(s, me, "Newest thought").put("bid", book.bid);
        // The book's trend list is opened by the book's bid, passed as the BookId extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookTrendListActivity.class).putExtra("BookId", book.bid);
        BookTrendListActivity trends = Robolectric.buildActivity(BookTrendListActivity.class, intent).setup().get();
        commentOnNewestAndComeBack(trends);
    }

    /** The trends of someone I have no follow with, opened from that user's page, are only what that user wrote. */
    @Test
    @SuppressWarnings("unchecked")
    public void strangersTrendsAreWhatTheyWrote() throws Exception {
        StandIn s = StandIn.start();
        AccountScreens.signIn(s);
        State.User stranger = s.state.addUser("stranger" + s.state.nextId(), null, null, "secret");
        // The stranger's like goes on a third user's trend. That trend must stay out of the
        // stranger's list, which shows only what the stranger wrote.
        Map<String, Object> like = new java.util.LinkedHashMap<>();
        like.put("uid", stranger.uid);
        like.put("time", System.currentTimeMillis() / 1000);
        ((List<Map<String, Object>>) SocialScreens.trend(s, s.state.addUser("third" + s.state.nextId(), null, null, "secret"),
                "Liked by the stranger").get("likes")).add(like);
        SocialScreens.trend(s, stranger, "Written by the stranger");
        OthersHomeActivity home = Robolectric.buildActivity(OthersHomeActivity.class, new Intent().putExtra("UserId", stranger.uid)).setup().get();
        // The user name appears once the home page has loaded; the trends entry is tapped only
        // after that.
        StandIn.until(() -> stranger.username.equals(AccountScreens.text(home, R.id.userNameTextView)));
        StandIn.tap(home.findViewById(R.id.dynamicLayout));
        UserTrendListActivity trends = Robolectric.buildActivity(UserTrendListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = trends.findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(rows, "Written by the stranger") != null);
        assertNull(SocialScreens.withText(rows, "Liked by the stranger"));
    }

    /** A comment on the top one of my trends, below the header of their books, shows on its row once the detail is left. */
    @Test
    public void commentOnMyTopTrendShowsOnItsRow() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.Book book = s.state.addBook("9787000000064", "Walden", "Thoreau", "Press");
        SocialScreens.trend(s, me, "Older thought").put("bid", book.bid);
        SocialScreens.trend(s, me, "Newest thought").put("bid", book.bid);
        // Opens the main shell on its first tab, index 0, the signed-in user's own home.
        com.quarivio.client.shaishufang.corebusiness.HomeFragment home = AccountScreens.shellTab(R.id.myStudyRadioButton, 0);
        StandIn.tap(home.getView().findViewById(R.id.dynamicLayout));
        UserTrendListActivity trends = Robolectric.buildActivity(UserTrendListActivity.class, shadowOf(home.getActivity()).getNextStartedActivity()).setup().get();
        commentOnNewestAndComeBack(trends);
    }

    /** Opens "Newest thought" from the list, comments on it and comes back: its row counts the comment, "Older thought" stays. */
    private static void commentOnNewestAndComeBack(Activity trends) throws Exception {
        // Shared by the book's and the user's trend lists; both are expected to contain both
        // thoughts, with "Newest thought" on top.
        RecyclerView rows = trends.findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(rows, "Newest thought") != null);
        StandIn.tap(rows.findContainingViewHolder(SocialScreens.withText(rows, "Newest thought")).itemView.findViewById(R.id.rootView));
        Intent open = shadowOf(trends).getNextStartedActivity();

        TrendDetailActivity detail = Robolectric.buildActivity(TrendDetailActivity.class, open).setup().get();
        StandIn.until(() -> SocialScreens.withText(detail.findViewById(R.id.recyclerView), "Newest thought") != null);
        ((EditText) detail.findViewById(R.id.commentInputEditText)).setText("Well put");
        StandIn.tap(detail.findViewById(R.id.sendCommentButton));
        StandIn.until(() -> SocialScreens.withText(detail.findViewById(R.id.recyclerView), "Well put") != null);
        detail.onBackPressed();
        // The detail's result is handed back by hand, so the list can update that row's comment
        // count.
        shadowOf(trends).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The row is looked up again until its comment count reads "1"; the older row must still
        // be there.
        StandIn.until(() -> SocialScreens.withText(rows, "Newest thought") != null && "1".equals(((android.widget.TextView) rows.findContainingViewHolder(
                SocialScreens.withText(rows, "Newest thought")).itemView.findViewById(R.id.commentNumTextView)).getText().toString()));
        assertNotNull(SocialScreens.withText(rows, "Older thought"));
    }

    /** A keyword searched among the books of my trends is in the history when the search opens again. */
    @Test
    public void bookSearchKeepsItsHistory() throws Exception {
        StandIn s = StandIn.start();
        AccountScreens.signIn(s);
        org.robolectric.android.controller.ActivityController<BookWithTrendNumSearchActivity> first =
                Robolectric.buildActivity(BookWithTrendNumSearchActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.searchEditText)).setText("Walden");
        StandIn.tap(first.get().findViewById(R.id.searchTextView));
        // s.log() holds the request paths. Once the search request has been sent, the screen is
        // taken through pause, stop and destroy.
        StandIn.until(() -> s.log().stream().anyMatch(p -> p.contains("api3/dynamic/userbooksearch")));
        first.pause().stop().destroy();

        // A new search screen must show the history area with "Walden" in it, kept from the screen
        // that was destroyed.
        BookWithTrendNumSearchActivity again = Robolectric.buildActivity(BookWithTrendNumSearchActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.historyLinearLayout).getVisibility());
        assertNotNull(SocialScreens.withText(again.findViewById(R.id.historyFlexboxLayout), "Walden"));
    }

    /** Unliking takes the like back; a comment of one's own is deleted from its menu. */
    @Test
    @SuppressWarnings("unchecked")
    public void unlikeAndDeleteOwnComment() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        Map<String, Object> trend = SocialScreens.trend(s, friend, "Read this");
        List<Map<String, Object>> likes = (List<Map<String, Object>>) trend.get("likes");
        List<Map<String, Object>> comments = (List<Map<String, Object>>) trend.get("comments");
        // The signed-in user's like is seeded, so the detail opens with the box checked and the
        // tap undoes it.
        Map<String, Object> like = new java.util.LinkedHashMap<>();
        like.put("uid", me.uid);
        like.put("time", System.currentTimeMillis() / 1000);
        likes.add(like);
        Map<String, Object> mine = new java.util.LinkedHashMap<>();
        // The comment id is stored as an int parsed from nextId's string.
        mine.put("id", Integer.parseInt(s.state.nextId()));
        mine.put("uid", me.uid);
        mine.put("content", "First!");
        mine.put("time", System.currentTimeMillis() / 1000);
        comments.add(mine);

        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TrendDetailActivity.class)
                .putExtra("TrendId", (String) trend.get("tid"));
        TrendDetailActivity detail = Robolectric.buildActivity(TrendDetailActivity.class, open).setup().get();
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        StandIn.until(() -> SocialScreens.withText(rows, "First!") != null);
        android.widget.CheckBox likeBox = detail.findViewById(R.id.likeCheckBox);
        assertTrue(likeBox.isChecked());
        StandIn.tap(likeBox);
        // Unliking removes the entry from the seeded likes list.
        StandIn.until(likes::isEmpty);

        StandIn.tap(rows.findContainingViewHolder(SocialScreens.withText(rows, "First!")).itemView.findViewById(R.id.commentLayout));
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        // The tap goes to the parent of the entry whose text is 删除, the view in the menu that
        // takes the tap.
        StandIn.tap((android.view.View) SocialScreens.withText(menu.getWindow().getDecorView(), "删除").getParent());
        // Deleting removes the comment from the trend's comments list.
        StandIn.until(comments::isEmpty);
    }
}
