package com.quarivio.client.shaishufang.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.FriendStatusActivity;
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

/** The older generation (issue 12, job 7): one's timeline of notes on books, a note's detail, the friends' statuses. */
@RunWith(RobolectricTestRunner.class)
public class OlderTrendsScreenTest {

    @Test
    public void timelineOpensNoteDetail() throws Exception {
        StandIn s = StandIn.start();
        State.User me = SocialScreens.signIn(s);
        Map<String, Object> note = SocialScreens.trend(s, me, "Chapter two is the best");
        note.put("bid", s.state.addBook("9787000000003", "Dune", "Herbert", "Press").bid);

        // as the home page's avatar opens it
        UserModel user = new Gson().fromJson(new Gson().toJson(s.state.profile(me, me)), UserModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTimeLineActivity.class).putExtra("user", user);
        MyTimeLineActivity timeline = Robolectric.buildActivity(MyTimeLineActivity.class, intent).setup().get();
        View root = timeline.getWindow().getDecorView();
        SocialScreens.waitFor(() -> SocialScreens.withText(root, "Chapter two is the best") != null);
        View row = SocialScreens.withText(root, "Chapter two is the best");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.performClick();

        Intent open = shadowOf(timeline).getNextStartedActivity();
        assertEquals(TrendsDetailActivity.class.getName(), open.getComponent().getClassName());
        TrendsDetailActivity detail = Robolectric.buildActivity(TrendsDetailActivity.class, open).setup().get();
        View page = detail.getWindow().getDecorView();
        SocialScreens.waitFor(() -> SocialScreens.withText(page, "Chapter two is the best") != null);
        assertNotNull(SocialScreens.withText(page, "Chapter two is the best"));
    }

    @Test
    public void friendsStatusIsLikedAndCommented() throws Exception {
        StandIn s = StandIn.start();
        State.User me = SocialScreens.signIn(s);
        BaseActivity.meID = me.uid;
        State.User friend = s.state.addUser("friend" + s.state.nextId(), null, null, "secret");
        me.following.add(friend.uid);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("id", s.state.nextId());
        status.put("uid", friend.uid);
        status.put("type", "note");
        status.put("content", "Read it twice");
        status.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        status.put("likers", new ArrayList<String>());
        status.put("comments", new ArrayList<Map<String, Object>>());
        s.state.table("statuses").add(status);

        FriendStatusActivity screen = Robolectric.buildActivity(FriendStatusActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        SocialScreens.waitFor(() -> SocialScreens.withText(root, "Read it twice") != null);
        View row = SocialScreens.withText(root, "Read it twice");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.findViewById(R.id.status_comments_like_op_bg).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.status_comment_like_iv).performClick();
        SocialScreens.waitFor(() -> !((List<?>) status.get("likers")).isEmpty());
        assertEquals(List.of(me.uid), status.get("likers"));

        popup.findViewById(R.id.status_comment_comment_iv).performClick();
        ((EditText) screen.findViewById(R.id.status_comment_input)).setText("Me too");
        screen.findViewById(R.id.send_comment_bt).performClick();
        SocialScreens.waitFor(() -> SocialScreens.withText(root, me.username + ": Me too") != null);
        assertEquals("Me too", ((Map<?, ?>) ((List<?>) status.get("comments")).get(0)).get("content"));
    }
}
