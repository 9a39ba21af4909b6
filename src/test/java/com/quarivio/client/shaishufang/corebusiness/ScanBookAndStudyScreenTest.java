/*
 * Checks where ScanBookAndStudyActivity goes after decoding a code. A catalogue ISBN or an app QR
 * code opens book detail, another user's library or a log-in confirm screen. A foreign URL only
 * shows a toast. With PageType 1 the ISBN is handed back to the caller. The scan helper builds a
 * fresh screen per code and returns the intent it starts, so one test can check several codes in
 * turn.
 */
package com.quarivio.client.shaishufang.corebusiness;

import static com.quarivio.client.shaishufang.corebusiness.ScanToAddScreenTest.scanUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ScanFrames;
import com.quarivio.client.shaishufang.personal.LoginConfirmActivity;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.State;

/** Adding books: the scan screen opens a scanned book, library or log-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanBookAndStudyScreenTest {
    private StandIn s;
    private State.Book book;

    @Before
    public void signIn() {
        s = StandIn.start();
        book = ScanToAddScreenTest.catalogue(s);
        AccountScreens.signIn(s);
    }

    /** Scans the code on a fresh screen; the intent of the screen it opens, or null when none. */
    private Intent scan(Intent start, String code, BarcodeFormat format) throws Exception {
        // Each getNextStartedActivity call takes one intent off the application's queue, so the
        // empty loop drains screens started by earlier scans and they can't be taken for this
        // scan's result.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens opened by the scans before
        }
        Activity a = Robolectric.buildActivity(ScanBookAndStudyActivity.class, start).setup().get();
        Camera camera = CameraOperationHelper.getCameraInstance();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A one-slot array lets the lambda record the started intent, since a lambda can only
        // capture effectively final locals.
        Intent[] opened = new Intent[1];
        // The toast shown before scanning is kept so that only a toast with different text counts
        // as this scan's answer.
        String toast = ShadowToast.getTextOfLatestToast();
        // The wait ends on the first of: a screen started by this activity, the activity
        // finishing, or a new toast; only the first case leaves opened[0] non-null.
        scanUntil(camera, ScanFrames.code(size.width, size.height, code, format),
                () -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null || a.isFinishing()
                        || (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)));
        return opened[0];
    }

    @Test
    public void aBookCodeOpensTheBookAndAppQrCodesOpenWhatTheyName() throws Exception {
        Intent detail = scan(new Intent(), ScanToAddScreenTest.KNOWN, BarcodeFormat.EAN_13);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(book.bid, detail.getStringExtra("bid"));

        // A QR link carries type and bid in its query; type=book opens the same detail screen as
        // the scanned ISBN.
        Intent shared = scan(new Intent(), "https://www.shaishufang.example/qr?type=book&bid=" + book.bid, BarcodeFormat.QR_CODE);
        assertEquals(BookDetailActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals(book.bid, shared.getStringExtra("bid"));

        // type=bookroom passes the uid from the link, as text, under "UserId".
        Intent library = scan(new Intent(), "https://www.shaishufang.example/qr?type=bookroom&uid=42", BarcodeFormat.QR_CODE);
        assertEquals(OthersHomeActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("42", library.getStringExtra("UserId"));

        // type=login passes the k value on under the extra key "K".
        Intent login = scan(new Intent(), "https://www.shaishufang.example/qr?type=login&k=t0k3n", BarcodeFormat.QR_CODE);
        assertEquals(LoginConfirmActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("t0k3n", login.getStringExtra("K"));
    }

    @Test
    public void aForeignCodeIsToldAndTheBookFormGetsTheScannedIsbn() throws Exception {
        // This link has type and bid but a different host, so no screen opens and the scan ends on
        // the toast.
        Intent none = scan(new Intent(), "https://example.org/?type=book&bid=1", BarcodeFormat.QR_CODE);
        assertEquals(null, none);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sacn_no_book_room_url),
                ShadowToast.getTextOfLatestToast());

        // the book form's scan (page type 1) hands the ISBN back instead of opening anything
        Activity form = Robolectric.buildActivity(ScanBookAndStudyActivity.class, new Intent().putExtra("PageType", 1)).setup().get();
        Camera camera = CameraOperationHelper.getCameraInstance();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The form's screen finishes itself after the scan instead of starting another, so
        // isFinishing is the wait condition.
        scanUntil(camera, ScanFrames.code(size.width, size.height, "9787506365437", BarcodeFormat.EAN_13), form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("9787506365437", shadowOf(form).getResultIntent().getStringExtra("Isbn"));
    }
}
