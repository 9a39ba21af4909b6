/*
 * Robolectric tests for the book mall: the goods list and book page, cart totals, address editing
 * with the city picker, paying, the order list, cancelling, buying again, a push that opens an
 * order, and shelving bought books. signIn seeds a signed-in buyer, two books with seller rows and
 * one address straight into StandIn's tables. The order helper writes orders into the "orders"
 * table and moves them on with MallEndpoints. Tests drive the activities and then read those
 * tables to see what the server did. PayTask keeps its result status across tests, so unpaid
 * resets it after each one.
 */
package com.quarivio.client.shaishufang.mall;

import static com.quarivio.client.shaishufang.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.ShortCommentListActivity;
import com.quarivio.client.shaishufang.mall.entity.CreateOrderToken;
import com.quarivio.client.shaishufang.mall.entity.MallAddress;
import com.quarivio.client.shaishufang.view.OnLineCityPickerLayout;
import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import standin.DetailEndpoints;
import standin.MallEndpoints;
import standin.StandIn;
import standin.State;

/** The book mall: goods, cart prices, address, paying, orders, parcels. */
@RunWith(RobolectricTestRunner.class)
public class MallScreenTest {
    private StandIn s;
    private State.User me;
    private State.Book cheap;
    private State.Book dear;
    /**
     * This is the same map that sits in the "addresses" table, so edits the server makes show
     * through it; the edit test waits on that.
     */
    private Map<String, Object> address;

    @Before
    public void signIn() {
        s = StandIn.start();
        me = s.state.addUser("buyer" + s.state.nextId(), null, null, "secret");
        AccountScreens.signIn(s, me);
        cheap = s.state.addBook("9787506365437", "活着" + s.state.nextId(), "余华", "作家出版社");
        dear = s.state.addBook("9787020002207", "红楼梦" + s.state.nextId(), "曹雪芹", "人民文学出版社");
        // cheap gets two sellers and dear one; prices are strings here, while order items use
        // numbers.
        s.state.table("sellers").add(DetailEndpoints.map("bid", cheap.bid, "seller", "dd", "price", "19.90", "stock", true, "self", true));
        s.state.table("sellers").add(DetailEndpoints.map("bid", cheap.bid, "seller", "jd", "price", "21.00", "stock", true, "self", false));
        s.state.table("sellers").add(DetailEndpoints.map("bid", dear.bid, "seller", "amazon", "price", "45.00", "stock", true, "self", true));
        // These region codes are the ones the edit test pairs with 广东省, 广州市 and 天河区 when it builds
        // a MallAddress for this address.
        address = DetailEndpoints.map("addressId", s.state.nextId(), "uid", me.uid, "name", "张三", "phone", "13800000000",
                "province", "440000", "city", "440100", "county", "440106", "detail", "天河路1号", "zipCode", "");
        s.state.table("addresses").add(address);
    }

    /** Unpaid again for the next test. */
    @After
    public void unpaid() {
        // PayTask's result status outlives the test, so a test that changed it would otherwise
        // alter the next test's payments.
        PayTask.setResultStatus("6001");
    }

    /**
     * Seeds one order with a single copy of cheap from seller "dd" at status 0. status at least 1
     * also runs paid, and at least 7 also runs shipped, so order(7) goes through both.
     */
    private Map<String, Object> order(int status) {
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(DetailEndpoints.map("bid", cheap.bid, "amount", 1, "price", 19.9, "seller", "dd"));
        Map<String, Object> o = DetailEndpoints.map("orderNumber", "SSF" + s.state.nextId(), "uid", me.uid, "status", 0,
                "createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
                "total", 25.9, "payWay", "aliPay", "addressId", address.get("addressId"), "items", items,
                "waybills", new LinkedHashMap<String, String>());
        s.state.table("orders").add(o);
        // The number is read back from the map because paid and shipped find the order by it.
        if (status >= 1) MallEndpoints.paid(s, (String) o.get("orderNumber"));
        if (status >= 7) MallEndpoints.shipped(s, (String) o.get("orderNumber"));
        return o;
    }

    /**
     * Price and amount are fixed at one copy for 19.9, so only total varies: 25.9 is the cart's
     * one-book total with freight, and 19.9 leaves the freight out.
     */
    private PayActivity payFor(State.Book book, float total) {
        CreateOrderToken token = new CreateOrderToken();
        token.setAddressId((String) address.get("addressId"));
        token.setBids(book.bid);
        token.setAmount("1");
        token.setPrice("19.9");
        token.setTotalFee(total);
        Intent intent = new Intent().putExtra("CreateOrderToken", token);
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private Map<String, Object> myLatestOrder() {
        Map<String, Object> mine = null;
        for (Map<String, Object> o : s.state.table("orders")) if (me.uid.equals(o.get("uid"))) mine = o;
        return mine;
    }

    @Test
    public void mallHomeListsTheGoodsAndPutsOneInTheCart() throws Exception {
        final MallHomeActivity a = Robolectric.buildActivity(MallHomeActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.recyclerView);
        // Waits for more than one row, so both seeded books are listed before the first row is
        // read.
        StandIn.until(() -> list.getChildCount() > 1);
        View first = list.getChildAt(0);
        assertEquals(dear.name, ((TextView) first.findViewById(R.id.mallBookNameTextView)).getText().toString());

        StandIn.tap(first.findViewById(R.id.mallBookCartTextView));
        // dear's 45.00 is shown as "45" in the cart money.
        StandIn.until(() -> "45".equals(text(a, R.id.cartMoneyTextView)));
        // The newest row of the server's cart must be the book just added.
        assertEquals(dear.bid, s.state.table("mallcart").get(s.state.table("mallcart").size() - 1).get("bid"));

        // the book's own page, with its readers' comments
        s.state.table("trends").add(DetailEndpoints.map("tid", s.state.nextId(), "uid", me.uid, "bid", dear.bid, "type", "comment",
                "content", "好书", "star", 5f, "images", new ArrayList<>(), "time", 1700000000L));
        StandIn.tap(list.getChildAt(0));
        final MallBookDetailActivity detail = AccountScreens.open(AccountScreens.nextScreen(a), MallBookDetailActivity.class);
        final LinearLayout shortComments = detail.findViewById(R.id.shortCommentLinearLayout);
        // A height check as well as a child count, because the comment row must also have been
        // measured.
        StandIn.until(() -> shortComments.getChildCount() == 1 && shortComments.getHeight() > 0); // laid out on screen
        assertEquals(dear.name, text(detail, R.id.bookNameTextView));
        assertEquals("出版社：人民文学出版社", text(detail, R.id.publishHouseTextView));
        StandIn.tap(detail.findViewById(R.id.allShortCommendTextView));
        Intent all = AccountScreens.nextScreen(detail);
        assertEquals(ShortCommentListActivity.class.getName(), all.getComponent().getClassName());
        // The full comment list is opened for this book's bid.
        assertEquals(dear.bid, all.getStringExtra("bid"));
    }

    @Test
    public void cartTotalsAddFreightUnderItsThresholdAndTakeTheDiscountOverIt() throws Exception {
        Intent one = new Intent().putExtra("bids", cheap.bid);
        final MallCartActivity a = Robolectric.buildActivity(MallCartActivity.class, one).setup().get();
        // One copy of cheap: 19.90 plus freight gives 25.90, so the freight is 6.00 and its row is
        // visible.
        StandIn.until(() -> "25.90".equals(text(a, R.id.totalMoneyTextView)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.freightLayout).getVisibility());
        assertEquals("共1本，总计：", text(a, R.id.totalBookTextView));

        Intent three = new Intent().putExtra("bids", cheap.bid + "," + dear.bid);
        final MallCartActivity b = Robolectric.buildActivity(MallCartActivity.class, three).setup().get();
        // cheap plus dear: 19.90 + 45.00 = 64.90 with no freight added and the freight row gone,
        // so the threshold lies between those two subtotals.
        StandIn.until(() -> "64.90".equals(text(b, R.id.totalMoneyTextView)));
        assertEquals(View.GONE, b.findViewById(R.id.freightLayout).getVisibility());
    }

    @Test
    public void aCartRowShowsItsCountAndThePlusButtonAddsACopy() throws Exception {
        Intent one = new Intent().putExtra("bids", cheap.bid);
        final MallCartActivity a = Robolectric.buildActivity(MallCartActivity.class, one).setup().get();
        final RecyclerView list = a.findViewById(R.id.recyclerView);
        // The row is read only once the totals are in and the list is shown with three children;
        // the book's row is the one at index 1.
        StandIn.until(() -> "25.90".equals(text(a, R.id.totalMoneyTextView)) && list.isShown() && list.getChildCount() == 3);
        View row = list.getChildAt(1);
        assertTrue(((CheckBox) row.findViewById(R.id.chooseCheckBox)).isChecked());
        assertEquals("1", ((TextView) row.findViewById(R.id.numTextView)).getText().toString());
        StandIn.tap(row.findViewById(R.id.addNumImageView));
        // The count updates on the same tap, without waiting for the server.
        assertEquals("2", ((TextView) row.findViewById(R.id.numTextView)).getText().toString());
        assertEquals("共2本，总计：", text(a, R.id.totalBookTextView));
        // Two copies: 2 × 19.90 = 39.80, plus 6.00 freight gives 45.80, still under the freight
        // threshold.
        assertEquals("45.80", text(a, R.id.totalMoneyTextView));
    }

    @Test
    public void anAddressWithAnEmptyFieldIsNotSavedAndAnEditedOneIs() throws Exception {
        final EditAddressActivity a = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.nameEditText)).setText("李四");
        ((EditText) a.findViewById(R.id.phoneEditText)).setText("13900000000");
        // Saving with a name and phone but no region shows a toast and saves nothing: the count
        // stays at the one seeded address.
        StandIn.tap(a.findViewById(R.id.toolbarRightTextView));
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        assertEquals(1, countMyAddresses());
        // the picker opens on the first province, with its first city and district
        StandIn.tap(a.findViewById(R.id.districtTextView));
        OnLineCityPickerLayout picker = ShadowDialog.getLatestDialog().findViewById(R.id.cityPicker);
        // The picker loads its places asynchronously; a non-zero city code means the first
        // province and city have arrived.
        StandIn.until(() -> picker.getCityCode() != 0);
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmTextView));
        // The three chosen names are joined with two spaces each.
        assertEquals("北京市  北京市  东城区", text(a, R.id.districtTextView));
        ((EditText) a.findViewById(R.id.detailAddressEditText)).setText("东长安街1号");
        StandIn.tap(a.findViewById(R.id.toolbarRightTextView));
        // With region and detail set, the save adds a second address for me.
        StandIn.until(() -> countMyAddresses() == 2);

        // Built by a Gson round trip from a map so the MallAddress carries the seeded address's
        // id; saving it then edits that address instead of adding one.
        MallAddress mine = new Gson().fromJson(new Gson().toJson(DetailEndpoints.map(
                "addressId", address.get("addressId"), "receiverName", "张三", "contactPhone", "13800000000", "detail", "天河路1号",
                "zipCode", "", "receiverProvince", DetailEndpoints.map("key", 440000, "val", "广东省"),
                "receiverCity", DetailEndpoints.map("key", 440100, "val", "广州市"),
                "receiverCounty", DetailEndpoints.map("key", 440106, "val", "天河区"))), MallAddress.class);
        final EditAddressActivity b = Robolectric.buildActivity(EditAddressActivity.class,
                new Intent().putExtra("MallAddress", mine)).setup().get();
        ((EditText) b.findViewById(R.id.detailAddressEditText)).setText("体育西路2号");
        StandIn.tap(b.findViewById(R.id.toolbarRightTextView));
        // The seeded map itself changes, and the count below shows that no new address was added.
        StandIn.until(() -> "体育西路2号".equals(address.get("detail")));
        assertEquals(2, countMyAddresses());
    }

    /** A city without districts hides the district wheel and leaves no district chosen. */
    @Test
    public void aCityWithoutDistrictsLeavesNoDistrict() throws Exception {
        // Runs RxJava's io work on the calling thread, so each place request finishes before the
        // next is made and the wheels fill in order.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate()); // the places come back in the order asked for
        try {
            final EditAddressActivity a = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
            StandIn.tap(a.findViewById(R.id.districtTextView));
            OnLineCityPickerLayout picker = ShadowDialog.getLatestDialog().findViewById(R.id.cityPicker);
            // The picker starts on its default district before any wheel is dragged.
            StandIn.until(() -> "东城区".equals(picker.getDistrict()));
            View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.province_wv);
            // Drag distances are multiples of the wheel's height, scaled to land on the named
            // entry.
            StandIn.drag(wheel, wheel.getHeight() * 18 / 5f); // 广东省
            StandIn.until(() -> "广州市".equals(picker.getCity()));
            StandIn.drag(ShadowDialog.getLatestDialog().findViewById(R.id.city_wv), wheel.getHeight() * 16 / 5f); // 东莞市
            StandIn.until(() -> "东莞市".equals(picker.getCity()));
            // The district wheel is hidden once the chosen city has no districts.
            assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.district_wv).isShown());
            StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmTextView));
            // With no district the label still joins three parts, so it ends in two spaces.
            assertEquals("广东省  东莞市  ", text(a, R.id.districtTextView));
        } finally {
            // null puts RxJava's default io scheduler back even when an assertion above fails.
            RxJavaHooks.setOnIOScheduler(null);
        }
    }

    private int countMyAddresses() {
        int n = 0;
        for (Map<String, Object> o : s.state.table("addresses")) if (me.uid.equals(o.get("uid"))) n++;
        return n;
    }

    /**
     * The payment's answer decides what follows: unpaid leaves the order unpaid and opens its
     * detail, paid opens pay success, WeChat Pay without the WeChat app leaves it unpaid, and a
     * total that differs from the server's creates no order.
     */
    @Test
    public void thePaymentsAnswerDecidesWhatFollows() throws Exception {
        // 25.9 matches the cart's one-book total with freight.
        PayActivity a = payFor(cheap, 25.9f);
        StandIn.tap(a.findViewById(R.id.aliPayLayout));
        StandIn.until(a::isFinishing);
        Map<String, Object> order = myLatestOrder();
        // Under the default result status the order is created but stays at status 0.
        assertEquals(0, order.get("status"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaidOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.get("orderNumber"), next.getStringExtra("OrderNumber"));

        // The status is changed before this payment, and PayActivity then opens
        // PaySuccessActivity.
        PayTask.setResultStatus("9000");
        a = payFor(cheap, 25.9f);
        StandIn.tap(a.findViewById(R.id.aliPayLayout));
        StandIn.until(a::isFinishing);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(myLatestOrder().get("orderNumber"), next.getStringExtra("OrderNumber"));
        PaySuccessActivity paid = Robolectric.buildActivity(PaySuccessActivity.class, next).setup().get();
        // The success page shows createTime cut to 16 characters, dropping the seconds from
        // "yyyy-MM-dd HH:mm:ss".
        assertEquals("下单时间：" + ((String) myLatestOrder().get("createTime")).substring(0, 16), text(paid, R.id.orderTimeTextView));
        // Set back before the WeChat case so that case runs under the default status.
        PayTask.setResultStatus("6001");

        a = payFor(cheap, 25.9f);
        StandIn.tap(a.findViewById(R.id.wechatPayLayout));
        StandIn.until(a::isFinishing);
        assertEquals("你还未安装微信", ShadowToast.getTextOfLatestToast());
        order = myLatestOrder();
        assertEquals(0, order.get("status"));
        // The new order records WeChat Pay as its way of paying, even though it stays unpaid.
        assertEquals("wxPay", order.get("payWay"));

        a = payFor(cheap, 19.9f);
        StandIn.tap(a.findViewById(R.id.aliPayLayout));
        StandIn.until(a::isFinishing);
        // The latest order is still the WeChat one, so a total of 19.9 created no new order.
        assertEquals(order, myLatestOrder());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void orderListShowsTheOrderAndCancellingDeletesIt() throws Exception {
        // An unpaid order, so the list offers to pay it.
        Map<String, Object> order = order(0);
        final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final RecyclerView orders = list.findViewById(R.id.recyclerView);
        StandIn.until(() -> orders.getAdapter().getItemCount() == 1 && orders.getChildCount() == 1);
        assertEquals("立即支付", ((TextView) orders.getChildAt(0).findViewById(R.id.repayTextView)).getText().toString());

        // The status extra is 0, matching the order's state.
        Intent intent = new Intent().putExtra("OrderNumber", (String) order.get("orderNumber")).putExtra("status", 0);
        final PaidOrderDetailActivity a = Robolectric.buildActivity(PaidOrderDetailActivity.class, intent).setup().get();
        StandIn.until(() -> a.findViewById(R.id.payTextView).getVisibility() == View.VISIBLE);
        // The toolbar icon opens a selection dialog; its clickable row is the parent of the item
        // text.
        StandIn.tap(a.findViewById(R.id.toolbarRightImageView1));
        Dialog select = ShadowDialog.getLatestDialog();
        StandIn.tap((View) select.findViewById(R.id.itemTextView).getParent());
        // The cancel must be confirmed in an AlertDialog before the order is deleted.
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StandIn.until(a::isFinishing);
        assertEquals(null, myLatestOrder());
    }

    /** Without orders the order list's empty page says so (guards the LoadingLayout mend). */
    @Test
    public void anEmptyOrderListSaysSo() throws Exception {
        final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        StandIn.until(() -> list.findViewById(R.id.emptyTextView).isShown());
        // StandIn.shown is applied to the empty text view before its text is read.
        assertEquals("暂无数据", ((TextView) StandIn.shown(list.findViewById(R.id.emptyTextView))).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUnpaidOrderPastItsPayWindowIsBoughtAgainWithTheBooksOfEachSeller() throws Exception {
        Map<String, Object> order = order(0);
        ((List<Map<String, Object>>) order.get("items")).add(DetailEndpoints.map("bid", dear.bid, "amount", 1, "price", 45.0, "seller", "amazon"));
        // 48 × 3600 × 1000 = 172,800,000 ms, two days back; the long literal keeps the product in
        // long arithmetic.
        order.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 48 * 3600 * 1000L)));
        final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final RecyclerView orders = list.findViewById(R.id.recyclerView);
        // The repay button is only tapped once the single row is laid out and the list is shown.
        StandIn.until(() -> orders.getAdapter().getItemCount() == 1 && orders.getChildCount() == 1 && orders.isShown());
        StandIn.tap(orders.getChildAt(0).findViewById(R.id.repayTextView));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MallCartActivity.class.getName(), next.getComponent().getClassName());
        // The cart is opened with both items' bids, comma-joined in item order.
        assertEquals(cheap.bid + "," + dear.bid, next.getStringExtra("bids"));
    }

    @Test
    public void aShippedOrdersPushOpensItsParcels() {
        // order(7) has been both paid and shipped.
        Map<String, Object> order = order(7);
        com.xiaomi.mipush.sdk.MiPushMessage clicked = new com.xiaomi.mipush.sdk.MiPushMessage();
        // A notified message is one the user tapped, so the receiver opens a screen instead of
        // only showing a notice.
        clicked.setNotified(true);
        // The value field carries the order number and status 7, separated by a comma.
        clicked.setContent("{\"type\":\"DEALORDER\",\"value\":\"" + order.get("orderNumber") + ",7\",\"title\":\"t\",\"extra\":\"\"}");
        // The receiver is called directly with the push library's receive action and the message
        // as its extra.
        new com.quarivio.client.shaishufang.push.XMPushMessageReceiver().onReceive(org.robolectric.RuntimeEnvironment.getApplication(),
                new Intent(com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra(com.xiaomi.mipush.sdk.PushMessageReceiver.KEY_MESSAGE, clicked));
        // The receiver starts its activity from the application context, so the started intent is
        // read there.
        Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final PaidOrderDetailActivity a = Robolectric.buildActivity(PaidOrderDetailActivity.class, opened).setup().get();
        final ViewGroup parcels = a.findViewById(R.id.mallListLayout);
        StandIn.until(() -> parcels.getChildCount() == 1);
        // The order's single item gives one parcel row with this label, including its leading
        // space.
        assertEquals(" 当当包裹", ((TextView) parcels.getChildAt(0).findViewById(R.id.orderDetailPackage)).getText().toString());
    }

    @Test
    public void aShippedOrdersBooksGoOnTheShelf() throws Exception {
        Map<String, Object> order = order(7);
        Intent intent = new Intent().putExtra("OrderNumber", (String) order.get("orderNumber")).putExtra("status", 7);
        final PaidOrderDetailActivity a = Robolectric.buildActivity(PaidOrderDetailActivity.class, intent).setup().get();
        // The order's address name appearing shows that the detail has loaded.
        StandIn.until(() -> "张三".equals(text(a, R.id.nameTextView)));
        assertEquals("录入晒书房", text(a, R.id.enterTextView));
        // The bought book is not on the shelf until the button is tapped.
        assertFalse(s.state.shelf(me.uid).containsKey(cheap.bid));
        StandIn.tap(a.findViewById(R.id.enterTextView));
        StandIn.until(() -> s.state.shelf(me.uid).containsKey(cheap.bid));

        StandIn.tap(a.findViewById(R.id.contactUsTextView));
        // The contact button opens ContactUsActivity.
        assertEquals(ContactUsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
