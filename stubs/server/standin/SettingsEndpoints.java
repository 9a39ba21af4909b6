/*
 * The settings part's stand-in endpoints: third-party bindings ("partners"), unread counts, the
 * favourites shelf ("lover" books: add, remove, search, share text), the old XML forms of the tag
 * and favourites calls, the Douban import, the help pages, and the Alipay side of a paid export.
 * Tables: "favorites" (uid, bid; the list is ShellEndpoints'), "douban_books" (account, isbn,
 * name, author, press: the books a Douban account holds, which the import puts on the shelf),
 * "export_orders" (order_no, uid, email, paid; written by OldNetEndpoints), "feedback" (uid, text).
 * Part of the stand-in server (stubs/server), not of the app.
 */
package standin;

import static standin.DetailEndpoints.map;
import static standin.ShellEndpoints.book;
import static standin.ShellEndpoints.ids;
import static standin.ShellEndpoints.page;
import static standin.ShellEndpoints.rows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsEndpoints implements StandIn.Endpoints {
    /** How many books the favourites shelf holds. */
    static final int FAVORITES_MAX = 10;
    /** The platforms of the binding screens: the app's name -> the key of State.User.bind. */
    private static final String[][] PLATFORMS = {{"douban", "douban"}, {"sina", "sina"}, {"qqsns", "qq"}, {"weixin", "weixin"}};

    @Override
    public void register(StandIn s) {
        State st = s.state;

        // ---- bindings ----
        s.json("api2/setting/partners", req -> {
            State.User u = req.user();
            List<Object> out = new ArrayList<>();
            for (String[] p : PLATFORMS) out.add(map("fromid", p[0], "binded", u.bind.containsKey(p[1]) ? "1" : "0"));
            return out;
        });
        s.xml("api2/setting/partners", req -> {
            State.User u = req.user();
            StringBuilder b = new StringBuilder();
            for (String[] p : PLATFORMS) {
                b.append("<item><id>").append(p[0]).append("</id><status>").append(u.bind.containsKey(p[1]) ? 1 : 0)
                        .append("</status><login>").append(StandIn.esc(u.bind.get(p[1]))).append("</login></item>");
            }
            return b.toString();
        });
        s.xml("api2/setting/disync", req -> {
            State.User u = req.user();
            String fromid = req.need("fromid");
            for (String[] p : PLATFORMS) {
                if (p[0].equals(fromid) && u.bind.remove(p[1]) != null) return "<msg>已解除绑定</msg>";
            }
            throw new StandIn.Fail("error.partner.unbound", "尚未绑定");
        });

        // ---- unread counts: private messages, and notifications / interactions ----
        StandIn.JsonHandler messageCount = req -> {
            State.User u = req.user();
            int count = 0;
            String avatar = "";
            synchronized (st) {
                for (Map<String, Object> m : st.table("messages")) {
                    if (!u.uid.equals(m.get("to")) || SocialEndpoints.read(m).contains(u.uid)) continue;
                    count++;
                    State.User from = st.users.get(m.get("from"));
                    if (from != null) avatar = from.headurl;
                }
            }
            return map("count", count, "avatar", avatar);
        };
        s.json("api2/message/count", messageCount);
        s.xml("api2/message/count", req -> StandIn.xmlOf((Map<String, ?>) messageCount.handle(req)));
        // what came after the user last read each list
        s.json("api2/alert/count", req -> {
            State.User u = req.user();
            int interaction = 0, notify = 0;
            String interactionAvatar = "", notifyAvatar = "";
            synchronized (st) {
                long notifyRead = SocialEndpoints.readAt(st, u, "notify"), interactionRead = SocialEndpoints.readAt(st, u, "interaction");
                for (State.User o : st.users.values()) {
                    if (o != u && o.following.contains(u.uid) && SocialEndpoints.followedAt(o, u) > notifyRead) {
                        notify++;
                        notifyAvatar = o.headurl;
                    }
                }
                for (Map<String, Object> r : st.table("trends")) {
                    if (!u.uid.equals(r.get("uid"))) continue;
                    List<Map<String, Object>> acts = new ArrayList<>(SocialEndpoints.likes(r));
                    acts.addAll(SocialEndpoints.comments(r));
                    for (Map<String, Object> a : acts) {
                        State.User o = st.users.get(a.get("uid"));
                        if (o == null || o == u || SocialEndpoints.intOf(a.get("time")) <= interactionRead) continue;
                        interaction++;
                        interactionAvatar = o.headurl;
                    }
                }
            }
            return map("interaction", interaction, "notify", notify, "interactionAvatar", interactionAvatar,
                    "notifyAvatar", notifyAvatar);
        });

        // ---- favourites shelf ----
        // bid "-1" only asks how many places are left; otherwise the comma-separated books go on it
        s.json("api2/bookroom/lover/add", req -> {
            int[] r = addFavorites(s, req.user(), req.need("bid"));
            return map("remain", r[1], "total", String.valueOf(r[0]));
        });
        s.xml("api2/bookroom/lover/add", req -> {
            int[] r = addFavorites(s, req.user(), req.need("bid"));
            return "<status>1</status><number>" + r[0] + "</number><remaining>" + r[1] + "</remaining><msg>"
                    + StandIn.esc("已将" + r[0] + "本书放入最爱书架") + "</msg>";
        });
        s.json("api2/bookroom/lover/remove", req -> map("count", removeFavorites(st, req.user(), req.need("bid"))));
        s.xml("api2/bookroom/lover/remove", req -> String.valueOf(removeFavorites(st, req.user(), req.need("bid"))));
        // the books of my shelf whose name holds the words, those on the favourites shelf left out
        s.json("api2/bookroom/lover/search", req -> map("books", loverSearch(s, req)));
        s.xml("api2/bookroom/lover/search", req -> booksXml(loverSearch(s, req)));
        s.xml("api2/bookroom/lover/list", req -> {
            String uid = req.param("uid", "");
            List<Map<String, Object>> books = new ArrayList<>();
            for (Map<String, Object> f : rows(st, "favorites", "uid", uid.isEmpty() ? req.user().uid : uid)) {
                State.Book b = st.books.get(String.valueOf(f.get("bid")));
                if (b != null) books.add(book(b, null));
            }
            return booksXml(books);
        });
        // share text of the favourites shelf; the app drops the first 9 characters of cause
        s.json("api2/bookroom/lover/content", req -> {
            State.User u = req.user();
            StringBuilder cause = new StringBuilder("我在晒书房最爱书架");
            List<Map<String, Object>> favs = rows(st, "favorites", "uid", u.uid);
            cause.append("，共").append(favs.size()).append("本：");
            for (Map<String, Object> f : favs) {
                State.Book b = st.books.get(String.valueOf(f.get("bid")));
                if (b != null) cause.append("《").append(b.name).append("》");
            }
            return map("cause", cause.toString(), "img", s.url() + "qr/love/" + u.uid + ".png", "url", shelfPage(s, u));
        });
        s.json("api2/bookroom/lover/wechat", req -> map("url", shelfPage(s, req.user()), "img", "", "cause", ""));
        s.raw("share/love/{uid}", req -> {
            State.User u = st.users.get(req.path("uid"));
            if (u == null) {
                req.send(404, "text/plain", new byte[0]);
                return;
            }
            StringBuilder b = new StringBuilder("<html><body><h1>").append(StandIn.esc(u.username)).append("的最爱书架</h1><ul>");
            for (Map<String, Object> f : rows(st, "favorites", "uid", u.uid)) {
                State.Book book = st.books.get(String.valueOf(f.get("bid")));
                if (book != null) b.append("<li>").append(StandIn.esc(book.name)).append("</li>");
            }
            html(req, b.append("</ul></body></html>").toString());
        });

        // ---- tags, old XML forms (TagListParser, TagCreateParser) ----
        s.xml("api2/tags/list", req -> {
            StringBuilder b = new StringBuilder();
            for (Map<String, Object> t : page(rows(st, "tags", "uid", req.user().uid),
                    req.intParam("page_index", 1), req.intParam("page_size", 500))) {
                b.append(tagXml(t));
            }
            return b.toString();
        });
        for (String function : new String[]{"create", "update", "destroy"}) {
            s.xml("api2/tags/" + function, req -> {
                @SuppressWarnings("unchecked")
                Map<String, Object> t = (Map<String, Object>) ShellEndpoints.changeTag(s, req, function);
                return tagXml(t);
            });
        }

        // ---- Douban import (ErrorParser reads message, DoubanSyncParser status and msg) ----
        s.xml("api2/user/syncdouban", req -> {
            State.User u = req.user();
            String account = u.bind.get("douban");
            if (account == null) throw new StandIn.Fail("error.douban.unbound", "尚未绑定豆瓣账号");
            int added = 0;
            synchronized (st) {
                for (Map<String, Object> r : rows(st, "douban_books", "account", account)) {
                    String isbn = String.valueOf(r.get("isbn"));
                    State.Book b = st.bookByIsbn(isbn);
                    if (b == null) b = st.addBook(isbn, (String) r.get("name"), (String) r.get("author"), (String) r.get("press"));
                    if (st.shelf(u.uid).containsKey(b.bid)) continue;
                    st.putOnShelf(u.uid, b.bid);
                    added++;
                }
            }
            String msg = "成功从豆瓣导入" + added + "本图书";
            return "<status>1</status><msg>" + StandIn.esc(msg) + "</msg><message>" + StandIn.esc(msg) + "</message>";
        });

        // ---- the old about screen's upgrade check (UpgradeInfo: version, action, url), by version name ----
        s.xml("api2/system/upgrade", req -> {
            String current = req.param("version", "0");
            Map<String, Object> newest = null;
            synchronized (st) {
                for (Map<String, Object> u : st.table("upgrade")) {
                    if (newer(String.valueOf(u.get("version")), current)) newest = u;
                }
            }
            if (newest == null) return "<version>" + StandIn.esc(current) + "</version><action>none</action><url></url>";
            return "<version>" + StandIn.esc(newest.get("version")) + "</version><action>upgrade</action><url>"
                    + StandIn.esc(s.url() + "package/shaishufang-" + newest.get("version") + ".apk") + "</url>";
        });

        // ---- help pages and the feedback form ----
        s.raw("api2/help/faq", req -> html(req, "<html><body><h1>常见问题</h1><p>扫描图书背面的条形码即可把书放进书房。</p></body></html>"));
        s.raw("api2/help/about", req -> html(req, "<html><body><h1>关于晒书房</h1><p>整理和分享自己的藏书。</p></body></html>"));
        s.raw("help/update", req -> html(req, "<html><body><h1>更新日志</h1></body></html>"));
        s.raw("f/{form}", req -> {
            String text = req.param("text");
            if (text != null && !text.trim().isEmpty()) {
                State.User u = req.optUser();
                synchronized (st) {
                    st.table("feedback").add(map("uid", u == null ? "" : u.uid, "text", text.trim()));
                }
                html(req, "<html><body>谢谢你的反馈</body></html>");
                return;
            }
            html(req, "<html><body><form method=\"post\"><textarea name=\"text\"></textarea>"
                    + "<input type=\"submit\" value=\"提交\"/></form></body></html>");
        });

        // ---- Alipay side of a paid export ----
        // the web payment page: shows the order; paying happens at Alipay, which tells notify
        s.raw("api2/alipay/wap", req -> {
            State.User u = req.user();
            String email = req.need("email");
            Map<String, Object> order = null;
            synchronized (st) {
                for (Map<String, Object> o : rows(st, "export_orders", "uid", u.uid)) {
                    if (email.equals(o.get("email")) && !Boolean.TRUE.equals(o.get("paid"))) order = o;
                }
                if (order == null) {
                    order = map("order_no", "E" + st.nextId(), "uid", u.uid, "email", email, "paid", false);
                    st.table("export_orders").add(order);
                }
            }
            html(req, "<html><body><h1>支付宝</h1><p>订单 " + StandIn.esc(order.get("order_no")) + "：书单导出 1.00 元，发送到 "
                    + StandIn.esc(email) + "</p><p>等待付款</p></body></html>");
        });
        // Alipay's notice of a finished payment (out_trade_no, trade_status): the order is paid
        s.raw("api2/alipay/notify", req -> {
            String no = req.need("out_trade_no");
            boolean paid = "TRADE_SUCCESS".equals(req.param("trade_status")) || "TRADE_FINISHED".equals(req.param("trade_status"));
            boolean found = false;
            synchronized (st) {
                for (Map<String, Object> o : rows(st, "export_orders", "order_no", no)) {
                    found = true;
                    if (paid) o.put("paid", true);
                }
            }
            req.send(200, "text/plain", (found ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
        });
        s.raw("api2/alipay/html/pay/{result}", req -> html(req, "<html><body>" + ("success".equals(req.path("result")) ? "支付成功" : "支付失败") + "</body></html>"));
    }

    /** Adds the books (bids) to u's favourites: {added, places left}; "-1" adds none. */
    private static int[] addFavorites(StandIn s, State.User u, String bids) {
        State st = s.state;
        synchronized (st) {
            List<Map<String, Object>> favs = rows(st, "favorites", "uid", u.uid);
            List<String> fresh = new ArrayList<>();
            if (!"-1".equals(bids)) {
                for (String bid : ids(bids)) {
                    if (!st.books.containsKey(bid)) throw new StandIn.Fail("10004", "没有这本书");
                    boolean there = fresh.contains(bid);
                    for (Map<String, Object> f : favs) there |= bid.equals(String.valueOf(f.get("bid")));
                    if (!there) fresh.add(bid);
                }
            }
            int over = favs.size() + fresh.size() - FAVORITES_MAX;
            if (over > 0) throw new StandIn.Fail("我的最爱书架至多可放入" + FAVORITES_MAX + "本书, 已超出" + over + "本");
            for (String bid : fresh) st.table("favorites").add(map("uid", u.uid, "bid", bid));
            return new int[]{fresh.size(), FAVORITES_MAX - favs.size() - fresh.size()};
        }
    }

    private static int removeFavorites(State st, State.User u, String bids) {
        List<String> gone = ids(bids);
        synchronized (st) {
            int before = st.table("favorites").size();
            st.table("favorites").removeIf(f -> u.uid.equals(f.get("uid")) && gone.contains(String.valueOf(f.get("bid"))));
            return before - st.table("favorites").size();
        }
    }

    private static List<Map<String, Object>> loverSearch(StandIn s, StandIn.Request req) {
        State st = s.state;
        State.User u = req.user();
        String name = req.param("name", "").trim();
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (st) {
            List<Object> favs = new ArrayList<>();
            for (Map<String, Object> f : rows(st, "favorites", "uid", u.uid)) favs.add(String.valueOf(f.get("bid")));
            for (State.ShelfEntry e : st.shelf(u.uid).values()) {
                State.Book b = st.books.get(e.bid);
                if (b == null || favs.contains(b.bid) || !name.isEmpty() && (b.name == null || !b.name.contains(name))) continue;
                out.add(book(b, e));
            }
        }
        return page(out, req.intParam("page_index", 1), req.intParam("page_size", 15));
    }

    /** The book list shape of BookListParser2: result/{total, books/item{bid, isbn, name, ...}}. */
    private static String booksXml(List<Map<String, Object>> books) {
        StringBuilder b = new StringBuilder("<total>").append(books.size()).append("</total><books>");
        for (Map<String, Object> m : books) {
            b.append("<item>");
            for (String k : new String[]{"bid", "isbn", "name", "img", "author", "press"}) {
                b.append('<').append(k).append('>').append(StandIn.esc(m.get(k))).append("</").append(k).append('>');
            }
            b.append("</item>");
        }
        return b.append("</books>").toString();
    }

    private static String tagXml(Map<String, Object> t) {
        return "<item><id>" + StandIn.esc(t.get("id")) + "</id><name>" + StandIn.esc(t.get("name")) + "</name><last_time>"
                + StandIn.esc(t.get("last_time")) + "</last_time><fixed>" + StandIn.esc(t.get("fixed")) + "</fixed></item>";
    }

    /** Whether version name a ("3.9.7") is after b, part by part. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String shelfPage(StandIn s, State.User u) {
        return s.url() + "share/love/" + u.uid;
    }

    private static void html(StandIn.Request req, String page) throws java.io.IOException {
        req.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
