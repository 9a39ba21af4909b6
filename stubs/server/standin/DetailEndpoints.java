/*
 * Stand-in server endpoints for the book detail: book view and mall goods view,
 * a book's tags, readers, reading status and star, removing a book, sellers and prices, the cart
 * toggle, QR images, short comments (with photos), excerpts, book posts (long comments) with their
 * comments and likes, Douban reviews (JSON and Atom XML), their review pages and parsing rules,
 * the stores' pages that the sellers link to, and the old detail's avatars and notes. Part of the stand-in server, not of the app.
 *
 * Tables (state.table): "sellers" {bid, seller (jd|amazon|dd), price, stock, self},
 * "cart" {uid, bid}, "trends" (short comments: {tid, uid, bid, type "comment", content, star,
 * images, time}), "excerpts" {tid, uid, bid, content, page, time}, "bookposts" {id, bid, uid,
 * title, content (blocks), score, disclose, created_at, praises (uids), comments}, "douban" {id, isbn, title,
 * author, summary, content, updated}, "uploads" {fileid, bytes}.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class DetailEndpoints implements StandIn.Endpoints {

    static final String[] SELLERS = {"jd", "amazon", "dd"};

    @Override
    public void register(StandIn s) {
        // a book that is not (or no longer) there: an empty result
        s.json("api2/book/view", req -> {
            State.Book b = s.state.books.get(req.need("bid"));
            return b == null ? null : bookJson(s, b, req.optUser());
        });
        s.json("api2/mall/goods/view", req -> bookJson(s, s.state.books.get(req.need("bid")), req.optUser()));
        // the oldest detail (parse.BookDetailParser): the book and my reading status, in XML; its
        // comment list is the book's short comments
        s.xml("api2/book/view", req -> {
            State.Book b = s.state.books.get(req.need("bid"));
            if (b == null) throw new StandIn.Fail("10004", "no such book");
            State.User u = req.optUser();
            State.ShelfEntry e = u == null ? null : s.state.shelf(u.uid).get(b.bid);
            return StandIn.xmlOf(map("bid", b.bid, "isbn", b.isbn, "name", b.name, "summary", b.summary, "img", b.img,
                    "status", e == null ? "" : e.status));
        });
        s.xml("api2/comments/list", req -> {
            StringBuilder b = new StringBuilder("<comments>");
            List<Object> comments = records(s, "trends", req.need("bid"), "comment");
            for (Object c : comments) b.append("<item>").append(StandIn.xmlOf((Map<String, ?>) c)).append("</item>");
            return "<total>" + comments.size() + "</total>" + b.append("</comments>");
        });

        StandIn.JsonHandler bookTags = req -> {
            State.ShelfEntry e = s.state.shelf(req.user().uid).get(req.need("bid"));
            List<Map<String, Object>> tags = new ArrayList<>();
            if (e != null) {
                for (String t : e.tags) tags.add(map("id", t, "name", t));
            }
            return tags;
        };
        s.json("api2/tags/books/tag", bookTags);
        s.xml("api2/tags/books/tag", req -> {
            StringBuilder b = new StringBuilder();
            for (Object t : (List<?>) bookTags.handle(req)) b.append("<item>").append(StandIn.xmlOf((Map<String, ?>) t)).append("</item>");
            return b.toString();
        });

        // readers: users holding the book, latest first; friends=1 keeps those the viewer follows
        s.json("api2/book/recent", req -> {
            String bid = req.need("bid");
            State.User viewer = req.optUser();
            boolean friends = "1".equals(req.param("friends"));
            List<Object> users = new ArrayList<>();
            List<State.User> all = new ArrayList<>(s.state.users.values());
            java.util.Collections.reverse(all);
            for (State.User u : all) {
                if (!s.state.shelf(u.uid).containsKey(bid)) continue;
                if (friends && (viewer == null || !viewer.following.contains(u.uid))) continue;
                users.add(map("id", u.uid, "username", u.username, "headurl", u.headurl,
                        "location", MallEndpoints.placeName(u), "following", viewer != null && viewer.following.contains(u.uid),
                        "follower", viewer != null && u.following.contains(viewer.uid)));
            }
            return map("total", users.size(), "users", page(users, req));
        });

        // status: 0 none, 1 reading, 2 read, 4 want to read; star 0..5. Puts the book on the shelf.
        // the old detail: the latest readers' avatars
        s.json("api2/books/getLastByBid/bid/{bid}", req -> {
            List<Object> users = new ArrayList<>();
            for (State.User u : s.state.users.values()) {
                if (s.state.shelf(u.uid).containsKey(req.path("bid"))) users.add(0, userJson(u));
            }
            return map("users", users);
        });

        // a note (excerpt) on a book from the old note editor
        s.json("api2/book/addbookreview", req -> {
            State.User u = req.user();
            String bid = req.need("bid");
            String tid = s.state.nextId();
            s.state.table("excerpts").add(map("tid", tid, "uid", u.uid, "bid", bid, "content", req.need("content"),
                    "page", req.param("pages", ""), "time", System.currentTimeMillis() / 1000));
            return map("status", "1", "msg", "", "bid", bid, "tid", tid);
        });

        s.json("api2/book/statuschange2", req -> {
            State.User u = req.user();
            String bid = req.need("bid");
            if (!s.state.books.containsKey(bid)) throw new StandIn.Fail("10004", "no such book");
            String status = req.need("status");
            if (!status.matches("[0124]")) throw new StandIn.Fail("10002", "bad status " + status);
            int star = req.intParam("star", 0);
            if (star < 0 || star > 5) throw new StandIn.Fail("10002", "bad star " + star);
            State.ShelfEntry e = s.state.putOnShelf(u.uid, bid);
            e.status = status;
            e.star = String.valueOf(star);
            return map("bid", bid, "status", status, "star", e.star);
        });
        StandIn.JsonHandler statusChange = req -> {
            State.ShelfEntry e = s.state.putOnShelf(req.user().uid, req.need("bid"));
            e.status = req.need("status");
            return map("status", e.status);
        };
        s.json("api2/book/statuschange", statusChange);
        s.xml("api2/book/statuschange", req -> StandIn.xmlOf((Map<String, ?>) statusChange.handle(req)));

        StandIn.JsonHandler remove = req -> {
            State.User u = req.user();
            List<String> removed = new ArrayList<>();
            for (String bid : req.need("bid").split(",")) {
                if (s.state.shelf(u.uid).remove(bid.trim()) != null) removed.add(bid.trim());
            }
            return map("removed", removed);
        };
        s.json("api2/bookroom/remove", remove);
        s.xml("api2/bookroom/remove", req -> ((List<?>) ((Map<?, ?>) remove.handle(req)).get("removed")).isEmpty() ? "" : "ok");

        s.json("api2/book/promo", req -> {
            String bid = req.need("bid");
            Map<String, Object> info = new LinkedHashMap<>();
            for (Map<String, Object> o : s.state.table("sellers")) {
                if (!bid.equals(o.get("bid"))) continue;
                String seller = (String) o.get("seller");
                String store = s.url() + "store/" + seller + "/" + bid;
                info.put(seller, map("price", o.get("price"), "stock", o.get("stock"), "self", o.get("self"),
                        "promo_url", store, "promo_and", store));
            }
            return info;
        });
        s.raw("store/{seller}/{bid}", req -> {
            State.Book b = s.state.books.get(req.path("bid"));
            String html = "<html><head><title>" + StandIn.esc(req.path("seller")) + "</title></head><body>"
                    + StandIn.esc(b == null ? "" : b.name) + "</body></html>";
            req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        // cart/add and cart/delete: {success, ignored}
        for (String function : new String[]{"add", "delete"}) s.json("api2/cart/" + function, req -> {
            State.User u = req.user();
            int success = 0, ignored = 0;
            for (String bid : req.need("bids").split(",")) {
                boolean in = inCart(s, u.uid, bid);
                if (function.equals("add") && !in) {
                    s.state.table("cart").add(map("uid", u.uid, "bid", bid));
                    success++;
                } else if (function.equals("delete") && in) {
                    s.state.table("cart").removeIf(o -> u.uid.equals(o.get("uid")) && bid.equals(o.get("bid")));
                    success++;
                } else {
                    ignored++;
                }
            }
            return map("success", success, "ignored", ignored);
        });

        s.json("api2/qr/image", req -> {
            String type = req.need("type");
            String id = "book".equals(type) ? req.need("bid") : req.param("uid", req.user().uid);
            return map("img", s.url() + "qr/" + type + "/" + id + ".png");
        });
        s.raw("qr/{type}/{file}", req -> {
            String id = req.path("file").replace(".png", "");
            BitMatrix m = new QRCodeWriter().encode(s.url() + "?type=" + req.path("type") + "&id=" + id, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            req.send(200, "image/png", out.toByteArray());
        });

        // short comments
        s.json("api2/comments/upload", req -> {
            req.user();
            byte[] file = req.file("file");
            if (file == null) throw new StandIn.Fail("10002", "missing file");
            String id = s.state.nextId();
            s.state.table("uploads").add(map("fileid", id, "bytes", file));
            return map("fileid", id, "url", s.url() + "uploads/" + id);
        });
        s.raw("uploads/{id}", req -> {
            for (Map<String, Object> o : s.state.table("uploads")) {
                if (req.path("id").equals(o.get("fileid"))) {
                    req.send(200, "image/jpeg", (byte[]) o.get("bytes"));
                    return;
                }
            }
            req.send(404, "text/plain", new byte[0]);
        });
        s.json("api2/comments/create", req -> {
            State.User u = req.user();
            String bid = req.need("bid");
            String content = req.param("content", "");
            String photos = req.param("photos", "");
            if (content.trim().isEmpty() && photos.isEmpty()) throw new StandIn.Fail("10002", "empty comment");
            List<String> images = new ArrayList<>();
            for (String id : photos.split(",")) if (!id.isEmpty()) images.add(s.url() + "uploads/" + id);
            State.ShelfEntry e = s.state.putOnShelf(u.uid, bid);
            e.status = req.param("status", e.status);
            float score = Float.parseFloat(req.param("score", "0"));
            e.star = String.valueOf((int) score);
            String tid = s.state.nextId();
            s.state.table("trends").add(map("tid", tid, "uid", u.uid, "bid", bid, "type", "comment", "content", content,
                    "star", score, "images", images, "time", System.currentTimeMillis() / 1000));
            return map("tid", tid, "bid", bid, "status", e.status, "star", e.star);
        });
        StandIn.JsonHandler shortComments = req -> {
            List<Object> all = records(s, "trends", req.need("bid"), "comment");
            return map("total", all.size(), "comments", page(all, req));
        };
        s.json("api2/comments/short2", shortComments);
        s.json("api2/comments/short", shortComments);
        s.json("api2/excerpt/list", req -> map("excerpts", page(records(s, "excerpts", req.need("bid"), null), req)));

        // book posts
        s.json("api2/bookpost/list", req -> {
            List<Object> posts = new ArrayList<>();
            for (Map<String, Object> p : s.state.table("bookposts")) {
                if (req.need("bid").equals(p.get("bid"))) posts.add(post(s, p, req.optUser()));
            }
            java.util.Collections.reverse(posts);
            return map("total", String.valueOf(posts.size()), "list", page(posts, req));
        });
        s.json("api2/bookpost", req -> post(s, bookPost(s, req.need("id")), req.optUser()));
        s.json("api2/bookpost/praiselist", req -> {
            List<Object> users = new ArrayList<>();
            Map<String, Object> post = bookPost(s, req.need("id"));
            for (Object uid : praises(post)) {
                State.User u = s.state.users.get(uid);
                users.add(map("dateline", praiseTimes(post).getOrDefault(uid, ""), "user", userJson(u)));
            }
            return map("total", String.valueOf(users.size()), "list", page(users, req));
        });
        // images of a post being written: {id, url}; delimage forgets one
        s.json("api2/bookpost/image", req -> {
            req.user();
            byte[] file = req.file("image");
            if (file == null) throw new StandIn.Fail("10002", "missing image");
            String id = s.state.nextId();
            s.state.table("uploads").add(map("fileid", id, "bytes", file));
            return map("id", id, "url", s.url() + "uploads/" + id);
        });
        s.json("api2/bookpost/delimage", req -> {
            req.user();
            String id = req.need("image_id");
            s.state.table("uploads").removeIf(o -> id.equals(o.get("fileid")));
            return map("id", id);
        });
        for (String function : new String[]{"praise", "delpraise", "comment", "commentlist", "delcomment", "delete", "create"}) s.json("api2/bookpost/" + function, req -> {
            State.User u = "commentlist".equals(function) ? null : req.user();
            switch (function) {
                case "praise":
                case "delpraise": {
                    Map<String, Object> p = bookPost(s, req.need("book_post_id"));
                    if (function.equals("praise")) {
                        praises(p).add(u.uid);
                        praiseTimes(p).put(u.uid, now());
                    } else {
                        praises(p).remove(u.uid);
                    }
                    return map("status", "1", "book_post_id", p.get("id"));
                }
                case "comment": {
                    Map<String, Object> p = bookPost(s, req.need("book_post_id"));
                    String content = req.need("content");
                    State.User to = s.state.users.get(req.param("to_id", ""));
                    Map<String, Object> c = map("id", s.state.nextId(), "content", content, "created_at", now(),
                            "user", userJson(u), "to_user", to == null ? null : userJson(to), "to_id", to == null ? "" : to.uid);
                    comments(p).add(c);
                    return map("comment", c, "book_post_comment_id", c.get("id"));
                }
                case "commentlist": {
                    Map<String, Object> p = bookPost(s, req.need("id"));
                    return map("total", String.valueOf(comments(p).size()), "list", page(new ArrayList<>(comments(p)), req));
                }
                case "delcomment": {
                    String id = req.need("id");
                    for (Map<String, Object> p : s.state.table("bookposts")) {
                        if (comments(p).removeIf(c -> id.equals(c.get("id")) && u.uid.equals(((Map<?, ?>) c.get("user")).get("uid")))) {
                            return map("id", id);
                        }
                    }
                    throw new StandIn.Fail("10004", "no such comment");
                }
                case "delete": {
                    Map<String, Object> p = bookPost(s, req.need("id"));
                    if (!u.uid.equals(p.get("uid"))) throw new StandIn.Fail("10005", "not your post");
                    s.state.table("bookposts").remove(p);
                    return map("id", p.get("id"));
                }
                case "create": {
                    String bid = req.need("bid");
                    List<Object> content = new ArrayList<>();
                    for (Object o : s.gson.fromJson(req.param("content", "[]"), List.class)) {
                        Map<?, ?> block = (Map<?, ?>) o;
                        String type = String.valueOf(block.get("type"));
                        String value = String.valueOf(block.get("value"));
                        if (type.equals("image")) {
                            content.add(map("type", type, "image", map("id", value, "url", s.url() + "uploads/" + value)));
                        } else if (type.equals("book")) {
                            content.add(map("type", type, "book", bookJson(s, s.state.books.get(value), u)));
                        } else {
                            content.add(map("type", type, "text", value));
                        }
                    }
                    Map<String, Object> p = map("id", s.state.nextId(), "bid", bid, "uid", u.uid, "title", req.need("title"),
                            "content", content, "score", req.param("score", "0"), "disclose", "1".equals(req.param("disclose")),
                            "created_at", now(), "praises", new LinkedHashSet<String>(), "comments", new ArrayList<Map<String, Object>>());
                    s.state.table("bookposts").add(p);
                    return map("status", "1", "book_post_id", p.get("id"));
                }
                default:
                    throw new StandIn.Fail("10002", "unknown bookpost action " + function);
            }
        });

        // Douban reviews of a book, by ISBN: JSON (alt=json, GData) or Atom XML
        s.raw("book/subject/isbn/{isbn}/reviews", req -> {
            List<Map<String, Object>> reviews = new ArrayList<>();
            for (Map<String, Object> r : s.state.table("douban")) {
                if (req.path("isbn").equals(r.get("isbn"))) reviews.add(r);
            }
            int start = Math.max(1, req.intParam("start-index", 1));
            int max = req.intParam("max-results", 15);
            List<Map<String, Object>> shown = reviews.subList(Math.min(start - 1, reviews.size()), Math.min(start - 1 + max, reviews.size()));
            if ("json".equals(req.param("alt"))) {
                List<Object> entries = new ArrayList<>();
                for (Map<String, Object> r : shown) {
                    String page = "http://book.douban.com/review/" + r.get("id") + "/";
                    List<Object> links = new ArrayList<>();
                    links.add(map("@href", page, "@rel", "self"));
                    links.add(map("@href", page, "@rel", "alternate"));
                    entries.add(map("id", t(r.get("id")), "title", t(r.get("title")), "summary", t(r.get("summary")),
                            "updated", t(r.get("updated")), "author", map("name", t(r.get("author"))), "link", links));
                }
                req.send(200, "application/json; charset=utf-8", s.gson.toJson(map("opensearch:totalResults", t(reviews.size()),
                        "entry", entries)).getBytes(StandardCharsets.UTF_8));
            } else {
                StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\""
                        + " xmlns:opensearch=\"http://a9.com/-/spec/opensearchrss/1.0/\"><opensearch:totalResults>" + reviews.size()
                        + "</opensearch:totalResults>");
                for (Map<String, Object> r : shown) {
                    x.append("<entry><id>").append(StandIn.esc(r.get("id"))).append("</id><title>").append(StandIn.esc(r.get("title")))
                            .append("</title><author><name>").append(StandIn.esc(r.get("author"))).append("</name></author><updated>")
                            .append(StandIn.esc(r.get("updated"))).append("</updated><summary>").append(StandIn.esc(r.get("summary")))
                            .append("</summary><link rel=\"alternate\" href=\"http://book.douban.com/review/").append(r.get("id"))
                            .append("/\"/></entry>");
                }
                req.send(200, "text/xml; charset=utf-8", x.append("</feed>").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        // a review's page on Douban (the app reaches it through the server setting)
        s.raw("review/{id}", req -> {
            for (Map<String, Object> r : s.state.table("douban")) {
                if (req.path("id").equals(r.get("id"))) {
                    String html = "<html><body><h1 class=\"title\">" + StandIn.esc(r.get("title")) + "</h1>"
                            + "<span class=\"time\">" + StandIn.esc(r.get("updated")) + "</span>"
                            + "<p class=\"summary\">" + StandIn.esc(r.get("summary")) + "</p>"
                            + "<a class=\"author\">" + StandIn.esc(r.get("author")) + "</a>"
                            + "<div class=\"content\">" + StandIn.esc(r.get("content")) + "</div></body></html>";
                    req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            req.send(404, "text/plain", new byte[0]);
        });
        // the five rules that read a review page: title, time, summary, author, content (group 2)
        s.xml("api2/comments/Doubanreg", req -> {
            StringBuilder x = new StringBuilder();
            for (String cls : new String[]{"h1 class=\"title\"", "span class=\"time\"", "p class=\"summary\"", "a class=\"author\"", "div class=\"content\""}) {
                String tag = cls.substring(0, cls.indexOf(' '));
                x.append("<regex>").append(StandIn.esc("(<" + cls + ">)(.*?)</" + tag + ">")).append("</regex>");
            }
            return x.toString();
        });
    }

    // ---- helpers ----

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> t(Object v) {
        return map("$t", v == null ? "" : String.valueOf(v));
    }

    /** One page of a list by page_index (1-based) and page_size (default: all). */
    static <T> List<T> page(List<T> all, StandIn.Request req) {
        int size = req.intParam("page_size", all.size());
        int index = Math.max(1, req.intParam("page_index", req.intParam("page", 1)));
        int from = Math.min((index - 1) * size, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    static boolean inCart(StandIn s, String uid, String bid) {
        for (Map<String, Object> o : s.state.table("cart")) {
            if (uid.equals(o.get("uid")) && bid.equals(o.get("bid"))) return true;
        }
        return false;
    }

    /** The book as BookModel reads it, with the viewer's shelf status, star and cart. */
    public static Map<String, Object> bookJson(StandIn s, State.Book b, State.User viewer) {
        if (b == null) throw new StandIn.Fail("10004", "no such book");
        State.ShelfEntry e = viewer == null ? null : s.state.shelf(viewer.uid).get(b.bid);
        Map<String, Object> m = map("bid", b.bid, "sid", b.bid, "isbn", b.isbn, "name", b.name, "author", b.author, "press", b.press,
                "publictime", b.press_time, "price", b.price, "img", b.img, "bImg", b.img, "desc", b.summary,
                "categoryname", b.category, "page", b.page, "index_color", "#5A8FBF",
                "hold", e == null ? "0" : "1", "status", e == null ? "0" : e.status,
                "my_score", e == null ? 0 : Integer.parseInt(e.star),
                "createtime", e == null ? "" : String.valueOf(e.added),
                "in_cart", viewer != null && inCart(s, viewer.uid, b.bid) ? 1 : 0);
        m.putAll(b.extra);
        return m;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static Map<String, Object> userJson(State.User u) {
        return map("uid", u.uid, "username", u.username, "headurl", u.headurl);
    }

    /** Short comments or excerpts of a book, latest first, with their writers. */
    private static List<Object> records(StandIn s, String table, String bid, String type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : s.state.table(table)) {
            if (!bid.equals(r.get("bid")) || type != null && !type.equals(r.get("type"))) continue;
            Map<String, Object> m = new LinkedHashMap<>(r);
            State.User u = s.state.users.get(r.get("uid"));
            if (u != null) {
                m.put("username", u.username);
                m.put("headurl", u.headurl);
                m.put("author", u.username);
            }
            m.put("text", r.get("content"));
            m.put("urls", r.get("images"));
            m.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(((Number) r.get("time")).longValue() * 1000)));
            out.add(0, m);
        }
        return out;
    }

    private static Map<String, Object> bookPost(StandIn s, String id) {
        for (Map<String, Object> p : s.state.table("bookposts")) {
            if (id.equals(p.get("id"))) return p;
        }
        throw new StandIn.Fail("10004", "no such post");
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> praises(Map<String, Object> p) {
        return (Collection<Object>) p.get("praises");
    }

    /** When each user last praised the post (uid -> time). */
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> praiseTimes(Map<String, Object> p) {
        return (Map<Object, Object>) p.computeIfAbsent("praise_times", k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> comments(Map<String, Object> p) {
        return (List<Map<String, Object>>) p.get("comments");
    }

    /** A book post as the app reads it: its writer, book, text (and its summary), likes and comment count. */
    private static Map<String, Object> post(StandIn s, Map<String, Object> p, State.User viewer) {
        Map<String, Object> m = new LinkedHashMap<>(p);
        m.remove("praises");
        m.remove("praise_times");
        m.remove("comments");
        StringBuilder summary = new StringBuilder();
        for (Object block : (List<?>) p.get("content")) {
            if ("text".equals(((Map<?, ?>) block).get("type"))) summary.append(((Map<?, ?>) block).get("text"));
        }
        m.put("summary", summary.toString());
        m.put("followed", viewer != null && viewer.following.contains(p.get("uid")));
        m.put("user", userJson(s.state.users.get(p.get("uid"))));
        m.put("book", bookJson(s, s.state.books.get(p.get("bid")), viewer));
        m.put("praise_count", praises(p).size());
        m.put("comment_count", comments(p).size());
        m.put("praised", viewer != null && praises(p).contains(viewer.uid));
        return m;
    }
}
