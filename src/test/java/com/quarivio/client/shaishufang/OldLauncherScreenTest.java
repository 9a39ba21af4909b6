package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.quarivio.client.shaishufang.model.BookAdModel;
import com.quarivio.client.shaishufang.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** The older generation (issue 9, job 8): the old launcher goes on to the main screen; the old ad screen opens its page. */
@RunWith(RobolectricTestRunner.class)
public class OldLauncherScreenTest {

    @Test
    public void oldLauncherAndItsAd() throws Exception {
        StandIn s = StandIn.start();
        s.state.table("ads").clear();
        StartScreenTest.signIn(s);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartScreenTest.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(SSFMainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        BookAdModel.AdModel ad = JsonUtils.fromJson("{\"type\":2,\"url\":\"" + s.url() + "ad.html\",\"image\":\"\"}", BookAdModel.AdModel.class);
        BookAdActivity adScreen = Robolectric.buildActivity(BookAdActivity.class, new Intent().putExtra("ad", ad)).setup().get();
        adScreen.findViewById(R.id.tvMore).performClick();
        Intent page = shadowOf(adScreen).getNextStartedActivity();
        assertEquals(AdWebViewActivity.class.getName(), page.getComponent().getClassName());
        AdWebViewActivity web = Robolectric.buildActivity(AdWebViewActivity.class, page).setup().get();
        assertEquals(s.url() + "ad.html", shadowOf((WebView) web.findViewById(R.id.wvProtocol)).getLastLoadedUrl());
    }
}
