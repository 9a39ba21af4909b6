/*
 * Builds SSFMainActivity for a signed-in user and checks, in order, the four tab fragments, the
 * home tab's trend count, the start-up notice that opens the protocol screen, the find tab, the
 * scan button and the exit dialog on back. The notice and the trend are seeded, and camera and
 * storage permissions granted, before the shell is built, so its start-up work already sees them.
 * Each started activity is consumed as it is checked, which keeps later intent checks aligned.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.quarivio.client.shaishufang.corebusiness.HomeFragment;
import com.quarivio.client.shaishufang.corebusiness.MainScanActivity;
import com.quarivio.client.shaishufang.personal.AgreeProtocolActivity;
import com.quarivio.client.shaishufang.social.NewTrendListFragment;
import com.quarivio.client.shaishufang.social.fragment.StudyFragment;
import com.quarivio.client.shaishufang.suggest.NewBookFindFragment;
import com.quarivio.client.shaishufang.view.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandIn;
import standin.State;

/** The main shell: four tabs, the scan button, the start-up checks, back to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainShellScreenTest {

    @Test
    public void tabsScanNoticeAndBack() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        // A notice with n_id "1" addressed to me is what makes the shell open the protocol screen.
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("n_id", "1");
        notice.put("uid", me.uid);
        s.state.table("notices").add(notice);
        // Map.of is immutable, so the row is copied into a LinkedHashMap to be a mutable map like
        // the other table rows; it is my only trend, hence the expected count "1".
        s.state.table("trends").add(new LinkedHashMap<>(Map.of("tid", s.state.nextId(), "uid", me.uid, "content", "Read on")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class).setup().get();
        CustomViewPager pager = shell.findViewById(R.id.viewPager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(4, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof HomeFragment);
        assertTrue(tabs.getItem(1) instanceof NewTrendListFragment);
        assertTrue(tabs.getItem(2) instanceof NewBookFindFragment);
        assertTrue(tabs.getItem(3) instanceof StudyFragment);
        // the home tab counts my trends
        StandIn.until(() -> "1".equals(((android.widget.TextView) shell.findViewById(R.id.dynamicNumTextView)).getText().toString()));

        // The notice with id 1 asks for the protocol.
        StandIn.until(() -> shadowOf(shell).peekNextStartedActivity() != null);
        // Taking this intent here means the later getNextStartedActivity after the scan tap
        // returns the scan intent, not the protocol one.
        assertEquals(AgreeProtocolActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());

        // The find button selects page index 2; idling between taps lets work posted by each tap
        // run first.
        standin.StandIn.tap(shell.findViewById(R.id.findRadioButton));
        assertEquals(2, pager.getCurrentItem());
        StartScreenTest.idle();
        standin.StandIn.tap(shell.findViewById(R.id.scanImageView));
        StartScreenTest.idle();
        Intent scan = shadowOf(shell).getNextStartedActivity();
        assertEquals(MainScanActivity.class.getName(), scan.getComponent().getClassName());

        // Back on the shell shows an exit confirmation dialog instead of closing straight away.
        shell.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
    }
}
