/*
 * Shows a single review with its title, author, time and body. When the intent carries no link,
 * the HTML text passed in is shown directly. Otherwise a worker thread downloads the review page,
 * fetches a list of regular expressions from the server and posts message 2. The handler, created
 * on the main thread, then runs parseComment to fill the views from the page; other message codes
 * show their text as a toast. Page start and end are reported to TCAgent in onResume and onPause.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import com.quarivio.client.shaishufang.parse.RegexParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DouBanCommentDetailActivity extends BaseActivity {
    private static final String TAG = DouBanCommentDetailActivity.class.getSimpleName();
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.authorTextView)
    TextView authorTextView;
    @BindView(R.id.timeTextView)
    TextView timeTextView;
    @BindView(R.id.webView)
    WebView webView;


    private String bookName;
    private String title;
    private String author;
    private String link;
    private String time;
    private String text;

    private String html;  // 抓取的评论页数据
    private String titlePattern;  // 标题正则表达式
    private String timePattern;
    private String summaryPattern;
    private String authorPattern;
    private String contentPattern;  // 评论详情内容正则表达式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail_douban_comment_detail);
        ButterKnife.bind(this);

        // Scripts are off and text is read as UTF-8 for both loadData paths below.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDefaultFontSize(19);

        bookName = getIntent().getStringExtra("BookName");
        title = getIntent().getStringExtra("CommentTitle");
        author = getIntent().getStringExtra("CommentAuthor");
        link = getIntent().getStringExtra("CommentLink");
        time = getIntent().getStringExtra("CommentTime");
        text = getIntent().getStringExtra("CommentText");

        // Created on the main thread, so handleMessage may touch views. Code 2 means html and the
        // five patterns are ready.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        parseComment();
                        break;
                    default:
                        Toast.makeText(DouBanCommentDetailActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Drops the last six characters and turns the T separator into a space. For example, a
        // 25-character value keeps its first 19 characters, with T replaced by a space. Values of
        // six characters or fewer are not shown.
        if (time != null && time.length() > 6) {
            time = time.substring(0, time.length() - 6).replace("T", " ");
            timeTextView.setText(time);
        }

        // Without a link there is nothing to download, so the intent's own text, title and author
        // are shown.
        if (link == null || "".equals(link)) {
            webView.loadData(text, "text/html; charset=UTF-8", null);

            titleTextView.setText(title);
            authorTextView.setText(author);

        } else {
            // The download and regex fetch run off the main thread; fetchComment reports back only
            // through handler messages.
            Thread t = new Thread() {
                public void run() {
                    fetchComment();
                }
            };
            t.start();
        }
    }

    /**
     * 抓取评论原页面
     *
     * @param urlString 评论网址
     */
    public String downloadHtml(String urlString) {
        // An http link is moved to https; a link that is already https is kept.
        urlString = urlString.replaceFirst("^http:", "https:");
        HttpURLConnection urlConnection = null;
        URL url = null;
        // Starts as an empty string and stays so if the URL is malformed or the connection or read
        // fails, so callers get an empty string, never null.
        String result = "";
        try {
            url = new URL(ServerSetting.rewrite(urlString));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url != null) {
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream in = urlConnection.getInputStream();
                result = readStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads line by line and ends every line with \n. A null stream gives an empty string, and a
     * failure partway through also returns empty, discarding the partial text.
     */
    public static String readStream(InputStream is) {
        if (is == null) {
            return "";
        }
        String source = "";
        try {
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder("");
            String line = bufferedReader.readLine();
            while (line != null) {
                sb.append(line).append("\n");
                line = bufferedReader.readLine();
            }
            source = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * 从网站fetch并解析面板评论列表使用的正则表达式
     */
    private void fetchComment() {
        // html is written here on the worker thread and read by parseComment only after message 2
        // is posted.
        html = downloadHtml(link);
        SSFLog.i(TAG, html);

        RegexParser parser = new RegexParser();
        Network.getNetwork(this).httpGetUpdate("http://booknest.example/index.php/api2/comments/Doubanreg", parser, this);
        ErrorInfo error = parser.getError();
        // An error is posted with code 3, which the handler shows as a toast. The regex check
        // below still runs afterwards.
        if (error != null) {
            sendMessage(3, error.getMessage());
        }

        // The patterns are taken by fixed position: title, time, summary, author, content.
        if (parser.getRegexes() != null && parser.getRegexes().size() > 0) {
            titlePattern = parser.getRegexes().get(0);
            timePattern = parser.getRegexes().get(1);
            summaryPattern = parser.getRegexes().get(2);
            authorPattern = parser.getRegexes().get(3);
            contentPattern = parser.getRegexes().get(4);

            sendMessage(2, null);
        } else {
            sendMessage(1, "");
        }
    }

    /**
     * 解析评论
     */
    private void parseComment() {
        // Group 2 of each pattern holds the value. The title keeps the first match only, while
        // time, author and content overwrite on every match, so the last match wins.
        Pattern pattern = Pattern.compile(titlePattern);
        Matcher m = pattern.matcher(html);
        while (m.find()) {
            titleTextView.setText(m.group(2));
            break;
        }

        Pattern timePattern2 = Pattern.compile(timePattern);
        Matcher mt = timePattern2.matcher(html);
        while (mt.find()) {
            timeTextView.setText(mt.group(2));
        }

        Pattern summaryPattern2 = Pattern.compile(summaryPattern);
        summaryPattern2.matcher(html);


        Pattern autherPattern2 = Pattern.compile(authorPattern);
        Matcher ma = autherPattern2.matcher(html);
        while (ma.find()) {
            authorTextView.setText(ma.group(2));
        }


        Pattern contentPattern2 = Pattern.compile(contentPattern);
        Matcher mc = contentPattern2.matcher(html);
        while (mc.find()) {
            String coment = mc.group(2);
            webView.loadData(coment, "text/html; charset=UTF-8", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page code.
        TCAgent.onPageStart(this, "P070100");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "P070100");
    }
}
