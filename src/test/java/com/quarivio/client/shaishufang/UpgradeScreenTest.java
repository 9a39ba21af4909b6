/*
 * Checks that SSFMainActivity's upgrade check opens UpgradeActivity only for a release with a
 * higher version code, and only when the last notice is at least three days old. It also checks
 * that DownLoadService writes the package and records its path. release() adds one row per call to
 * the "upgrade" table; setUp clears that table and signs in, and noRelease clears it again after
 * each test. startedByMainScreen builds a fresh main screen and returns what it started. When
 * nothing is expected, it makes RxJava's IO work run inline, so a silent check can be told apart
 * from one not yet answered.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.model.UpgradeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import standin.ShellEndpoints;
import standin.StandIn;

/** App upgrade: the main screen's check opens the upgrade screen; the service downloads the package. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeScreenTest {
    private StandIn s;

    @Before
    public void setUp() {
        s = StandIn.start();
        s.state.table("upgrade").clear();
        AccountScreens.signIn(s);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void noRelease() {
        s.state.table("upgrade").clear();
    }

    /**
     * Every field is derived from versionCode: 400 gives version "4.0.400" and disp_ver
     * "v4.0.400"; forced is stored as the string force_up.
     */
    private void release(int versionCode, String forced) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("version", "4.0." + versionCode);
        u.put("versionCode", versionCode);
        u.put("disp_ver", "v4.0." + versionCode);
        u.put("message", "新版本");
        u.put("force_up", forced);
        s.state.table("upgrade").add(u);
    }

    /**
     * What the main screen starts (null: nothing once its start-up calls are answered; for that
     * their calls run as the screen makes them, so that their answers wait on the main thread).
     */
    private Intent startedByMainScreen(boolean starts) throws Exception {
        // With nothing expected there is nothing to wait for, so IO work runs on the calling
        // thread during setup(); its answers queue on the main looper, and idle() below runs them
        // before the null is read.
        if (!starts) RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        try {
            final SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class).setup().get();
            // When a start is expected the IO calls run off the main thread, so the test waits for
            // the started activity.
            if (starts) StandIn.until(() -> shadowOf(shell).peekNextStartedActivity() != null);
            StartScreenTest.idle();
            return shadowOf(shell).getNextStartedActivity();
        } finally {
            // Reset in finally, so the inline scheduler never leaks into later calls or tests,
            // even when setup or the wait throws.
            RxJavaHooks.setOnIOScheduler(null);
        }
    }

    @Test
    public void aForcedNewerVersionOpensTheUpgradeAndTheServiceDownloadsIt() throws Exception {
        release(400, "1");
        Intent upgrade = startedByMainScreen(true);
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        assertEquals("v4.0.400", AccountScreens.text(screen, R.id.versionNameTextView));

        UpgradeBean bean = (UpgradeBean) upgrade.getSerializableExtra("UpgradeBean");
        // The service is started directly, with the bean's url and version under the Url and
        // VersionName keys.
        Intent download = new Intent().putExtra("Url", bean.getUrl()).putExtra("VersionName", bean.getVersion());
        Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        // The download runs asynchronously; a non-empty DOWNLOAD_APK_PATH shows it has finished.
        // The file is named V plus the version, here V4.0.400.apk, and its bytes must equal
        // ShellEndpoints.PACKAGE.
        StandIn.until(() -> !PreferenceUtils.getString2(PreferenceKey.DOWNLOAD_APK_PATH, "").isEmpty());
        File apk = new File(PreferenceUtils.getString2(PreferenceKey.DOWNLOAD_APK_PATH, ""));
        assertEquals("V4.0.400.apk", apk.getName());
        assertArrayEquals(ShellEndpoints.PACKAGE, Files.readAllBytes(apk.toPath()));
    }

    /** The check runs at most every three days, and only a higher version code counts as newer. */
    @Test
    public void checkIntervalAndVersionCompare() throws Exception {
        release(397, "1");
        // 397 does not count as newer than the app's own version code, so nothing starts.
        assertNull(startedByMainScreen(false));

        release(400, "1");
        // Two days back (172,800,000 ms) is inside the interval, so even a forced 400 starts
        // nothing; three days back (259,200,000 ms) is outside it, and the upgrade screen opens.
        PreferenceUtils.saveLong(PreferenceKey.LAST_UPGRADE_NOTICE_TIME, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertNull(startedByMainScreen(false));
        PreferenceUtils.saveLong(PreferenceKey.LAST_UPGRADE_NOTICE_TIME, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        assertEquals(UpgradeActivity.class.getName(), startedByMainScreen(true).getComponent().getClassName());
    }
}
