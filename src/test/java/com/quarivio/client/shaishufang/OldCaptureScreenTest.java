/*
 * Tests that drive the old camera, gallery, cover-capture and crop screens under Robolectric,
 * starting each screen from the intent its caller actually started. Every test gets a fresh
 * StandIn server state, a signed-in user and mounted external storage from signIn. Results go back
 * to the caller with receiveResult, and StandIn.until polls for asynchronous work such as loading,
 * cropping and uploading. The cover tests call shelfWithABookWithoutCover first because it fills
 * the bare and shelfScreen fields and leaves the set-cover choices dialog open. The
 * handedOverInParts helper replaces a photo's stream with one split in two, so reading it whole
 * can be tested.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.quarivio.client.shaishufang.util.PicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.StandIn;
import standin.State;

/** Adding books: the old camera, gallery, cover capture and crop screens, from their callers. */
@RunWith(RobolectricTestRunner.class)
public class OldCaptureScreenTest {
    /**
     * Rebuilt in signIn before every test, so no server state carries over between tests.
     */
    private StandIn s;
    private State.User me;
    private ContentResolver media;

    @Before
    public void signIn() {
        s = StandIn.start();
        me = s.state.addUser("cover" + s.state.nextId(), null, null, "secret");
        AccountScreens.signIn(s, me);
        // External storage is marked mounted so that code under test which checks Environment's
        // storage state finds media it can use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Measures and lays out a view at an exact 1080x1920. The tests call it before getChildAt so
     * the adapter views have a laid-out first child to tap.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A photo of the given size, kept in the phone's media. */
    private Uri photo(int width, int height) throws Exception {
        // The display name includes the width, so the two photos in the parts test get distinct
        // names: page800.jpg and page640.jpg.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "page" + width + ".jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row is inserted into the resolver first, and the returned Uri is then opened to
        // write the JPEG bytes.
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = media.openOutputStream(uri)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    @Test
    public void theCamerasGalleryHandsThePickedPhotoBackForCropping() throws Exception {
        String file = PicUtil.getImageAbsolutePath(RuntimeEnvironment.getApplication(), photo(800, 600));
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class).setup().get();
        StandIn.tap(c.findViewById(R.id.get_pic));
        // This request intent is used twice: it builds the gallery, and later it goes back to
        // receiveResult so the camera screen can match the answer to its request.
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        PhotoGalleryActivity g = Robolectric.buildActivity(PhotoGalleryActivity.class, pick.intent).setup().get();
        RecyclerView photos = g.findViewById(R.id.rvPhotos);
        // The gallery loads its photos asynchronously. The test waits for exactly one, the photo
        // inserted at the start.
        StandIn.until(() -> photos.getAdapter().getItemCount() == 1);
        layout(photos);
        StandIn.tap(photos.getChildAt(0).findViewById(R.id.ivPhoto));
        assertTrue(g.isFinishing());
        assertEquals("file://" + file, shadowOf(g).getResultIntent().getStringExtra("path"));

        // The gallery's own result code and intent are handed back unchanged, as the system would
        // do when the gallery finishes.
        shadowOf(c).receiveResult(pick.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        ImageView crop = c.findViewById(R.id.civ);
        assertEquals(View.VISIBLE, crop.getVisibility());
        // A drawable width of 800 shows that the crop view holds the picked 800x600 photo and not
        // some other image.
        StandIn.until(() -> crop.getDrawable() != null && crop.getDrawable().getIntrinsicWidth() == 800);
    }

    @Test
    public void theScanScreenClosesWhenThePhoneHasNoCamera() {
        Intent scan = new Intent().setAction("com.google.zxing.client.android.SCAN"); // as SharingActivity starts it
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // No camera feature is declared in this test, so the scan screen finishes during setup and
        // reports RESULT_CANCELED.
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }

    /**
     * Both fields are set by shelfWithABookWithoutCover. bare is the server record whose img the
     * tests poll, and shelfScreen is kept so a test can pause and resume the shelf.
     */
    private State.Book bare;
    private ActivityController<MyClassActivity> shelfScreen;

    /**
     * Shelves one book that has no cover and opens the user's own shelf for all categories. It
     * waits until the grid shows that one book, then taps its no-cover background to open the
     * set-cover choices. Callers pick item 0 to take a photo or item 1 to use the gallery.
     */
    private MyClassActivity shelfWithABookWithoutCover() {
        bare = s.state.addBook("9787020024759", "围城", "钱锺书", "人民文学出版社");
        s.state.putOnShelf(me.uid, bare.bid);
        Intent open = new Intent().putExtra("shaishufang.uid", me.uid).putExtra("shaishufang.categoryname", "全部")
                .putExtra("shaishufang.shortcategory", "").putExtra("shaishufang.Category", "Category")
                .putExtra("shaishufang.ismyroom", "true");
        shelfScreen = Robolectric.buildActivity(MyClassActivity.class, open).setup();
        MyClassActivity shelf = shelfScreen.get();
        GridView grid = shelf.findViewById(R.id.gridview);
        StandIn.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        layout(grid);
        StandIn.tap(grid.getChildAt(0).findViewById(R.id.book_detail_iv_nocover_bg)); // the set-cover choices
        return shelf;
    }

    @Test
    public void aCoverPhotographedForABookWithoutOneIsUploaded() throws Exception {
        MyClassActivity shelf = shelfWithABookWithoutCover();
        StandIn.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
        // The capture request is started asynchronously after the dialog item is tapped, so the
        // test polls for it before taking it.
        StandIn.until(() -> shadowOf(shelf).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult take = shadowOf(shelf).getNextStartedActivityForResult();
        // The camera feature is declared only now, after the shelf has sent its request and before
        // the capture screen is built. Without it, the capture screen would finish at once, like
        // the scan screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CaptureCoverActivity c = Robolectric.buildActivity(CaptureCoverActivity.class, take.intent).setup().get();
        StandIn.tap(c.findViewById(R.id.btnTake)); // the shadow camera's shot is empty: the JPEG comes next
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Reflection reads the fields pictureCallback and camera by name, so renaming them in
        // CaptureCoverActivity breaks this test.
        Camera.PictureCallback shot = ReflectionHelpers.getField(c, "pictureCallback");
        shot.onPictureTaken(jpeg.toByteArray(), ReflectionHelpers.getField(c, "camera"));
        StandIn.tap(c.findViewById(R.id.btnOk));
        assertTrue(c.isFinishing());
        // Result code 10 is what the capture screen reports, and the shelf is handed the same 10
        // below.
        assertEquals(10, shadowOf(c).getResultCode());

        shadowOf(shelf).receiveResult(take.intent, 10, shadowOf(c).getResultIntent());
        // An empty img means no cover yet. The test waits until the upload has stored a URL on the
        // server record.
        StandIn.until(() -> !bare.img.isEmpty());
        // the book's new cover is the photo's middle, the size of the screen's cover frame
        Bitmap frame = BitmapFactory.decodeResource(shelf.getResources(), R.mipmap.set_cover_frame);
        BufferedImage cover = ImageIO.read(new URL(bare.img));
        // The dimensions are compared as "WxH" strings so that a failure shows both numbers at
        // once.
        assertEquals(frame.getWidth() + "x" + frame.getHeight(), cover.getWidth() + "x" + cover.getHeight());
    }

    @Test
    public void aCoverPickedFromTheGalleryIsCroppedAndUploaded() throws Exception {
        Uri photo = photo(800, 600);
        MyClassActivity shelf = shelfWithABookWithoutCover();
        StandIn.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        StandIn.until(() -> shadowOf(shelf).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(shelf).getNextStartedActivityForResult();
        // The pick request is cleared so that the peek below sees only the crop screen, which the
        // shelf starts after the result arrives.
        shadowOf(shelf).clearNextStartedActivities();
        // The gallery's answer is faked as RESULT_OK carrying the photo's content Uri as data.
        shadowOf(shelf).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        StandIn.until(() -> shadowOf(shelf).peekNextStartedActivity() != null);

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        StandIn.tap(crop.findViewById(R.id.crop_original));
        assertTrue(crop.isFinishing());
        shelfScreen.pause().resume(); // back on the shelf, the cropped cover is sent
        StandIn.until(() -> !bare.img.isEmpty());
        // The photo is 800x600. Its full height of 600 at a 3:4 ratio gives a width of 600*3/4 =
        // 450, cut from the middle.
        BufferedImage cover = ImageIO.read(new URL(bare.img));
        assertEquals("450x600", cover.getWidth() + "x" + cover.getHeight()); // the middle 3:4 of the photo
    }

    /** The photo at uri as the album hands it over: in two parts, only the first ready at the start. */
    private void handedOverInParts(Uri uri, byte[] photo) {
        // available() reports only the first part's 100 bytes, and a single read call returns at
        // most those 100. Code that trusts one read or available() therefore gets a truncated
        // photo. The registered stream can be read only once.
        shadowOf(media).registerInputStream(uri, new SequenceInputStream(new ByteArrayInputStream(photo, 0, 100),
                new ByteArrayInputStream(photo, 100, photo.length - 100)));
    }

    /**
     * Expects the set-cover dialog to be the latest one shown. It chooses item 1, the gallery, and
     * answers the pick request with the given Uri.
     */
    private void pickCover(MyClassActivity shelf, Uri photo) {
        StandIn.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        StandIn.until(() -> shadowOf(shelf).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(shelf).getNextStartedActivityForResult();
        shadowOf(shelf).clearNextStartedActivities();
        shadowOf(shelf).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** A cover the album hands over in parts is read whole: one past 5 MB is refused, a smaller one goes to cropping. */
    @Test
    public void aCoverTheAlbumHandsOverInPartsIsReadWhole() throws Exception {
        Uri large = photo(800, 600), small = photo(640, 480);
        byte[] jpeg;
        try (InputStream in = media.openInputStream(small)) {
            // These are the real JPEG bytes of the 640x480 photo, taken before its stream is
            // replaced below.
            jpeg = in.readAllBytes();
        }
        // Arrays.copyOf pads with zero bytes up to 5*1024*1024+1 = 5,242,881, one byte past 5 MB,
        // so the large Uri yields a valid JPEG head followed by padding.
        handedOverInParts(large, Arrays.copyOf(jpeg, 5 * 1024 * 1024 + 1));
        handedOverInParts(small, jpeg);
        MyClassActivity shelf = shelfWithABookWithoutCover();
        pickCover(shelf, large);
        StandIn.until(() -> shelf.getString(R.string.pic_too_large).equals(ShadowToast.getTextOfLatestToast()));

        GridView grid = shelf.findViewById(R.id.gridview);
        // A second tap on the no-cover background opens the choices again for the second pick.
        StandIn.tap(grid.getChildAt(0).findViewById(R.id.book_detail_iv_nocover_bg));
        pickCover(shelf, small);
        StandIn.until(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        assertEquals(CropActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        // The cached original decodes to a width of 640. This shows that both parts of the small
        // photo were read, and that the refused large one was not kept.
        byte[] original = PicUtil.loadBytesDataFromCache("ORIGINAL_IMAGE.jpg");
        assertEquals(640, BitmapFactory.decodeByteArray(original, 0, original.length).getWidth());
    }
}
