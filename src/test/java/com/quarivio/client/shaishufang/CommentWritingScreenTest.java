/*
 * Covers the book comment editors and the post detail screen: short comments with star ratings,
 * long comments with a title and text blocks, crash drafts, likes and replies. Each test starts a
 * StandIn server with a user who holds one book, and opens screens with extras built from the
 * server's book JSON. Results are read back from the server's "trends" and "bookposts" tables.
 * Posts made by postBy keep the test's own comment list and likes set inside the server row, so
 * the test sees the server's changes directly. Tests that add posts remove them in finally or at
 * the end.
 */
package com.quarivio.client.shaishufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.BookPostDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.CreateBookLongCommentActivity;
import com.quarivio.client.shaishufang.corebusiness.CreateBookShortCommentActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookReviewRecoverModel;
import com.quarivio.client.shaishufang.util.CrashFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.DetailEndpoints;
import standin.StandIn;
import standin.State;

/** Writing a short or a long comment on a book, and reading the post. */
@RunWith(RobolectricTestRunner.class)
public class CommentWritingScreenTest {
    private StandIn s;
    private State.User me;
    private State.Book book;

    @Before
    public void signIn() {
        s = StandIn.start();
        me = s.state.addUser("writer" + s.state.nextId(), null, null, "secret");
        book = s.state.addBook("97870" + s.state.nextId(), "红楼梦", "曹雪芹", "人民文学出版社");
        s.state.putOnShelf(me.uid, book.bid);
        AccountScreens.signIn(s, me);
        PreferenceUtils.putString(PreferenceKey.BOOK_REVIEW_DRAFT, "");
    }

    /**
     * Round-trips the server's book JSON through Gson, which gives the same BookModel fields the
     * detail screen would pass on.
     */
    private BookModel bookModel() {
        return s.gson.fromJson(s.gson.toJson(DetailEndpoints.bookJson(s, book, me)), BookModel.class);
    }

    /**
     * Returns the "trends" rows for this book only, in table order; the list is empty when nothing
     * has been posted.
     */
    private List<Map<String, Object>> comments() {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> t : s.state.table("trends")) if (book.bid.equals(t.get("bid"))) mine.add(t);
        return mine;
    }

    @Test
    public void shortCommentEditorRefusesBooksNotHeldAndAsksForAStatusFirst() throws Exception {
        BookModel notHeld = bookModel();
        // A hold of "0" makes the editor finish during setup(), even with a status extra of "1".
        notHeld.setHold("0");
        Intent intent = new Intent().putExtra("BookModel", notHeld).putExtra("status", "1");
        assertTrue(Robolectric.buildActivity(CreateBookShortCommentActivity.class, intent).setup().get().isFinishing());

        intent = new Intent().putExtra("BookModel", bookModel()).putExtra("status", "0");
        CreateBookShortCommentActivity a = Robolectric.buildActivity(CreateBookShortCommentActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.etComment)).setText("值得一读");
        StandIn.tap(a.findViewById(R.id.toolbarRightTextView));
        // With status "0", sending is refused with a toast, nothing reaches the server and the
        // editor stays open.
        assertEquals("请先选择在读或已读状态", ShadowToast.getTextOfLatestToast());
        assertTrue(comments().isEmpty());
        assertFalse(a.isFinishing());

        // Choosing "reading" and four stars lets the send through. Afterwards the shelf status
        // reads "1" where it began as "0".
        StandIn.tap(a.findViewById(R.id.tvReading));
        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
        StandIn.tap(a.findViewById(R.id.toolbarRightTextView));
        StandIn.until(() -> comments().size() == 1);
        assertEquals("值得一读", comments().get(0).get("content"));
        assertEquals(4f, ((Number) comments().get(0).get("star")).floatValue(), 0f);
        assertEquals("1", s.state.shelf(me.uid).get(book.bid).status);
    }

    @Test
    public void longCommentIsPostedAndReadWithItsLikesAndComments() throws Exception {
        Intent intent = new Intent().putExtra("BookModel", bookModel());
        CreateBookLongCommentActivity a = Robolectric.buildActivity(CreateBookLongCommentActivity.class, intent).setup().get();
        // Sending with no title opens a popup window instead of posting, and that popup's text is
        // checked below.
        StandIn.tap(a.findViewById(R.id.toolbarRightTextView));
        StandIn.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals(a.getString(R.string.book_review_title_no_null), ((TextView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.updateContentTextView)).getText().toString());
        assertTrue(s.state.table("bookposts").isEmpty());

        ((EditText) a.findViewById(R.id.etTitle)).setText("读红楼");
        LinearLayout container = a.findViewById(R.id.llContainer);
        ((EditText) container.getChildAt(1).findViewById(R.id.etContent)).setText("满纸荒唐言");
        StandIn.tap(a.findViewById(R.id.toolbarRightTextView));
        StandIn.until(() -> !s.state.table("bookposts").isEmpty());
        Map<String, Object> post = s.state.table("bookposts").get(0);
        assertEquals("读红楼", post.get("title"));

        Intent open = new Intent().putExtra("BookPostId", (String) post.get("id"));
        BookPostDetailActivity detail = Robolectric.buildActivity(BookPostDetailActivity.class, open).setup().get();
        final RecyclerView rows = detail.findViewById(R.id.recyclerView);
        // The test waits for at least three rows before liking, so the post has been drawn first.
        StandIn.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 3);
        StandIn.tap(detail.findViewById(R.id.likeCheckBox));
        ((EditText) detail.findViewById(R.id.commentInputEditText)).setText("同感");
        // The row count is taken before sending, so the new comment shows as growth past this
        // number.
        int before = rows.getAdapter().getItemCount();
        StandIn.tap(detail.findViewById(R.id.sendCommentButton));
        // The post map holds the server's comment list and likes collection, so both changes can
        // be waited on through post.
        StandIn.until(() -> ((List<?>) post.get("comments")).size() == 1 && !((java.util.Collection<?>) post.get("praises")).isEmpty());
        assertTrue(((java.util.Collection<?>) post.get("praises")).contains(me.uid));
        StandIn.until(() -> rows.getAdapter().getItemCount() > before);
    }

    @Test
    public void longCommentEditorIsRotatedAndStillPosts() throws Exception {
        Intent intent = new Intent().putExtra("BookModel", bookModel());
        org.robolectric.android.controller.ActivityController<CreateBookLongCommentActivity> c =
                Robolectric.buildActivity(CreateBookLongCommentActivity.class, intent).setup();
        // recreate() replaces the activity the way a rotation does, so the editor must be fetched
        // again through c.get().
        c.recreate();
        CreateBookLongCommentActivity a = c.get();
        ((EditText) a.findViewById(R.id.etTitle)).setText("再读红楼");
        LinearLayout container = a.findViewById(R.id.llContainer);
        ((EditText) container.getChildAt(1).findViewById(R.id.etContent)).setText("假作真时真亦假");
        StandIn.tap(a.findViewById(R.id.toolbarRightTextView));
        StandIn.until(() -> s.state.table("bookposts").stream().anyMatch(p -> "再读红楼".equals(p.get("title"))));
        // The recreated editor must still be alive after posting.
        assertFalse(a.isDestroyed());
        // This post is removed at the end so that it does not stay in the bookposts table.
        s.state.table("bookposts").removeIf(p -> "再读红楼".equals(p.get("title")));
    }

    /** A review's crash draft counts as saved only once its file is written, which needs the storage card. */
    @Test
    public void aCrashDraftIsSavedOnlyWhenTheStorageCardIsThere() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted the save returns false. Once mounted it returns true, and the
        // saved draft carries this book's bid.
        assertFalse(CrashFileUtils.saveCommentFile(RuntimeEnvironment.getApplication(), bookModel(), new BookReviewRecoverModel()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(CrashFileUtils.saveCommentFile(RuntimeEnvironment.getApplication(), bookModel(), new BookReviewRecoverModel()));
        assertEquals(book.bid, CrashFileUtils.getCrashCommentDraft().getBook().getBid());
    }

    @Test
    public void aReplyToAnotherReadersCommentIsAddressedToThatReader() throws Exception {
        State.User other = s.state.addUser("reader" + s.state.nextId(), null, null, "secret");
        List<Map<String, Object>> postComments = new ArrayList<>();
        // The comment has no to_user and an empty to_id, so it is not itself a reply.
        postComments.add(DetailEndpoints.map("id", s.state.nextId(), "content", "写得好", "created_at", "2026-01-01 10:00:00",
                "user", DetailEndpoints.map("uid", other.uid, "username", other.username, "headurl", other.headurl),
                "to_user", null, "to_id", ""));
        // postComments is stored in the server row itself, so a reply the server appends makes
        // this list grow.
        String postId = postBy(other, postComments, new java.util.LinkedHashSet<String>());
        try {
            BookPostDetailActivity detail = Robolectric.buildActivity(BookPostDetailActivity.class,
                    new Intent().putExtra("BookPostId", postId)).setup().get();
            final RecyclerView rows = detail.findViewById(R.id.recyclerView);
            // The test waits until the last row has view type 7; that row's commentLayout is
            // tapped below.
            StandIn.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0
                    && rows.getAdapter().getItemViewType(rows.getAdapter().getItemCount() - 1) == 7);
            final int last = rows.getAdapter().getItemCount() - 1;
            // The last row is scrolled into view and bound before it is tapped; until then
            // findViewHolderForAdapterPosition returns null.
            rows.scrollToPosition(last);
            StandIn.until(() -> rows.findViewHolderForAdapterPosition(last) != null);
            StandIn.tap(rows.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.commentLayout));
            ((EditText) detail.findViewById(R.id.commentInputEditText)).setText("同感");
            StandIn.tap(detail.findViewById(R.id.sendCommentButton));
            StandIn.until(() -> postComments.size() == 2);
            // The reply lands at index 1 and must name the other reader's uid as to_id.
            assertEquals(other.uid, postComments.get(1).get("to_id"));
            // One more row than before, last + 2 rows in all, shows that the reply was drawn.
            StandIn.until(() -> rows.getAdapter().getItemCount() == last + 2);
        } finally {
            // The post is removed even if an assert fails, so the bookposts table holds no post
            // from this test.
            s.state.table("bookposts").removeIf(p -> postId.equals(p.get("id")));
        }
    }

    /** A book post on the book by another reader, with these comments and likes. */
    private String postBy(State.User writer, List<Map<String, Object>> postComments, java.util.Set<String> praises) {
        String postId = s.state.nextId();
        // The praises set and the comment list go into the row unchanged, so the caller keeps live
        // handles on both.
        s.state.table("bookposts").add(DetailEndpoints.map("id", postId, "bid", book.bid, "uid", writer.uid, "title", "说红楼",
                "content", new ArrayList<>(java.util.Collections.singletonList(DetailEndpoints.map("type", "text", "text", "一把辛酸泪"))),
                "score", "0", "disclose", true, "created_at", "2026-01-01 09:00:00",
                "praises", praises, "comments", postComments));
        return postId;
    }

    /**
     * Only laid-out children are searched, so it returns null until the row of view type 6 is on
     * screen; it then returns that row's likeUserLayout.
     */
    private static LinearLayout likeAvatars(RecyclerView rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            RecyclerView.ViewHolder h = rows.getChildViewHolder(rows.getChildAt(i));
            if (h.getItemViewType() == 6) return h.itemView.findViewById(R.id.likeUserLayout);
        }
        return null;
    }

    @Test
    public void aLikeIsWithdrawnAndGivenAgainOnAReadersPost() throws Exception {
        State.User other = s.state.addUser("reader" + s.state.nextId(), null, null, "secret");
        java.util.Set<String> praises = new java.util.LinkedHashSet<>();
        // The post starts with my like, so the like box should load checked with one avatar.
        praises.add(me.uid);
        String postId = postBy(other, new ArrayList<>(), praises);
        try {
            BookPostDetailActivity detail = Robolectric.buildActivity(BookPostDetailActivity.class,
                    new Intent().putExtra("BookPostId", postId)).setup().get();
            final RecyclerView rows = detail.findViewById(R.id.recyclerView);
            StandIn.until(() -> likeAvatars(rows) != null && likeAvatars(rows).getChildCount() == 1);
            android.widget.CheckBox like = detail.findViewById(R.id.likeCheckBox);
            assertTrue(like.isChecked());
            StandIn.tap(like);
            // The first tap must take my uid out of the server's likes and clear the avatars.
            StandIn.until(() -> !praises.contains(me.uid) && likeAvatars(rows).getChildCount() == 0);
            StandIn.tap(like);
            // The second tap puts my uid back, and then the avatar must reappear.
            StandIn.until(() -> praises.contains(me.uid));
            StandIn.until(() -> likeAvatars(rows).getChildCount() == 1);
        } finally {
            s.state.table("bookposts").removeIf(p -> postId.equals(p.get("id")));
        }
    }
}
