/*
 * The stand-in server's state, in memory: users (with passwords and the token the app keeps for
 * Basic auth), books, shelves, the SMS/e-mail codes the server "sent", and named tables for the
 * other parts' records (trends, comments, messages, cart, orders ...: state.table("trends")).
 * Part of the stand-in server (stubs/server), not of the app.
 */
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class State {

    public static class User {
        public String uid;
        public String username;
        public String mobile;
        public String email;
        /** What the user types. */
        public transient String plainPassword;
        /** The token the server hands out as "password" (the app keeps it for Basic auth). */
        public String password;
        public String headurl = "";
        public String province = "";
        public String city = "";
        public String county = "";
        public String storename = "";
        public String introduction = "";
        /** "1" once the e-mail address is confirmed. */
        public String validateemail = "0";
        /** When the user was added (Unix seconds). */
        public long created = System.currentTimeMillis() / 1000;
        /** uids this user follows. */
        public final java.util.Set<String> following = new java.util.LinkedHashSet<>();
        /** When this user followed each uid (Unix seconds). */
        public final Map<String, Long> followed = new LinkedHashMap<>();
        /** Third-party bindings: platform (douban, qq, sina, weixin) -> id. */
        public final Map<String, String> bind = new LinkedHashMap<>();
        /** Further profile fields other parts keep (written into JSON by profile()). */
        public final Map<String, Object> extra = new LinkedHashMap<>();
    }

    public static class Book {
        public String bid;
        public String isbn;
        public String name;
        public String author;
        public String press;
        public String press_time;
        public String img = "";
        public String price;
        public String category;
        public String summary = "";
        public String page;
        public final Map<String, Object> extra = new LinkedHashMap<>();
    }

    /** One book on one user's shelf. */
    public static class ShelfEntry {
        public String bid;
        /** read status as the app sends it (e.g. "0" none, "1" wish, "2" reading, "3" read). */
        public String status = "0";
        public String star = "0";
        public boolean privacy;
        public final List<String> tags = new ArrayList<>();
        public long added = System.currentTimeMillis() / 1000;
    }

    /** An SMS or e-mail the server "sent". */
    public static class Sent {
        public final String to, code, action;

        Sent(String to, String code, String action) {
            this.to = to;
            this.code = code;
            this.action = action;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Book> books = new LinkedHashMap<>();
    /** uid -> shelf (bid -> entry) */
    public final Map<String, Map<String, ShelfEntry>> shelves = new LinkedHashMap<>();
    public final List<Sent> sent = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Random random = new Random();

    /** A fresh id (numbers as text, increasing over the whole server). */
    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** A named table of records for a part's own data (created empty on first use). */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    // ---- users ----

    /** Adds a user; the token ("password" in answers) is derived from uid and password. */
    public synchronized User addUser(String username, String mobile, String email, String password) {
        User u = new User();
        u.uid = nextId();
        u.username = username;
        u.mobile = mobile;
        u.email = email;
        setPassword(u, password);
        users.put(u.uid, u);
        return u;
    }

    public synchronized void setPassword(User u, String password) {
        u.plainPassword = password;
        u.password = md5(u.uid + ":" + password);
    }

    /** The user known by uid, username, mobile or e-mail; null if none. */
    public synchronized User find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users.values()) {
            if (name.equals(u.uid) || name.equals(u.username) || name.equals(u.mobile) || name.equals(u.email)) {
                return u;
            }
        }
        return null;
    }

    /** Checks what Basic auth carries: "name:secret" or "name" + "secret" run together. */
    public synchronized User authenticate(String decoded) {
        for (User u : users.values()) {
            for (String name : new String[]{u.uid, u.username, u.mobile, u.email}) {
                if (name == null || name.isEmpty()) continue;
                for (String secret : new String[]{u.password, u.plainPassword}) {
                    if (secret == null) continue;
                    if (decoded.equals(name + ":" + secret) || decoded.equals(name + secret)) return u;
                }
            }
        }
        return null;
    }

    /** A user's profile as the app's UserModel reads it, seen by viewer (null: anonymous). */
    public synchronized Map<String, Object> profile(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("id", u.uid);
        m.put("username", u.username);
        m.put("mobile", u.mobile);
        m.put("email", u.email);
        m.put("password", u == viewer ? u.password : "");
        m.put("headurl", u.headurl);
        m.put("province", u.province);
        m.put("city", u.city);
        m.put("county", u.county);
        m.put("location", MallEndpoints.placeName(u));
        m.put("storename", u.storename);
        m.put("introduction", u.introduction);
        m.put("validateemail", u.validateemail);
        Map<String, Object> bind = new LinkedHashMap<>();
        for (String platform : new String[]{"douban", "qq", "sina", "weixin"}) {
            bind.put(platform, u.bind.containsKey(platform) ? 1 : 0);
        }
        m.put("bind", bind);
        m.put("is_new_password", u.plainPassword != null ? "1" : "0");
        int followers = 0;
        for (User other : users.values()) {
            if (other.following.contains(u.uid)) followers++;
        }
        boolean following = viewer != null && viewer.following.contains(u.uid);
        boolean follower = viewer != null && u.following.contains(viewer.uid);
        m.put("following", following);
        m.put("follower", follower);
        m.put("each_follow", following && follower);
        m.put("following_num", u.following.size());
        m.put("followers_num", followers);
        Map<String, ShelfEntry> shelf = shelves.get(u.uid);
        m.put("books_count", String.valueOf(shelf == null ? 0 : shelf.size()));
        m.put("totalCollections", m.get("books_count"));
        m.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(u.created * 1000)));
        int trends = 0;
        for (Map<String, Object> r : table("trends")) {
            if (u.uid.equals(r.get("uid"))) trends++;
        }
        m.put("timeline_num", String.valueOf(trends));
        m.putAll(u.extra);
        return m;
    }

    // ---- books and shelves ----

    public synchronized Book addBook(String isbn, String name, String author, String press) {
        Book b = new Book();
        b.bid = nextId();
        b.isbn = isbn;
        b.name = name;
        b.author = author;
        b.press = press;
        books.put(b.bid, b);
        return b;
    }

    public synchronized Book bookByIsbn(String isbn) {
        for (Book b : books.values()) {
            if (isbn != null && isbn.equals(b.isbn)) return b;
        }
        return null;
    }

    /** The user's shelf (created empty on first use). */
    public synchronized Map<String, ShelfEntry> shelf(String uid) {
        return shelves.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    public synchronized ShelfEntry putOnShelf(String uid, String bid) {
        return shelf(uid).computeIfAbsent(bid, k -> {
            ShelfEntry e = new ShelfEntry();
            e.bid = bid;
            return e;
        });
    }

    // ---- codes sent by SMS / e-mail ----

    /** "Sends" a fresh 4-digit code to a mobile number or e-mail address and keeps it. */
    public synchronized String sendCode(String to, String action) {
        String code = String.format("%04d", random.nextInt(10000));
        sent.add(new Sent(to, code, action));
        return code;
    }

    /** The last code sent to this address, or null (tests read what the user would receive). */
    public synchronized String lastCode(String to) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).to.equals(to)) return sent.get(i).code;
        }
        return null;
    }

    public synchronized boolean checkCode(String to, String code) {
        return code != null && code.equals(lastCode(to));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
