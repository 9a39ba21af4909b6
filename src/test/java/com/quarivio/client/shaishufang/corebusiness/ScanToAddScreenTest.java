/*
 * Checks MainScanActivity's book page. Decoded ISBNs are listed and counted as known or unknown,
 * but nothing reaches the shelf until upload. ScanResultActivity then shelves the known books,
 * records the unknown ones and sets reading status. The file also holds helpers the other scan
 * tests share: the KNOWN and UNKNOWN codes, catalogue, which makes sure the KNOWN book exists, and
 * scanUntil, which feeds one frame through the camera shadow until a condition holds.
 */
package com.quarivio.client.shaishufang.corebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.zxing.BarcodeFormat;
import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ScanFrames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.State;

/** Adding books: the main shell's scan screen puts scanned books on my shelf. */
@RunWith(RobolectricTestRunner.class)
public class ScanToAddScreenTest {
    /**
     * KNOWN is the ISBN the catalogue book is added under; UNKNOWN is never added, so no book is
     * found for it.
     */
    static final String KNOWN = "9787544712347";
    static final String UNKNOWN = "9787302112358";

    private StandIn s;
    private State.User me;
    private State.Book book;

    @Before
    public void signIn() {
        s = StandIn.start();
        me = s.state.addUser("scan" + s.state.nextId(), null, null, "secret");
        book = catalogue(s);
        AccountScreens.signIn(s, me);
    }

    /** The book the scan tests know (the stand-in's catalogue lives as long as the test run). */
    static State.Book catalogue(StandIn s) {
        // Looks the book up first and adds it only when it is missing, so calling this from every
        // test's @Before leaves a single catalogue entry.
        State.Book b = s.state.bookByIsbn(KNOWN);
        return b != null ? b : s.state.addBook(KNOWN, "边城", "沈从文", "译林出版社");
    }

    /** Shows the frame to the camera until done holds (the page skips frames while it works). */
    static void scanUntil(Camera camera, byte[] frame, BooleanSupplier done) {
        // done is checked before each frame so no extra frame is fed once the page has answered,
        // and again after, so a frame that completes the work ends the wait at once.
        ShadowCamera shadow = shadowOf(camera);
        StandIn.until(() -> {
            if (done.getAsBoolean()) return true;
            shadow.invokePreviewCallback(frame);
            return done.getAsBoolean();
        });
    }

    static View bookPage(MainScanActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first ScanBookFragment in the support fragment manager; the
            // AssertionError marks a screen without one.
            if (f instanceof ScanBookFragment) return f.getView();
        }
        throw new AssertionError("no book page");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedBooksGoOnTheShelfAndAnUnknownCodeIsKeptToCreate() throws Exception {
        MainScanActivity a = Robolectric.buildActivity(MainScanActivity.class).setup().get();
        Camera camera = a.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        View page = bookPage(a);
        RecyclerView list = page.findViewById(R.id.recyclerView);

        // a frame with no code adds nothing (its answer comes before the next frame is read: the summary counts two)
        for (int i = 0; i < 5; i++) shadowOf(camera).invokePreviewCallback(ScanFrames.blank(size.width, size.height));
        // Blank frames leave the list empty and the summary bar hidden.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.resultSumRelativeLayout).getVisibility());

        // The page skips frames while it works, so scanUntil repeats the frame until the count
        // text shows one identified book; the count texts include their trailing punctuation.
        scanUntil(camera, ScanFrames.code(size.width, size.height, KNOWN, BarcodeFormat.EAN_13),
                () -> "已识别1本，".equals(text(page, R.id.identifiedNumTextView)));
        scanUntil(camera, ScanFrames.code(size.width, size.height, UNKNOWN, BarcodeFormat.EAN_13),
                () -> "未识别1本".equals(text(page, R.id.unIdentifiedNumTextView)));
        // Scanning only lists books; the shelf stays empty until the upload step.
        assertTrue(s.state.shelf(me.uid).isEmpty());

        StandIn.tap(page.findViewById(R.id.btnUploadTextView));
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        // Upload hands the list to ScanResultActivity and finishes the scan screen.
        assertTrue(a.isFinishing());

        ScanResultActivity r = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        StandIn.until(() -> s.state.shelf(me.uid).containsKey(book.bid));
        // The summary is counted from the scanned list: two scanned, one put on the shelf, one
        // left out.
        StandIn.until(() -> text(r.getWindow().getDecorView(), R.id.scanSummaryTextView).startsWith("共扫描2本"));
        assertEquals("共扫描2本，成功放入1本，未放入1本", text(r.getWindow().getDecorView(), R.id.scanSummaryTextView));
        // The unknown ISBN is recorded as the first row of the "unknown" table.
        assertEquals(UNKNOWN, s.state.table("unknown").get(0).get("isbn"));

        // reading status of the books just put on the shelf
        StandIn.tap(r.findViewById(R.id.changeReadingStatusLayout));
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.selectItemContainerLayout);
        // Tapping the dialog's second item sets the shelved book's status to "2".
        StandIn.tap(items.getChildAt(1));
        StandIn.until(() -> "2".equals(s.state.shelf(me.uid).get(book.bid).status));
    }

    @Test
    public void aBookScannedAgainOrByItsIsbn10CountsOnce() throws Exception {
        MainScanActivity a = Robolectric.buildActivity(MainScanActivity.class).setup().get();
        Camera camera = a.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        View page = bookPage(a);
        RecyclerView list = page.findViewById(R.id.recyclerView);

        // the ISBN-10 on an old book's Code 128 label finds the same book as its EAN-13
        scanUntil(camera, ScanFrames.code(size.width, size.height, "7544712346", BarcodeFormat.CODE_128),
                () -> list.getAdapter().getItemCount() == 1);
        // 7544712346 is the ISBN-10 of the KNOWN book. Dropping its check digit 6, prefixing 978
        // and recomputing the EAN-13 check digit (weighted sum 123, 130 − 123 = 7) gives
        // 9787544712347, so the page finds the catalogue book and counts it as identified.
        assertEquals("已识别1本，", text(page, R.id.identifiedNumTextView));
        scanUntil(camera, ScanFrames.code(size.width, size.height, UNKNOWN, BarcodeFormat.EAN_13),
                () -> list.getAdapter().getItemCount() == 2);
        scanUntil(camera, ScanFrames.code(size.width, size.height, KNOWN, BarcodeFormat.EAN_13),
                () -> list.getAdapter().getItemCount() == 3);
        // the repeat is listed, marked, and not counted again
        assertEquals("已识别1本，", text(page, R.id.identifiedNumTextView));
        // The repeated known code adds a third list row but leaves both counts at one.
        assertEquals("未识别1本", text(page, R.id.unIdentifiedNumTextView));
        RecyclerView.Adapter adapter = list.getAdapter();
        // The third row is created and bound by hand through the adapter, so its text can be read
        // whether or not the list has laid out a view for it.
        RecyclerView.ViewHolder repeat = adapter.createViewHolder(list, adapter.getItemViewType(2));
        adapter.bindViewHolder(repeat, 2);
        assertEquals("重复扫描", text(repeat.itemView, R.id.tvTitle));
    }
}
