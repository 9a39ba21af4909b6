/*
 * Runs a one-shot import of the user's books from Douban. Tapping the confirm button swaps in a
 * progress view, starts a one-second Timer that animates trailing dots on the title, and starts a
 * worker thread that calls importFromDouban. That worker makes a blocking sync request through
 * Network and reports the outcome with sendMessage, which the handler built in onCreate receives
 * on the main thread. Each of the three outcome codes hides the progress bar and calls stopTimer.
 * Only a successful sync records the import in AppPrefs and ends the activity through a dialog.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.parse.DoubanSyncParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ImportDoubanBookActivity extends BaseActivity {

    private ProgressBar progressBar;

    private View backButton;

    /**
     * Both are created fresh on each confirm tap and released by stopTimer, so both are null while
     * no animation runs.
     */
    Timer timer;
    TimerTask timerTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_t_diolog_douban_old);
        ((TextView) findViewById(R.id.center_text)).setText(R.string.import_douban_book);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        // The navigation-hiding flags are set only when the running platform is at least the
        // version checked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            backButton.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        ((Button) findViewById(R.id.from_douban_later)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final View removeFromDoubanView = findViewById(R.id.remove_from_douban);
        final View removingView = findViewById(R.id.remove_from_douban_ing);

        ((Button) findViewById(R.id.from_douban_yes)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reports the confirm tap to the TCAgent analytics library before the import
                // starts.
                TCAgent.onEvent(ImportDoubanBookActivity.this, "A01020401");

                removeFromDoubanView.setVisibility(View.GONE);
                removingView.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.center_text)).setText(R.string.remove_from_douban_ing_txt);

                // Reset so that the animated title starts with no dots.
                tickCount = 0;
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the TextView update is
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //设置显示的文字
                                int index = tickCount % 4;
                                String titleString = getResources().getString(R.string.remove_from_douban_ing_txt);
                                // The suffix cycles with period four: tick 0 shows no dot, tick 5
                                // gives 5 % 4 = 1 and one dot, and tick 7 gives three dots.
                                if (index == 0) {
                                    ((TextView) findViewById(R.id.center_text)).setText(titleString + "");
                                } else if (index == 1) {
                                    ((TextView) findViewById(R.id.center_text)).setText(titleString + ".");
                                } else if (index == 2) {
                                    ((TextView) findViewById(R.id.center_text)).setText(titleString + "..");
                                } else if (index == 3) {
                                    ((TextView) findViewById(R.id.center_text)).setText(titleString + "...");
                                }

                                tickCount = tickCount + 1;
                            }
                        });
                    }
                };
                // The first tick runs at once, then one runs every 1000 ms until stopTimer cancels
                // the task.
                timer.schedule(timerTask, 0, 1000);

                // The blocking network call runs off the main thread, and its result comes back
                // through the handler below.
                new Thread() {
                    public void run() {
                        importFromDouban();
                    }
                }.start();

            }
        });

        // Assigned after the confirm listener is set; that listener reads progressBar only when
        // clicked, and by then it has been assigned.
        progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
        progressBar.setVisibility(View.GONE);
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Every message hides the progress bar, and an unknown code does nothing else.
                progressBar.setVisibility(View.GONE);
                switch (msg.what) {
                    case ERROR:
                        Toast.makeText(ImportDoubanBookActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        stopTimer();
                        break;
                    case MESSAGE: {
                        Toast.makeText(ImportDoubanBookActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        stopTimer();
                        break;
                    }
                    case DOUBAN: {
                        removingView.setVisibility(View.GONE);
                        AppPrefs.save(ImportDoubanBookActivity.this, "have", "YES");
                        // A dialog is not shown for an activity that is already finishing, so the
                        // success text is skipped then; the preference is still saved.
                        if (!isFinishing()) {
                            new AlertDialog.Builder(ImportDoubanBookActivity.this)
                                    .setMessage((String) msg.obj)
                                    .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ImportDoubanBookActivity.this.finish();
                                        }
                                    }).setCancelable(false).show();
                        }
                        stopTimer();
                        break;
                    }
                }
            }
        };
    }

    protected static final int ERROR = 1;
    protected static final int MESSAGE = 2;
    protected static final int DOUBAN = 3;

    /**
     * Runs on the worker thread and sets the order of outcomes: a parser ErrorInfo comes first,
     * then a non-empty warning, and only otherwise is the parsed data reported as success.
     */
    private void importFromDouban() {

        DoubanSyncParser parser = new DoubanSyncParser();
        // The timeouts are raised only around this sync call and set back to 30000 and 50000 right
        // after it, so requests made later through Network.getNetwork use the shorter values
        // again.
        Network.getNetwork(ImportDoubanBookActivity.this).setHttpTimeOutParameter(120000, 180000);
        Network.getNetwork(ImportDoubanBookActivity.this).httpGetUpdate("http://bookshelf.example/index.php//api2/user/syncdouban/", parser, ImportDoubanBookActivity.this);
        Network.getNetwork(ImportDoubanBookActivity.this).setHttpTimeOutParameter(30000, 50000);
        ErrorInfo error = parser.getErrorInfo();

        if (error != null) {
            sendMessage(ERROR, error.getMessage());
        } else {
            if (parser.getWarning() != null && !"".equals(parser.getWarning())) {
                sendMessage(MESSAGE, parser.getWarning());
            } else {
                sendMessage(DOUBAN, parser.getData());
            }
        }
    }

    /**
     * Incremented by the timer's UI runnable and reset to 0 by the confirm click and by stopTimer.
     */
    int tickCount = 0;

    /**
     * Cancels and drops the animation. The null checks let it run a second time, or before any
     * timer was started, without failing.
     */
    private void stopTimer() {

        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = null;

        if (timer != null) {
            timer.cancel();
        }

        timer = null;

        tickCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so that TCAgent can time the visit to this page.
        TCAgent.onPageStart(this, TalkingDataConstants.ImportDoubanBookActivity);

    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, TalkingDataConstants.ImportDoubanBookActivity);
    }

}
