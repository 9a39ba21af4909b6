package com.quarivio.client.shaishufang.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.MyTimeLineActivity;
import com.quarivio.client.shaishufang.TrendsDetailActivity;
import com.quarivio.client.shaishufang.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandIn;
import standin.State;

/** The older generation (issue 12, job 7): one's timeline of notes on books, and a note's detail. */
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
}
