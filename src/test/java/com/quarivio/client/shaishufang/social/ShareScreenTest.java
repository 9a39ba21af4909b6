/*
 * Drives the trend share card and the share screen it starts, and checks that the picture path in
 * the share intent reaches the QQ and Weibo SDK entry points and that a book's share link ends up
 * on the clipboard. shareIntent sets up the whole chain: server state, sign-in, a trend fetched
 * back through the app's API service, the card activity and a button tap. It returns the intent
 * for ShareActivity, and each test launches that intent itself. The Tencent and WbShareHandler
 * fields are static and shared by all tests, so noClients resets them after every test.
 */
package com.quarivio.client.shaishufang.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ShareActivity;
import com.quarivio.client.shaishufang.ShareBooksActivity;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.State;

/** Sharing a trend: the share card becomes a picture handed to the SDKs. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    /**
     * Without this reset, a QQ-installed flag or a share recorded by one test would carry into the
     * next and break its isEmpty and get(0) assertions.
     */
    @After
    public void noClients() {
        Tencent.qqInstalled = false;
        Tencent.shared.clear();
        WbShareHandler.shared.clear();
    }

    /**
     * Takes the id of a button on the card and returns what the card started, asserting that it is
     * ShareActivity and not some other screen.
     */
    private Intent shareIntent(int button) throws Exception {
        StandIn s = StandIn.start();
        // Set before the card is built, because setup() below runs the card's create, start and
        // resume at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        State.User me = AccountScreens.signIn(s);
        // The trend is written straight into the server's state; its tid is then read back through
        // the app's own service, so the TrendItem has the server's shape.
        String tid = (String) SocialScreens.trend(s, me, "Worth sharing").get("tid");
        // what the trend's detail screen holds and hands to the share screen
        TrendItem item = ApiServiceHolder.getService().getTrendItem(tid).toBlocking().first().getResult();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrendShareActivity.class).putExtra("TrendDetail", item);
        TrendShareActivity card = Robolectric.buildActivity(TrendShareActivity.class, intent).setup().get();
        StandIn.tap(card.findViewById(button));
        // The start may come after the tap returns, so the test waits for it; peek leaves the
        // intent queued for getNextStartedActivity to take.
        StandIn.until(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent share = shadowOf(card).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    @Test
    public void qqGetsThePictureOnlyWhenInstalled() throws Exception {
        Intent share = shareIntent(R.id.qqTextView);
        // With qqInstalled still false from the reset, the screen finishes by itself, shows the
        // failure toast and records nothing with Tencent.
        ShareActivity missing = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        StandIn.until(missing::isFinishing);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Tencent.shared.isEmpty());

        Tencent.qqInstalled = true;
        // The same intent is launched a second time; only the installed flag has changed, so any
        // difference in outcome comes from that flag alone.
        Robolectric.buildActivity(ShareActivity.class, share).setup();
        StandIn.until(() -> !Tencent.shared.isEmpty());
        // The PicturePath extra set by the card must arrive unchanged as imageLocalUrl in the
        // first recorded share.
        assertEquals(share.getStringExtra("PicturePath"), Tencent.shared.get(0).getString("imageLocalUrl"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboWithoutItsAppFails() throws Exception {
        Intent share = shareIntent(R.id.weiboTextView);
        ActivityController<ShareActivity> weibo = Robolectric.buildActivity(ShareActivity.class, share).setup();
        // Read right after setup() without any wait, so the Weibo handler receives the image
        // during the screen's setup.
        assertEquals(share.getStringExtra("PicturePath"), WbShareHandler.shared.get(0).imageObject.imagePath);
        // back from the Weibo client
        weibo.newIntent(new Intent());
        // The empty intent given to newIntent carries no result from the Weibo client, and the
        // screen reports that with the 微博分享失败 toast.
        assertEquals("微博分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBooksLinkIsCopiedAfterItWasFetchedForASharing() throws Exception {
        StandIn s = StandIn.start();
        State.User me = AccountScreens.signIn(s);
        // The ISBN gets the next id appended, so it differs from any book already in the state.
        State.Book book = s.state.addBook("978702000" + s.state.nextId(), "呐喊", "鲁迅", "人民文学出版社");
        s.state.putOnShelf(me.uid, book.bid);
        NewBookDetailActivity detail = Robolectric.buildActivity(NewBookDetailActivity.class, new Intent().putExtra("bid", book.bid)).setup().get();
        // Share is tapped only after the author is shown, which means the book's detail has
        // loaded.
        StandIn.until(() -> "鲁迅".equals(AccountScreens.text(detail, R.id.tvBookAuthor)));
        StandIn.tap(detail.findViewById(R.id.ivShare));
        ShareBooksActivity share = AccountScreens.open(AccountScreens.nextScreen(detail), ShareBooksActivity.class);
        // WeChat is not installed here: its button fetches the link, then says so
        StandIn.tap(share.findViewById(R.id.tvShareWeChat));
        StandIn.until(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // so the link is copied instead
        StandIn.tap(share.findViewById(R.id.ivCopyUrl));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        StandIn.until(clipboard::hasPrimaryClip);
        // The link is the server url plus "share/love/" plus the user's uid; for a uid of "7" it
        // ends in share/love/7.
        assertEquals(s.url() + "share/love/" + me.uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制分享链接", ShadowToast.getTextOfLatestToast());
    }
}
