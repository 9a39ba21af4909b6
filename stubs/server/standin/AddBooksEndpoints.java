/*
 * Stand-in server endpoints for adding books: ISBN scans and lookups, putting scanned
 * books on the shelf, adding a found book, the hand-made book form (multipart) with its similar-book
 * prompts and categories, search suggestions, OCR of a photographed page (the app's own endpoint
 * and the two Baidu OCR APIs the old screen calls; all run Debian's tesseract), excerpts kept from
 * it, the recently added books, a book's new cover (old class screen) and the app's QR rule. Part
 * of the stand-in server, not of the app.
 *
 * State: the catalogue (state.books) and shelves (state.shelf). Tables: "unknown" {id, uid, isbn}
 * (codes put on the shelf that the catalogue lacks; OldNetEndpoints lists them), "ocr" {id, uid,
 * text} (recognised pages), "excerpts" {tid, uid, bid, content, quote, page, time, ssfocrid}
 * (DetailEndpoints lists them).
 */
package standin;

import static standin.DetailEndpoints.bookJson;
import static standin.DetailEndpoints.map;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AddBooksEndpoints implements StandIn.Endpoints {

    @Override
    public void register(StandIn s) {
        State st = s.state;

        // a scanned code: the catalogue's book (status 1) or only the code (status 0: unknown)
        s.json("api2/book/scan/isbn/{isbn}", req -> {
            req.user();
            String isbn = req.path("isbn");
            State.Book b = book(st, isbn);
            if (b == null) return map("isbn", isbn, "status", 0, "bid", "", "name", "", "img", "", "author", "");
            return map("isbn", b.isbn, "status", 1, "bid", b.bid, "name", b.name, "img", b.img, "author", b.author);
        });
        // a book by its ISBN (BookModel); an unknown one is an error the screens show
        s.json("api2/book/scan", req -> {
            State.Book b = book(st, req.need("isbn"));
            if (b == null) throw new StandIn.Fail("10004", "没有找到这本书");
            Map<String, Object> m = bookJson(s, b, req.optUser());
            m.put("status", "1"); // recognised (the scan screens read 0 and -1 as unknown)
            return m;
        });

        // the scanned codes go on my shelf: "1" put there, "2" already there, "0" unknown (kept as
        // an unknown book to create later)
        s.json("api2/bookroom/add", req -> {
            String uid = req.user().uid;
            Set<String> isbns = new LinkedHashSet<>(ShellEndpoints.ids(req.need("isbn")));
            List<Object> books = new ArrayList<>();
            int succeed = 0;
            for (String isbn : isbns) {
                State.Book b = book(st, isbn);
                if (b == null) {
                    keepUnknown(st, uid, isbn);
                    books.add(map("bid", "", "img", "", "name", "", "status", "0", "isbn", isbn));
                } else {
                    boolean had = st.shelf(uid).containsKey(b.bid);
                    st.putOnShelf(uid, b.bid);
                    if (!had) succeed++;
                    books.add(map("bid", b.bid, "img", b.img, "name", b.name, "status", had ? "2" : "1", "isbn", isbn));
                }
            }
            return map("total", isbns.size(), "succeed", succeed, "aborted", isbns.size() - succeed, "books", books);
        });

        // a catalogue book (its sid is its bid) onto my shelf
        s.json("api2/book/addtostorebysid", req -> {
            String uid = req.user().uid;
            State.Book b = st.books.get(req.need("sid"));
            if (b == null) throw new StandIn.Fail("10004", "没有这本书");
            boolean had = st.shelf(uid).containsKey(b.bid);
            st.putOnShelf(uid, b.bid);
            return map("hold", had ? "2" : "1");
        });

        // the book form (multipart; cover in "img"): a new book onto my shelf, or my edit of one
        s.json("api2/book/addbookbyuser2", req -> {
            String uid = req.user().uid;
            String isbn = req.param("isbn", "");
            if (!isbn.isEmpty() && st.bookByIsbn(isbn) != null) {
                throw new StandIn.Fail("10005", "ISBN " + isbn + " 的书已存在");
            }
            State.Book b = st.addBook(isbn, req.need("book_name"), req.param("author", ""), req.param("press", ""));
            fill(s, b, req);
            st.putOnShelf(uid, b.bid);
            st.table("unknown").removeIf(u -> uid.equals(u.get("uid")) && isbn.equals(u.get("isbn")));
            return bookJson(s, b, req.user());
        });
        s.json("api2/book/editbookbyuser", req -> {
            State.Book b = st.books.get(req.need("bid"));
            if (b == null) throw new StandIn.Fail("10004", "没有这本书");
            b.name = req.param("book_name", b.name);
            b.author = req.param("author", b.author);
            b.press = req.param("press", b.press);
            b.isbn = req.param("isbn", b.isbn);
            fill(s, b, req);
            return bookJson(s, b, req.user());
        });

        // books like the one being made by hand: name (and author, when given) held by theirs
        s.json("api2/book/prompts", req -> {
            String name = req.need("name");
            String author = req.param("author", "");
            List<Object> found = new ArrayList<>();
            for (State.Book b : st.books.values()) {
                if (has(b.name, name) && (author.isEmpty() || has(b.author, author))) {
                    found.add(map("img", b.img, "name", b.name, "author", b.author, "sid", b.bid, "bid", b.bid));
                }
            }
            return map("books", DetailEndpoints.page(found, req));
        });

        // the categories of the book form: those of the catalogue holding the text
        s.json("api2/book/category", req -> {
            String text = req.param("text", "");
            Set<String> names = new TreeSet<>();
            for (State.Book b : st.books.values()) if (b.category != null && has(b.category, text)) names.add(b.category);
            List<Object> out = new ArrayList<>();
            for (String n : names) out.add(map("id", n, "name", n));
            return out;
        });

        // search suggestions: names and authors of catalogue books holding the text
        s.json("api2/suggest", req -> {
            String text = req.need("text");
            Set<String> found = new TreeSet<>();
            for (State.Book b : st.books.values()) {
                if (has(b.name, text)) found.add(b.name);
                if (has(b.author, text)) found.add(b.author);
            }
            return new ArrayList<>(found);
        });

        // the books last put on my shelf, latest first
        s.json("api2/recent/added", req -> recent(s, req));
        s.json("api2/bookroom/books", req -> recent(s, req));
        s.json("api3/dynamic/recentbooks", req -> map("recentBooks", recent(s, req).get("books")));

        // OCR of a page (the app's endpoint): parts "deviceType" and "img"
        s.json("api2/backendocr/ocr", req -> {
            String uid = req.user().uid;
            byte[] img = req.file("img");
            if (img == null) throw new StandIn.Fail("10002", "没有图片");
            String text = ocr(img);
            if (text.isEmpty()) throw new StandIn.Fail("10006", "没有识别到文字");
            String id = st.nextId();
            st.table("ocr").add(map("id", id, "uid", uid, "text", text));
            return map("ocrRecordId", id, "wordsResult", text);
        });
        // which OCR the old screen uses: V2 is Baidu's general API, its req_key the access token
        s.json("api2/system/ocrversion", req -> map("version", "V2", "req_key", "standin-ocr"));
        // Baidu's general OCR: form field "image" (base64)
        s.raw("rest/2.0/ocr/v1/general", req -> {
            String image = req.param("image");
            List<Object> words = new ArrayList<>();
            if (image != null) {
                for (String line : ocr(Base64.getMimeDecoder().decode(image)).split("\n")) {
                    if (!line.trim().isEmpty()) words.add(map("words", line.trim()));
                }
            }
            Map<String, Object> r = map("words_result_num", String.valueOf(words.size()), "words_result", words);
            if (words.isEmpty()) r.put("error_msg", "no text in the image");
            req.send(200, "application/json; charset=utf-8", s.gson.toJson(r).getBytes(StandardCharsets.UTF_8));
        });
        // Baidu's older paid OCR: file part "image"
        s.raw("idl_baidu/baiduocrpay/idlocrpaid", req -> {
            byte[] image = req.file("image");
            List<Object> words = new ArrayList<>();
            if (image != null) {
                for (String line : ocr(image).split("\n")) {
                    if (!line.trim().isEmpty()) words.add(map("word", line.trim()));
                }
            }
            Map<String, Object> r = words.isEmpty() ? map("errNum", "-1", "errMsg", "no text in the image", "retData", words)
                    : map("errNum", "0", "errMsg", "success", "retData", words);
            req.send(200, "application/json; charset=utf-8", s.gson.toJson(r).getBytes(StandardCharsets.UTF_8));
        });

        // an excerpt of a book (from OCR or typed), kept for the book's excerpt list
        s.json("api2/excerpt/create", req -> {
            String uid = req.user().uid;
            String bid = req.need("bid");
            if (!st.books.containsKey(bid)) throw new StandIn.Fail("10004", "没有这本书");
            String tid = st.nextId();
            st.table("excerpts").add(map("tid", tid, "uid", uid, "bid", bid, "content", req.need("content"),
                    "quote", req.param("quote", ""), "page", req.param("page", ""), "time", DetailEndpoints.now(),
                    "ssfocrid", req.param("ssfocrid", "")));
            return map("excerpt_id", tid, "tid", tid);
        });

        // a cover photographed or cropped for a book that has none (the old class screen): parts bid,
        // uid and the file "attached_file"; the picture becomes the book's cover
        s.xml("api2/book/fixbookimg", req -> {
            req.user();
            State.Book b = st.books.get(req.need("bid"));
            byte[] img = req.file("attached_file");
            if (b == null || img == null) throw new StandIn.Fail("10002", "missing parameter");
            b.img = s.store(img, "jpg");
            return "<status>1</status><url>" + StandIn.esc(b.img) + "</url>";
        });

        // the scheme of the app's own QR links
        s.json("api2/qr/rule", req -> map("rule", map("scheme", "https")));
    }

    /** The catalogue's book by its ISBN-13, or by an ISBN-10 (the same book's 978 code). */
    static State.Book book(State st, String isbn) {
        if (isbn != null && isbn.matches("\\d{9}[\\dXx]")) {
            String core = "978" + isbn.substring(0, 9);
            int sum = 0;
            for (int i = 0; i < 12; i++) sum += (core.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            isbn = core + (10 - sum % 10) % 10;
        }
        return st.bookByIsbn(isbn);
    }

    private static String ocr(byte[] image) {
        try {
            return StandIn.ocr(image);
        } catch (Exception e) {
            throw new StandIn.Fail("10007", "OCR failed: " + e.getMessage());
        }
    }

    private static void keepUnknown(State st, String uid, String isbn) {
        for (Map<String, Object> u : st.table("unknown")) {
            if (uid.equals(u.get("uid")) && isbn.equals(u.get("isbn"))) return;
        }
        st.table("unknown").add(map("id", st.nextId(), "uid", uid, "isbn", isbn));
    }

    private static void fill(StandIn s, State.Book b, StandIn.Request req) {
        b.press_time = req.param("press_time", b.press_time);
        b.category = req.param("category", b.category);
        b.page = req.param("page", b.page);
        b.price = req.param("price", b.price);
        if (req.param("size") != null) b.extra.put("size", req.param("size"));
        byte[] img = req.file("img");
        if (img != null) b.img = s.store(img, "jpg");
    }

    private static Map<String, Object> recent(StandIn s, StandIn.Request req) {
        State.User u = req.user();
        List<State.ShelfEntry> entries = new ArrayList<>(s.state.shelf(u.uid).values());
        entries.sort((a, b) -> Long.compare(b.added, a.added));
        List<Object> books = new ArrayList<>();
        for (State.ShelfEntry e : entries) books.add(bookJson(s, s.state.books.get(e.bid), u));
        return map("books", DetailEndpoints.page(books, req));
    }

    private static boolean has(String field, String text) {
        return field != null && field.toLowerCase().contains(text.toLowerCase());
    }
}
