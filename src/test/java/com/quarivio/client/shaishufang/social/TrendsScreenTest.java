package com.quarivio.client.shaishufang.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.widget.EditText;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.RelatedBookActivity;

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

/** Trends (issue 12, jobs 1 and 2): the feed tab of the main shell, a trend's detail, like and comment; writing one, with a draft. */
@RunWith(RobolectricTestRunner.class)
public class TrendsScreenTest {

    @Test
    @SuppressWarnings("unchecked")
    public void feedOpensTrendToLikeAndComment() throws Exception {
        StandIn s = StandIn.start();
        State.User me = SocialScreens.signIn(s);
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        me.following.add(friend.uid);
        Map<String, Object> trend = SocialScreens.trend(s, friend, "A good book today");

        NewTrendListFragment feed = SocialScreens.feedTab();
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        SocialScreens.waitFor(() -> {
            SocialScreens.layOut(list);
            return SocialScreens.withText(list, "A good book today") != null;
        });
        StandIn.tap(list.findContainingViewHolder(SocialScreens.withText(list, "A good book today")).itemView.findViewById(R.id.rootView));
        Intent open = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(TrendDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(trend.get("tid"), open.getStringExtra("TrendId"));

        TrendDetailActivity detail = Robolectric.buildActivity(TrendDetailActivity.class, open).setup().get();
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        SocialScreens.waitFor(() -> {
            SocialScreens.layOut(rows);
            return SocialScreens.withText(rows, "A good book today") != null;
        });
        StandIn.tap(detail.findViewById(R.id.likeCheckBox));
        List<Map<String, Object>> likes = (List<Map<String, Object>>) trend.get("likes");
        SocialScreens.waitFor(() -> likes.size() == 1);
        assertEquals(me.uid, likes.get(0).get("uid"));

        ((EditText) detail.findViewById(R.id.commentInputEditText)).setText("Agreed");
        StandIn.tap(detail.findViewById(R.id.sendCommentButton));
        List<Map<String, Object>> comments = (List<Map<String, Object>>) trend.get("comments");
        SocialScreens.waitFor(() -> comments.size() == 1);
        assertEquals("Agreed", comments.get(0).get("content"));
        SocialScreens.waitFor(() -> SocialScreens.withText(rows, "Agreed") != null);
        assertNotNull(SocialScreens.withText(rows, "Agreed"));
    }

    @Test
    public void writeKeepsDraftThenPosts() throws Exception {
        StandIn s = StandIn.start();
        State.User me = SocialScreens.signIn(s);
        NewTrendListFragment feed = SocialScreens.feedTab();
        StandIn.tap(feed.getView().findViewById(R.id.toolbarRightImageView));
        Intent write = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(NewCreateTrendActivity.class.getName(), write.getComponent().getClassName());

        NewCreateTrendActivity first = Robolectric.buildActivity(NewCreateTrendActivity.class, write).setup().get();
        ((EditText) first.findViewById(R.id.inputEditText)).setText("Notes on chapter one");
        first.onBackPressed();
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        SocialScreens.waitFor(first::isFinishing);
        assertTrue(first.isFinishing());

        NewCreateTrendActivity again = Robolectric.buildActivity(NewCreateTrendActivity.class, write).setup().get();
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        EditText input = again.findViewById(R.id.inputEditText);
        SocialScreens.waitFor(() -> input.length() > 0);
        assertEquals("Notes on chapter one", input.getText().toString());

        // the book it is about, chosen among the books I last put on my shelf
        State.Book book = s.state.addBook("9787000000031", "Walden", "Thoreau", "Press");
        book.img = s.store(new byte[]{1}, "jpg"); // the row takes taps on books with a cover only
        s.state.putOnShelf(me.uid, book.bid);
        StandIn.tap(again.findViewById(R.id.relateBookTextView));
        Intent relate = shadowOf(again).getNextStartedActivity();
        RelatedBookActivity related = Robolectric.buildActivity(RelatedBookActivity.class, relate).setup().get();
        RecyclerView recent = related.findViewById(R.id.recyclerView);
        SocialScreens.waitFor(() -> recent.getAdapter().getItemCount() == 1);
        SocialScreens.layOut(recent);
        StandIn.tap(recent.getChildAt(0));
        SocialScreens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirmTextView));
        shadowOf(again).receiveResult(relate, Activity.RESULT_OK, shadowOf(related).getResultIntent());
        StandIn.tap(again.findViewById(R.id.toolbarRightTextView));
        SocialScreens.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(TrendDetailActivity.class.getName(), opened.getComponent().getClassName());
        Map<String, Object> posted = s.state.table("trends").get(s.state.table("trends").size() - 1);
        assertEquals(me.uid, posted.get("uid"));
        assertEquals("Notes on chapter one", posted.get("content"));
        assertEquals(book.bid, posted.get("bid"));
        assertEquals(posted.get("tid"), opened.getStringExtra("TrendId"));
    }

    /** Unliking takes the like back; a comment of one's own is deleted from its menu. */
    @Test
    @SuppressWarnings("unchecked")
    public void unlikeAndDeleteOwnComment() throws Exception {
        StandIn s = StandIn.start();
        State.User me = SocialScreens.signIn(s);
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        Map<String, Object> trend = SocialScreens.trend(s, friend, "Read this");
        List<Map<String, Object>> likes = (List<Map<String, Object>>) trend.get("likes");
        List<Map<String, Object>> comments = (List<Map<String, Object>>) trend.get("comments");
        Map<String, Object> like = new java.util.LinkedHashMap<>();
        like.put("uid", me.uid);
        like.put("time", System.currentTimeMillis() / 1000);
        likes.add(like);
        Map<String, Object> mine = new java.util.LinkedHashMap<>();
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
        SocialScreens.waitFor(likes::isEmpty);
        assertTrue(likes.isEmpty());

        StandIn.tap(rows.findContainingViewHolder(SocialScreens.withText(rows, "First!")).itemView.findViewById(R.id.commentLayout));
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        StandIn.tap((android.view.View) SocialScreens.withText(menu.getWindow().getDecorView(), "删除").getParent());
        SocialScreens.waitFor(comments::isEmpty);
        assertTrue(comments.isEmpty());
    }
}
