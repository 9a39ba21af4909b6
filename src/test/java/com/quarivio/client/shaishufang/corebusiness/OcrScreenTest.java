package com.quarivio.client.shaishufang.corebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity3;
import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.OcrResultModel;
import com.quarivio.client.shaishufang.ssfocr.OcrResultActivity;
import com.quarivio.client.shaishufang.ssfocr.detail.OcrTimeLineDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import standin.StandIn;
import standin.State;

/** Adding books (issue 10, job 5): a photographed page is read, edited and kept as an excerpt. */
@RunWith(RobolectricTestRunner.class)
public class OcrScreenTest {
    private StandIn s;
    private State.User me;
    private State.Book book;

    @Before
    public void signIn() {
        s = StandIn.start();
        me = s.state.addUser("ocr" + s.state.nextId(), null, null, "secret");
        book = ScanToAddScreenTest.catalogue(s);
        ScanToAddScreenTest.signIn(me);
    }

    /** A JPEG as the camera gives it: the page turned a quarter left (the screen turns it back). */
    static byte[] photo(String... lines) {
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 40, 200 + i * 120, paint);
        Matrix left = new Matrix();
        left.preRotate(-90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(page, 0, 0, 600, 800, left, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The camera delivers the photo; once it shows for cropping, the whole of it is read. */
    private static void takeAndRead(MainScanActivity a, ScanTextFragment page, byte[] jpeg) {
        View root = page.getView();
        layout(root);
        ImageView crop = root.findViewById(R.id.cropImageView);
        Object before = crop.getDrawable();
        page.pictureCallback.onPictureTaken(jpeg, a.getCamera());
        StandIn.until(() -> crop.getDrawable() != null && crop.getDrawable() != before);
        layout(root);
        root.findViewById(R.id.startRecogniseTextView).performClick();
    }

    @Test
    public void aPhotographedPageIsReadAndAPageWithoutTextIsTold() {
        MainScanActivity a = Robolectric.buildActivity(MainScanActivity.class).setup().get();
        a.findViewById(R.id.scanTextTextView).performClick();
        ScanTextFragment page = null;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScanTextFragment) page = (ScanTextFragment) f;
        }

        takeAndRead(a, page, photo());
        StandIn.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片识别失败"));
        assertEquals("图片识别失败：没有识别到文字", ShadowToast.getTextOfLatestToast());

        page.getView().findViewById(R.id.undoImageView).performClick();
        takeAndRead(a, page, photo("READING", "IS FUN"));
        Intent[] opened = new Intent[1];
        StandIn.until(() -> (opened[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(com.quarivio.client.shaishufang.corebusiness.OcrResultActivity.class.getName(),
                opened[0].getComponent().getClassName());
        OcrResult read = (OcrResult) opened[0].getSerializableExtra("OcrResult");
        assertTrue(read.getWordsResult(), read.getWordsResult().contains("READING"));
        assertEquals(me.uid, ((Map<?, ?>) s.state.table("ocr").get(0)).get("uid"));

        // the result screen's next step, with no book yet, picks the book to link it to
        com.quarivio.client.shaishufang.corebusiness.OcrResultActivity result = Robolectric.buildActivity(
                com.quarivio.client.shaishufang.corebusiness.OcrResultActivity.class, opened[0]).setup().get();
        assertTrue(((TextView) result.findViewById(R.id.quoteEditText)).getText().toString().contains("READING"));
        result.findViewById(R.id.nextStepTextView).performClick();
        assertEquals(RelatedBookActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEditedExcerptIsKeptForItsBookAndShown() {
        BookModel model = new BookModel();
        model.setBid(book.bid);
        model.setName(book.name);
        OcrResultModel excerpt = new OcrResultModel();
        excerpt.setBook(model);
        excerpt.setQuote("满纸荒唐言，一把辛酸泪。");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        OcrResultActivity edit = Robolectric.buildActivity(OcrResultActivity.class,
                new Intent().putExtra("OcrResultModel", excerpt)).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(handler); // the screen's own handler ends the process
        ((TextView) edit.findViewById(R.id.etEdit)).setText("开篇");
        edit.findViewById(R.id.tvUpdate).performClick();
        StandIn.until(() -> !s.state.table("excerpts").isEmpty());
        Map<String, Object> kept = s.state.table("excerpts").get(0);
        assertEquals(book.bid, kept.get("bid"));
        assertEquals("满纸荒唐言，一把辛酸泪。", kept.get("quote"));
        assertEquals("开篇", kept.get("content"));
        StandIn.until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(TrendsDetailActivity3.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        excerpt.setContent("开篇");
        OcrTimeLineDetailActivity shown = Robolectric.buildActivity(OcrTimeLineDetailActivity.class,
                new Intent().putExtra("ocr_result", excerpt).putExtra("book", model)).setup().get();
        assertEquals("《边城》", ((TextView) shown.findViewById(R.id.tvBookName)).getText().toString());
        assertEquals("开篇", ((TextView) shown.findViewById(R.id.tvContent)).getText().toString());
    }
}
