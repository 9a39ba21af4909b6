/*
 * Stand-in server endpoints of the older XML layer (util.Network and the api wrappers): a page of
 * the user's shelf, books found by name, the user's unknown books, and a file download. Part of
 * the stand-in server, not of the app.
 */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OldNetEndpoints implements StandIn.Endpoints {

    @Override
    public void register(StandIn s) {
        // BookListParser2: result/total and result/books/item
        s.xml("api2/bookroom/books/list", req -> {
            State.User u = req.user();
            List<State.Book> books = new ArrayList<>();
            for (String bid : s.state.shelf(u.uid).keySet()) books.add(s.state.books.get(bid));
            StringBuilder b = new StringBuilder("<total>" + books.size() + "</total><books>");
            for (State.Book book : page(books, req, 15)) {
                b.append("<item><bid>").append(book.bid).append("</bid><isbn>").append(StandIn.esc(book.isbn))
                        .append("</isbn><name>").append(StandIn.esc(book.name)).append("</name><author>")
                        .append(StandIn.esc(book.author)).append("</author><press>").append(StandIn.esc(book.press))
                        .append("</press><img>").append(StandIn.esc(book.img)).append("</img></item>");
            }
            return b.append("</books>").toString();
        });

        // BookLookupResponse: the books whose name holds the given text
        s.xml("api2/book/prompts", req -> {
            String name = req.need("name");
            StringBuilder b = new StringBuilder("<books>");
            for (State.Book book : s.state.books.values()) {
                if (book.name != null && book.name.contains(name)) {
                    b.append("<item><id>").append(book.bid).append("</id><name>").append(StandIn.esc(book.name))
                            .append("</name><img>").append(StandIn.esc(book.img)).append("</img></item>");
                }
            }
            return b.append("</books>").toString();
        });

        // unknown books (codes the user scanned that the catalogue lacks): table "unknown" {id, uid, isbn}
        s.xml("api2/bookroom/unknown/list", req -> {
            String uid = req.param("uid", req.user().uid);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> r : s.state.table("unknown")) if (uid.equals(r.get("uid"))) mine.add(r);
            StringBuilder b = new StringBuilder("<total>" + mine.size() + "</total><books>");
            for (Map<String, Object> r : page(mine, req, 30)) {
                b.append("<item><id>").append(r.get("id")).append("</id><isbn>").append(StandIn.esc(r.get("isbn")))
                        .append("</isbn></item>");
            }
            return b.append("</books>").toString();
        });
        s.xml("api2/bookroom/unknown/remove", req -> {
            String uid = req.user().uid, id = req.need("id");
            int row = 0;
            synchronized (s.state) {
                for (Iterator<Map<String, Object>> i = s.state.table("unknown").iterator(); i.hasNext(); ) {
                    Map<String, Object> r = i.next();
                    if (id.equals(r.get("id")) && uid.equals(r.get("uid"))) {
                        i.remove();
                        row++;
                    }
                }
            }
            return "<row>" + row + "</row>";
        });

        // export of the book list by e-mail (ExportResult, MessageParser) and its paid order (OrderInfo)
        s.xml("api2/export/email", req -> {
            State.User u = req.user();
            String email = req.need("email");
            if (!email.contains("@")) throw new StandIn.Fail("10002", "邮箱格式不正确");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("uid", u.uid);
            r.put("email", email);
            r.put("books", s.state.shelf(u.uid).size());
            s.state.table("exports").add(r);
            return "<msg>" + StandIn.esc("书单已发送到 " + email) + "</msg>";
        });
        s.xml("api2/export/order", req -> {
            State.User u = req.user();
            String email = req.need("email");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("order_no", "E" + s.state.nextId());
            r.put("uid", u.uid);
            r.put("email", email);
            r.put("paid", false);
            s.state.table("export_orders").add(r);
            return "<order_no>" + r.get("order_no") + "</order_no><subject>书单导出</subject><body>"
                    + StandIn.esc(s.state.shelf(u.uid).size() + " 本书 → " + email) + "</body><price>1.00</price>"
                    + "<notify_url>" + StandIn.esc(s.url() + "api2/alipay/notify") + "</notify_url>";
        });

        // the categories of the book editor (ManualBookParser): those of the books known, by name
        s.xml("api2/book/category", req -> {
            StringBuilder b = new StringBuilder("<categories>");
            java.util.Set<String> seen = new java.util.TreeSet<>();
            for (State.Book book : s.state.books.values()) if (book.category != null) seen.add(book.category);
            for (String c : seen) b.append("<item><bid>").append(StandIn.esc(c)).append("</bid><categoryname>")
                    .append(StandIn.esc(c)).append("</categoryname></item>");
            return b.append("</categories>").toString();
        });

        // keywords (KeywordParser, SuggestParser): the presses and names of known books holding the text
        s.xml("api2/suggest", req -> {
            String text = req.need("text");
            java.util.Set<String> found = new java.util.TreeSet<>();
            for (State.Book book : s.state.books.values()) {
                for (String w : new String[]{book.press, book.name}) if (w != null && w.contains(text)) found.add(w);
            }
            StringBuilder b = new StringBuilder();
            for (String w : found) b.append("<item>").append(StandIn.esc(w)).append("</item>");
            return b.toString();
        });

        // a user's changes to a book (BookSubmitResult), the cover as the "pic" part
        s.xml("api2/book/editbookbyuser", req -> {
            req.user();
            State.Book book = s.state.books.get(req.need("bid"));
            if (book == null) return "<result>0</result><msg>没有这本书</msg>";
            book.name = req.param("book_name", book.name);
            book.author = req.param("author", book.author);
            book.press = req.param("press", book.press);
            book.press_time = req.param("press_time", book.press_time);
            book.category = req.param("category", book.category);
            if (req.file("pic") != null) book.img = s.url() + "covers/" + book.bid + ".png";
            return "<result>1</result><msg>修改成功</msg>";
        });

        // following (UserListResult, FriendshipRequest)
        s.xml("api2/friendships/followings", req -> {
            State.User me = req.user();
            String key = req.param("keyword", "");
            List<State.User> users = new ArrayList<>();
            for (String uid : me.following) {
                State.User u = s.state.users.get(uid);
                if (u != null && u.username.contains(key)) users.add(u);
            }
            StringBuilder b = new StringBuilder("<total>" + users.size() + "</total><users>");
            for (State.User u : page(users, req, 10)) b.append("<item>").append(userXml(u)).append("</item>");
            return b.append("</users>").toString();
        });
        s.xml("api2/friendships/destroy", req -> {
            boolean was = req.user().following.remove(req.need("id"));
            return was ? "<status>取消关注</status>" : "<status>0</status><msg>没有关注此人</msg>";
        });

        // where the user shares to (MeInfoResponse): the accounts bound
        s.xml("api2/user/me", req -> {
            State.User u = req.user();
            StringBuilder b = new StringBuilder();
            for (String p : new String[]{"douban", "weibo", "qq", "weixin"}) {
                b.append('<').append(p).append('>').append(u.bind.containsKey(p) ? 1 : 0).append("</").append(p).append('>');
            }
            return b.toString();
        });

        // reading notes (UploadResponse, PublishResponse) and statuses (StatusList, CommentResult, ...):
        // table "statuses" {id, uid, type, title, content, time, likers, comments}
        s.xml("api2/note/upload", req -> {
            req.user();
            req.need("bid");
            return "<status>1</status>";
        });
        s.xml("api2/note/create", req -> {
            Map<String, Object> st = status(s, req.user(), "note", req.param("name"), req.need("content"));
            return "<url>" + StandIn.esc(s.url() + "note/" + st.get("id")) + "</url><id>" + st.get("id") + "</id>";
        });
        s.xml("api2/status/user", req -> statuses(s, req, req.param("uid", req.user().uid)));
        s.xml("api2/status/friends", req -> statuses(s, req, null));
        s.xml("api2/status/destroy", req -> {
            State.User me = req.user();
            String id = req.need("id");
            synchronized (s.state) {
                s.state.table("statuses").removeIf(r -> id.equals(r.get("id")) && me.uid.equals(r.get("uid")));
            }
            return "<status>1</status>";
        });
        for (final String action : new String[]{"like", "unlike"}) {
            s.xml("api2/status/" + action, req -> {
                @SuppressWarnings("unchecked") List<String> likers = (List<String>) find(s, req.need("id")).get("likers");
                String uid = req.user().uid;
                synchronized (s.state) {
                    likers.remove(uid);
                    if ("like".equals(action)) likers.add(uid);
                }
                return "<status>1</status>";
            });
        }
        s.xml("api2/status/likes", req -> {
            req.user();
            StringBuilder b = new StringBuilder("<users>");
            for (Object uid : (List<?>) find(s, req.need("id")).get("likers")) {
                State.User u = s.state.users.get(uid);
                if (u != null) b.append("<item>").append(userXml(u)).append("</item>");
            }
            return b.append("</users>").toString();
        });
        s.xml("api2/status/comment", req -> {
            State.User me = req.user();
            String content = req.need("content");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", s.state.nextId());
            c.put("uid", me.uid);
            c.put("content", content);
            @SuppressWarnings("unchecked") List<Map<String, Object>> comments =
                    (List<Map<String, Object>>) find(s, req.need("id")).get("comments");
            synchronized (s.state) {
                comments.add(c);
            }
            return "<id>" + c.get("id") + "</id>";
        });
        s.xml("api2/status/comments", req -> {
            req.user();
            StringBuilder b = new StringBuilder("<comments>");
            for (Object o : (List<?>) find(s, req.need("id")).get("comments")) b.append("<item>").append(commentXml(s, (Map<?, ?>) o)).append("</item>");
            return b.append("</comments>").toString();
        });
        s.xml("api2/status/uncomment", req -> {
            String uid = req.user().uid, id = req.need("id");
            synchronized (s.state) {
                for (Map<String, Object> st : s.state.table("statuses")) {
                    ((List<?>) st.get("comments")).removeIf(c -> id.equals(((Map<?, ?>) c).get("id")) && uid.equals(((Map<?, ?>) c).get("uid")));
                }
            }
            return "<status>1</status>";
        });

        // a file to download: {size} bytes
        s.raw("download/{size}", req -> {
            byte[] body = new byte[Integer.parseInt(req.path("size"))];
            for (int i = 0; i < body.length; i++) body[i] = (byte) i;
            req.send(200, "application/vnd.android.package-archive", body);
        });
    }

    private static <T> List<T> page(List<T> all, StandIn.Request req, int dflt) {
        int size = req.intParam("page_size", dflt);
        int from = Math.max(0, (req.intParam("page_index", 1) - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private static String userXml(State.User u) {
        return "<uid>" + u.uid + "</uid><username>" + StandIn.esc(u.username) + "</username><storename>"
                + StandIn.esc(u.storename) + "</storename><headurl>" + StandIn.esc(u.headurl) + "</headurl>";
    }

    private static Map<String, Object> status(StandIn s, State.User u, String type, String title, String content) {
        Map<String, Object> st = new LinkedHashMap<>();
        st.put("id", s.state.nextId());
        st.put("uid", u.uid);
        st.put("type", type);
        st.put("title", title == null ? "" : title);
        st.put("content", content);
        st.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        st.put("likers", new ArrayList<String>());
        st.put("comments", new ArrayList<Map<String, Object>>());
        synchronized (s.state) {
            s.state.table("statuses").add(0, st);
        }
        return st;
    }

    private static Map<String, Object> find(StandIn s, String id) {
        synchronized (s.state) {
            for (Map<String, Object> st : s.state.table("statuses")) if (id.equals(st.get("id"))) return st;
        }
        throw new StandIn.Fail("10003", "no such status: " + id);
    }

    private static String commentXml(StandIn s, Map<?, ?> c) {
        State.User u = s.state.users.get(c.get("uid"));
        return "<id>" + c.get("id") + "</id><content>" + StandIn.esc(c.get("content")) + "</content><author>"
                + (u == null ? "" : userXml(u)) + "</author>";
    }

    /** The statuses of uid (null: of the users the reader follows), a page of them. */
    private static String statuses(StandIn s, StandIn.Request req, String uid) {
        State.User me = req.user();
        List<Map<String, Object>> mine = new ArrayList<>();
        synchronized (s.state) {
            for (Map<String, Object> st : s.state.table("statuses")) {
                Object owner = st.get("uid");
                if (uid == null ? me.following.contains(owner) : uid.equals(owner)) mine.add(st);
            }
        }
        StringBuilder b = new StringBuilder("<statuses>");
        for (Map<String, Object> st : page(mine, req, 15)) {
            State.User u = s.state.users.get(st.get("uid"));
            List<?> likers = (List<?>) st.get("likers");
            b.append("<item><id>").append(st.get("id")).append("</id><time>").append(st.get("time"))
                    .append("</time><type>").append(st.get("type")).append("</type><title>").append(StandIn.esc(st.get("title")))
                    .append("</title><content>").append(StandIn.esc(st.get("content"))).append("</content><liked>")
                    .append(likers.contains(me.uid)).append("</liked><user>").append(u == null ? "" : userXml(u))
                    .append("</user><likers>");
            for (Object l : likers) {
                State.User lu = s.state.users.get(l);
                if (lu != null) b.append("<item>").append(userXml(lu)).append("</item>");
            }
            b.append("</likers><comments>");
            for (Object c : (List<?>) st.get("comments")) b.append("<item>").append(commentXml(s, (Map<?, ?>) c)).append("</item>");
            b.append("</comments></item>");
        }
        return b.append("</statuses>").toString();
    }
}
