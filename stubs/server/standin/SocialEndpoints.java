/*
 * Stand-in server endpoints for social screens: trends (the feed, one trend, a user's
 * and a book's trends, writing and editing, likes, comments, reports, hiding and tags), follows
 * (the lists; create/destroy are the shell part's), study rooms (by region, search), private
 * messages (with the sending limit), notifications and interactions, which are computed from the
 * follows, likes and comments in the state; and the older generation's paths (api2/trend/user,
 * trend/detail, timeline/gettimelinebyid, alert/list, message/users, message/user/delete, the
 * XML of bookroom/searchRoom) over the same records. Part of the stand-in server, not of the app.
 *
 * Tables (state.table): "trends" (shared with the book detail part's short comments) {tid, uid,
 * bid, type ("trend", "showbook" or the detail part's "comment"), content, quote, page, star,
 * images, time, likes [{uid, time}], comments [{id, uid, reply_uid, content, time}], edited},
 * "trendhides" {uid, tid}, "trendtags" {tagId, name}, "tagchoices" {uid, op, tagId},
 * "trendads" {type, bid, url, image}, "reports" {uid, id, type}, "messages" {from, to, content,
 * time, read (uids)}, "feedmarks" {uid, type, newest, oldest} (the tids that bound what a viewer's
 * feed was sent), "alertreads" {uid, category, time} (when the user last read that list).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.DetailEndpoints.map;

public class SocialEndpoints implements StandIn.Endpoints {

    /** Books on the shelf, or days since joining, a user needs before sending private messages (what the notice shows). */
    static final int MESSAGE_MIN_BOOKS = 50, MESSAGE_MIN_DAYS = 10;

    @Override
    public void register(StandIn s) {
        State st = s.state;

        // ---- the feed: type both|friend|recommend, newest first, without what the viewer hid; page 1
        // starts the viewer's list, a later page is what is newer than its top (action down) or
        // the next older page_size below its bottom (up) ----
        s.json("api3/recommendation/dynamics", req -> {
            State.User viewer = req.optUser();
            String type = req.param("type", "both");
            boolean first = req.intParam("page_index", 1) <= 1, down = "down".equals(req.param("action"));
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                Map<String, Object> mark = feedMark(st, viewer, type);
                Set<String> hidden = hiddenTrends(st, viewer);
                Set<Integer> disliked = tagIds(st, viewer, "dislike");
                List<Map<String, Object>> trends = new ArrayList<>();
                for (Map<String, Object> r : newestFirst(st)) {
                    String uid = (String) r.get("uid");
                    boolean friend = viewer != null && viewer.following.contains(uid);
                    boolean mine = viewer != null && viewer.uid.equals(uid);
                    if ("friend".equals(type) && !friend) continue;
                    if ("recommend".equals(type) && (friend || mine)) continue;
                    if (hidden.contains(r.get("tid"))) continue;
                    if (!"friend".equals(type) && !Collections.disjoint(disliked, trendTagIds(st, r))) continue;
                    long tid = Long.parseLong(String.valueOf(r.get("tid")));
                    if (!first && (down ? tid <= (Long) mark.get("newest") : tid >= (Long) mark.get("oldest"))) continue;
                    trends.add(r);
                }
                if (!down || first) trends = trends.subList(0, Math.min(trends.size(), req.intParam("page_size", trends.size())));
                if (first) mark.putAll(map("newest", 0L, "oldest", 0L));
                if (!trends.isEmpty() && (first || down)) mark.put("newest", Long.parseLong(String.valueOf(trends.get(0).get("tid"))));
                if (!trends.isEmpty() && (first || !down)) mark.put("oldest", Long.parseLong(String.valueOf(trends.get(trends.size() - 1).get("tid"))));
                for (Map<String, Object> r : trends) out.add(trendJson(s, r, viewer, false));
            }
            return map("ads", st.table("trendads"), "dynamics", out, "timeline", new ArrayList<>());
        });

        // tags: made from the categories of the books that trends are about
        s.json("api3/recommendation/tagsforchoice", req -> {
            State.User viewer = req.optUser();
            synchronized (st) {
                List<Object> tags = new ArrayList<>();
                for (Map<String, Object> r : newestFirst(st)) trendTagIds(st, r);
                for (Map<String, Object> t : st.table("trendtags")) tags.add(map("tagId", t.get("tagId"), "name", t.get("name")));
                boolean chosen = viewer != null && !tagIds(st, viewer, "like").isEmpty();
                return map("display", chosen || tags.isEmpty() ? 0 : 1, "tags", tags);
            }
        });
        s.json("api3/recommendation/dynamictags", req -> {
            Map<String, Object> r = trend(st, req.need("tid"));
            List<Object> tags = new ArrayList<>();
            synchronized (st) {
                for (int id : trendTagIds(st, r)) {
                    for (Map<String, Object> t : st.table("trendtags")) {
                        if (t.get("tagId").equals(id)) tags.add(map("tagId", id, "name", t.get("name")));
                    }
                }
            }
            return map("tags", tags);
        });
        // operation like: the tags the user chose; dislike: hides the trend (tid) and its tags
        s.json("api3/recommendation/tagsoperation", req -> {
            State.User u = req.user();
            String op = req.need("operation");
            if (!op.equals("like") && !op.equals("dislike")) throw new StandIn.Fail("10002", "bad operation " + op);
            synchronized (st) {
                for (String key : new String[]{"tags[]", "tags"}) {
                    for (String id : ShellEndpoints.ids(req.param(key, ""))) {
                        st.table("tagchoices").add(map("uid", u.uid, "op", op, "tagId", Integer.parseInt(id)));
                    }
                }
                String tid = req.param("tid", "");
                if (op.equals("dislike") && !tid.isEmpty()) {
                    trend(st, tid);
                    st.table("trendhides").add(map("uid", u.uid, "tid", tid));
                }
            }
            return map("success", "1");
        });

        // ---- one trend ----
        s.json("api3/dynamic/view", req -> trendJson(s, trend(st, req.need("tid")), req.optUser(), true));
        s.json("api3/dynamic/comments", req -> {
            Map<String, Object> r = trend(st, req.need("tid"));
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> c : comments(r)) out.add(commentJson(s, c, req.optUser()));
            }
            return map("comments", pageOf(out, req));
        });
        s.json("api2/timeline/comment", req -> {
            State.User u = req.user();
            Map<String, Object> r = trend(st, req.need("id"));
            String content = req.param("content", "").trim();
            if (content.isEmpty()) throw new StandIn.Fail("10002", "评论内容不能为空");
            synchronized (st) {
                Map<String, Object> c = map("id", Integer.parseInt(st.nextId()), "uid", u.uid,
                        "reply_uid", req.param("reply_uid", ""), "content", content, "time", now());
                comments(r).add(c);
                return map("comment", commentJson(s, c, u));
            }
        });
        // the writer of the comment or of the trend may delete it
        s.json("api2/timeline/uncomment", req -> {
            State.User u = req.user();
            int id = Integer.parseInt(req.need("id"));
            synchronized (st) {
                for (Map<String, Object> r : st.table("trends")) {
                    for (Map<String, Object> c : comments(r)) {
                        if (!c.get("id").equals(id)) continue;
                        if (!u.uid.equals(c.get("uid")) && !u.uid.equals(r.get("uid"))) {
                            throw new StandIn.Fail("10003", "不能删除别人的评论");
                        }
                        comments(r).remove(c);
                        return map("id", id, "commentCount", comments(r).size());
                    }
                }
            }
            throw new StandIn.Fail("10004", "评论不存在");
        });
        for (String function : new String[]{"like", "unlike"}) s.json("api2/timeline/" + function, req -> {
            State.User u = req.user();
            Map<String, Object> r = trend(st, req.need("id"));
            synchronized (st) {
                List<Map<String, Object>> likes = likes(r);
                likes.removeIf(l -> u.uid.equals(l.get("uid")));
                if (function.equals("like")) likes.add(map("uid", u.uid, "time", now()));
                return map("likeCount", likes.size(), "hasLike", function.equals("like") ? 1 : 0);
            }
        });
        s.json("api2/timeline/destroy", req -> {
            State.User u = req.user();
            Map<String, Object> r = trend(st, req.need("id"));
            if (!u.uid.equals(r.get("uid"))) throw new StandIn.Fail("10003", "不能删除别人的动态");
            synchronized (st) {
                st.table("trends").remove(r);
            }
            return map("tid", r.get("tid"));
        });
        s.json("api2/report/create", req -> {
            State.User u = req.user();
            String id = req.need("id");
            synchronized (st) {
                for (Map<String, Object> rep : st.table("reports")) {
                    if (u.uid.equals(rep.get("uid")) && id.equals(rep.get("id"))) throw new StandIn.Fail("10005", "你已经举报过了");
                }
                st.table("reports").add(map("uid", u.uid, "id", id, "type", req.param("type", "")));
            }
            return map("id", id);
        });

        // ---- writing: multipart star, content, page, bid, quote, img1..imgN; update also tid, imgChanged ----
        s.json("api3/dynamic/create", req -> {
            State.User u = req.user();
            Map<String, Object> r = map("tid", st.nextId(), "uid", u.uid, "type", "trend", "time", now(),
                    "likes", new ArrayList<>(), "comments", new ArrayList<>(), "edited", 0);
            fill(s, req, r, true);
            synchronized (st) {
                st.table("trends").add(r);
            }
            return trendJson(s, r, u, true);
        });
        s.json("api3/dynamic/update", req -> {
            State.User u = req.user();
            Map<String, Object> r = trend(st, req.need("tid"));
            if (!u.uid.equals(r.get("uid"))) throw new StandIn.Fail("10003", "不能编辑别人的动态");
            fill(s, req, r, "1".equals(req.param("imgChanged")));
            r.put("edited", 1);
            return trendJson(s, r, u, true);
        });
        s.json("api2/showbook/create", req -> {
            State.User u = req.user();
            Map<String, Object> r = map("tid", st.nextId(), "uid", u.uid, "type", "showbook", "time", now(),
                    "likes", new ArrayList<>(), "comments", new ArrayList<>(), "edited", 0);
            fill(s, req, r, true);
            synchronized (st) {
                st.table("trends").add(r);
            }
            return map("tid", r.get("tid"));
        });
        // the star the user gave the book (0..5), shown on the same five-star bar
        s.json("api3/dynamic/score", req -> {
            State.ShelfEntry e = st.shelf(req.user().uid).get(req.need("bid"));
            return map("score", e == null ? 0 : Integer.parseInt(e.star));
        });

        // ---- a user's trends: type both, self (own writing) or cl (what the user liked or commented) ----
        s.json("api3/dynamic/user", req -> {
            State.User viewer = req.optUser();
            String uid = req.need("uid");
            String type = req.param("type", "both");
            List<Object> out = new ArrayList<>();
            Map<String, Integer> counts = new LinkedHashMap<>();
            synchronized (st) {
                for (Map<String, Object> r : newestFirst(st)) {
                    boolean own = uid.equals(r.get("uid"));
                    boolean touched = likes(r).stream().anyMatch(l -> uid.equals(l.get("uid")))
                            || comments(r).stream().anyMatch(c -> uid.equals(c.get("uid")));
                    if (own && r.get("bid") != null) counts.merge((String) r.get("bid"), 1, Integer::sum);
                    if ("self".equals(type) ? !own : "cl".equals(type) ? !touched : !own && !touched) continue;
                    out.add(trendJson(s, r, viewer, false));
                }
                List<Object> books = new ArrayList<>();
                for (Map.Entry<String, Integer> c : counts.entrySet()) {
                    State.Book b = st.books.get(c.getKey());
                    if (b != null) books.add(map("book", DetailEndpoints.bookJson(s, b, viewer), "dynamicCount", c.getValue()));
                }
                return map("userDynamicBooks", books, "dynamics", pageOf(out, req));
            }
        });
        // the signed-in user's books with trends, grouped by the day of the latest one
        s.json("api3/dynamic/userbooks", req -> {
            State.User u = req.user();
            List<Map<String, Object>> groups = bookGroups(s, u, null);
            int total = 0;
            for (Map<String, Object> g : groups) total += ((List<?>) g.get("books")).size();
            return map("dynamicBooks", pageOf(new ArrayList<>(groups), req), "totalBooks", String.valueOf(total));
        });
        s.json("api3/dynamic/userbooksearch", req -> {
            State.User u = req.user();
            List<Object> books = new ArrayList<>();
            for (Map<String, Object> g : bookGroups(s, u, req.need("keywords"))) books.addAll((List<?>) g.get("books"));
            return map("dateFormat", "", "books", pageOf(books, req));
        });

        // ---- a book's trends ----
        s.json("api3/books/dynamics", req -> {
            State.User viewer = req.optUser();
            State.Book b = st.books.get(req.need("bid"));
            if (b == null) throw new StandIn.Fail("10004", "no such book");
            List<Object> out = new ArrayList<>();
            int stars = 0, rated = 0;
            synchronized (st) {
                for (Map<String, Object> r : newestFirst(st)) {
                    if (!b.bid.equals(r.get("bid"))) continue;
                    out.add(trendJson(s, r, viewer, false));
                    int star = star(r);
                    if (star > 0) {
                        stars += star;
                        rated++;
                    }
                }
            }
            return map("book", DetailEndpoints.bookJson(s, b, viewer), "bookScore", rated == 0 ? 0 : stars / rated,
                    "dynamics", out);
        });
        // self=1: only the viewer's own
        s.json("api3/dynamic/bookinfo", req -> {
            State.User viewer = req.optUser();
            String bid = req.need("bid");
            boolean self = "1".equals(req.param("self"));
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> r : newestFirst(st)) {
                    if (!bid.equals(r.get("bid"))) continue;
                    if (self && (viewer == null || !viewer.uid.equals(r.get("uid")))) continue;
                    out.add(trendJson(s, r, viewer, false));
                }
            }
            return map("dynamics", pageOf(out, req));
        });

        // ---- follow lists (follow: 0 no, 1 the viewer follows, 2 both ways) ----
        for (String list : new String[]{"followings", "followers"}) s.json("api2/friendships/" + list, req -> {
            State.User viewer = req.optUser();
            State.User u = st.users.get(req.need("uid"));
            if (u == null) throw new StandIn.Fail("10004", "no such user");
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                for (State.User o : st.users.values()) {
                    boolean in = list.equals("followings") ? u.following.contains(o.uid) : o.following.contains(u.uid);
                    if (!in) continue;
                    out.add(map("follow", followState(viewer, o), "uid", o.uid, "headurl", o.headurl, "username", o.username,
                            "province", o.province, "city", o.city, "county", o.county));
                }
            }
            return map("total", out.size(), "list", pageOf(out, req));
        });

        // ---- study rooms: users with books, in a region (cityid: a province, city or county code, or all) ----
        s.json("api2/bookrooms/near", req -> {
            List<Object> out = new ArrayList<>();
            for (State.User u : rooms(st, req)) out.add(map("uid", u.uid, "img", u.headurl, "txt", roomName(u)));
            return map("bookrooms", pageOf(out, req));
        });
        // the older screens ask for the same rooms in XML (BookroomParser: bookrooms/item)
        s.xml("api2/bookrooms/index", req -> {
            StringBuilder b = new StringBuilder("<bookrooms>");
            for (State.User u : pageOf(rooms(st, req), req)) {
                b.append("<item><uid>").append(u.uid).append("</uid><txt>").append(StandIn.esc(roomName(u)))
                        .append("</txt><img>").append(StandIn.esc(u.headurl)).append("</img></item>");
            }
            return b.append("</bookrooms>").toString();
        });
        // the keyword comes under all, storename or username
        s.json("api2/bookroom/searchRoom", req -> {
            List<Object> out = new ArrayList<>();
            for (State.User u : searchRooms(st, req)) out.add(map("uid", u.uid, "headurl", u.headurl, "storename", roomName(u)));
            return map("users", pageOf(out, req));
        });
        // the older search screen reads them as XML (SearchRoomParser: rooms/item)
        s.xml("api2/bookroom/searchRoom", req -> {
            StringBuilder b = new StringBuilder("<rooms>");
            for (State.User u : pageOf(searchRooms(st, req), req)) {
                b.append("<item><uid>").append(u.uid).append("</uid><username>").append(StandIn.esc(u.username))
                        .append("</username><storename>").append(StandIn.esc(roomName(u))).append("</storename><headurl>")
                        .append(StandIn.esc(u.headurl)).append("</headurl></item>");
            }
            return b.append("</rooms>").toString();
        });

        // ---- private messages ----
        s.json("api2/message/limit", req -> limit(st, req.user()));
        s.json("api2/message/create", req -> messageJson(st, send(st, req), req.user()));
        // the talk with one user, newest first; reading it marks it read
        s.json("api2/message/list", req -> {
            State.User u = req.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : pageOf(talk(st, u, req.need("uid")), req)) out.add(messageJson(st, m, u));
            return out;
        });
        s.json("api2/message/remove", req -> map("count", removeTalk(st, req.user().uid, req.need("uid"))));
        // the message box: one row per user talked with, the latest talk first
        s.json("api2/message/users", req -> pageOf(talks(st, req.user()), req));

        // the older message box deletes a whole talk; the older alert list (AlertModel rows)
        s.json("api2/message/user/delete", req -> map("count", removeTalk(st, req.user().uid, req.need("uid"))));

        // the oldest message screens ask in XML (MessageListParser2, MessageResponseParser,
        // MessageListParser, ResultParser): the same talks
        s.xml("api2/message/list", req -> {
            State.User u = req.user();
            StringBuilder b = new StringBuilder();
            for (Map<String, Object> m : pageOf(talk(st, u, req.need("uid")), req)) b.append("<item>").append(messageXml(m, u)).append("</item>");
            return b.toString();
        });
        s.xml("api2/message/create", req -> messageXml(send(st, req), req.user()));
        s.xml("api2/message/destroy", req -> {
            String uid = req.user().uid, id = req.need("id");
            synchronized (st) {
                if (!st.table("messages").removeIf(m -> id.equals(m.get("id")) && (uid.equals(m.get("from")) || uid.equals(m.get("to"))))) {
                    throw new StandIn.Fail("error.direct_messages.not_found", "no such message");
                }
            }
            return "<status>1</status>";
        });
        s.xml("api2/message/remove", req -> String.valueOf(removeTalk(st, req.user().uid, req.need("uid"))));
        s.xml("api2/message/user/delete", req -> String.valueOf(removeTalk(st, req.user().uid, req.need("uid"))));
        s.xml("api2/message/clear", req -> {
            String uid = req.user().uid;
            synchronized (st) {
                int before = st.table("messages").size();
                st.table("messages").removeIf(m -> uid.equals(m.get("from")) || uid.equals(m.get("to")));
                return String.valueOf(before - st.table("messages").size());
            }
        });
        s.xml("api2/message/users", req -> {
            State.User u = req.user();
            Object status = limit(st, u).get("status");
            StringBuilder b = new StringBuilder();
            // the oldest list asks its first page without page parameters and each next page by twos
            for (Map<String, Object> row : ShellEndpoints.page(talks(st, u), req.intParam("page_index", 1), req.intParam("page_size", 2))) {
                b.append("<item>").append(StandIn.xmlOf(map("uid", row.get("uid"), "username", row.get("username"),
                        "headurl", row.get("headurl"), "unread", row.get("unread"), "create_time", row.get("lasttime"),
                        "content", row.get("message"), "status", status))).append("</item>");
            }
            return b.toString();
        });
        s.json("api2/alert/list", req -> {
            State.User u = req.user();
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                if ("notify".equals(req.param("category"))) {
                    for (State.User o : st.users.values()) {
                        if (o.following.contains(u.uid)) {
                            out.add(map("type", "NEW_FRIEND", "from", st.profile(o, u), "create_time", String.valueOf(followedAt(o, u)), "ref_id", o.uid));
                        }
                    }
                } else {
                    for (Map<String, Object> r : newestFirst(st)) {
                        if (!u.uid.equals(r.get("uid"))) continue;
                        for (Map<String, Object> l : likes(r)) {
                            State.User o = st.users.get(l.get("uid"));
                            if (o != null && o != u) out.add(map("type", "TIMELINE_LIKE", "from", st.profile(o, u),
                                    "create_time", String.valueOf(l.get("time")), "ref_id", String.valueOf(r.get("tid"))));
                        }
                        for (Map<String, Object> c : comments(r)) {
                            State.User o = st.users.get(c.get("uid"));
                            if (o != null && o != u) out.add(map("type", "TIMELINE_COMMENT", "from", st.profile(o, u),
                                    "create_time", String.valueOf(c.get("time")), "ref_id", String.valueOf(r.get("tid"))));
                        }
                    }
                }
            }
            return pageOf(out, req);
        });

        // ---- the older generation's timeline: trends about a book, in the older shape ----
        s.json("api2/trend/user", req -> {
            State.User viewer = req.optUser();
            State.User u = st.users.get(req.need("uid"));
            if (u == null) throw new StandIn.Fail("10004", "no such user");
            List<Object> out = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> r : newestFirst(st)) {
                    if (u.uid.equals(r.get("uid")) && r.get("bid") != null) out.add(oldTrendJson(s, r, viewer));
                }
            }
            return map("user", st.profile(u, viewer), "timeline", pageOf(out, req));
        });
        for (String path : new String[]{"api2/trend/detail/id/{id}", "api2/timeline/gettimelinebyid/id/{id}"}) s.json(path, req -> {
            Map<String, Object> r = trend(st, req.path("id"));
            synchronized (st) {
                return map("timeline", Collections.singletonList(oldTrendJson(s, r, req.optUser())));
            }
        });

        // ---- notifications (new followers) and interactions (likes and comments on my trends); reading
        // the list marks its category read (api2/alert/count counts what came after) ----
        s.json("api2/alert/newlist", req -> {
            State.User u = req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (st) {
                String category = "notify".equals(req.param("category")) ? "notify" : "interaction";
                st.table("alertreads").removeIf(r -> u.uid.equals(r.get("uid")) && category.equals(r.get("category")));
                st.table("alertreads").add(map("uid", u.uid, "category", category, "time", now()));
                if ("notify".equals(req.param("category"))) {
                    for (State.User o : st.users.values()) {
                        if (!o.following.contains(u.uid)) continue;
                        out.add(map("createTime", String.valueOf(followedAt(o, u)), "type", "NEW_FRIEND", "content", o.username + "关注了你",
                                "from", map("id", o.uid, "avatar", o.headurl, "username", o.username), "follow", followState(u, o)));
                    }
                } else {
                    for (Map<String, Object> r : st.table("trends")) {
                        if (!u.uid.equals(r.get("uid"))) continue;
                        for (Map<String, Object> l : likes(r)) {
                            State.User o = st.users.get(l.get("uid"));
                            if (o != null && o != u) out.add(interaction(r, o, "TIMELINE_LIKE", l.get("time"), "%s赞了你的动态", ""));
                        }
                        for (Map<String, Object> c : comments(r)) {
                            State.User o = st.users.get(c.get("uid"));
                            if (o != null && o != u) out.add(interaction(r, o, "TIMELINE_COMMENT", c.get("time"), "%s评论了你的动态", c.get("content")));
                        }
                    }
                    out.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("createTime")), Long.parseLong((String) a.get("createTime"))));
                }
            }
            return pageOf(new ArrayList<>(out), req);
        });
    }

    // ---- trends ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> trend(State st, String tid) {
        synchronized (st) {
            for (Map<String, Object> r : st.table("trends")) {
                if (tid.equals(String.valueOf(r.get("tid")))) return r;
            }
        }
        throw new StandIn.Fail("10004", "动态不存在");
    }

    static List<Map<String, Object>> newestFirst(State st) {
        List<Map<String, Object>> all = new ArrayList<>(st.table("trends"));
        Collections.reverse(all);
        return all;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> likes(Map<String, Object> r) {
        return (List<Map<String, Object>>) r.computeIfAbsent("likes", k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> comments(Map<String, Object> r) {
        return (List<Map<String, Object>>) r.computeIfAbsent("comments", k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static List<String> read(Map<String, Object> m) {
        return (List<String>) m.get("read");
    }

    static int star(Map<String, Object> r) {
        Object v = r.get("star");
        return v == null ? 0 : (int) Double.parseDouble(String.valueOf(v));
    }

    static int intOf(Object v) {
        try {
            return v == null ? 0 : (int) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Fills a trend from a create/update request; the pictures (img1..) only when withImages. */
    static void fill(StandIn s, StandIn.Request req, Map<String, Object> r, boolean withImages) {
        String content = req.param("content", "").trim();
        String bid = req.param("bid", "");
        if (!bid.isEmpty() && !s.state.books.containsKey(bid)) throw new StandIn.Fail("10004", "no such book");
        List<String> images = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
            if (f.getKey().startsWith("img")) images.add(s.store(f.getValue(), "jpg"));
        }
        List<?> kept = withImages ? images : (List<?>) r.getOrDefault("images", new ArrayList<>());
        if (content.isEmpty() && kept.isEmpty() && req.param("quote", "").isEmpty()) {
            throw new StandIn.Fail("10002", "内容不能为空");
        }
        r.put("content", content);
        r.put("quote", req.param("quote", ""));
        r.put("page", req.intParam("page", 0));
        r.put("star", req.intParam("star", 0));
        if (!bid.isEmpty()) r.put("bid", bid);
        if (withImages) r.put("images", images);
    }

    /** A trend as TrendItem reads it; with all its comments and likes when full. */
    static Map<String, Object> trendJson(StandIn s, Map<String, Object> r, State.User viewer, boolean full) {
        State st = s.state;
        State.User writer = st.users.get(r.get("uid"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tid", String.valueOf(r.get("tid")));
        m.put("user", writer == null ? null : st.profile(writer, viewer));
        // the 不感兴趣 marker: a recommendation, neither the viewer's own nor a followed user's
        boolean recommended = viewer == null || !viewer.uid.equals(r.get("uid")) && !viewer.following.contains(r.get("uid"));
        m.put("display", recommended ? 1 : 0);
        m.put("hasEdited", intOf(r.get("edited")));
        m.put("createTime", intOf(r.get("time")));
        m.put("score", star(r));
        m.put("page", intOf(r.get("page")));
        List<Map<String, Object>> likes = likes(r);
        List<Map<String, Object>> comments = comments(r);
        m.put("hasLike", viewer != null && likes.stream().anyMatch(l -> viewer.uid.equals(l.get("uid"))) ? 1 : 0);
        m.put("likeCount", likes.size());
        m.put("commentCount", comments.size());
        m.put("content", r.getOrDefault("content", ""));
        m.put("quote", r.getOrDefault("quote", ""));
        m.put("images", r.getOrDefault("images", new ArrayList<>()));
        List<Object> books = new ArrayList<>();
        State.Book b = r.get("bid") == null ? null : st.books.get(String.valueOf(r.get("bid")));
        if (b != null) books.add(DetailEndpoints.bookJson(s, b, viewer));
        m.put("books", books);
        List<Object> likeUsers = new ArrayList<>();
        for (Map<String, Object> l : likes) {
            State.User u = st.users.get(l.get("uid"));
            if (u != null) likeUsers.add(map("dateline", String.valueOf(l.get("time")), "user", st.profile(u, viewer)));
        }
        m.put("userLikeList", likeUsers);
        List<Object> cs = new ArrayList<>();
        for (Map<String, Object> c : full ? comments : comments.subList(Math.max(0, comments.size() - 3), comments.size())) {
            cs.add(commentJson(s, c, viewer));
        }
        m.put("comments", cs);
        if (!likes.isEmpty()) {
            Map<String, Object> l = likes.get(likes.size() - 1);
            State.User u = st.users.get(l.get("uid"));
            m.put("like", map("userX", u == null ? null : st.profile(u, viewer), "createTime", String.valueOf(l.get("time"))));
        }
        if (!comments.isEmpty()) {
            Map<String, Object> c = comments.get(comments.size() - 1);
            State.User u = st.users.get(c.get("uid"));
            m.put("comment", map("userX", u == null ? null : st.profile(u, viewer), "contentX", c.get("content"),
                    "createTime", String.valueOf(c.get("time"))));
        }
        m.put("editable", viewer != null && viewer.uid.equals(r.get("uid")) ? 1 : 0);
        return m;
    }

    /** A trend as the older screens read it (FriendsTrendModel): a note on a book. */
    static Map<String, Object> oldTrendJson(StandIn s, Map<String, Object> r, State.User viewer) {
        State st = s.state;
        State.User writer = st.users.get(r.get("uid"));
        List<Object> books = new ArrayList<>();
        State.Book b = r.get("bid") == null ? null : st.books.get(String.valueOf(r.get("bid")));
        if (b != null) books.add(DetailEndpoints.bookJson(s, b, viewer));
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> c : comments(r)) {
            State.User u = st.users.get(c.get("uid"));
            State.User reply = st.users.get(c.get("reply_uid"));
            comments.add(map("id", String.valueOf(c.get("id")), "user", u == null ? null : st.profile(u, viewer),
                    "dateline", String.valueOf(c.get("time")), "content", c.get("content"),
                    "reply_user", reply == null ? null : st.profile(reply, viewer)));
        }
        List<Object> likeUsers = new ArrayList<>();
        boolean me = false;
        for (Map<String, Object> l : likes(r)) {
            State.User u = st.users.get(l.get("uid"));
            if (u == null) continue;
            me |= u == viewer;
            likeUsers.add(map("dateline", String.valueOf(l.get("time")), "user", st.profile(u, viewer)));
        }
        return map("id", String.valueOf(r.get("tid")), "user", writer == null ? null : st.profile(writer, viewer),
                "books", books, "action_type", "4", "action_text", "写了笔记", "note_text", r.getOrDefault("content", ""),
                "dateline", String.valueOf(r.get("time")), "comments", comments, "commentCount", comments.size(),
                "like", map("userlist", likeUsers, "me", me), "star", star(r));
    }

    static Map<String, Object> commentJson(StandIn s, Map<String, Object> c, State.User viewer) {
        State.User u = s.state.users.get(c.get("uid"));
        State.User reply = s.state.users.get(c.get("reply_uid"));
        return map("id", c.get("id"), "commentUser", u == null ? null : s.state.profile(u, viewer),
                "replyUser", reply == null ? null : s.state.profile(reply, viewer),
                "createTime", String.valueOf(c.get("time")), "content", c.get("content"));
    }

    /** Where the viewer's feed of this type stands: the newest and the oldest tid it was sent. */
    static Map<String, Object> feedMark(State st, State.User viewer, String type) {
        String uid = viewer == null ? "" : viewer.uid;
        for (Map<String, Object> m : st.table("feedmarks")) {
            if (uid.equals(m.get("uid")) && type.equals(m.get("type"))) return m;
        }
        Map<String, Object> m = map("uid", uid, "type", type, "newest", 0L, "oldest", Long.MAX_VALUE);
        st.table("feedmarks").add(m);
        return m;
    }

    static Set<String> hiddenTrends(State st, State.User viewer) {
        Set<String> out = new LinkedHashSet<>();
        if (viewer == null) return out;
        for (Map<String, Object> h : st.table("trendhides")) {
            if (viewer.uid.equals(h.get("uid"))) out.add((String) h.get("tid"));
        }
        return out;
    }

    static Set<Integer> tagIds(State st, State.User viewer, String op) {
        Set<Integer> out = new LinkedHashSet<>();
        if (viewer == null) return out;
        for (Map<String, Object> c : st.table("tagchoices")) {
            if (viewer.uid.equals(c.get("uid")) && op.equals(c.get("op"))) out.add((Integer) c.get("tagId"));
        }
        return out;
    }

    /**
     * The tags of a trend: its book's category, then the tags its writer gave the book on the
     * shelf (a tag is made for a name seen first).
     */
    static Set<Integer> trendTagIds(State st, Map<String, Object> r) {
        Set<Integer> out = new LinkedHashSet<>();
        State.Book b = r.get("bid") == null ? null : st.books.get(String.valueOf(r.get("bid")));
        if (b == null) return out;
        List<String> names = new ArrayList<>();
        if (b.category != null && !b.category.isEmpty()) names.add(b.category);
        State.ShelfEntry e = st.shelf(String.valueOf(r.get("uid"))).get(b.bid);
        if (e != null) names.addAll(e.tags);
        for (String name : names) out.add(trendTagId(st, name));
        return out;
    }

    private static int trendTagId(State st, String name) {
        for (Map<String, Object> t : st.table("trendtags")) {
            if (name.equals(t.get("name"))) return (Integer) t.get("tagId");
        }
        int id = st.table("trendtags").size() + 1;
        st.table("trendtags").add(map("tagId", id, "name", name));
        return id;
    }

    /** The user's books with trends of the user's, by day of the latest trend; keyword filters by name. */
    static List<Map<String, Object>> bookGroups(StandIn s, State.User u, String keyword) {
        State st = s.state;
        Map<String, Map<String, Integer>> days = new LinkedHashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        synchronized (st) {
            for (Map<String, Object> r : st.table("trends")) {
                if (u.uid.equals(r.get("uid")) && r.get("bid") != null) counts.merge(String.valueOf(r.get("bid")), 1, Integer::sum);
            }
            for (Map<String, Object> r : newestFirst(st)) {
                String bid = r.get("bid") == null ? null : String.valueOf(r.get("bid"));
                if (!u.uid.equals(r.get("uid")) || bid == null || !seen.add(bid)) continue;
                State.Book b = st.books.get(bid);
                if (b == null || keyword != null && !contains(b.name, keyword)) continue;
                String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(intOf(r.get("time")) * 1000L));
                days.computeIfAbsent(day, k -> new LinkedHashMap<>()).put(bid, counts.get(bid));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> d : days.entrySet()) {
            List<Object> books = new ArrayList<>();
            for (Map.Entry<String, Integer> e : d.getValue().entrySet()) {
                books.add(map("book", DetailEndpoints.bookJson(s, st.books.get(e.getKey()), u), "dynamicCount", String.valueOf(e.getValue())));
            }
            out.add(map("dateFormat", d.getKey(), "books", books));
        }
        return out;
    }

    static Map<String, Object> interaction(Map<String, Object> r, State.User from, String type, Object time, String content, Object comment) {
        return map("from", map("avatar", from.headurl, "username", from.username, "id", from.uid), "createTime", String.valueOf(time),
                "type", type, "content", content, "comment", comment, "refContent", r.getOrDefault("content", ""),
                "exist", true, "refId", String.valueOf(r.get("tid")));
    }

    // ---- users ----

    /** When u last read the notifications or interactions (category), 0 if never. */
    static long readAt(State st, State.User u, String category) {
        for (Map<String, Object> r : st.table("alertreads")) {
            if (u.uid.equals(r.get("uid")) && category.equals(r.get("category"))) return (Long) r.get("time");
        }
        return 0;
    }

    /** When follower began to follow u (at the latest since follower joined). */
    static long followedAt(State.User follower, State.User u) {
        return follower.followed.getOrDefault(u.uid, follower.created);
    }

    static String followState(State.User viewer, State.User other) {
        if (viewer == null || !viewer.following.contains(other.uid)) return "0";
        return other.following.contains(viewer.uid) ? "2" : "1";
    }

    /** The users with books in the region (cityid), only those the viewer follows with friend=true. */
    static List<State.User> rooms(State st, StandIn.Request req) {
        State.User viewer = req.optUser();
        boolean friends = "true".equals(req.param("friend"));
        String region = req.param("cityid", "all");
        List<State.User> out = new ArrayList<>();
        synchronized (st) {
            for (State.User u : st.users.values()) {
                if (st.shelf(u.uid).isEmpty()) continue;
                if (friends && (viewer == null || !viewer.following.contains(u.uid))) continue;
                if (!region.equals("all") && !region.equals(u.province) && !region.equals(u.city) && !region.equals(u.county)) continue;
                out.add(u);
            }
        }
        return out;
    }

    /** The users whose room name (storename), user name (username) or either (all) holds the keyword. */
    static List<State.User> searchRooms(State st, StandIn.Request req) {
        List<State.User> out = new ArrayList<>();
        synchronized (st) {
            for (State.User u : st.users.values()) {
                String name = req.param("storename"), user = req.param("username"), all = req.param("all");
                boolean hit = name != null ? contains(u.storename, name)
                        : user != null ? contains(u.username, user)
                        : all != null && (contains(u.storename, all) || contains(u.username, all));
                if (hit) out.add(u);
            }
        }
        return out;
    }

    static String roomName(State.User u) {
        return u.storename == null || u.storename.isEmpty() ? u.username : u.storename;
    }

    static boolean contains(String text, String word) {
        return text != null && word != null && !word.isEmpty() && text.contains(word);
    }

    /** status 0: the user may not send messages yet (too few books and days); the user's numbers the app shows. */
    static Map<String, Object> limit(State st, State.User u) {
        int books = st.shelf(u.uid).size();
        long days = (now() - u.created) / 86400;
        return map("status", books >= MESSAGE_MIN_BOOKS || days >= MESSAGE_MIN_DAYS ? 1 : 0, "books_num", books, "days_num", days);
    }

    static boolean between(Map<String, Object> m, String a, String b) {
        return a.equals(m.get("from")) && b.equals(m.get("to")) || b.equals(m.get("from")) && a.equals(m.get("to"));
    }

    /** A message from the signed-in user to uid (content), kept when the limit lets them write. */
    static Map<String, Object> send(State st, StandIn.Request req) {
        State.User u = req.user();
        State.User to = st.users.get(req.need("uid"));
        if (to == null) throw new StandIn.Fail("10004", "no such user");
        String content = req.param("content", "").trim();
        if (content.isEmpty()) throw new StandIn.Fail("10002", "私信内容不能为空");
        if ((int) limit(st, u).get("status") == 0) {
            throw new StandIn.Fail("10006", "书房里至少要有" + MESSAGE_MIN_BOOKS + "本书或入驻" + MESSAGE_MIN_DAYS + "天才能发私信");
        }
        Map<String, Object> m = map("id", st.nextId(), "from", u.uid, "to", to.uid, "content", content, "time", now(),
                "read", new ArrayList<>(Collections.singletonList(u.uid)));
        synchronized (st) {
            st.table("messages").add(m);
        }
        return m;
    }

    /** The messages between u and other, newest first; u has now read them. */
    static List<Map<String, Object>> talk(State st, State.User u, String other) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (st) {
            for (Map<String, Object> m : st.table("messages")) {
                if (!between(m, u.uid, other)) continue;
                read(m).add(u.uid);
                out.add(0, m);
            }
        }
        return out;
    }

    static int removeTalk(State st, String uid, String other) {
        synchronized (st) {
            int before = st.table("messages").size();
            st.table("messages").removeIf(m -> between(m, uid, other));
            return before - st.table("messages").size();
        }
    }

    /** One row per user u talked with (the last message, the unread count), the latest talk first. */
    static List<Map<String, Object>> talks(State st, State.User u) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        synchronized (st) {
            for (Map<String, Object> m : st.table("messages")) {
                String other = u.uid.equals(m.get("from")) ? (String) m.get("to") : u.uid.equals(m.get("to")) ? (String) m.get("from") : null;
                State.User o = other == null ? null : st.users.get(other);
                if (o == null) continue;
                Map<String, Object> row = rows.remove(other);
                int unread = row == null ? 0 : Integer.parseInt((String) row.get("unread"));
                if (!read(m).contains(u.uid)) unread++;
                rows.put(other, map("uid", o.uid, "username", o.username, "headurl", o.headurl,
                        "message", m.get("content"), "unread", String.valueOf(unread), "lasttime", String.valueOf(m.get("time"))));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>(rows.values());
        Collections.reverse(out);
        return out;
    }

    static String messageXml(Map<String, Object> m, State.User viewer) {
        boolean sent = viewer.uid.equals(m.get("from"));
        return StandIn.xmlOf(map("id", m.get("id"), "uid", viewer.uid, "fuid", sent ? m.get("to") : m.get("from"),
                "is_sent", sent ? "1" : "0", "content", m.get("content"), "create_time", String.valueOf(m.get("time"))));
    }

    static Map<String, Object> messageJson(State st, Map<String, Object> m, State.User viewer) {
        State.User from = st.users.get(m.get("from"));
        State.User to = st.users.get(m.get("to"));
        State.User other = viewer.uid.equals(from.uid) ? to : from;
        return map("fuUsername", other.username, "fuAvatar", other.headurl, "content", m.get("content"),
                "create_time", String.valueOf(m.get("time")), "uAvatar", viewer.headurl,
                "is_sent", viewer.uid.equals(from.uid) ? "1" : "0");
    }

    static <T> List<T> pageOf(List<T> all, StandIn.Request req) {
        return ShellEndpoints.page(all, req.intParam("page_index", 1), req.intParam("page_size", Math.max(1, all.size())));
    }
}
