/*
 * Drives the older social screens: the user's timeline, a note's detail, the friends' statuses,
 * one's own statuses, and the private message box with its conversation. Each test starts its own
 * StandIn, signs in, seeds maps into the state's tables, and builds the activity with the intent
 * extras or static fields that the screen opening it would set. A row is found by its text through
 * SocialScreens.withText and then climbed to the direct child of its ListView, the view that takes
 * the tap. The assertions read both the views and the seeded maps, which change in place when a
 * like, comment or message reaches the server.
 */
package com.quarivio.client.shaishufang.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.FriendStatusActivity;
import com.quarivio.client.shaishufang.HomeActivity;
import com.quarivio.client.shaishufang.MyPrivateMessageDetailActivity;
import com.quarivio.client.shaishufang.MyPrivateMessageListActivity;
import com.quarivio.client.shaishufang.MyStatusActivity;
import com.quarivio.client.shaishufang.MyTimeLineActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity;
import com.quarivio.client.shaishufang.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn;
import standin.State;

/** The older generation: one's timeline of notes on books, a note's detail, the friends' statuses, private messages. */
@RunWith(RobolectricTestRunner.class)
public class OlderTrendsScreenTest {

    @Test
    public void timelineOpensNoteDetail() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        // SocialScreens.trend returns the note's map; putting a bid on it ties the note to a book
        // the state knows.
        Map<String, Object> note = SocialScreens.trend(s, me, "Chapter two is the best");
        note.put("bid", s.state.addBook("9787000000003", "Dune", "Herbert", "Press").bid);

        // as the home page's avatar opens it
        UserModel user = new Gson().fromJson(new Gson().toJson(s.state.profile(me, me)), UserModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTimeLineActivity.class).putExtra("user", user);
        MyTimeLineActivity timeline = Robolectric.buildActivity(MyTimeLineActivity.class, intent).setup().get();
        View root = timeline.getWindow().getDecorView();
        StandIn.until(() -> SocialScreens.withText(root, "Chapter two is the best") != null);
        View row = SocialScreens.withText(root, "Chapter two is the best");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        StandIn.tap(row);

        // The tap only records the intent. The detail screen is built from that recorded intent,
        // with the same extras.
        Intent open = shadowOf(timeline).getNextStartedActivity();
        assertEquals(TrendsDetailActivity.class.getName(), open.getComponent().getClassName());
        TrendsDetailActivity detail = Robolectric.buildActivity(TrendsDetailActivity.class, open).setup().get();
        View page = detail.getWindow().getDecorView();
        StandIn.until(() -> SocialScreens.withText(page, "Chapter two is the best") != null);
        assertNotNull(SocialScreens.withText(page, "Chapter two is the best"));
    }

    @Test
    public void friendsStatusIsLikedAndCommented() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        // BaseActivity.meID is static and is filled by hand with the signed-in user's id, like
        // HomeActivity.userName below.
        BaseActivity.meID = me.uid;
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        // Following the friend makes the friend's status part of what the friends' status screen
        // loads.
        me.following.add(friend.uid);
        // Map.of is unmodifiable and allows at most ten pairs (eight are used here). It is copied
        // into a LinkedHashMap, and likers and comments are ArrayLists, so the server can add to
        // them in place.
        Map<String, Object> status = new LinkedHashMap<>(Map.of("id", s.state.nextId(), "uid", friend.uid, "type", "note",
                "content", "Read it twice", "time", String.valueOf(System.currentTimeMillis() / 1000),
                "likers", new ArrayList<String>(), "comments", new ArrayList<Map<String, Object>>()));
        // Kept in a local variable so the likers and comments the server adds can be asserted on
        // this same map.
        s.state.table("statuses").add(status);

        HomeActivity.userName = me.username; // as the old main screen leaves it
        FriendStatusActivity screen = Robolectric.buildActivity(FriendStatusActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        StandIn.until(() -> SocialScreens.withText(root, "Read it twice") != null);
        View row = SocialScreens.withText(root, "Read it twice");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        // The like/comment opener shows a popup window. Its buttons are reached through the
        // application's latest popup, not through the screen's views.
        StandIn.tap(row.findViewById(R.id.status_comments_like_op_bg));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StandIn.tap(popup.findViewById(R.id.status_comment_like_iv));
        // The like band becomes visible only after the answer is back, so the state is read after
        // this wait.
        StandIn.until(() -> root.findViewById(R.id.status_comments_like_bg).getVisibility() == View.VISIBLE);
        // Exactly one liker, the signed-in user: a second entry or a wrong uid fails the check.
        assertEquals(List.of(me.uid), status.get("likers"));

        // the like closed the menu: it is opened again for a comment
        row = SocialScreens.withText(root, "Read it twice");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        // The row is looked up again after the like, since the list may have redrawn it.
        StandIn.tap(row.findViewById(R.id.status_comments_like_op_bg));
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.status_comment_comment_iv));
        ((EditText) screen.findViewById(R.id.status_comment_input)).setText("Me too");
        StandIn.tap(screen.findViewById(R.id.send_comment_bt));
        // A comment is shown as "username: text", so the wait is on that joined form.
        StandIn.until(() -> SocialScreens.withText(root, me.username + ": Me too") != null);
        assertEquals("Me too", ((Map<?, ?>) ((List<?>) status.get("comments")).get(0)).get("content"));
    }

    @Test
    public void myLikeAndCommentOnMyStatusShowMyName() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        BaseActivity.meID = me.uid;
        // The status belongs to the signed-in user, so this checks that the user's own like and
        // comment show the user's own name.
        s.state.table("statuses").add(new LinkedHashMap<>(Map.of("id", s.state.nextId(), "uid", me.uid, "type", "note",
                "content", "Read it again", "time", String.valueOf(System.currentTimeMillis() / 1000),
                "likers", new ArrayList<String>(), "comments", new ArrayList<Map<String, Object>>())));

        // as the friends' statuses open it from my avatar
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStatusActivity.class).putExtra("shangshufang.user.id", me.uid);
        MyStatusActivity screen = Robolectric.buildActivity(MyStatusActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // The opener exists only once the status has loaded, so it is waited for before the first
        // tap.
        StandIn.until(() -> root.findViewById(R.id.status_comments_like_op_bg) != null);
        StandIn.tap(root.findViewById(R.id.status_comments_like_op_bg));
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.status_comment_like_iv));
        // The search is limited to status_comments_names, so the name has to appear in the likers'
        // band itself.
        StandIn.until(() -> SocialScreens.withText(root.findViewById(R.id.status_comments_names), me.username) != null);
        // The like closed the menu, so it is opened again before the comment.
        StandIn.tap(root.findViewById(R.id.status_comments_like_op_bg));
        StandIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.status_comment_comment_iv));
        ((EditText) screen.findViewById(R.id.status_comment_input)).setText("Still good");
        StandIn.tap(screen.findViewById(R.id.send_comment_bt));
        StandIn.until(() -> SocialScreens.withText(root, me.username + ": Still good") != null);
    }

    @Test
    public void oldMessageBoxOpensTalkAndReplyIsKept() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        // Fifty books on the shelf reach the 50 that messagesWaitForBooksThenGoThrough shows as
        // the limit for messaging. The ISBN suffix i keeps the 50 books apart.
        for (int i = 0; i < 50; i++) s.state.putOnShelf(me.uid, s.state.addBook("97870000002" + i, "Book " + i, "A", "P").bid);
        List<Map<String, Object>> messages = s.state.table("messages");
        // Two older talks from two different senders, each 60 seconds older than the newest, and
        // each marked read by its sender only.
        for (String older : List.of("Oldest hello", "Old hello")) {
            State.User other = s.state.addUser("pen" + s.state.nextId(), null, null, "secret");
            messages.add(new LinkedHashMap<>(Map.of("id", s.state.nextId(), "from", other.uid, "to", me.uid,
                    "content", older, "time", System.currentTimeMillis() / 1000 - 60, "read", new ArrayList<>(List.of(other.uid)))));
        }
        // The newest talk comes from a third sender; its messages are the ones that open below.
        State.User pen = s.state.addUser("pen" + s.state.nextId(), null, null, "secret");
        messages.add(new LinkedHashMap<>(Map.of("id", s.state.nextId(), "from", pen.uid, "to", me.uid,
                "content", "Swap books?", "time", System.currentTimeMillis() / 1000, "read", new ArrayList<>(List.of(pen.uid)))));

        MyPrivateMessageListActivity box = Robolectric.buildActivity(MyPrivateMessageListActivity.class).setup().get();
        StandIn.until(() -> SocialScreens.withText(box.getWindow().getDecorView(), "Swap books?") != null);
        // the talks come two a page: the footer under them brings the oldest
        assertNull(SocialScreens.withText(box.getWindow().getDecorView(), "Oldest hello"));
        // Position 2 follows the two talks on the page, so it is the footer that loads the next
        // page.
        StandIn.tapItem((ListView) box.findViewById(R.id.listview), 2);
        StandIn.until(() -> SocialScreens.withText(box.getWindow().getDecorView(), "Oldest hello") != null);
        // Position 0 is the newest talk, from pen, and the started intent carries pen's uid.
        StandIn.tapItem((ListView) box.findViewById(R.id.listview), 0);
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals(pen.uid, open.getStringExtra("shaishufang.senderID"));

        MyPrivateMessageDetailActivity talk = Robolectric.buildActivity(MyPrivateMessageDetailActivity.class, open).setup().get();
        StandIn.until(() -> SocialScreens.withText(talk.getWindow().getDecorView(), "Swap books?") != null);
        assertNotNull(SocialScreens.withText(talk.getWindow().getDecorView(), "Swap books?"));
        ((EditText) talk.findViewById(R.id.message_edt)).setText("Yes, gladly");
        StandIn.tap(talk.findViewById(R.id.send_btn));
        // Three seeded messages plus the reply make four; the reply is appended last, at index 3,
        // addressed to pen.
        StandIn.until(() -> messages.size() == 4);
        assertEquals("Yes, gladly", messages.get(3).get("content"));
        assertEquals(pen.uid, messages.get(3).get("to"));
    }
}
