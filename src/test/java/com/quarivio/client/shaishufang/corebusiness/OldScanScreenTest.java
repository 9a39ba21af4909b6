/*
 * Checks the two older scan screens. Each is fed synthetic camera frames through scanUntil until
 * it finishes, then returns the scanned book in its result intent. @Before makes sure the
 * catalogue book exists and signs in. ScanFrames.code draws the book's ISBN as an EAN-13 frame at
 * the camera's preview size, so the screen decodes it like a real frame. The corebusiness
 * ScanActivity gets its camera from CameraOperationHelper; the root-package ScanActivity keeps its
 * own camera field.
 */
package com.quarivio.client.shaishufang.corebusiness;

import static com.quarivio.client.shaishufang.corebusiness.ScanToAddScreenTest.scanUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ScanFrames;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;
import standin.State;

/** Adding books: the older scan screens hand a scanned book to their caller. */
@RunWith(RobolectricTestRunner.class)
public class OldScanScreenTest {
    private State.Book book;

    @Before
    public void signIn() {
        StandIn s = StandIn.start();
        book = ScanToAddScreenTest.catalogue(s);
        AccountScreens.signIn(s);
    }

    @Test
    public void theCommentScreensScanReturnsTheBook() throws Exception {
        Activity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The frame is built at the camera's current preview width and height so it has the shape
        // of a real preview frame.
        Camera camera = CameraOperationHelper.getCameraInstance();
        Camera.Size size = camera.getParameters().getPreviewSize();
        scanUntil(camera, ScanFrames.code(size.width, size.height, book.isbn, BarcodeFormat.EAN_13), a::isFinishing);
        // The result carries the BookModel looked up for the ISBN, so both the bid and the
        // catalogue name are checked.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        BookModel returned = (BookModel) shadowOf(a).getResultIntent().getSerializableExtra("BookModel");
        assertEquals(book.bid, returned.getBid());
        assertEquals("边城", returned.getName());
    }

    @Test
    public void theCommentScreensScanLetsTheCameraGoWhileAwayAndScansOnReturn() throws Exception {
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class).setup();
        Camera before = CameraOperationHelper.getCameraInstance();
        screen.pause().stop(); // another app comes to the front and may open the camera
        // Stopping the screen must release the camera it held.
        assertTrue(shadowOf(before).isReleased());
        screen.restart().start().resume();
        // After resume the helper is asked again, and the instance it now returns must be open, so
        // scanning runs on the reopened camera.
        Camera camera = CameraOperationHelper.getCameraInstance();
        assertFalse(shadowOf(camera).isReleased());
        Camera.Size size = camera.getParameters().getPreviewSize();
        scanUntil(camera, ScanFrames.code(size.width, size.height, book.isbn, BarcodeFormat.EAN_13), screen.get()::isFinishing);
        assertEquals(book.bid, ((BookModel) shadowOf(screen.get()).getResultIntent().getSerializableExtra("BookModel")).getBid());
    }

    @Test
    public void theOldReviewScreensScanTellsAnUnknownCodeAndReturnsAKnownBook() throws Exception {
        com.quarivio.client.shaishufang.ScanActivity a =
                Robolectric.buildActivity(com.quarivio.client.shaishufang.ScanActivity.class).setup().get();
        // This screen keeps its camera in a private field named "camera", read here by reflection.
        Camera camera = ReflectionHelpers.getField(a, "camera");
        CameraPreview preview = a.findViewById(R.id.cameraPreview);
        // Calling surfaceCreated by hand starts the preview.
        preview.surfaceCreated(preview.getHolder()); // the preview's surface comes up and frames flow
        Camera.Size size = camera.getParameters().getPreviewSize();

        // The unknown ISBN is scanned first and the wait ends on the not-found toast; the screen
        // must stay open so the known code can still be scanned after it.
        scanUntil(camera, ScanFrames.code(size.width, size.height, ScanToAddScreenTest.UNKNOWN, BarcodeFormat.EAN_13),
                () -> "没有找到这本书".equals(ShadowToast.getTextOfLatestToast()));
        scanUntil(camera, ScanFrames.code(size.width, size.height, book.isbn, BarcodeFormat.EAN_13), a::isFinishing);
        // This screen reports success with result code 10020 and the book under "book", unlike
        // RESULT_OK and "BookModel" in the tests above.
        assertEquals(10020, shadowOf(a).getResultCode());
        assertEquals(book.bid, ((BookModel) shadowOf(a).getResultIntent().getSerializableExtra("book")).getBid());
    }
}
