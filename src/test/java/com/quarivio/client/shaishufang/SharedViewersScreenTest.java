package com.quarivio.client.shaishufang;

import static com.quarivio.client.shaishufang.BookDetailScreenTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quarivio.client.shaishufang.corebusiness.ShortCommentListActivity;
import com.quarivio.client.shaishufang.mall.MallBookDetailActivity;
import com.quarivio.client.shaishufang.popwindow.PictureActivity;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import standin.DetailEndpoints;
import standin.StandIn;
import standin.State;

/** The shared screens written for issue 11, each from how its callers start it. */
@RunWith(RobolectricTestRunner.class)
public class SharedViewersScreenTest {
    /** ButterKnife's click debouncing re-enables clicks from the main looper: let it run before the next test. */

    @Test
    public void webPageLoadsTheGivenUrlFromTheServer() {
        StandIn s = StandIn.start();
        Intent intent = new Intent().putExtra("Url", "https://m.kuaidi100.com/index_all.html?postid=42");
        CommonWebViewActivity a = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        assertEquals(s.url() + "index_all.html?postid=42", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void imageViewerPagesThroughTheGivenImages() {
        Intent intent = new Intent().putExtra("images", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg")))
                .putExtra("image_index", 1).putExtra("diskCache", false);
        ImagePagerActivity a = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        assertEquals("2/3", text(a, R.id.indicatorTextView));
        ((ViewPager) a.findViewById(R.id.imageViewPager)).setCurrentItem(2);
        assertEquals("3/3", text(a, R.id.indicatorTextView));
    }

    @Test
    public void picturePickedFromTheAlbumIsReturnedAsAPath() throws Exception {
        PictureActivity a = Robolectric.buildActivity(PictureActivity.class).setup().get();
        a.findViewById(R.id.choosePhotoTextView).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4, 5};
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(shadowOf(a).getResultIntent().getStringExtra("path"))));
    }

    @Test
    public void mallBookDetailShowsTheBookAndItsCommentsAndOpensAllOfThem() throws Exception {
        StandIn s = StandIn.start();
        State.User u = s.state.addUser("mall" + s.state.nextId(), null, null, "secret");
        State.Book b = s.state.addBook("9787544253994", "百年孤独", "马尔克斯", "南海出版公司");
        s.state.table("trends").add(DetailEndpoints.map("tid", s.state.nextId(), "uid", u.uid, "bid", b.bid, "type", "comment",
                "content", "好书", "star", 5f, "images", new ArrayList<>(), "time", 1700000000L));
        Intent intent = new Intent().putExtra("bid", b.bid);
        final MallBookDetailActivity a = Robolectric.buildActivity(MallBookDetailActivity.class, intent).setup().get();
        final LinearLayout shortComments = a.findViewById(R.id.shortCommentLinearLayout);
        StandIn.until(() -> shortComments.getChildCount() == 1);
        assertEquals("百年孤独", text(a, R.id.bookNameTextView));
        assertEquals("出版社：南海出版公司", text(a, R.id.publishHouseTextView));

        a.findViewById(R.id.allShortCommendTextView).performClick();
        Intent all = shadowOf(a).getNextStartedActivity();
        assertEquals(ShortCommentListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(b.bid, all.getStringExtra("bid"));
    }
}
