/*
 * Shows the user's tags in a list grouped under letter headers, with a side letter index, and lets
 * each tag be edited or removed. loadIcons and deleteIcon run on worker threads, call the server
 * through Network, and report through sendMessage to labelHandler, which builds the grouped list
 * on the main thread. After a delete, or a result code of 6060 from the edit screen, the lists
 * icons, indexList and headerPositions are cleared together and loadIcons runs again. They are
 * cleared together because IconAdapter matches positions in headerPositions against positions in
 * icons.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.TagCreateParser;
import com.quarivio.client.shaishufang.parse.TagListParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.ListIndexView;
import com.quarivio.client.shaishufang.view.PinYinHelper;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Icon;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 标签列表
 *
 */
public class LabelActivity extends BaseActivity {
    private IconAdapter adapter;
    private ListView listView;
    private Handler labelHandler;
    private View backButton;
    private View setButton;
    private TextView indexTextView;
    /**
     * One entry per row, parallel to icons: an index letter for each tag plus one for each
     * inserted header. It is handed to ListIndexView.
     */
    ArrayList<String> indexList = new ArrayList<String>();
    /**
     * Row positions of the header rows. IconAdapter checks membership here to choose the header
     * style.
     */
    ArrayList<Integer> headerPositions = new ArrayList<Integer>();
    ListIndexView indexView;
    /**
     * Replaced by loadIcons with the parser's list, then sorted and extended with header rows in
     * labelHandler.
     */
    private ArrayList<Icon> icons = new ArrayList<Icon>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_list);
        adapter = new IconAdapter(this);
        listView = (ListView) findViewById(R.id.city_listview);
        indexTextView = (TextView) findViewById(R.id.indexTxtView);
        indexTextView.setVisibility(View.GONE);
        indexView = (ListIndexView) findViewById(R.id.listindexView);
        // Links the side index to the list and to the floating letter view, which starts hidden.
        indexView.setPairedListView(listView);
        indexView.setIndexTxtView(indexTextView);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.center_text)).setText(this.getString(R.string.icon));

        ((ImageView) findViewById(R.id.set_buttonimg)).setImageResource(R.mipmap.add_new_icon_set);

        setButton = findViewById(R.id.set_button);
        setButton.setVisibility(View.VISIBLE);
        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LabelActivity.this, LabelChangeActivity.class);
                // A blank name opens LabelChangeActivity for a new tag, whereas bindEditMenu
                // passes a real name for edits.
                intent.putExtra("shaishufang.iconName", " ");
                startActivityForResult(intent, 6060);
            }
        });
        labelHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SUCCESS:
                        Collections.sort(icons, new IconComparator());                                                // 标签排序
                        for (int i = 0; i < icons.size(); i++) {                                                    // 标签排序出索引的字母
                            indexList.add(PinYinHelper.changeCharBig(PinYinHelper.converterToIndex(icons.get(i).getName())));
                        }
                        // For each letter that is present, a header is inserted before its first
                        // tag, at the same spot in both indexList and icons. Headers for earlier
                        // letters have already shifted the later positions, so the two lists stay
                        // aligned. Example: indexes [A, A, B] give a header at 0, making the list
                        // [A, A, A, B]; indexOf B is then 3, so B's header goes to 3 and
                        // headerPositions becomes [0, 3].
                        for (char j = 'A'; j <= 'Z'; j++) {
                            String indexStr = String.valueOf(j);
                            int location = indexList.indexOf(indexStr);
                            // Letters with no tag get no header, and index values outside A to Z
                            // never get one because the loop covers only A to Z.
                            if (location != -1) {
                                indexList.add(location, indexStr);
                                Icon ibook = new Icon();
                                ibook.setName(indexStr);
                                if (location <= icons.size()) {
                                    icons.add(location, ibook);
                                }
                                headerPositions.add(location);
                            }
                        }
                        // Both progress views are hidden only after the grouped list is ready.
                        findViewById(R.id.shoplistpro).setVisibility(View.INVISIBLE);
                        findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
                        indexView.setListContent(indexList);
                        adapter.setIcons(icons);
                        listView.setAdapter(adapter);
                        break;
                    case NOT_EXIST:                                                                                // 显示目前还哪有标签请添加
                        // An empty result still binds the adapter, so the list shows no rows
                        // instead of a stale list.
                        indexView.setListContent(indexList);
                        adapter.setIcons(icons);
                        listView.setAdapter(adapter);
                        findViewById(R.id.shoplistpro).setVisibility(View.INVISIBLE);
                        findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
                        Toast.makeText(LabelActivity.this, LabelActivity.this.getString(R.string.noicons), Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR:                                                                                    // 显示出错误信息
                        Toast.makeText(LabelActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case DEL_SUCCESS:                                                                                // 删除标签成功 刷新界面
                        Toast.makeText(LabelActivity.this,
                                LabelActivity.this.getString(R.string.delete_icon_ok), Toast.LENGTH_SHORT).show();
                        // Shows progress and empties all three parallel lists before reloading, so
                        // the adapter has nothing stale to draw while loadIcons runs.
                        findViewById(R.id.shoplistpro).setVisibility(View.VISIBLE);
                        findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
                        icons.clear();
                        indexList.clear();
                        headerPositions.clear();
                        adapter.notifyDataSetChanged();
                        new Thread() {
                            public void run() {
                                loadIcons();
                            }
                        }.start();
                        break;
                    case DEL_FAILED:                                                                        // 显示出 删除失败信息
                        Toast.makeText(LabelActivity.this,
                                LabelActivity.this.getString(R.string.delete_icon_failed), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                loadIcons();
            }
        }.start();
    }

    /**
     * Message codes for labelHandler. sendMessage folds any negative code into ERROR.
     */
    public static final int SUCCESS = 1;
    public static final int DEL_SUCCESS = 3;
    public static final int DEL_FAILED = 4;
    public static final int NOT_EXIST = 2;
    public static final int ERROR = -1;

    public void loadIcons() {                                                                                            // 加载所有标签
        TagListParser parser = new TagListParser();
        // Requests the first page with page_size 100 in one blocking call, which is why every
        // caller runs it on a new thread.
        Network.getNetwork(this).httpGetUpdate("http://bookshelf.example/index.php/api2/tags/list?page_index=1&page_size=100", parser, LabelActivity.this);
        ErrorInfo error = parser.getErrorInfo();
        if (error != null) {
            sendMessage(ERROR, error.getMessage());
        } else {
            // A null or empty parser list counts as having no tags, not as an error.
            if (parser.getIcons() != null && parser.getIcons().size() > 0) {
                icons = parser.getIcons();
                sendMessage(SUCCESS, null);
            } else {
                icons.clear();
                sendMessage(NOT_EXIST, null);
            }
        }
    }

    public void deleteIcon(String iconName) {                                                                    // 删除 指定名称的标签
        TagCreateParser parser = new TagCreateParser();
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("tag", iconName));
        Network.getNetwork(this).httpPostUpdate("http://bookshelf.example/index.php/api2/tags/destroy", data, parser, LabelActivity.this);
        ErrorInfo error = parser.getErrorInfo();
        if (error != null) {
            sendMessage(ERROR, error.getMessage());
        } else {
            // A delete counts as done only when the server returns a tag whose name equals the
            // requested name after trimming; any other reply is reported as DEL_FAILED.
            if (parser.getIcon() != null && iconName.trim().equals(parser.getIcon().getName())) {
                sendMessage(DEL_SUCCESS, null);
            } else {
                sendMessage(DEL_FAILED, null);
            }
        }
    }

    /**
     * 给视图绑定一个点击弹出的 dialog, 可以修改标签或者删除标签
     * @param view              列表中的每一个项目
     * @param iconName          标签名称
     */
    private void bindEditMenu(View view, final String iconName) {
        // Rows with a null or empty name get no dialog.
        if (iconName != null && !"".equals(iconName)) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LabelActivity.this);
                    builder.setTitle("修改标签");
                    // Item 0 opens the edit screen with the current name, and item 1 asks for
                    // confirmation before deleting.
                    builder.setItems(new String[]{"修改标签", "移除标签 "}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    Intent intent = new Intent(LabelActivity.this, LabelChangeActivity.class);
                                    intent.putExtra("from", LabelActivity.this.getString(R.string.icon_change));
                                    intent.putExtra("shaishufang.iconName", iconName);
                                    startActivityForResult(intent, 6060);
                                    break;
                                }
                                case 1: {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            LabelActivity.this);
                                    builder.setMessage(LabelActivity.this.getString(R.string.delete_icon)).setCancelable(false).setPositiveButton(LabelActivity.this.getString(R.string.button_ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // deleteIcon blocks on the network, so it runs on
                                                    // its own thread and reports through labelHandler.
                                                    new Thread() {
                                                        public void run() {
                                                            deleteIcon(iconName);
                                                        }
                                                    }.start();
                                                }
                                            }).setNegativeButton(LabelActivity.this.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    break;
                                }
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            });
        }
    }

    @Override
    protected void sendMessage(int what, String obj) {
        // Negative codes become ERROR, so failures share one handler case; the text travels in
        // msg.obj.
        Message.obtain(labelHandler, what < 0 ? ERROR : what, obj).sendToTarget();
    }

    /**
     * Holds the two TextViews of a row so that getView looks them up only once per inflated view.
     */
    private class IconViewHolder {
        public TextView iconView;
        public TextView titleView;
    }

    /**
     * Reads whatever list setIcons last gave it, so getCount returns 0 and getIcon returns null
     * until the first setIcons call.
     */
    private class IconAdapter extends BaseAdapter {
        ArrayList<Icon> icons;
        private LayoutInflater inflater;

        public IconAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setIcons(ArrayList<Icon> icons) {
            this.icons = icons;
        }

        public Icon getIcon(int position) {
            return icons == null ? null : icons.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getIcon(position);
        }

        @Override
        public int getCount() {
            return icons == null ? 0 : icons.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            IconViewHolder vh;
            if (convertView == null) {
                vh = new IconViewHolder();
                convertView = this.inflater.inflate(R.layout.icon_list_item,
                        parent, false);
                vh.iconView = (TextView) convertView.findViewById(R.id.icon_item);
                vh.titleView = (TextView) convertView.findViewById(R.id.icon_item_icontitle);
                convertView.setTag(vh);
            } else {
                vh = (IconViewHolder) convertView.getTag();
                // A recycled view with no holder tag is replaced by a fresh inflation instead of
                // being reused.
                if (vh == null) {
                    vh = new IconViewHolder();
                    convertView = this.inflater.inflate(R.layout.icon_list_item,
                            null);
                    vh.iconView = (TextView) convertView.findViewById(R.id.icon_item);
                    vh.titleView = (TextView) convertView.findViewById(R.id.icon_item_icontitle);
                    convertView.setTag(vh);
                }
            }

            // Header rows show the letter in the title view and drop any click listener that a
            // recycled tag row may still carry. Tag rows show the name in the icon view and clear
            // the title view.
            if (headerPositions.contains(position)) {
                vh.titleView.setText(icons.get(position).getName());
                vh.titleView.setTextColor(-5324634);
                vh.iconView.setText("");
                convertView.setBackgroundColor(-526345);
                convertView.setOnClickListener(null);
            } else {
                vh.titleView.setText("");
                vh.iconView.setText(icons.get(position).getName());
                // A tag whose getIsHuangdao value is the string "true" gets the huangdao colour,
                // and any other value gets the normal text colour.
                if ("true".equals(getIcon(position).getIsHuangdao())) {
                    vh.iconView.setTextColor(getResources().getColor(R.color.huangdao));
                } else {
                    vh.iconView.setTextColor(getResources().getColor(R.color.contents_text));
                }
                convertView.setBackgroundColor(getResources().getColor(R.color.encode_view));                        // 背景色
                // Binding again on every getView keeps the dialog matched to the row's current tag
                // when views are reused.
                bindEditMenu(convertView, icons.get(position).getName());
            }
            return convertView;
        }
    }

    /**
     * Orders tags by the first character of the value PinYinHelper.converterToIndex gives for the
     * name, passed through changeCharBig. If either value is null the pair compares equal. Tags
     * with the same first character also tie, and Collections.sort keeps their earlier order.
     */
    private class IconComparator implements Comparator {                                                            //集合的排序方法
        public int compare(Object obj_01, Object obj_02) {
            return compareIcons((Icon) obj_01, (Icon) obj_02);
        }

        public int compareIcons(Icon f1, Icon f2) {

            String icon1 = PinYinHelper.changeCharBig(PinYinHelper.converterToIndex(f1.getName()));
            String icon2 = PinYinHelper.changeCharBig(PinYinHelper.converterToIndex(f2.getName()));
            if (icon1 == null || icon2 == null)
                return 0;
            char c1 = icon1.charAt(0);
            char c2 = icon2.charAt(0);
            if (c1 < c2)
                return -1;
            else if (c1 == c2)
                return 0;
            else
                return 1;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads only when the returned result code is 6060; the request code is not checked. All
        // three lists are cleared first so that positions and headers are rebuilt from scratch.
        if (resultCode == 6060) {                                                                                // 标签修改后刷新界面
            findViewById(R.id.shoplistpro).setVisibility(View.VISIBLE);
            findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
            icons.clear();
            indexList.clear();
            headerPositions.clear();
            adapter.notifyDataSetChanged();
            new Thread() {
                public void run() {
                    loadIcons();
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so that TCAgent records time spent on this page.
        TCAgent.onPageStart(this, TalkingDataConstants.LabelActivity);

    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, TalkingDataConstants.LabelActivity);
    }
}
