/*
 * Tests reading the text of a photographed page in three camera screens: the ssfocr OcrActivity,
 * the corebusiness OcrActivity opened from the trend writer, and CameraActivity opened from
 * AddNoteActivity. Native graphics mode lets pagePhoto render real text into a JPEG. Each test
 * feeds that JPEG to the screen's picture callback in place of a camera shot. The screens are laid
 * out at 1080 by 1920, so their preview and crop views have sizes. The recognise step is then
 * tapped, and the text is checked where it lands: the result screen's editor, the trend's quote
 * and posted row, or the note's comment.
 */
package com.quarivio.client.shaishufang.corebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.AddNoteActivity;
import com.quarivio.client.shaishufang.CameraActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.social.NewCreateTrendActivity;
import com.quarivio.client.shaishufang.ssfocr.OcrActivity;
import com.quarivio.client.shaishufang.ssfocr.OcrResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import standin.StandIn;

/** Adding books: a photographed page with text is read (native graphics draw the text). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrPageTextScreenTest {
    private StandIn s;
    /**
     * One BookModel shared by the screens under test; signIn gives it the catalogue book's bid, so
     * the trend posted with it carries that bid.
     */
    private BookModel book = new BookModel();

    @Before
    public void signIn() {
        s = StandIn.start();
        AccountScreens.signIn(s);
        book.setBid(ScanToAddScreenTest.catalogue(s).bid);
    }

    /** A JPEG of a white page with large black text, as the camera gives it (landscape). */
    static byte[] pagePhoto(String text) {
        // An x of 600 minus half the measured width centres the text on the pivot. A baseline of
        // 490, 40 pixels below the centre, puts most of the 110-pixel glyphs across the centre
        // line.
        Bitmap page = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(110);
        // save and restore limit the rotation to this one drawText.
        canvas.save();
        canvas.rotate(-90, 600, 450); // the page stands upright once the screen turns the photo
        canvas.drawText(text, 600 - paint.measureText(text) / 2, 490, paint);
        canvas.restore();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 95, the byte form that a camera's onPictureTaken receives.
        page.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static void layout(View root) {
        // Measures and lays out the whole tree at exactly 1080 by 1920 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The screen's camera photographs the page (laid out first, so the preview and then the crop view have a size). */
    private static void photograph(Activity a) {
        View root = a.getWindow().getDecorView();
        layout(root);
        // The screen's pictureCallback and camera fields are read reflectively, and the photo is
        // passed in as if the camera had taken it.
        Camera.PictureCallback taken = ReflectionHelpers.getField(a, "pictureCallback");
        taken.onPictureTaken(pagePhoto("READING IS FUN"), ReflectionHelpers.getField(a, "camera"));
        layout(root);
    }

    @Test
    public void theTextOfAPhotographedPageShowsForEditing() {
        // as the book's detail screen opens it
        OcrActivity a = Robolectric.buildActivity(OcrActivity.class,
                new Intent().putExtra("from", "ocr_create_from_book").putExtra("book", book)).setup().get();
        // The test waits until the screen has set ocrVersion before it photographs the page.
        StandIn.until(() -> ReflectionHelpers.getField(a, "ocrVersion") != null);
        photograph(a);
        StandIn.tap(a.findViewById(R.id.take_photo_start));
        StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OcrResultActivity.class.getName(), next.getComponent().getClassName());
        // The default handler is saved, so it can be restored after the result screen installs its
        // own.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        OcrResultActivity result = Robolectric.buildActivity(OcrResultActivity.class, next).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(handler); // the screen's own handler ends the process
        String shown = ((TextView) result.findViewById(R.id.etContent)).getText().toString();
        assertTrue(shown, shown.contains("READING IS FUN"));
    }

    /** The write screen's 书摘 opens the camera page; the page read comes back as the trend's quote, which is posted with the trend. */
    @Test
    public void anExcerptReadFromAPageIsAddedToTheTrend() {
        // as a book's detail screen opens the write screen
        org.robolectric.android.controller.ActivityController<NewCreateTrendActivity> writing = Robolectric.buildActivity(
                NewCreateTrendActivity.class, new Intent().putExtra("BookModel", book)).setup();
        NewCreateTrendActivity write = writing.get();
        StandIn.tap(write.findViewById(R.id.addExtractTextView));
        Intent camera = shadowOf(write).getNextStartedActivity();
        // Written out in full because the import of ssfocr.OcrActivity shadows this package's
        // class of the same simple name; this test uses the corebusiness OcrActivity and
        // OcrResultActivity.
        assertEquals(com.quarivio.client.shaishufang.corebusiness.OcrActivity.class.getName(), camera.getComponent().getClassName());
        com.quarivio.client.shaishufang.corebusiness.OcrActivity ocr = Robolectric.buildActivity(
                com.quarivio.client.shaishufang.corebusiness.OcrActivity.class, camera).setup().get();
        // The camera page's first fragment is the ScanTextFragment; its pictureCallback, reachable
        // from this package, takes the photo directly.
        ScanTextFragment page = (ScanTextFragment) ocr.getSupportFragmentManager().getFragments().get(0);
        View crop = ocr.findViewById(R.id.cropImageView);
        page.pictureCallback.onPictureTaken(pagePhoto("READING IS FUN"), ocr.getCamera()); // the camera's photo
        // The crop view gets its drawable only after the callback returns, so the test waits for
        // it.
        StandIn.until(() -> ((android.widget.ImageView) crop).getDrawable() != null);
        StandIn.tap(ocr.findViewById(R.id.startRecogniseTextView));
        StandIn.until(() -> shadowOf(ocr).peekNextStartedActivity() != null);
        com.quarivio.client.shaishufang.corebusiness.OcrResultActivity result = Robolectric.buildActivity(
                com.quarivio.client.shaishufang.corebusiness.OcrResultActivity.class, shadowOf(ocr).getNextStartedActivity()).setup().get();
        StandIn.tap(result.findViewById(R.id.nextStepTextView));
        writing.newIntent(shadowOf(result).getNextStartedActivity()); // the write screen is singleTask: it takes the quote
        // Both camera screens finish once the quote has been delivered to the write screen.
        StandIn.until(() -> ocr.isFinishing() && result.isFinishing());
        String quote = ((TextView) write.findViewById(R.id.quoteContentEditText)).getText().toString();
        assertTrue(quote, quote.contains("READING IS FUN"));

        // Posting saves one row in the trends table that carries the same quote text and the
        // book's bid.
        StandIn.tap(write.findViewById(R.id.toolbarRightTextView));
        StandIn.until(() -> !s.state.table("trends").isEmpty());
        assertEquals(quote, s.state.table("trends").get(0).get("quote"));
        assertEquals(book.getBid(), s.state.table("trends").get(0).get("bid"));
    }

    @Test
    public void theOldNoteScreensCameraReadsAPageIntoTheNote() {
        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class, new Intent().putExtra("book", book)).setup().get();
        StandIn.tap(note.findViewById(R.id.capture));
        // Opened for result, so the capture intent is kept to hand the camera's result back below.
        ShadowActivity.IntentForResult capture = shadowOf(note).getNextStartedActivityForResult();
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, capture.intent).setup().get();
        photograph(c);
        StandIn.tap(c.findViewById(R.id.take_photo)); // crop
        View cropped = c.findViewById(R.id.ivCrop);
        StandIn.until(() -> cropped.getVisibility() == View.VISIBLE);
        StandIn.tap(c.findViewById(R.id.take_photo)); // read
        StandIn.until(c::isFinishing);
        // The log must show the recognition POST; the note then holds exactly the drawn text.
        assertTrue(s.log().contains("POST idl_baidu/baiduocrpay/idlocrpaid"));
        shadowOf(note).receiveResult(capture.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("READING IS FUN", ((TextView) note.findViewById(R.id.etComment)).getText().toString());
    }
}
