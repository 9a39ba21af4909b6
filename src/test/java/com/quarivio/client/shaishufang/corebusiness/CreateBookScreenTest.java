/*
 * Tests making a book by hand in BookCreateActivity, from an unknown scanned code listed in
 * UnKnowBooksActivity and from a blank form where matching books are offered instead. Each test
 * signs in a new user. Rows in the "unknown" table of s.state are what the unknown-books list
 * shows, and books added with addBook are what the form's name-and-author lookup offers. Form
 * errors are read from the latest toast, and popups are found with the shown helper. Results of
 * picker screens are handed back with receiveResult, because Robolectric does not pass them on.
 */
package com.quarivio.client.shaishufang.corebusiness;

import static com.quarivio.client.shaishufang.corebusiness.AddBySearchScreenTest.row;
import static com.quarivio.client.shaishufang.corebusiness.AddBySearchScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateActivity;
import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateInfoActivity;
import com.quarivio.client.shaishufang.vo.BookItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.DetailEndpoints;
import standin.StandIn;
import standin.State;

/** Adding books: a book the scan did not know is made by hand. */
@RunWith(RobolectricTestRunner.class)
public class CreateBookScreenTest {
    private StandIn s;
    private State.User me;

    @Before
    public void signIn() {
        s = StandIn.start();
        me = s.state.addUser("create" + s.state.nextId(), null, null, "secret");
        AccountScreens.signIn(s, me);
    }

    /**
     * Sets the field's text directly; no key events are sent.
     */
    private static void type(BookCreateActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The toolbar's right-hand text view is the form's submit button.
     */
    private static void submit(BookCreateActivity a) {
        StandIn.tap(a.findViewById(R.id.toolbarRightTextView));
    }

    @Test
    public void anUnknownScannedBookIsCreatedFromItsCodeAfterTheFormChecks() {
        // Check digit: 7·10 + 2·8 + 2·4 + 2·3 = 100, 100 mod 11 = 1, and 11 − 1 = 10, written as
        // X.
        String isbn = "702000220X"; // an ISBN-10 whose check digit is X
        // One unknown code for this user; the list shows it, and tapping it opens the form with
        // the code already filled in.
        s.state.table("unknown").add(DetailEndpoints.map("id", s.state.nextId(), "uid", me.uid, "isbn", isbn));
        UnKnowBooksActivity unknown = Robolectric.buildActivity(UnKnowBooksActivity.class,
                new Intent().putExtra("UserId", me.uid)).setup().get();
        ListView list = unknown.findViewById(R.id.listview);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        StandIn.tapItem(list, 0);
        Intent create = shadowOf(unknown).getNextStartedActivity();
        assertEquals(BookCreateActivity.class.getName(), create.getComponent().getClassName());

        BookCreateActivity a = Robolectric.buildActivity(BookCreateActivity.class, create).setup().get();
        assertEquals(isbn, ((TextView) a.findViewById(R.id.bookISBNEditText)).getText().toString());
        submit(a);
        // With only the code filled in, the submit stops at the first form check and shows this
        // toast.
        assertEquals("请输入图书名称", ShadowToast.getTextOfLatestToast());
        type(a, R.id.bookNameEditText, "长河");
        type(a, R.id.bookAuthorEditText, "沈从文");
        // too short, a wrong check digit (ISBN-13 and ISBN-10), a code that is no book's
        for (String wrong : new String[]{"978753254718", "9787532547181", "7020002201", "6901234567892"}) {
            type(a, R.id.bookISBNEditText, wrong);
            // Reset so each round reads its own toast and not the previous one.
            ShadowToast.reset();
            submit(a);
            assertEquals(wrong, "ISBN号码不正确，请确认", ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected submits made the book.
        assertNull(s.state.bookByIsbn(isbn));

        type(a, R.id.bookISBNEditText, isbn);
        submit(a);
        // the code leaves my unknown books once the book is made and on my shelf
        StandIn.until(() -> s.state.table("unknown").stream().noneMatch(r -> me.uid.equals(r.get("uid"))));
        State.Book made = s.state.bookByIsbn(isbn);
        assertEquals("长河", made.name);
        assertEquals("沈从文", made.author);
        assertTrue(s.state.shelf(me.uid).containsKey(made.bid));
    }

    @Test
    public void myUnknownBooksStartFromTheFirstPageAgainAfterOneIsOpened() {
        // 31 codes, 9787020002210 to 9787020002240, which is one more than the first page of 30.
        for (int i = 0; i < 31; i++) {
            s.state.table("unknown").add(DetailEndpoints.map("id", s.state.nextId(), "uid", me.uid, "isbn", "97870200022" + (10 + i)));
        }
        ActivityController<UnKnowBooksActivity> screen = Robolectric.buildActivity(UnKnowBooksActivity.class,
                new Intent().putExtra("UserId", me.uid)).setup();
        ListView list = screen.get().findViewById(R.id.listview);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30);
        // scrolled to the end, the second page comes
        StandIn.drag(list, list.getHeight());
        StandIn.until(() -> list.getAdapter().getCount() == 31);
        StandIn.tapItem(list, 30);
        assertEquals(BookCreateActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // Coming back through restart makes the screen reload from the first page: the count drops
        // back to 30, and the first row is again 9787020002210.
        screen.pause().stop().restart().start().resume(); // back from the book
        StandIn.until(() -> list.getAdapter().getCount() == 30);
        assertEquals("9787020002210", ((BookItem) list.getAdapter().getItem(0)).getIsbn());
    }

    @Test
    public void aSimilarBookOnOfferIsAddedInsteadAndPickersFillTheForm() {
        // Two books by the same author, so the name and author typed below match both and a list
        // is offered instead of the single-book layout.
        s.state.addBook("9787530209493", "湘行散记", "沈从文", "北京十月文艺出版社");
        State.Book other = s.state.addBook("9787020114955", "湘行散记插图本", "沈从文", "人民文学出版社");
        BookCreateActivity a = Robolectric.buildActivity(BookCreateActivity.class).setup().get();
        // A blank form fails a different check first than the prefilled form in the first test.
        submit(a);
        assertEquals("请选择图书封面", ShadowToast.getTextOfLatestToast());

        type(a, R.id.bookNameEditText, "湘行散记");
        type(a, R.id.bookAuthorEditText, "沈从文");
        // The offer appears in a popup once the lookup answers; the test waits until the popup's
        // RecyclerView has an adapter before counting.
        StandIn.until(() -> shown(R.id.recyclerView) instanceof RecyclerView
                && ((RecyclerView) shown(R.id.recyclerView)).getAdapter() != null);
        RecyclerView offered = (RecyclerView) shown(R.id.recyclerView);
        assertEquals(2, offered.getAdapter().getItemCount());
        // Row 1 is the second book; its radio button selects it, and confirm puts that existing
        // book, not a new one, on my shelf.
        StandIn.tap(row(offered, 1).itemView.findViewById(R.id.radioButton));
        StandIn.tap(shown(R.id.confirmTextView));
        StandIn.until(() -> s.state.shelf(me.uid).containsKey(other.bid));

        // the binding picker hands its choice back to the form
        StandIn.tap(a.findViewById(R.id.bookBoundTypeTextView));
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(BookCreateInfoActivity.class.getName(), pick.getComponent().getClassName());
        BookCreateInfoActivity info = Robolectric.buildActivity(BookCreateInfoActivity.class, pick).setup().get();
        ListView bindings = info.findViewById(R.id.listview);
        StandIn.tapItem(bindings, 1);
        assertTrue(info.isFinishing());
        // The picker finishes with its result; passing its code and intent back fills the binding
        // field with the entry from row 1.
        shadowOf(a).receiveResult(pick, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("精装", ((TextView) a.findViewById(R.id.bookBoundTypeTextView)).getText().toString());
    }

    @Test
    public void aSingleSimilarBookOnOfferIsAddedOnConfirm() {
        State.Book only = s.state.addBook("9787530212004", "从文自传", "沈从文", "北京十月文艺出版社");
        BookCreateActivity a = Robolectric.buildActivity(BookCreateActivity.class).setup().get();
        type(a, R.id.bookNameEditText, "从文自传");
        type(a, R.id.bookAuthorEditText, "沈从文");
        // With a single match the popup shows singleBookLayout, naming the book, instead of a
        // list; confirm adds that book.
        StandIn.until(() -> shown(R.id.singleBookLayout) != null && shown(R.id.singleBookLayout).isShown());
        assertEquals("从文自传", ((TextView) shown(R.id.bookNameTextView)).getText().toString());
        StandIn.tap(shown(R.id.confirmTextView));
        StandIn.until(() -> s.state.shelf(me.uid).containsKey(only.bid));
    }
}
