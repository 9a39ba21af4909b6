/*
 * Drives the path from photo to excerpt through Robolectric screens backed by StandIn state. A
 * camera JPEG goes to the text-scan page and is read. On success the text goes to a result screen,
 * which passes it on to a book-linking screen. A saved excerpt is checked in the "excerpts" table
 * and on its detail screen. The @Before method starts StandIn, adds a user with a unique name from
 * nextId, makes sure the catalogue book exists and signs that user in, so every test runs signed
 * in.
 */
package com.quarivio.client.shaishufang.corebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.AccountScreens;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.StandIn;
import standin.State;

/** Adding books: a photographed page is read, its text linked to a book and kept. */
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
        AccountScreens.signIn(s, me);
    }

    /** A JPEG of a blank white page, as the camera gives it (landscape). */
    static byte[] blankPhoto() throws Exception {
        BufferedImage page = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        // Every pixel is set, so the image holds no marks at all; ImageIO then encodes it as JPEG
        // into memory, the byte form onPictureTaken is given.
        for (int x = 0; x < 800; x++) for (int y = 0; y < 600; y++) page.setRGB(x, y, 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(page, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Measures and lays out the view tree at an exact 1080 by 1920, so views that start with zero
     * size get real bounds before images are shown or tapped.
     */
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
        // The drawable shown before the photo is kept so the wait below ends only when a new image
        // appears; on the second call the first photo's drawable is already set, so a plain
        // non-null check would pass at once.
        Object before = crop.getDrawable();
        page.pictureCallback.onPictureTaken(jpeg, a.getCamera());
        // The photo may not be shown when onPictureTaken returns, so StandIn.until polls for the
        // new drawable; the second layout then sizes the view around it before the read button is
        // tapped.
        StandIn.until(() -> crop.getDrawable() != null && crop.getDrawable() != before);
        layout(root);
        StandIn.tap(root.findViewById(R.id.startRecogniseTextView));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the page's text is drawn and read from the photo's pixels
    public void aPageWithoutTextIsToldAndTextReadGoesOnToTheBookToLinkItTo() throws Exception {
        MainScanActivity a = Robolectric.buildActivity(MainScanActivity.class).setup().get();
        // Tapping the text-scan tab adds ScanTextFragment; the loop keeps the last such fragment
        // in the manager, and page stays null if none was added.
        StandIn.tap(a.findViewById(R.id.scanTextTextView));
        ScanTextFragment page = null;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScanTextFragment) page = (ScanTextFragment) f;
        }
        takeAndRead(a, page, blankPhoto());
        // String.valueOf turns a missing toast into the text "null", so the wait keeps polling
        // until the failure toast appears instead of throwing a NullPointerException.
        StandIn.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片识别失败"));
        assertEquals("图片识别失败：没有识别到文字", ShadowToast.getTextOfLatestToast());
        // A page with no text must not move on to any screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // the text read opens the result screen; with no book yet, its next step picks one
        takeAndRead(a, page, OcrPageTextScreenTest.pagePhoto("READING IS FUN"));
        // This is the corebusiness OcrResultActivity, named in full because the ssfocr class with
        // the same simple name is imported for the other tests; AccountScreens.open builds it from
        // the intent the main screen started.
        com.quarivio.client.shaishufang.corebusiness.OcrResultActivity result = AccountScreens.open(AccountScreens.nextScreen(a),
                com.quarivio.client.shaishufang.corebusiness.OcrResultActivity.class);
        assertEquals("READING IS FUN", ((TextView) result.findViewById(R.id.quoteEditText)).getText().toString().trim());
        // With no book in the result, next step starts RelatedBookActivity and passes the read
        // text as an OcrResult extra under "OcrResult".
        StandIn.tap(result.findViewById(R.id.nextStepTextView));
        Intent link = shadowOf(result).getNextStartedActivity();
        assertEquals(RelatedBookActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("READING IS FUN", ((OcrResult) link.getSerializableExtra("OcrResult")).getWordsResult());
    }

    @Test
    public void anExcerptWithoutABookGoesOnToPickOneOfMine() {
        // The shelved catalogue book is the single entry the pick screen is expected to list.
        s.state.putOnShelf(me.uid, book.bid);
        OcrResultModel excerpt = new OcrResultModel();
        excerpt.setQuote("满纸荒唐言，一把辛酸泪。");
        // Saves the process-wide uncaught exception handler so it can be put back once the screen
        // has been created.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        OcrResultActivity edit = Robolectric.buildActivity(OcrResultActivity.class, new Intent().putExtra("OcrResultModel", excerpt)).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(handler); // the screen's own handler ends the process
        // The excerpt has no book, so saving starts a pick screen instead of storing anything;
        // that intent is handed unchanged to OcrRelatedBookActivity.
        StandIn.tap(edit.findViewById(R.id.tvUpdate));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        android.support.v7.widget.RecyclerView mine = Robolectric.buildActivity(
                com.quarivio.client.shaishufang.corebusiness.ssfocr.OcrRelatedBookActivity.class, pick).setup().get().findViewById(R.id.recyclerView);
        // The list fills asynchronously, so the wait ends only when the adapter exists and holds
        // exactly one row, the book shelved above.
        StandIn.until(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 1);
    }

    /**
     * Returns the first excerpt row whose uid is the signed-in user's, or null until the save has
     * reached the table; the test polls it.
     */
    private Map<String, Object> mine() {
        for (Map<String, Object> r : s.state.table("excerpts")) if (me.uid.equals(r.get("uid"))) return r;
        return null;
    }

    @Test
    public void anEditedExcerptIsKeptForItsBookAndShown() {
        // The book carries the catalogue bid and name, so the saved row must link the excerpt to
        // that bid.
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
        StandIn.tap(edit.findViewById(R.id.tvUpdate));
        // Saving is asynchronous: the row appears in the table first, and the follow-on screen
        // start is awaited separately below.
        StandIn.until(() -> mine() != null);
        Map<String, Object> kept = mine();
        assertEquals(book.bid, kept.get("bid"));
        assertEquals("满纸荒唐言，一把辛酸泪。", kept.get("quote"));
        assertEquals("开篇", kept.get("content"));
        // peek leaves the intent queued so the next line can take it and check its target.
        StandIn.until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(TrendsDetailActivity3.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // The detail screen reads the excerpt from its intent, so the content saved above is
        // copied into the model before the screen is built.
        excerpt.setContent("开篇");
        OcrTimeLineDetailActivity shown = Robolectric.buildActivity(OcrTimeLineDetailActivity.class,
                new Intent().putExtra("ocr_result", excerpt).putExtra("book", model)).setup().get();
        // The book name is shown wrapped in the title marks 《》.
        assertEquals("《边城》", ((TextView) shown.findViewById(R.id.tvBookName)).getText().toString());
        assertEquals("开篇", ((TextView) shown.findViewById(R.id.tvContent)).getText().toString());
    }
}
