package com.quarivio.client.shaishufang.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.view.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.StandIn;
import standin.State;

/** Trends (issue 12, job 1): the feed tab of the main shell, a trend's detail, like and comment. */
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

        SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class).setup().get();
        shell.findViewById(R.id.dynamicRadioButton).performClick();
        CustomViewPager pager = shell.findViewById(R.id.viewPager);
        NewTrendListFragment feed = (NewTrendListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        SocialScreens.waitFor(() -> {
            SocialScreens.layOut(list);
            return SocialScreens.withText(list, "A good book today") != null;
        });
        list.findContainingViewHolder(SocialScreens.withText(list, "A good book today")).itemView.findViewById(R.id.rootView).performClick();
        Intent open = shadowOf(shell).getNextStartedActivity();
        assertEquals(TrendDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(trend.get("tid"), open.getStringExtra("TrendId"));

        TrendDetailActivity detail = Robolectric.buildActivity(TrendDetailActivity.class, open).setup().get();
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        SocialScreens.waitFor(() -> {
            SocialScreens.layOut(rows);
            return SocialScreens.withText(rows, "A good book today") != null;
        });
        detail.findViewById(R.id.likeCheckBox).performClick();
        List<Map<String, Object>> likes = (List<Map<String, Object>>) trend.get("likes");
        SocialScreens.waitFor(() -> likes.size() == 1);
        assertEquals(me.uid, likes.get(0).get("uid"));

        ((EditText) detail.findViewById(R.id.commentInputEditText)).setText("Agreed");
        detail.findViewById(R.id.sendCommentButton).performClick();
        List<Map<String, Object>> comments = (List<Map<String, Object>>) trend.get("comments");
        SocialScreens.waitFor(() -> comments.size() == 1);
        assertEquals("Agreed", comments.get(0).get("content"));
        SocialScreens.waitFor(() -> SocialScreens.withText(rows, "Agreed") != null);
        assertNotNull(SocialScreens.withText(rows, "Agreed"));
    }
}
