/*
 * Stand-in server endpoints for the book mall: the mall's goods and cart, prices from
 * the sellers, places and delivery addresses, orders (created from the RSA-encrypted token),
 * payment, cancelling, putting received books on the shelf, and the parcel tracking page. Part of
 * the stand-in server, not of the app.
 *
 * Tables: "mallcart" {cartId, uid, bid, amount}, "addresses" {addressId, uid, name, phone,
 * province, city, county, detail, zipCode}, "orders" {orderNumber, uid, status, createTime, total,
 * payWay, addressId, items: [{bid, amount, price, seller}], waybills: {seller: number}}, and the
 * book detail part's "sellers" {bid, seller, price, stock, self}. A book sells at the lowest price
 * of a seller that has it in stock.
 * Order status: 0 unpaid, 1 paid (being confirmed), 7 shipped. Payment itself happens at Alipay or
 * WeChat: their notice is paid(s, orderNumber); shipped(s, orderNumber) is the sellers' dispatch.
 */
package standin;

import static standin.DetailEndpoints.bookJson;
import static standin.DetailEndpoints.map;
import static standin.DetailEndpoints.page;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MallEndpoints implements StandIn.Endpoints {

    /** Orders of at least DISCOUNT_THRESHOLD yuan get DISCOUNT off; below FREIGHT_THRESHOLD, FREIGHT is added. */
    static final int DISCOUNT_THRESHOLD = 100, DISCOUNT = 10;
    static final double FREIGHT_THRESHOLD = 49, FREIGHT = 6;
    /** The first category of the mall's filter: every category. */
    static final String ALL = "all";

    @Override
    public void register(StandIn s) {
        s.json("api2/mall/goods", req -> {
            State.User u = req.user();
            String q = req.param("q", "").toLowerCase();
            String order = req.param("order", "new");
            Set<String> types = new LinkedHashSet<>();
            if (!req.param("type", "").isEmpty()) {
                for (com.google.gson.JsonElement e : JsonParser.parseString(req.param("type")).getAsJsonArray()) types.add(e.getAsString());
            }
            types.remove(ALL);
            List<Map<String, Object>> goods = new ArrayList<>();
            Set<String> categories = new LinkedHashSet<>();
            for (State.Book b : DiscoveryEndpoints.source(s, "new")) {
                Double price = lowestPrice(s, b.bid);
                if (price == null) continue;
                if (b.category != null) categories.add(b.category);
                if (!q.isEmpty() && !(lower(b.name).contains(q) || lower(b.author).contains(q))) continue;
                if (!types.isEmpty() && !types.contains(b.category)) continue;
                goods.add(map("bid", b.bid, "name", b.name, "author", b.author, "img", b.img, "price", price,
                        "inCart", cartLine(s, u.uid, b.bid) == null ? 0 : 1));
            }
            if (order.equals("price_asc")) goods.sort((a, b) -> Double.compare((Double) a.get("price"), (Double) b.get("price")));
            if (order.equals("price_desc")) goods.sort((a, b) -> Double.compare((Double) b.get("price"), (Double) a.get("price")));
            List<Object> cats = new ArrayList<>();
            cats.add(map("key", ALL, "val", "全部"));
            for (String c : categories) cats.add(map("key", c, "val", c));
            List<Map<String, Object>> ads = s.state.table("mallads");
            return map("title", "晒书房书店", "headerImg", ads.isEmpty() ? "" : ads.get(0).get("image"),
                    "cartPrice", cartPrice(s, u.uid), "books", page(goods, req),
                    "sortColumns", List.of(map("key", "new", "val", "最新"), map("key", "price_asc", "val", "价格从低到高"),
                            map("key", "price_desc", "val", "价格从高到低")),
                    "categories", cats);
        });

        s.json("api2/mall/cart/add", req -> {
            State.User u = req.user();
            String bid = req.need("bid");
            Double price = lowestPrice(s, bid);
            if (price == null) throw new StandIn.Fail("10004", "暂无货源");
            addToCart(s, u.uid, bid);
            return map("price", price);
        });

        // the lines for the given books (they join the mall cart), or the whole mall cart
        s.json("api3/order/calcpricefront", req -> {
            State.User u = req.user();
            List<Map<String, Object>> lines = new ArrayList<>();
            String bids = req.param("bids", "");
            if (bids.isEmpty()) {
                for (Map<String, Object> o : s.state.table("mallcart")) if (u.uid.equals(o.get("uid"))) lines.add(o);
            } else {
                for (String bid : bids.split(",")) {
                    if (lowestPrice(s, bid.trim()) != null) lines.add(addToCart(s, u.uid, bid.trim()));
                }
            }
            List<Object> cartList = new ArrayList<>();
            for (Map<String, Object> o : lines) {
                State.Book b = s.state.books.get(o.get("bid"));
                cartList.add(map("cartId", o.get("cartId"), "bid", b.bid, "bookName", b.name, "bookAuthor", b.author,
                        "bookImg", b.img, "amount", o.get("amount"), "chosen", true, "finalPrice", lowestPrice(s, b.bid),
                        "originalPrice", b.price == null ? "0" : b.price));
            }
            List<Map<String, Object>> mine = addresses(s, u.uid);
            return map("cartList", cartList, "discountInfo", map("threshold", DISCOUNT_THRESHOLD, "discount", DISCOUNT),
                    "freightInfo", map("threshold", FREIGHT_THRESHOLD, "fee", FREIGHT),
                    "address", mine.isEmpty() ? null : addressJson(s, mine.get(mine.size() - 1)),
                    "tip", "满" + DISCOUNT_THRESHOLD + "元减" + DISCOUNT + "元，不满" + (int) FREIGHT_THRESHOLD + "元运费" + (int) FREIGHT + "元");
        });

        // ---- places and addresses ----
        s.json("api2/mall/address/location", req -> {
            List<Map<String, Object>> provinces = places("86");
            String province = req.param("provinceCode", "0");
            if (!isChild(provinces, province) && !provinces.isEmpty()) province = String.valueOf(provinces.get(0).get("key"));
            List<Map<String, Object>> cities = places(province);
            String city = req.param("cityCode", "0");
            if (!isChild(cities, city) && !cities.isEmpty()) city = String.valueOf(cities.get(0).get("key"));
            return map("provinces", provinces, "cities", cities, "counties", places(city));
        });
        for (String function : new String[]{"add", "update"}) s.json("api2/mall/address/" + function, req -> {
            State.User u = req.user();
            Map<String, Object> a;
            if (function.equals("add")) {
                a = map("addressId", s.state.nextId(), "uid", u.uid);
                checkAddress(req);
                s.state.table("addresses").add(a);
            } else {
                a = address(s, u.uid, req.need("addressId"));
                checkAddress(req);
            }
            for (String k : new String[]{"name", "phone", "province", "city", "county", "detail"}) a.put(k, req.need(k));
            a.put("zipCode", req.param("zipCode", ""));
            return map("address", addressJson(s, a));
        });

        // ---- orders ----
        s.json("api3/order/pay", req -> {
            State.User u = req.user();
            JsonObject token;
            try {
                token = JsonParser.parseString(s.decrypt(req.need("token"))).getAsJsonObject();
            } catch (Exception e) {
                throw new StandIn.Fail("10002", "bad token");
            }
            Map<String, Object> address = address(s, u.uid, str(token, "addressId"));
            String[] bids = str(token, "bids").split(","), amounts = str(token, "amount").split(",");
            if (bids.length != amounts.length) throw new StandIn.Fail("10002", "bids and amounts differ");
            List<Map<String, Object>> items = new ArrayList<>();
            double sum = 0;
            for (int i = 0; i < bids.length; i++) {
                String bid = bids[i].trim();
                Double price = lowestPrice(s, bid);
                if (price == null) throw new StandIn.Fail("10004", "暂无货源");
                int amount = Integer.parseInt(amounts[i].trim());
                if (amount < 1) throw new StandIn.Fail("10002", "bad amount");
                items.add(map("bid", bid, "amount", amount, "price", price, "seller", cheapestSeller(s, bid)));
                sum += price * amount;
            }
            double total = total(sum);
            if (Math.abs(total - token.get("totalFee").getAsDouble()) > 0.01) throw new StandIn.Fail("10005", "订单金额有误");
            Map<String, Object> order = map("orderNumber", "SSF" + s.state.nextId(), "uid", u.uid, "status", 0,
                    "createTime", DetailEndpoints.now(), "total", total, "payWay", str(token, "payWay"),
                    "addressId", address.get("addressId"), "items", items, "waybills", new LinkedHashMap<String, String>());
            s.state.table("orders").add(order);
            for (Map<String, Object> item : items) {
                s.state.table("mallcart").removeIf(o -> u.uid.equals(o.get("uid")) && item.get("bid").equals(o.get("bid")));
            }
            return payment(order);
        });
        s.json("api2/mall/order/payforpre", req -> {
            Map<String, Object> order = order(s, req.user(), req.need("orderNumber"));
            if (!Integer.valueOf(0).equals(order.get("status"))) throw new StandIn.Fail("10006", "订单已支付");
            order.put("payWay", req.need("payWay"));
            return payment(order);
        });
        s.json("api2/mall/order/delete", req -> {
            State.User u = req.user();
            Map<String, Object> order = order(s, u, req.need("orderNumber"));
            if (!Integer.valueOf(0).equals(order.get("status"))) throw new StandIn.Fail("10006", "已支付的订单不能取消");
            s.state.table("orders").remove(order);
            return map("orderNumber", order.get("orderNumber"));
        });
        s.json("api2/mall/order/address", req -> {
            State.User u = req.user();
            Map<String, Object> order = order(s, u, req.need("orderNumber"));
            if ((Integer) order.get("status") >= 7) throw new StandIn.Fail("10006", "订单已发货");
            checkAddress(req);
            Map<String, Object> a = map("addressId", s.state.nextId(), "uid", u.uid);
            for (String k : new String[]{"name", "phone", "province", "city", "county", "detail"}) a.put(k, req.need(k));
            a.put("zipCode", req.param("zipCode", ""));
            s.state.table("addresses").add(a);
            order.put("addressId", a.get("addressId"));
            return map("order", orderDetail(s, order, false)); // EditAddressActivity reads the order under "order"
        });

        // latest first; each order is one group holding its parcels (one per seller once shipped)
        s.json("api3/order/orderlist", req -> {
            State.User u = req.user();
            List<Object> list = new ArrayList<>(), unpaid = new ArrayList<>(), paid = new ArrayList<>();
            for (Map<String, Object> order : s.state.table("orders")) {
                if (!u.uid.equals(order.get("uid"))) continue;
                Map<String, Object> group = orderBean(s, order, null);
                List<Object> parcels = new ArrayList<>();
                for (String seller : sellersOf(order)) parcels.add(orderBean(s, order, seller));
                group.put("orders", parcels);
                list.add(0, group);
                (Integer.valueOf(0).equals(order.get("status")) ? unpaid : paid).add(0, group);
            }
            return map("orderList", list, "unpaidOrders", unpaid, "paidOrders", paid);
        });
        s.json("api3/order/orderdetail", req -> {
            State.User u = req.user();
            if (!u.uid.equals(req.param("uid", u.uid))) throw new StandIn.Fail("10003", "not your order");
            return map("order_detail", orderDetail(s, order(s, u, req.need("order_number")), false));
        });
        s.json("api3/order/packagedetail", req ->
                map("order_detail", orderDetail(s, order(s, req.user(), req.need("order_number")), true)));

        // the shipped books onto the buyer's shelf: status "1" put there, "2" already there
        s.json("api2/book/ordertostore", req -> {
            State.User u = req.user();
            Map<String, Object> order = order(s, u, req.need("order_number"));
            if (!Integer.valueOf(7).equals(order.get("status"))) throw new StandIn.Fail("10006", "订单尚未发货");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> item : items(order)) {
                String bid = (String) item.get("bid");
                boolean had = s.state.shelf(u.uid).containsKey(bid);
                s.state.putOnShelf(u.uid, bid);
                Map<String, Object> m = bookJson(s, s.state.books.get(bid), u);
                m.put("status", had ? "2" : "1");
                out.add(m);
            }
            return out;
        });

        // the parcel tracking page (m.kuaidi100.com/index_all.html?postid=waybill)
        s.raw("index_all.html", req -> {
            String postid = req.param("postid", "");
            String text = "查无此单号";
            for (Map<String, Object> order : s.state.table("orders")) {
                @SuppressWarnings("unchecked")
                Map<String, String> waybills = (Map<String, String>) order.get("waybills");
                if (waybills.containsValue(postid) || (postid.equals(order.get("orderNumber")) && !waybills.isEmpty())) {
                    text = "运单 " + postid + "：已发货，运送中";
                }
            }
            // This page always reports the same "shipped, in transit" line for any waybill or
            // shipped order number it knows, and "no such number" otherwise, unlike kuaidi100,
            // which shows the carrier's own tracking events.
            String html = "<html><head><title>快递查询</title></head><body><p>" + StandIn.esc(text) + "</p></body></html>";
            req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---- what the payment services and the sellers tell the server ----

    /** Alipay's or WeChat's notice that the order was paid. */
    public static void paid(StandIn s, String orderNumber) {
        Map<String, Object> order = find(s, orderNumber);
        if (Integer.valueOf(0).equals(order.get("status"))) order.put("status", 1);
    }

    /** The sellers have sent the paid order's parcels, one waybill each. */
    @SuppressWarnings("unchecked")
    public static void shipped(StandIn s, String orderNumber) {
        Map<String, Object> order = find(s, orderNumber);
        if (!Integer.valueOf(1).equals(order.get("status"))) throw new IllegalStateException("order not paid");
        for (String seller : sellersOf(order)) ((Map<String, String>) order.get("waybills")).put(seller, "YT" + s.state.nextId());
        order.put("status", 7);
    }

    public static Map<String, Object> find(StandIn s, String orderNumber) {
        for (Map<String, Object> o : s.state.table("orders")) if (orderNumber.equals(o.get("orderNumber"))) return o;
        throw new StandIn.Fail("10004", "no such order");
    }

    // ---- prices ----

    /** The seller's price when it has the book in stock, else null. */
    static Double sellerPrice(StandIn s, String bid, String seller) {
        for (Map<String, Object> o : s.state.table("sellers")) {
            if (bid.equals(o.get("bid")) && seller.equals(o.get("seller")) && Boolean.TRUE.equals(o.get("stock"))) {
                return Double.valueOf(String.valueOf(o.get("price")));
            }
        }
        return null;
    }

    static Double lowestPrice(StandIn s, String bid) {
        String seller = cheapestSeller(s, bid);
        return seller == null ? null : sellerPrice(s, bid, seller);
    }

    private static String cheapestSeller(StandIn s, String bid) {
        String best = null;
        for (String seller : DetailEndpoints.SELLERS) {
            Double p = sellerPrice(s, bid, seller);
            if (p != null && (best == null || p < sellerPrice(s, bid, best))) best = seller;
        }
        return best;
    }

    /** What is paid for books worth sum: the discount over its threshold, freight under its threshold. */
    static double total(double sum) {
        if (sum >= DISCOUNT_THRESHOLD) sum -= DISCOUNT;
        if (sum < FREIGHT_THRESHOLD) sum += FREIGHT;
        return Math.round(sum * 100) / 100.0;
    }

    private static double cartPrice(StandIn s, String uid) {
        double sum = 0;
        for (Map<String, Object> o : s.state.table("mallcart")) {
            Double p = uid.equals(o.get("uid")) ? lowestPrice(s, (String) o.get("bid")) : null;
            if (p != null) sum += p * (Integer) o.get("amount");
        }
        return sum;
    }

    private static Map<String, Object> cartLine(StandIn s, String uid, String bid) {
        for (Map<String, Object> o : s.state.table("mallcart")) {
            if (uid.equals(o.get("uid")) && bid.equals(o.get("bid"))) return o;
        }
        return null;
    }

    private static Map<String, Object> addToCart(StandIn s, String uid, String bid) {
        Map<String, Object> line = cartLine(s, uid, bid);
        if (line == null) {
            line = map("cartId", Integer.parseInt(s.state.nextId()), "uid", uid, "bid", bid, "amount", 1);
            s.state.table("mallcart").add(line);
        }
        return line;
    }

    // ---- places and addresses ----

    private static List<Map<String, Object>> placeRows;

    /**
     * The places under a code ("86": the provinces) from the place table the app ships, keyed as the
     * mall server keys them: a province by six digits (110000) where the table has five (11000).
     */
    static synchronized List<Map<String, Object>> places(String upper) {
        if (placeRows == null) {
            placeRows = new ArrayList<>();
            File file = new File("src/main/assets/shaishufang.png");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.rawQuery("select code, name, uppercode from td_city", null)) {
                while (c.moveToNext()) {
                    placeRows.add(map("key", Integer.parseInt(mallCode(c.getString(0))), "val", c.getString(1), "upper", mallCode(c.getString(2))));
                }
            } finally {
                db.close();
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : placeRows) {
            if (upper.equals(p.get("upper"))) out.add(map("key", p.get("key"), "val", p.get("val")));
        }
        return out;
    }

    private static String mallCode(String code) {
        return code.length() == 5 ? code + "0" : code;
    }

    /** A user's place as the app names one: the province and city, or a municipality and its district. */
    static String placeName(State.User u) {
        places("86");
        String province = "", city = "", county = "";
        for (Map<String, Object> p : placeRows) {
            String key = String.valueOf(p.get("key"));
            if (key.equals(mallCode(u.province))) province = (String) p.get("val");
            if (key.equals(u.city)) city = (String) p.get("val");
            if (key.equals(u.county)) county = (String) p.get("val");
        }
        return (province + " " + (city.equals(province) ? county : city)).trim();
    }

    private static boolean isChild(List<Map<String, Object>> children, String code) {
        for (Map<String, Object> c : children) if (String.valueOf(c.get("key")).equals(code)) return true;
        return false;
    }

    private static Map<String, Object> place(String upper, String code) {
        for (Map<String, Object> p : places(upper)) if (String.valueOf(p.get("key")).equals(code)) return p;
        return null;
    }

    /** Name of two or more characters, an 11-digit mobile number, a county of the city of the province, a detail. */
    private static void checkAddress(StandIn.Request req) {
        if (req.need("name").trim().length() < 2) throw new StandIn.Fail("10002", "请输入真实姓名");
        if (!req.need("phone").matches("1\\d{10}")) throw new StandIn.Fail("10002", "请输入正确手机号");
        if (place("86", req.need("province")) == null || place(req.param("province"), req.need("city")) == null
                || place(req.param("city"), req.need("county")) == null) {
            throw new StandIn.Fail("10002", "请选择地区");
        }
        if (req.need("detail").trim().isEmpty()) throw new StandIn.Fail("10002", "请输入详细地址");
    }

    private static List<Map<String, Object>> addresses(StandIn s, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : s.state.table("addresses")) if (uid.equals(a.get("uid"))) out.add(a);
        return out;
    }

    private static Map<String, Object> address(StandIn s, String uid, String addressId) {
        for (Map<String, Object> a : addresses(s, uid)) if (a.get("addressId").equals(addressId)) return a;
        throw new StandIn.Fail("10004", "no such address");
    }

    /** An address as MallAddress reads it. */
    private static Map<String, Object> addressJson(StandIn s, Map<String, Object> a) {
        String province = (String) a.get("province"), city = (String) a.get("city");
        return map("addressId", a.get("addressId"), "receiverName", a.get("name"), "username", a.get("name"),
                "contactPhone", a.get("phone"), "mobile", a.get("phone"), "detail", a.get("detail"), "zipCode", a.get("zipCode"),
                "receiverProvince", place("86", province), "receiverCity", place(province, city),
                "receiverCounty", place(city, (String) a.get("county")));
    }

    // ---- orders ----

    private static Map<String, Object> order(StandIn s, State.User u, String orderNumber) {
        Map<String, Object> order = find(s, orderNumber);
        if (!u.uid.equals(order.get("uid"))) throw new StandIn.Fail("10003", "not your order");
        return order;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> order) {
        return (List<Map<String, Object>>) order.get("items");
    }

    private static Set<String> sellersOf(Map<String, Object> order) {
        Set<String> sellers = new LinkedHashSet<>();
        for (Map<String, Object> item : items(order)) sellers.add((String) item.get("seller"));
        return sellers;
    }

    /** What the app needs to pay by the order's way: Alipay's order string or WeChat's request. */
    private static Map<String, Object> payment(Map<String, Object> order) throws java.text.ParseException {
        String number = (String) order.get("orderNumber");
        String total = String.format("%.2f", (Double) order.get("total"));
        // the order time in Unix seconds, as PaySuccessActivity reads it
        long time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) order.get("createTime")).getTime() / 1000;
        Map<String, Object> r = map("orderNumber", number, "orderTime", String.valueOf(time));
        if ("aliPay".equals(order.get("payWay"))) {
            // The order string holds only out_trade_no, total_amount and subject and carries no
            // app_id, method or signature, unlike Alipay's app payment order string, which is
            // signed by the merchant and carries those fields.
            r.put("aliPayResult", "out_trade_no=" + number + "&total_amount=" + total + "&subject=晒书房书店订单");
        } else if ("wxPay".equals(order.get("payWay"))) {
            // This request has fixed appId and mchId, and its sign is MD5 over only the order
            // number and total. WeChat Pay's app payment request is instead signed with the
            // merchant key over all of its fields and also carries a package field.
            r.put("wxPayResult", map("appId", "standin-app", "mchId", "standin-mch", "prepayId", "wx" + number,
                    "nonceStr", Integer.toHexString(number.hashCode()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "sign", State.md5(number + total)));
        } else {
            throw new StandIn.Fail("10002", "unknown payWay " + order.get("payWay"));
        }
        return r;
    }

    /** The order (or the parcel of one seller) as OrderBean reads it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> orderBean(StandIn s, Map<String, Object> order, String seller) {
        List<Object> books = new ArrayList<>();
        int count = 0;
        StringBuilder bids = new StringBuilder();
        for (Map<String, Object> item : items(order)) {
            if (seller != null && !seller.equals(item.get("seller"))) continue;
            State.Book b = s.state.books.get(item.get("bid"));
            books.add(map("bid", b.bid, "img", b.img));
            count += (Integer) item.get("amount");
            bids.append(bids.length() == 0 ? "" : ",").append(b.bid);
        }
        return map("orderNumber", order.get("orderNumber"), "status", order.get("status"), "createTime", order.get("createTime"),
                "totalPrice", String.format("%.2f", (Double) order.get("total")), "count", String.valueOf(count),
                "bids", bids.toString(), "books", books, "type", seller == null ? "" : seller,
                "waybill_number", seller == null ? "" : ((Map<String, String>) order.get("waybills")).getOrDefault(seller, ""));
    }

    /** OrderDetail.Order: all books as one item, or as one package per seller. */
    private static Map<String, Object> orderDetail(StandIn s, Map<String, Object> order, boolean packages) {
        int count = 0;
        for (Map<String, Object> item : items(order)) count += (Integer) item.get("amount");
        Map<String, Object> d = map("order_status", String.valueOf(order.get("status")),
                "address", addressJson(s, address(s, (String) order.get("uid"), (String) order.get("addressId"))),
                "total_num", String.valueOf(count), "total_price", String.format("%.2f", (Double) order.get("total")),
                "item", mallList(s, order, null));
        if (packages) {
            List<Object> list = new ArrayList<>();
            for (String seller : sellersOf(order)) list.add(mallList(s, order, seller));
            d.put("packages", list);
        }
        return d;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mallList(StandIn s, Map<String, Object> order, String seller) {
        List<Object> img = new ArrayList<>(), bid = new ArrayList<>(), name = new ArrayList<>(), author = new ArrayList<>(),
                amount = new ArrayList<>(), fin = new ArrayList<>(), ori = new ArrayList<>();
        for (Map<String, Object> item : items(order)) {
            if (seller != null && !seller.equals(item.get("seller"))) continue;
            State.Book b = s.state.books.get(item.get("bid"));
            img.add(b.img);
            bid.add(b.bid);
            name.add(b.name);
            author.add(b.author);
            amount.add(item.get("amount"));
            fin.add(String.format("%.2f", (Double) item.get("price")));
            ori.add(b.price == null ? "0" : b.price);
        }
        return map("time", order.get("createTime"), "img", img, "bid", bid, "name", name, "author", author, "amount", amount,
                "final_price", fin, "ori_price", ori, "type", seller == null ? "" : seller,
                "waybill_number", seller == null ? "" : ((Map<String, String>) order.get("waybills")).getOrDefault(seller, ""));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String lower(String v) {
        return v == null ? "" : v.toLowerCase();
    }
}
