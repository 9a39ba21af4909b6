/*
 * Checks the XML network layer against a StandIn server that signIn starts before every test, with
 * a newly added user signed in. Some tests call Network.getNetwork(context).httpGetUpdate with a
 * parser and read that parser's fields as soon as the call returns. Others go through a BookApi
 * method and collect what its callback receives in a local list, which StandIn.until is given to
 * watch. ErrorParser is also run on its own through a plain SAX reader. The download test drives
 * DownloadActivity through its static fields and then reads its views and the file it wrote.
 */
package com.quarivio.client.shaishufang.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivio.client.shaishufang.AccountScreens;
import com.quarivio.client.shaishufang.Listener;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.extraactivity.DownloadActivity;
import com.quarivio.client.shaishufang.api.BookApi;
import com.quarivio.client.shaishufang.http.HttpCallback;
import com.quarivio.client.shaishufang.util.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import standin.StandIn;
import standin.State;

/** The older XML layer against the stand-in server: Network, its parsers and the api wrappers. */
@RunWith(RobolectricTestRunner.class)
public class OldNetworkTest {
    /**
     * Replaced by signIn before each test; tests add books through server.state.
     */
    private StandIn server;
    private State.User user;
    private Context context;

    @Before
    public void signIn() {
        server = StandIn.start();
        // The name carries server.state.nextId(), so each test's user gets its own suffix.
        user = server.state.addUser("old" + server.state.nextId(), null, null, "secret");
        AccountScreens.signIn(server, user);
        // Network.getNetwork and the BookApi Listener both take this application context.
        context = RuntimeEnvironment.getApplication();
    }

    /** A hash error element reaches a parser's reader, and a wrapper's caller, as ErrorInfo. */
    @Test
    public void errorElementReachesTheCallerAsErrorInfo() throws Exception {
        // httpGetUpdate fills this parser in place, and it is read right after the call returns,
        // so this path runs synchronously.
        BookLookupResponse parser = new BookLookupResponse();
        // The prompts request carries no name, and the parser is expected to hold the server's
        // 10002 / "missing parameter name" error.
        Network.getNetwork(context).httpGetUpdate("http://api.books.example/index.php/api2/book/prompts?fmt=xml",
                parser, context);
        assertEquals("10002", parser.getError().getErrorCode());
        assertEquals("missing parameter name", parser.getError().getMessage());

        // The callback fires later, so what it receives goes into this list for the wait below.
        final List<String> errors = new ArrayList<>();
        BookApi.getInstance().deleteUnknownBook("", new HttpCallback() {
            @Override
            public void onResult(BaseParser result) {
                // A success is recorded as text instead of being ignored, so a wrong outcome fails
                // the assertion at once and does not leave the wait hanging.
                errors.add("no error");
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        }, new RowParser());
        StandIn.until(() -> !errors.isEmpty());
        assertEquals("missing parameter id", errors.get(0));
    }

    /** ErrorParser takes an error element outside result as the error text, and message from inside result. */
    @Test
    public void errorParserReadsTheErrorOutsideTheResult() throws Exception {
        // Input to the parser: an error element directly under rsp, and a message element nested
        // in result.
        ErrorParser parser = new ErrorParser();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // createHandler supplies the SAX handler that fills this parser's error and message as the
        // document is read.
        reader.setContentHandler(parser.createHandler());
        reader.parse(new InputSource(new StringReader("<rsp><error>尚未绑定豆瓣账号</error><result><message>ok</message></result></rsp>")));
        assertEquals("尚未绑定豆瓣账号", parser.getError());
        assertEquals("ok", parser.getMessage());
    }

    /** An answer other than 200 holds no connection: past the pool's 20, calls still get the server's answer. */
    @Test
    public void failedAnswersLeaveTheLayerWorking() throws Exception {
        // 21 rounds is one more than a pool of 20. If each failed answer kept a connection, the
        // 21st call would find none free and would not get error.server.response.
        for (int i = 0; i < 21; i++) {
            BookLookupResponse parser = new BookLookupResponse();
            // The nosuch path gets an answer other than 200, which the parser reports as
            // error.server.response rather than as a parsed body.
            Network.getNetwork(context).httpGetUpdate("http://api.books.example/index.php/api2/nosuch?fmt=xml", parser, context);
            assertEquals("error.server.response", parser.getError().getErrorCode());
        }
    }

    /** BookApi.lookupBook hands the books found to its Listener on the main thread. */
    @Test
    public void wrapperListenerGetsTheBooksFound() throws Exception {
        // The lookup word "Solitude" matches this title, so exactly this book is expected back.
        State.Book book = server.state.addBook("9787544253994", "One Hundred Years of Solitude", "Garcia Marquez", "NH");
        final List<BookLookupResponse> results = new ArrayList<>();
        BookApi.getInstance().lookupBook("Solitude", new Listener<BookLookupResponse>(context) {
            @Override
            public void onResult(BookLookupResponse result, boolean success, Exception e) {
                assertTrue(success);
                assertNull(e);
                // Listener must deliver on the main looper; an assertion failing here happens
                // inside the callback, before results is filled.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                results.add(result);
            }
        }, new BookLookupResponse());
        StandIn.until(() -> !results.isEmpty());
        // Exactly one match is expected, and its id must equal the bid the state gave the book.
        assertEquals(1, results.get(0).lookupBookInfo.size());
        assertEquals(book.bid, results.get(0).lookupBookInfo.get(0).id);
    }

    /** DownloadActivity fetches the new version through Network.DownloadNewVersion, showing its progress. */
    @Test
    public void downloadShowsItsProgress() throws Exception {
        // The final check reads a file under Environment.getExternalStorageDirectory(), so storage
        // is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These flags are static, so a true left by an earlier run would end the wait below at
        // once; they are cleared first.
        DownloadActivity.downloadStarted = DownloadActivity.downloadSucceeded = DownloadActivity.downloadFailed = false;
        // The checks below expect 50000 from this address: textView2 shows "50000" and the saved
        // file is 50000 bytes long.
        DownloadActivity.downloadUrl = "https://shelfapp.example/download/50000";
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The wait also ends on failure, so a failed download reaches the assertion and does not
        // wait forever.
        StandIn.until(() -> DownloadActivity.downloadSucceeded || DownloadActivity.downloadFailed);
        assertTrue(DownloadActivity.downloadSucceeded);
        // A finished download leaves the bar at 100, and the install button becomes visible.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
        assertEquals("50000", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dl_button_install).getVisibility());
        assertEquals(50000, new File(Environment.getExternalStorageDirectory(), "shaishufang/cache/ktemp.kpg").length());
    }
}
