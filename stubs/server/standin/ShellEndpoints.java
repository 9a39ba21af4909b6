/*
 * Stand-in server endpoints of the start and the main shell: start-up ad, launch call, notices and
 * the protocol, mall pop-up ad, rating prompt, upgrade check and the package download, push
 * binding; my library and others' (categories and tags of a shelf, the RSA-encrypted book list
 * api2/entrance, batch privacy and reading status, the favourites list, search in a shelf,
 * follow), and the user's tags. Removal from the shelf and a book's tags are the book detail's
 * (DetailEndpoints); adding, removing and searching favourites the settings' (SettingsEndpoints).
 * Part of the stand-in server (stubs/server), not of the app.
 *
 * Tables: "ads" (start-up ads: type, bid, url, image, force_display), "mall_ads" (display, img),
 * "notices" (n_id, uid, content; agreed ones are removed), "ratting" (uid), "upgrade" (version,
 * versionCode, disp_ver, message, force_up), "push" (uid, token, platform), "favorites" (uid, bid),
 * "tags" (uid, id, name, fixed, last_time); "cart" (uid, bid) is the book detail's. Tests add rows
 * to set the scene.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ShellEndpoints implements StandIn.Endpoints {

    /** Reading status codes as the app sends them. */
    static final Map<String, String> STATUS_NAMES = new LinkedHashMap<>();

    static {
        STATUS_NAMES.put("1", "在读");
        STATUS_NAMES.put("2", "已读");
        STATUS_NAMES.put("4", "想读");
    }

    /** The bytes served as the upgrade package. */
    public static final byte[] PACKAGE = "PK stand-in package of the app".getBytes(StandardCharsets.UTF_8);

    @Override
    public void register(StandIn s) {
        State st = s.state;

        // ---- start ----
        s.json("api3/recommendation/init", req -> new LinkedHashMap<>());
        s.json("api2/promotion/startup", req -> {
            Map<String, Object> r = new LinkedHashMap<>();
            List<Map<String, Object>> ads = st.table("ads");
            r.put("ad", ads.isEmpty() ? null : ads.get(ads.size() - 1));
            return r;
        });
        s.json("api2/mall/goods/promodisplay", req -> {
            List<Map<String, Object>> ads = st.table("mall_ads");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("display", ads.isEmpty() ? 0 : 1);
            r.put("img", ads.isEmpty() ? "" : ads.get(ads.size() - 1).get("img"));
            return r;
        });
        s.json("api2/system/evaluation", req -> {
            String uid = req.user().uid;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("evaluation", rows(st, "ratting", "uid", uid).isEmpty() ? 0 : 1);
            return r;
        });
        s.json("api2/publictimeline/usernotice", req -> {
            String uid = req.user().uid;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("notices", rows(st, "notices", "uid", uid));
            return r;
        });
        s.xml("api2/publictimeline/usernotice", req -> {
            StringBuilder b = new StringBuilder("<notices>");
            List<Map<String, Object>> notices = rows(st, "notices", "uid", req.user().uid);
            for (Map<String, Object> n : notices) b.append("<item>").append(StandIn.xmlOf(n)).append("</item>");
            return "<count>" + notices.size() + "</count>" + b.append("</notices>");
        });
        // Agreeing to notice nid takes it off the user's list.
        s.json("api2/publictimeline/userconsolenotice/nid/{nid}", req -> {
            String uid = req.user().uid;
            synchronized (st) {
                st.table("notices").removeIf(n -> uid.equals(n.get("uid")) && req.path("nid").equals(n.get("n_id")));
            }
            return new LinkedHashMap<>();
        });
        s.json("api2/user/bindphone", req -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", req.need("uid"));
            row.put("token", req.param("token", ""));
            row.put("platform", req.param("platform", ""));
            synchronized (st) {
                st.table("push").removeIf(p -> row.get("uid").equals(p.get("uid")));
                if ("bind".equals(req.param("action"))) st.table("push").add(row);
            }
            return new LinkedHashMap<>();
        });

        // ---- upgrade: the newest row of "upgrade" that is newer than the app's versionCode ----
        s.json("api2/system/upgrade", req -> {
            int current = req.intParam("versionCode", 0);
            Map<String, Object> newest = null;
            for (Map<String, Object> u : st.table("upgrade")) {
                if (Integer.parseInt(String.valueOf(u.get("versionCode"))) > current) newest = u;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            if (newest == null) {
                r.put("action", "none");
                return r;
            }
            r.put("action", "upgrade");
            r.putAll(newest);
            r.put("url", s.url() + "package/shaishufang-" + newest.get("version") + ".apk");
            return r;
        });
        s.raw("package/{file}", req -> req.send(200, "application/vnd.android.package-archive", PACKAGE));

        // ---- a user's profile and shelf ----
        s.json("api2/bookroom/newProfile", req -> newProfile(s, req));
        // the same shelf page in the XML shape of the oldest home (parse.HomeProfileParser); the
        // unknown codes ("undeal") are its "unstated" count
        s.xml("api2/bookroom/profile", req -> {
            Map<String, Object> p = newProfile(s, req);
            StringBuilder b = new StringBuilder("<categories>");
            Object unstated = 0;
            for (Object room : (List<?>) p.get("bookRoom")) {
                Map<?, ?> a = (Map<?, ?>) ((Map<?, ?>) room).get("attributes");
                if ("undeal".equals(((Map<?, ?>) room).get("type"))) {
                    unstated = a.get("total");
                    continue;
                }
                b.append("<item>");
                for (String k : new String[]{"shortcategory", "categoryname", "total", "img"}) b.append(StandIn.xmlOf(Map.of(k, a.get(k))));
                b.append("<books>");
                for (Object book : (List<?>) a.get("books")) {
                    @SuppressWarnings("unchecked") Map<String, ?> m = (Map<String, ?>) book;
                    b.append("<item>").append(StandIn.xmlOf(m)).append("</item>");
                }
                b.append("</books></item>");
            }
            return b.append("</categories><wish><total>").append(p.get("wishTotal")).append("</total></wish><same><total>")
                    .append(p.get("sameTotal")).append("</total></same><unstated>").append(unstated).append("</unstated>").toString();
        });
        s.json("api2/entrance", req -> {
            JsonObject q = JsonParser.parseString(s.decrypt(req.need("data"))).getAsJsonObject();
            JsonObject p = q.getAsJsonObject("params");
            return bookList(s, req, str(q, "route"), str(p, "uid"), str(p, "word"),
                    Integer.parseInt(str(p, "pageIndex")), Integer.parseInt(str(p, "pageSize")));
        });
        s.json("api2/bookroom/search", req -> {
            String word = req.param("name", "");
            List<Map<String, Object>> found = new ArrayList<>();
            for (State.ShelfEntry e : visibleShelf(s, req.need("uid"), req.optUser())) {
                State.Book b = st.books.get(e.bid);
                if (b != null && (contains(b.name, word) || contains(b.author, word) || word.equals(b.isbn))) {
                    found.add(book(b, e));
                }
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("books", page(found, req.intParam("page_index", 1), req.intParam("page_size", 15)));
            return r;
        });

        // ---- batch operations on my shelf ----
        s.json("api2/book/markbatch", req -> {
            String status = req.need("status");
            if (!STATUS_NAMES.containsKey(status)) throw new StandIn.Fail("unknown status " + status);
            int n = 0;
            for (String bid : ids(req.need("bids"))) {
                State.ShelfEntry e = st.shelf(req.user().uid).get(bid);
                if (e != null) {
                    e.status = status;
                    n++;
                }
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("status", n);
            r.put("book_post_id", "");
            return r;
        });
        s.json("api2/book/private", req -> {
            boolean hide = "hide".equals(req.need("action"));
            int n = 0;
            for (String bid : ids(req.need("bids"))) {
                State.ShelfEntry e = st.shelf(req.user().uid).get(bid);
                if (e != null) {
                    e.privacy = hide;
                    n++;
                }
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("row", n);
            return r;
        });

        // ---- favourites ("lover" books) ----
        s.json("api2/bookroom/lover/list", req -> {
            String uid = req.param("uid", "");
            if (uid.isEmpty()) uid = req.user().uid;
            List<Map<String, Object>> books = new ArrayList<>();
            for (Map<String, Object> f : rows(st, "favorites", "uid", uid)) {
                State.Book b = st.books.get(String.valueOf(f.get("bid")));
                if (b != null) books.add(book(b, null));
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("books", books);
            r.put("msg", "");
            return r;
        });

        registerTags(s);

        // ---- follow ----
        // Explicit paths: the follow lists (api2/friendships/followings|followers) are the social part's.
        for (String function : new String[]{"create", "destroy"}) s.json("api2/friendships/" + function, req -> follow(s, req, function));
    }

    private static Object follow(StandIn s, StandIn.Request req, String function) {
        State st = s.state;
        State.User me = req.user();
        State.User other = st.users.get(req.need("id"));
        if (other == null) throw new StandIn.Fail("no such user");
        Map<String, Object> r = new LinkedHashMap<>();
        if ("create".equals(function)) {
            me.following.add(other.uid);
            me.followed.put(other.uid, System.currentTimeMillis() / 1000);
            r.put("msg", "关注成功");
        } else {
            me.following.remove(other.uid);
            r.put("msg", "已取消关注");
        }
        r.put("follow", SocialEndpoints.followState(me, other));
        r.put("fuid", other.uid);
        return r;
    }

    private static void registerTags(StandIn s) {
        State st = s.state;
        // ---- tags ----
        s.json("api2/tags/list", req -> page(rows(st, "tags", "uid", req.user().uid),
                req.intParam("page_index", 1), req.intParam("page_size", 500)));
        for (String function : new String[]{"create", "update", "destroy"}) s.json("api2/tags/" + function, req -> changeTag(s, req, function));
        // the books (bids; the old detail sends one as bid) that the tags went on or came off: {count}; XML: the count
        for (String function : new String[]{"add", "remove"}) {
            StandIn.JsonHandler tagBooks = req -> {
                boolean add = "add".equals(function);
                String uid = req.user().uid;
                List<String> names = ids(req.param("tags", ""));
                int n = 0;
                for (String bid : ids(req.param("bids") != null ? req.param("bids") : req.need("bid"))) {
                    State.ShelfEntry e = st.shelf(uid).get(bid);
                    if (e == null) continue;
                    for (String name : names) {
                        if (add && !e.tags.contains(name)) {
                            e.tags.add(name);
                            tagRow(s, uid, name).put("last_time", String.valueOf(System.currentTimeMillis() / 1000));
                        } else if (!add) {
                            e.tags.remove(name);
                        }
                    }
                    n++;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("count", n);
                return r;
            };
            s.json("api2/tags/books/" + function, tagBooks);
            s.xml("api2/tags/books/" + function, req -> String.valueOf(((Map<?, ?>) tagBooks.handle(req)).get("count")));
        }
    }

    // ---- shelf views ----

    /** The entries of uid's shelf that viewer may see (private ones only for the owner). */
    static List<State.ShelfEntry> visibleShelf(StandIn s, String uid, State.User viewer) {
        List<State.ShelfEntry> out = new ArrayList<>();
        boolean own = viewer != null && viewer.uid.equals(uid);
        for (State.ShelfEntry e : s.state.shelf(uid).values()) {
            if (own || !e.privacy) out.add(e);
        }
        return out;
    }

    /** The rows of a shelf page: "总藏书", then categories or tags, statuses, private, cart, unknown. */
    private static Map<String, Object> newProfile(StandIn s, StandIn.Request req) {
        State st = s.state;
        String uid = req.need("uid");
        State.User viewer = req.optUser();
        boolean own = viewer != null && viewer.uid.equals(uid);
        boolean byTag = "tag".equals(req.param("show"));
        List<State.ShelfEntry> shelf = visibleShelf(s, uid, viewer);
        List<Map<String, Object>> rooms = new ArrayList<>();
        rooms.add(room(s, byTag ? "tag" : "category", "总藏书", "all", shelf));
        Map<String, List<State.ShelfEntry>> groups = new LinkedHashMap<>();
        List<State.ShelfEntry> untagged = new ArrayList<>();
        for (State.ShelfEntry e : shelf) {
            State.Book b = st.books.get(e.bid);
            if (byTag) {
                if (e.tags.isEmpty()) untagged.add(e);
                for (String t : e.tags) groups.computeIfAbsent(t, k -> new ArrayList<>()).add(e);
            } else {
                String c = b == null || b.category == null || b.category.isEmpty() ? "其它分类" : b.category;
                groups.computeIfAbsent(c, k -> new ArrayList<>()).add(e);
            }
        }
        for (Map.Entry<String, List<State.ShelfEntry>> g : groups.entrySet()) {
            rooms.add(room(s, byTag ? "tag" : "category", g.getKey(), g.getKey(), g.getValue()));
        }
        if (byTag && !untagged.isEmpty()) rooms.add(room(s, "tag", "暂无标签", "暂无标签", untagged));
        if (!byTag) {
            for (Map.Entry<String, String> status : STATUS_NAMES.entrySet()) {
                List<State.ShelfEntry> in = new ArrayList<>();
                for (State.ShelfEntry e : shelf) if (status.getKey().equals(e.status)) in.add(e);
                Map<String, Object> r = room(s, "status", status.getValue(), status.getKey(), in);
                @SuppressWarnings("unchecked") Map<String, Object> a = (Map<String, Object>) r.get("attributes");
                a.put("statusname", status.getValue());
                a.put("status", status.getKey());
                rooms.add(r);
            }
            if (own) {
                List<State.ShelfEntry> hidden = new ArrayList<>();
                for (State.ShelfEntry e : shelf) if (e.privacy) hidden.add(e);
                rooms.add(room(s, "private", "隐藏书籍", "", hidden));
                rooms.add(room(s, "cart", "购书单", "", new ArrayList<>()));
                @SuppressWarnings("unchecked") Map<String, Object> cart = (Map<String, Object>) rooms.get(rooms.size() - 1).get("attributes");
                cart.put("total", String.valueOf(rows(st, "cart", "uid", uid).size()));
                // The codes scanned that the catalogue lacks (the old network part's table "unknown").
                int unknown = rows(st, "unknown", "uid", uid).size();
                if (unknown > 0) {
                    rooms.add(room(s, "undeal", "未识别", "", new ArrayList<>()));
                    @SuppressWarnings("unchecked") Map<String, Object> undeal = (Map<String, Object>) rooms.get(rooms.size() - 1).get("attributes");
                    undeal.put("total", String.valueOf(unknown));
                }
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("bookRoom", rooms);
        // What the viewer has in common with this shelf: the same books, and books the viewer wants.
        int same = 0, wish = 0;
        if (viewer != null && !own) {
            Map<String, State.ShelfEntry> mine = st.shelf(viewer.uid);
            for (State.ShelfEntry e : shelf) {
                State.ShelfEntry m = mine.get(e.bid);
                if (m != null && "4".equals(m.status)) wish++;
                else if (m != null) same++;
            }
        }
        r.put("sameTotal", same);
        r.put("wishTotal", wish);
        return r;
    }

    private static Map<String, Object> room(StandIn s, String type, String name, String shortName, List<State.ShelfEntry> entries) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("categoryname", name);
        a.put("shortcategory", shortName);
        a.put("total", String.valueOf(entries.size()));
        List<Map<String, Object>> books = new ArrayList<>();
        String img = "";
        for (State.ShelfEntry e : entries) {
            State.Book b = s.state.books.get(e.bid);
            if (b == null) continue;
            if (img.isEmpty()) img = b.img;
            if (books.size() < 3) books.add(book(b, e));
        }
        a.put("img", img);
        a.put("books", books);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("type", type);
        r.put("attributes", a);
        return r;
    }

    /** One page of a shelf by route (category, tag, status, wish, same, private) and word. */
    private static Map<String, Object> bookList(StandIn s, StandIn.Request req, String route, String uid, String word, int pageIndex, int pageSize) {
        State st = s.state;
        State.User viewer = req.optUser();
        List<Map<String, Object>> out = new ArrayList<>();
        for (State.ShelfEntry e : visibleShelf(s, uid, viewer)) {
            State.Book b = st.books.get(e.bid);
            if (b == null) continue;
            State.ShelfEntry mine = viewer == null ? null : st.shelf(viewer.uid).get(e.bid);
            boolean in;
            switch (route) {
                case "category":
                    String c = b.category == null || b.category.isEmpty() ? "其它分类" : b.category;
                    in = "all".equals(word) || c.equals(word);
                    break;
                case "tag":
                    in = "总藏书".equals(word) || "all".equals(word) || e.tags.contains(word) || "暂无标签".equals(word) && e.tags.isEmpty();
                    break;
                case "status":
                    in = word.equals(e.status);
                    break;
                case "wish":
                    in = mine != null && "4".equals(mine.status);
                    break;
                case "same":
                    in = mine != null && !"4".equals(mine.status);
                    break;
                case "private":
                    in = e.privacy;
                    break;
                default:
                    throw new StandIn.Fail("unknown route " + route);
            }
            if (in) out.add(book(b, e));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("books", page(out, pageIndex, pageSize));
        r.put("msg", "");
        return r;
    }

    /** A book as BookModel / BooksBean read it; entry (may be null) adds the shelf fields. */
    static Map<String, Object> book(State.Book b, State.ShelfEntry e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bid", b.bid);
        m.put("isbn", b.isbn);
        m.put("name", b.name);
        m.put("author", b.author);
        m.put("press", b.press);
        m.put("img", b.img);
        m.put("category", b.category);
        if (e != null) {
            m.put("status", e.status);
            m.put("hide", e.privacy ? 1 : 0);
        }
        return m;
    }

    // ---- tags ----

    static Object changeTag(StandIn s, StandIn.Request req, String function) {
        String uid = req.user().uid;
        String tag = req.need("tag");
        synchronized (s.state) {
            switch (function) {
                case "create":
                    for (Map<String, Object> t : rows(s.state, "tags", "uid", uid)) {
                        if (tag.equals(t.get("name"))) throw new StandIn.Fail("标签已存在");
                    }
                    return tagRow(s, uid, tag);
                case "update":
                    String renamed = req.need("new");
                    Map<String, Object> row = tagRow(s, uid, tag);
                    row.put("name", renamed);
                    for (State.ShelfEntry e : s.state.shelf(uid).values()) {
                        int i = e.tags.indexOf(tag);
                        if (i >= 0) e.tags.set(i, renamed);
                    }
                    return row;
                case "destroy":
                    Map<String, Object> gone = tagRow(s, uid, tag);
                    s.state.table("tags").remove(gone);
                    for (State.ShelfEntry e : s.state.shelf(uid).values()) e.tags.remove(tag);
                    return gone;
            }
            throw new StandIn.Fail("unknown action " + function);
        }
    }

    /** uid's tag row called name (created when missing). */
    static synchronized Map<String, Object> tagRow(StandIn s, String uid, String name) {
        for (Map<String, Object> t : rows(s.state, "tags", "uid", uid)) {
            if (name.equals(t.get("name"))) return t;
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("uid", uid);
        t.put("id", s.state.nextId());
        t.put("name", name);
        t.put("fixed", "0");
        t.put("last_time", String.valueOf(System.currentTimeMillis() / 1000));
        s.state.table("tags").add(t);
        return t;
    }

    // ---- helpers ----

    static List<Map<String, Object>> rows(State st, String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (st) {
            for (Map<String, Object> r : st.table(table)) {
                if (String.valueOf(value).equals(String.valueOf(r.get(key)))) out.add(r);
            }
        }
        return out;
    }

    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size())));
    }

    static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String p : Arrays.asList(joined.split(","))) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    private static boolean contains(String text, String word) {
        return text != null && !word.isEmpty() && text.contains(word);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
