/*
 * Stand-in server endpoints for discovery and search: the discover page, recommended
 * books, the book gallery by source, the want-to-buy list ("cart", toggled by the book detail
 * part's api2/cart/add|delete) with its sellers' prices and its count, the old top lists, and the
 * book search over all books (in JSON, and in XML for the older layer). Part of the stand-in
 * server, not of the app.
 *
 * Reads the tables "cart" {uid, bid} and "sellers" {bid, seller, price, stock, self} (book detail
 * part) and "discoverads" {image, url} (the banners the operator put up; none unless added).
 * "new" is the order books came in (latest first), "hot" the number of shelves holding a book.
 */
package standin;

import static standin.DetailEndpoints.bookJson;
import static standin.DetailEndpoints.inCart;
import static standin.DetailEndpoints.map;
import static standin.DetailEndpoints.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DiscoveryEndpoints implements StandIn.Endpoints {

    @Override
    public void register(StandIn s) {
        s.json("api2/cart/discoveries", req -> {
            State.User u = req.user();
            List<Object> banners = new ArrayList<>(s.state.table("discoverads"));
            return map("userCartCount", cart(s, u.uid).size(), "bannerAds", banners,
                    "recentList", books(s, source(s, "new"), u, 6), "hotList", books(s, source(s, "hot"), u, 6));
        });

        // two books the user neither holds nor wants yet, the most held first
        s.json("api3/recommendation/books", req -> {
            State.User u = req.user();
            List<State.Book> picks = new ArrayList<>();
            for (State.Book b : source(s, "hot")) {
                if (!s.state.shelf(u.uid).containsKey(b.bid) && !inCart(s, u.uid, b.bid)) picks.add(b);
            }
            return map("books", books(s, picks, u, 2));
        });

        s.json("api2/cart/gallery", req -> {
            State.User u = req.user();
            String src = req.param("src", "new");
            if (!src.equals("new") && !src.equals("hot")) throw new StandIn.Fail("10002", "unknown source " + src);
            return page(books(s, source(s, src), u, Integer.MAX_VALUE), req);
        });

        s.json("api2/cart/number", req -> map("total", String.valueOf(cart(s, req.user().uid).size())));

        // the want-to-buy list, latest first, with each seller's price (0: the seller has none)
        s.json("api2/cart/index", req -> {
            List<String> bids = cart(s, req.user().uid);
            Collections.reverse(bids);
            List<Object> cart = new ArrayList<>();
            for (String bid : bids) {
                State.Book b = s.state.books.get(bid);
                if (b == null) continue;
                Double low = MallEndpoints.lowestPrice(s, bid);
                Map<String, Object> m = map("bid", bid, "name", b.name, "author", b.author, "image", b.img,
                        "price", low == null ? "-1.00" : String.format("%.2f", low),
                        "ori_price", b.price == null ? "" : b.price);
                for (String seller : DetailEndpoints.SELLERS) {
                    Double p = MallEndpoints.sellerPrice(s, bid, seller);
                    m.put(seller, map("price", p == null ? 0 : (int) Math.ceil(p)));
                }
                cart.add(m);
            }
            return map("cart", page(cart, req));
        });

        // old discovery lists (TopBooksBean): new, hot, and books being added now (shelved today)
        for (String list : new String[]{"new", "hot", "collecting"}) s.json("api2/top/" + list, req -> {
            List<State.Book> books = list.equals("collecting") ? collecting(s) : source(s, list);
            List<Object> top = new ArrayList<>();
            for (State.Book b : books) top.add(map("bid", b.bid, "name", b.name, "author", b.author, "cover", b.img));
            return map("books", page(top, req));
        });

        // all books whose name, author or ISBN holds the text
        s.json("api2/books/search", req -> {
            State.User u = req.optUser();
            List<Object> found = new ArrayList<>();
            for (State.Book b : search(s, req)) found.add(bookJson(s, b, u));
            return map("books", page(found, req));
        });
        // the same for the older XML layer (BookSearchParser: result/books/item)
        s.xml("api2/books/search", req -> {
            StringBuilder x = new StringBuilder("<books>");
            for (State.Book b : page(search(s, req), req)) {
                x.append("<item><bid>").append(b.bid).append("</bid><isbn>").append(StandIn.esc(b.isbn))
                        .append("</isbn><name>").append(StandIn.esc(b.name)).append("</name><author>")
                        .append(StandIn.esc(b.author)).append("</author><press>").append(StandIn.esc(b.press))
                        .append("</press><img>").append(StandIn.esc(b.img)).append("</img></item>");
            }
            return x.append("</books>").toString();
        });
    }

    private static List<State.Book> search(StandIn s, StandIn.Request req) {
        String text = req.need("text").trim().toLowerCase();
        List<State.Book> found = new ArrayList<>();
        for (State.Book b : source(s, "new")) {
            if (has(b.name, text) || has(b.author, text) || text.equals(b.isbn)) found.add(b);
        }
        return found;
    }

    private static boolean has(String field, String text) {
        return field != null && field.toLowerCase().contains(text);
    }

    /** The bids on the user's want-to-buy list, in the order they were added. */
    static List<String> cart(StandIn s, String uid) {
        List<String> bids = new ArrayList<>();
        for (Map<String, Object> o : s.state.table("cart")) {
            if (uid.equals(o.get("uid"))) bids.add((String) o.get("bid"));
        }
        return bids;
    }

    /** All books, "new" (latest first) or "hot" (most held first, then latest). */
    static List<State.Book> source(StandIn s, String src) {
        List<State.Book> books;
        synchronized (s.state) {
            books = new ArrayList<>(s.state.books.values());
        }
        Collections.reverse(books);
        if (src.equals("hot")) books.sort(Comparator.comparingInt((State.Book b) -> -holders(s, b.bid)));
        return books;
    }

    private static int holders(StandIn s, String bid) {
        int n = 0;
        synchronized (s.state) {
            for (Map<String, State.ShelfEntry> shelf : s.state.shelves.values()) if (shelf.containsKey(bid)) n++;
        }
        return n;
    }

    /** Books put on a shelf in the last day, latest first. */
    private static List<State.Book> collecting(StandIn s) {
        long since = System.currentTimeMillis() / 1000 - 86400;
        List<State.Book> books = new ArrayList<>();
        for (State.Book b : source(s, "new")) {
            boolean recent = false;
            synchronized (s.state) {
                for (Map<String, State.ShelfEntry> shelf : s.state.shelves.values()) {
                    State.ShelfEntry e = shelf.get(b.bid);
                    if (e != null && e.added >= since) recent = true;
                }
            }
            if (recent) books.add(b);
        }
        return books;
    }

    /** At most max books as BookModel (and BookGalleryCard: "image") read them. */
    private static List<Object> books(StandIn s, List<State.Book> books, State.User u, int max) {
        List<Object> out = new ArrayList<>();
        for (State.Book b : books) {
            if (out.size() >= max) break;
            Map<String, Object> m = bookJson(s, b, u);
            m.put("image", b.img);
            out.add(m);
        }
        return out;
    }
}
