/*
 * Robolectric tests of the upgrade check made by the main screen and of downloading the package,
 * run against the StandIn server. setUp clears the upgrade table, signs in and grants storage
 * permission, and noRelease clears the table again after each test. release puts an upgrade row on
 * the server; startedByMainScreen builds the main screen and returns the intent it started, or
 * null. dropping and downloading swap the package URL inside the upgrade's bean for a
 * one-connection local server, so tests can send exact raw HTTP answers and check how the screen
 * reports each one.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    /**
     * Server and state for this test, started again in every setUp.
     */
    private StandIn s;

    @Before
    public void setUp() {
        s = StandIn.start();
        // Clears any leftover releases, so only rows added by release are seen.
        s.state.table("upgrade").clear();
        AccountScreens.signIn(s);
        // The download writes to external storage, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void noRelease() {
        s.state.table("upgrade").clear();
    }

    /**
     * Derives every version string from one code, e.g. 400 gives "4.0.400" and "v4.0.400"; forced
     * is stored as force_up, and every test here passes "1".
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
        // When no start is expected, I/O work runs immediately on the calling thread, so the
        // start-up calls are answered before the check below.
        if (!starts) RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        try {
            final SSFMainActivity shell = Robolectric.buildActivity(SSFMainActivity.class).setup().get();
            // A start is expected: wait for it before idling.
            if (starts) StandIn.until(() -> shadowOf(shell).peekNextStartedActivity() != null);
            StartScreenTest.idle();
            // Null when the screen started nothing.
            return shadowOf(shell).getNextStartedActivity();
        } finally {
            // Restores the default I/O scheduler even when the test fails, so later tests are
            // unaffected.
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
        // The service is started as the upgrade would start it, with the bean's URL and version.
        Intent download = new Intent().putExtra("Url", bean.getUrl()).putExtra("VersionName", bean.getVersion());
        Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        // The saved path appears once the download has finished.
        StandIn.until(() -> !PreferenceUtils.getString2(PreferenceKey.DOWNLOAD_APK_PATH, "").isEmpty());
        File apk = new File(PreferenceUtils.getString2(PreferenceKey.DOWNLOAD_APK_PATH, ""));
        // The file name is "V" plus the version, e.g. "V4.0.400.apk".
        assertEquals("V4.0.400.apk", apk.getName());
        assertArrayEquals(ShellEndpoints.PACKAGE, Files.readAllBytes(apk.toPath()));
    }

    /** The check runs at most every three days, and only a higher version code counts as newer. */
    @Test
    public void checkIntervalAndVersionCompare() throws Exception {
        release(397, "1");
        // Version code 397 is not taken as newer, so nothing is started.
        assertNull(startedByMainScreen(false));

        release(400, "1");
        // Two days since the last notice is inside the three-day interval, so nothing is started
        // even for a newer version.
        PreferenceUtils.saveLong(PreferenceKey.LAST_UPGRADE_NOTICE_TIME, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertNull(startedByMainScreen(false));
        PreferenceUtils.saveLong(PreferenceKey.LAST_UPGRADE_NOTICE_TIME, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        // At three days the check runs again and opens the upgrade.
        assertEquals(UpgradeActivity.class.getName(), startedByMainScreen(true).getComponent().getClassName());
    }

    /** A server for one connection that answers this much and then drops it; its URL for the package. */
    private static String dropping(final String answer) throws Exception {
        // Port 0 takes any free port, with a backlog of 1, on loopback only.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // After writing the answer, try-with-resources closes both the connection and the
            // server, so anything after the answer finds the connection gone.
            try (ServerSocket ss = server; Socket c = ss.accept()) {
                c.getOutputStream().write(answer.getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }).start();
        // The URL path ends in an apk name, like a real package.
        return "http://127.0.0.1:" + server.getLocalPort() + "/package/shaishufang-4.0.400.apk";
    }

    /** The upgrade screen with its download started, its package answered so by a server for one connection. */
    private static UpgradeActivity downloading(Intent upgrade, String answer) throws Exception {
        UpgradeBean bean = (UpgradeBean) upgrade.getSerializableExtra("UpgradeBean");
        Gson gson = new Gson();
        // Round-trips the bean through JSON to replace its URL with the local server's, then puts
        // it back under the same extra.
        upgrade.putExtra("UpgradeBean", gson.fromJson(gson.toJson(bean).replace(bean.getUrl(), dropping(answer)), UpgradeBean.class));
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        // Confirming starts the download.
        StandIn.tap(screen.findViewById(R.id.confirmTextView));
        return screen;
    }

    /** A package answered without a content type is saved whole and handed to the installer. */
    @Test
    public void aPackageWithoutAContentTypeIsSavedAndInstalled() throws Exception {
        release(400, "1");
        // Exactly the two bytes promised by Content-Length, with no content type.
        final UpgradeActivity screen = downloading(startedByMainScreen(true), "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nPK");
        StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // One file, saved in the app's folder on external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "晒书房").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals("PK".getBytes("UTF-8"), Files.readAllBytes(saved[0].toPath()));
    }

    /** Where the package's folder cannot be made (no shared storage), the download is told as failed and offered again. */
    @Test
    public void aPackageWithNowhereToBeSavedIsToldAsFailed() throws Exception {
        release(400, "1");
        Intent upgrade = startedByMainScreen(true);
        // Deleting the external storage directory leaves nowhere to make the folder; the assertion
        // checks that the delete happened.
        assertTrue(Environment.getExternalStorageDirectory().delete());
        final UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        StandIn.tap(screen.findViewById(R.id.confirmTextView));
        StandIn.until(() -> screen.findViewById(R.id.downloadHintLayout).getVisibility() == View.VISIBLE);
        // The progress layout is hidden again and the download is offered anew.
        assertEquals(View.GONE, screen.findViewById(R.id.downloadLayout).getVisibility());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    /** A download that breaks off, before the answer or amid the package, or that the server refuses, is told, offered again, and leaves no file. */
    @Test
    public void aBrokenOffOrRefusedDownloadIsToldAndLeavesNoPartOfThePackage() throws Exception {
        release(400, "1");
        Intent upgrade = startedByMainScreen(true);
        // Three answers: nothing at all, a package that promises 9000 bytes but sends 2, and a
        // 404.
        for (String answer : new String[] {"", "HTTP/1.1 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\nContent-Length: 9000\r\n\r\nPK",
                "HTTP/1.1 404 Not Found\r\nContent-Type: text/html\r\nContent-Length: 9\r\n\r\nNot Found"}) {
            // The same upgrade intent is reused; downloading swaps in a fresh server URL each
            // time.
            final UpgradeActivity screen = downloading(upgrade, answer);
            StandIn.until(() -> screen.findViewById(R.id.downloadHintLayout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.downloadLayout).getVisibility());
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        }
        String[] saved = new File(Environment.getExternalStorageDirectory(), "晒书房").list();
        // Passes when the folder is missing or empty.
        assertFalse(saved != null && saved.length > 0);
    }
}
