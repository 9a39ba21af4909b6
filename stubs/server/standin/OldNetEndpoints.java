/*
 * Stand-in server endpoints of the older XML layer (util.Network and the api wrappers): a page of
 * the user's shelf, books found by name, the user's unknown books, and a file download. Part of
 * the stand-in server, not of the app.
 */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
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
            int size = req.intParam("page_size", 15);
            int from = Math.max(0, (req.intParam("page_index", 1) - 1) * size);
            StringBuilder b = new StringBuilder("<total>" + books.size() + "</total><books>");
            for (State.Book book : books.subList(Math.min(from, books.size()), Math.min(from + size, books.size()))) {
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
            int size = req.intParam("page_size", 30);
            int from = Math.max(0, (req.intParam("page_index", 1) - 1) * size);
            StringBuilder b = new StringBuilder("<total>" + mine.size() + "</total><books>");
            for (Map<String, Object> r : mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))) {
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

        // a file to download: {size} bytes
        s.raw("download/{size}", req -> {
            byte[] body = new byte[Integer.parseInt(req.path("size"))];
            for (int i = 0; i < body.length; i++) body[i] = (byte) i;
            req.send(200, "application/vnd.android.package-archive", body);
        });
    }
}
