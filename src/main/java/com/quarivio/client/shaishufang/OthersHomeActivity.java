/*
 * Shows another user's book room. The screen has a header with profile, location and follow
 * button, optional bars for books both users share and books the user wants to read, a list of
 * that user's shelves, and a cover gallery of the user's favourite books. onCreate builds the
 * views and a main-thread Handler, then starts a worker thread running loadProfile. Worker threads
 * keep results in fields and hand view updates to the main thread, either by posting numbered
 * messages through sendMessage or, for the location label, through runOnUiThread. Message 1 binds
 * the profile and starts loadLoverBooks, whose message 11 builds the gallery and starts
 * loadGalleryCovers, whose message 9 refreshes it. Follow and unfollow use asynchronous posts
 * guarded by focusBusy, and headerCount maps list positions past the header rows onto shelves.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.parse.FriendshipRequest;
import com.quarivio.client.shaishufang.parse.HomeProfileParser;
import com.quarivio.client.shaishufang.parse.LoverListParser;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.GalleryFlow;
import com.quarivio.client.shaishufang.view.ImageAdapter;
import com.quarivio.client.shaishufang.vo.BookGroup;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Region;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class OthersHomeActivity extends BaseActivity {
    private ImageView drawerIcon;
    private GalleryFlow galleryFlow;
    private ImageAdapter galleryAdapter;
    /**
     * Inflated header rows for the shared-books count and the want-to-read count; message 1
     * removes either one when its count is null or "0".
     */
    private View sameBookBarFirst;
    private View sameBookBarSecond;
    /**
     * Favourite books from loadLoverBooks, written on a worker thread before message 11 and then
     * reordered by arrangeGalleryBooks; the cover loop and gallery clicks both index this
     * reordered list.
     */
    private ArrayList<ScanBook> scanBooks;
    private FriendshipRequest createFocusRequest = null;
    private FriendshipRequest destroyFocusRequest = null;
    /**
     * Built by refreshRegionLabel; loadProfile resets it to the empty string first so the
     * province-city join starts from nothing.
     */
    private String regionName;
    /**
     * Region codes copied from the profile by loadProfile and resolved to names through
     * PlaceRepository in refreshRegionLabel.
     */
    private String cityCode;
    private String districtCode;
    private String provinceCode;
    private TextView locationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent from = getIntent();
        // The uid of the user whose room is shown. isOwnHome becomes true only when the signed-in
        // id meID is non-empty and equal to it, which hides the message entry and keeps the follow
        // button from being shown.
        this.userId = from.getStringExtra("shaishufang.uid");
        if (meID != null && !"".equals(meID)) {
            if (meID.equals(this.userId)) {
                isOwnHome = true;
            }
        }

        setContentView(R.layout.others_main_old);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dropping the adapter reference makes loadGalleryCovers skip its remaining books,
                // since it checks galleryAdapter for null before each one.
                galleryAdapter = null;
                System.gc();
                OthersHomeActivity.this.finish();
            }
        });

        setButton = findViewById(R.id.set_button);

        // The follow toggle is wired only for someone else's room.
        if (!isOwnHome) {
            setButton.setVisibility(View.VISIBLE);
            setButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    progressBar.setVisibility(View.VISIBLE);
                    TCAgent.onEvent(OthersHomeActivity.this, "A03020703");
                    // focusBusy blocks a second request while one is in flight. Any answer or
                    // failure clears it.
                    if (!focusBusy) {
                        focusBusy = true;
                        // isFocused is set from followFlag in message 1 and flipped by successful
                        // answers; it picks which request to send.
                        if (isFocused) {
                            unfollowUser(userId);
                        } else {
                            followUser(userId);
                        }
                    }
                }
            });
        }

        progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
        // The spinner stays up until loadProfile reports: message SEND_MESSAGE, 5 or 1 hides it.
        progressBar.setVisibility(View.VISIBLE);

        // The profile header is inflated without a parent and becomes list header 0, so its views
        // scroll with the shelves.
        View head = LayoutInflater.from(this).inflate(R.layout.main_head,
                null);
        head.findViewById(R.id.message_iv_alert).setVisibility(View.GONE);
        headBg = head.findViewById(R.id.main_head_bg);
        spaceTemp = head.findViewById(R.id.space_temp);
        nameView = (TextView) head.findViewById(R.id.name);
        avatarView = (ImageView) head.findViewById(R.id.tx);
        vipBadge = (ImageView) head.findViewById(R.id.name_vip);
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OthersHomeActivity.this,
                        MyTimeLineActivity.class);
                // Opens the shown user's timeline with a UserModel carrying this page's uid and
                // avatar URL; the name comes from BaseActivity.username, not from nickname.
                UserModel user = new UserModel();
                user.setUid(userId);
                user.setHeadurl(headUrl);
                user.setUsername(BaseActivity.username);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

        View share_bg = head.findViewById(R.id.share_bg);

        // In another user's room the share entry becomes a private-message entry; in one's own
        // room it is hidden.
        if (!isOwnHome) {
            ((ImageView) share_bg.findViewById(R.id.share_iv))
                    .setImageResource(R.mipmap.icon_home_msg_none);
            share_bg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // hasData turns true once loadProfile has finished with any outcome, so taps
                    // before then do nothing. nickname and headUrl may still be null if the
                    // profile did not parse.
                    if (hasData) {
                        TCAgent.onEvent(OthersHomeActivity.this, "A03020701");

                        Intent intent = new Intent(OthersHomeActivity.this,
                                MyPrivateMessageDetailActivity.class);
                        intent.putExtra("shaishufang.senderID", userId);
                        intent.putExtra("shaishufang.senderName", nickname);
                        intent.putExtra("shaishufang.senderImgUrl", headUrl);
                        intent.putExtra("shaishufang.fromOtherhome", "true");
                        intent.putExtra("shaishufang.haveUnread", "NO");
                        startActivity(intent);
                    }
                }
            });
        } else {
            share_bg.setVisibility(View.GONE);
        }

        head.findViewById(R.id.search_bg).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(OthersHomeActivity.this, "A01050000");
                        // The search screen gets this uid through its static userId field rather
                        // than an Intent extra.
                        SearchResultActivity.userId = userId;
                        Intent it = new Intent();
                        it.setClass(OthersHomeActivity.this,
                                SearchResultActivity.class);
                        startActivity(it);
                    }
                });

        drawerIcon = (ImageView) head.findViewById(R.id.drawer_iv);

        if (drawerExpanded) {
            drawerIcon.setImageDrawable(getResources().getDrawable(
                    R.mipmap.drawer_down));
        } else {
            drawerIcon.setImageDrawable(this.getResources().getDrawable(
                    R.mipmap.drawer_up));
        }
        head.findViewById(R.id.drawer_bg).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Collapsing hides the spacer and the gallery and switches to the compact
                        // header background.
                        if (drawerExpanded) {
                            drawerExpanded = false;
                            spaceTemp.setVisibility(View.GONE);
                            galleryFlow.setVisibility(View.GONE);
                            headBg.setBackgroundDrawable(getResources()
                                    .getDrawable(R.mipmap.mainback_head));
                            drawerIcon.setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.drawer_down));
                        } else {
                            drawerExpanded = true;
                            spaceTemp.setVisibility(View.VISIBLE);
                            // Expanding shows the gallery only when favourite books loaded;
                            // otherwise the header gets the no-gallery background and the gallery
                            // stays hidden.
                            if (scanBooks != null && scanBooks.size() > 0) {
                                galleryFlow.setVisibility(View.VISIBLE);
                                headBg.setBackgroundDrawable(getResources()
                                        .getDrawable(R.mipmap.main_top));
                            } else {
                                headBg.setBackgroundDrawable(getResources()
                                        .getDrawable(R.mipmap.other_main_top_no));
                            }
                            drawerIcon.setImageDrawable(getResources()
                                    .getDrawable(R.mipmap.drawer_up));
                        }
                    }
                });

        // Both bars use the same layout. The second is relabelled as the want-to-read bar, and
        // each keeps a reference to its own same_count text.
        sameBookBarFirst = LayoutInflater.from(this).inflate(
                R.layout.same_book_bar, null);
        sameBookBarSecond = LayoutInflater.from(this).inflate(
                R.layout.same_book_bar, null);

        sameCountView = (TextView) sameBookBarFirst
                .findViewById(R.id.same_count);
        wantCountView = (TextView) sameBookBarSecond
                .findViewById(R.id.same_count);

        TextView textView = (TextView) sameBookBarSecond
                .findViewById(R.id.same_book_third_text);
        textView.setText(getString(R.string.wanttoread));

        // The adapter is attached to the list only in message 1, after shelves exist.
        shelfAdapter = new CategoryAdapter(this);

        shelfList = (ListView) findViewById(R.id.listview);
        shelfList.setDividerHeight(0);

        // Header order fixes positions: 0 is the profile header, then the shared bar, then the
        // want bar. Removing a bar in message 1 shifts later rows up, and the click handler
        // accounts for this through sameCount, wantCount and headerCount.
        shelfList.addHeaderView(head);
        shelfList.addHeaderView(sameBookBarFirst);
        shelfList.addHeaderView(sameBookBarSecond);

        shelfList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Position 0 is the profile header, which has its own click targets.
                if (position == 0) {
                    return;
                }

                Intent intent = new Intent(OthersHomeActivity.this,
                        MyClassActivity.class);

                // With no shared books the shared bar was removed, so position 1 is the want bar
                // when it exists. Otherwise position 1 is the shared bar, and position 2 is the
                // want bar when wantCount is non-zero.
                if (sameCount == null || sameCount.equals("0")) {
                    if (!"0".equals(wantCount)) {
                        if (position == 1) {
                            intent.putExtra("shaishufang.Category", "want");
                            intent.putExtra("shaishufang.categoryname",
                                    getString(R.string.wanttoread));
                        }
                    }
                } else {

                    if (position == 1) {
                        TCAgent.onEvent(OthersHomeActivity.this, "A03020704");
                        intent.putExtra("shaishufang.Category", "same");
                        intent.putExtra("shaishufang.categoryname",
                                getString(R.string.sametoread));
                    }
                    if (null == wantCount || "0".equals(wantCount)) {

                    } else {
                        if (position == 2) {
                            TCAgent.onEvent(OthersHomeActivity.this, "A03020705");
                            intent.putExtra("shaishufang.Category", "want");
                            intent.putExtra("shaishufang.categoryname",
                                    getString(R.string.wanttoread));
                        }
                    }
                }

                // Rows from headerCount on are shelves. Example: sameCount "3" and wantCount "5"
                // keep both bars, headerCount becomes 3, and position 4 opens shelves.get(1). A
                // shelf with a non-empty status opens in status mode, otherwise by category; these
                // extras override any category extras set above.
                if (position >= headerCount) {
                    if (shelves.get(position - headerCount).getStatus()!= null&& !"".equals(shelves.get(position - headerCount).getStatus())) {
                        intent.putExtra("shaishufang.Category", "Status");
                    } else {
                        intent.putExtra("shaishufang.Category",
                                "Category");
                    }

                    intent.putExtra("shaishufang.categoryname", shelves
                            .get(position - headerCount).getName());

                    if(shelves.get(position - headerCount).getShortCategory() != null ){
                        intent.putExtra("shaishufang.shortcategory", shelves
                                .get(position - headerCount).getShortCategory());
                    }

                    if(shelves.get(position - headerCount).getStatus() != null ){
                        intent.putExtra("shaishufang.status", shelves.get(position - headerCount).getStatus());
                    }
                }

                // Every target gets the same owner context, marked as not the viewer's own room.
                intent.putExtra("shaishufang.uid", userId);
                intent.putExtra("shaishufang.ismyroom", "false");
                intent.putExtra("shaishufang.nickname", nickname);
                intent.putExtra("shaishufang.storename", storeName);
                intent.putExtra("shaishufang.from", "label");
                startActivity(intent);
            }
        });

        shelfList.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisible = 0;
            int lastVisible = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                firstVisible = firstVisibleItem;
                // The chained assignment also stores the count in the activity's visibleItemCount
                // field.
                visibleItemCount = OthersHomeActivity.this.visibleItemCount = visibleItemCount;
                lastVisible = firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling and resumes while the finger drags or the
                // list rests, so covers are not decoded for rows flying past.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    OthersHomeActivity.this.imageloader.resume();
                } else {
                    OthersHomeActivity.this.imageloader.pause();
                }
            }
        });

        // A placeholder adapter sized for 10. It is not attached to galleryFlow here; message 11
        // replaces it with one sized to the loaded books.
        galleryAdapter = new ImageAdapter(this, 10);
        galleryAdapter.createReflectedImages();
        galleryFlow = (GalleryFlow) findViewById(R.id.gallery);
        galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OthersHomeActivity.this, NewBookDetailActivity.class);
                // position indexes scanBooks after arrangeGalleryBooks has reordered it, matching
                // the order the cover loop builds images in.
                intent.putExtra("bid", scanBooks.get(position).getBid());
                startActivity(intent);
            }
        });

        // Created on the main thread in onCreate, so it runs on the main looper, and worker
        // threads reach the views only through it. It must exist before the loader thread below
        // starts, because sendMessage obtains messages from this field.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case SEND_MESSAGE:
                        // Shows error text from a parser; sendMessage also folds any negative code
                        // into this case.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(OthersHomeActivity.this, (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Message 1 arrives after loadProfile has filled the profile fields, shelves
                    // and counts. It binds them and then starts the favourite-books load.
                    case 1:
                        progressBar.setVisibility(View.GONE);
                        ImageView button = (ImageView)findViewById(R.id.set_buttonimg);
                        button.setImageResource(R.mipmap.unfocus);

                        // The spacer and compact background are reset here; message 11 restores
                        // the gallery layout only if favourite books arrive.
                        spaceTemp.setVisibility(View.GONE);
                        headBg.setBackgroundResource(R.mipmap.mainback_head);

                        TextView textView = (TextView) findViewById(R.id.center_text);

                        // Without a room name, the title is the nickname plus a fixed suffix.
                        if (TextUtils.isEmpty(storeName)) {
                            textView.setText(nickname);
                            textView.append("的书房");
                        } else {
                            textView.setText(storeName);
                        }
                        nameView.setText(nickname);
                        imageloader.displayImage(headUrl, avatarView,
                                optionsAvatar);
                        if ("1".equals(vipFlag)) {
                            vipBadge.setVisibility(View.VISIBLE);
                        } else {
                            vipBadge.setVisibility(View.GONE);
                        }
                        // Any followFlag other than the empty string, null included, counts as
                        // followed.
                        if (!"".equals(followFlag)) {
                            isFocused = true;

                            ImageView followBt = (ImageView) findViewById(R.id.set_buttonimg);
                            followBt.setImageResource(R.mipmap.focused);

                        } else {
                            isFocused = false;
                            ImageView followBt = (ImageView) findViewById(R.id.set_buttonimg);
                            followBt.setImageResource(R.mipmap.unfocus);

                        }
                        shelfList.setAdapter(shelfAdapter);
                        // setItems ignores null, so with no shelf data the list shows only header
                        // rows.
                        shelfAdapter.setItems(shelves);
                        shelfAdapter.notifyDataSetChanged();

                        // Each kept bar adds one to headerCount, which starts at 1 for the profile
                        // header; a bar with a null or "0" count is removed instead.
                        if (sameCount != null && !sameCount.equals("0")) {
                            hasSameBooks = true;
                            sameCountView.setText(sameCount == null ? ""
                                    : sameCount);
                            headerCount++;

                        } else {
                            hasSameBooks = false;
                            shelfList.removeHeaderView(sameBookBarFirst);
                        }

                        if (wantCount != null && !"0".equals(wantCount)) {
                            hasWantBooks = true;

                            wantCountView.setText(wantCount == null ? ""
                                    : wantCount);
                            headerCount++;
                        } else {
                            hasWantBooks = false;
                            shelfList.removeHeaderView(sameBookBarSecond);
                        }

                        // Favourite books load on a new worker thread, which posts message 11 only
                        // when it finds at least one book.
                        new Thread() {
                            @Override
                            public void run() {
                                loadLoverBooks();
                            }
                        }.start();

                        break;
                    case 2:
                        Toast.makeText(OthersHomeActivity.this, (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        shelfAdapter.notifyDataSetChanged();
                        break;
                    // Posted by loadGalleryCovers each time createReflectedImages returns true.
                    // The null check covers the adapter having been dropped by back or onDestroy.
                    case 9:
                        if(null != galleryAdapter)
                            galleryAdapter.notifyDataSetChanged();
                        // falls through to refresh the avatar as well
                    case 4:
                        // Redraws the avatar with rounded corners when a bitmap is held; a null
                        // rounding result leaves the current image in place.
                        if (avatarBitmap != null) {
                            Bitmap roundBitmap = PicUtil.getRoundedCornerBitmap(avatarBitmap);
                            if (roundBitmap != null) {
                                avatarView.setImageBitmap(roundBitmap);
                            }
                        }

                        break;
                    // Hides the spinner when loadProfile finds no shelves, ahead of the toast in
                    // message 2.
                    case 5:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case 10:
                        spaceTemp
                                .setVisibility(View.VISIBLE);
                        galleryFlow.setVisibility(View.GONE);
                        headBg.setBackgroundDrawable(getResources()
                                .getDrawable(R.mipmap.other_main_top_no));
                        break;
                    // Posted by loadLoverBooks; the size check repeats its guard because scanBooks
                    // is a shared field.
                    case 11:
                        if (scanBooks != null && scanBooks.size() > 0) {
                            spaceTemp
                                    .setVisibility(View.VISIBLE);
                            headBg.setBackgroundResource(
                                    R.mipmap.main_top);
                            drawerIcon.setImageResource(R.mipmap.drawer_up);
                            // A fresh adapter sized to the books replaces the placeholder, and its
                            // reflected slots are prepared before any cover arrives.
                            galleryAdapter = new ImageAdapter(OthersHomeActivity.this, scanBooks.size());
                            galleryAdapter.createReflectedImages();
                            galleryFlow.setAdapter(galleryAdapter);
                            // Reordering happens before loadGalleryCovers starts, so cover indexes
                            // follow the new order; selecting the returned position centres the
                            // first book.
                            int position = arrangeGalleryBooks(scanBooks);
                            galleryFlow.setSelection(position);
                            new Thread() {
                                @Override
                                public void run() {
                                    loadGalleryCovers();
                                }
                            }.start();
                        }
                        break;
                }
            }
        };

        // Profile loading blocks on the network, so it runs off the main thread; it starts only
        // after the handler exists.
        new Thread() {
            @Override
            public void run() {
                loadProfile(userId);
            }
        }.start();

        // locationView is assigned after the loader thread starts; refreshRegionLabel writes to it
        // on the main thread, so only once this method has returned.
        locationView = (TextView) head.findViewById(R.id.location);
    }

    /**
     * Builds the "province-city" label. For codes flagged by PlaceRepository.isSpecialCode, the
     * district name is used in place of the province. It runs on the loader thread and sets the
     * label on the main thread.
     */
    private void refreshRegionLabel() {
        // Without a province code, or when the lookup finds nothing, regionName stays as
        // loadProfile left it: the empty string.
        if (provinceCode != null) {
            if (PlaceRepository.isSpecialCode(provinceCode)) {
                Region r = PlaceRepository.getInstance(this).findByCode(districtCode);
                if (r != null) {
                    regionName = r.getName();
                }
            } else {
                Region r = PlaceRepository.getInstance(this).findByCode(provinceCode);
                if (r != null) {
                    regionName = r.getName();
                }
            }
        }
        // The city is appended for every province code except 980100, with a dash only when a
        // first part exists. Example: province P and city C give "P-C"; with no province match the
        // result is just "C".
        if (cityCode != null && !provinceCode.equals("980100")) {
            if (!"".equals(regionName)) {
                regionName = regionName + "-";
            }
            Region r = PlaceRepository.getInstance(this).findByCode(cityCode);
            if (r != null) {
                regionName = regionName + r.getName();
            }
        }
        // An empty result shows a fixed not-set text instead of a blank label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (regionName != null && regionName.length() > 0) {
                    locationView.setText(regionName);
                } else {
                    locationView.setText("尚未设置地区");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer that onPause ends, so each visible period is counted
        // once.
        TCAgent.onPageStart(OthersHomeActivity.this, TalkingDataConstants.OthersHomeActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(OthersHomeActivity.this, TalkingDataConstants.OthersHomeActivity);
    }

    @Override
    protected void onDestroy() {
        // Nulling the adapter also stops a running loadGalleryCovers loop at its next check.
        if (null != galleryAdapter) {
            galleryAdapter = null;
            System.gc();
        }
        super.onDestroy();
    }

    /**
     * Runs on a worker thread because the network call blocks. Each outcome ends by posting a
     * message, so the handler touches the views and this method does not.
     */
    public void loadProfile(String uid) {
        // One multi-request URL fetches the user profile and the book-room profile together, both
        // for the same uid.
        String url = "http://shaishufang.com/index.php/api2/multi?requests=/api2/user/profile?uid="
                + uid + ",/api2/bookroom/profile?uid=" + uid;

        HomeProfileParser mParser = new HomeProfileParser();
        Network.getNetwork(this).httpGetUpdate(url, mParser, this);
        ErrorInfo mInfo = mParser.getErrorInfo();
        // An error shows a toast and stops here. Message 1 is never sent, so the list gets no
        // adapter and the gallery never loads.
        if (mInfo != null) {
            hasData = true;
            sendMessage(SEND_MESSAGE, mInfo.getMessage());
        } else {
            if (mParser.getProfile() != null) {
                this.nickname = mParser.getProfile().getNickname();
                this.headUrl = mParser.getProfile().getHeadUrl();
                // userId is replaced by the uid the server returned.
                this.userId = mParser.getProfile().getUid();
                this.storeName = mParser.getProfile().getStoreName();
                this.vipFlag = mParser.getProfile().getVipFlag();
                this.followFlag = mParser.getProfile().getFollowState();
                this.cityCode = mParser.getProfile().getCityCode();
                this.districtCode = mParser.getProfile().getDistrictCode();
                this.provinceCode = mParser.getProfile().getProvinceCode();
                this.regionName = "";
                refreshRegionLabel();
            }

            // Shelves are filtered into a new list before being published to the shared shelves
            // field.
            if (mParser.getShelves().size() > 0) {
                hasData = true;

                ArrayList<BookGroup> sysShelves = new ArrayList<BookGroup>();
                for (int i = 0; i < mParser.getShelves().size(); i++) {
                    BookGroup tmpShelve = mParser.getShelves().get(i);
                    // A non-numeric or null book count is treated as zero. Shelves with zero books
                    // are dropped, except the "all" shelf.
                    int bookCount;
                    try {
                        bookCount = Integer.parseInt(tmpShelve.getBookCount());
                    } catch (NumberFormatException e) {
                        bookCount = 0;
                    }
                    if (bookCount > 0 || "all".equals(mParser.getShelves().get(i).getShortCategory())) {
                        // An empty "all" shelf gets one placeholder book named after the shelf
                        // plus the placeholder cover, which getView turns into the no-cover label.
                        // Only a count string of exactly "0" triggers this.
                        if ("all".equals(mParser.getShelves().get(i).getShortCategory()) && "0".equals(tmpShelve.getBookCount())) {
                            ArrayList<ScanBook> booksTmp = new ArrayList<>();
                            ScanBook book = new ScanBook();
                            book.setName(tmpShelve.getName());
                            book.setUrl("http://shaishufang.com/assets/books/none.png");
                            booksTmp.add(book);
                            tmpShelve.setCoverUrl("http://shaishufang.com/assets/books/none.png");
                            tmpShelve.setBooks(booksTmp);
                        }
                        sysShelves.add(mParser.getShelves().get(i));
                    }
                }
                // The filtered list replaces shelves in a single assignment, after it is complete.
                shelves = sysShelves;

                // When nothing survived filtering, the spinner is hidden and a toast shown;
                // message 1 still follows.
                if (shelves.size() <= 0) {
                    this.sendMessage(5, null);
                    sendMessage(2, getString(R.string.nobooksotherhome));
                }

                // Counts stay as strings; message 1 and the click handler treat null and "0"
                // alike.
                this.wantCount = mParser.getWantCount();
                this.sameCount = mParser.getSameCount();
            } else {
                hasData = true;
                this.sendMessage(5, null);
                sendMessage(2, getString(R.string.nobooksotherhome));
            }
            // Sent whenever no error came back, even with no profile or no shelves.
            sendMessage(1, null);


        }
    }

    /**
     * Posts a follow request. The response handler is created on the main thread during the click,
     * so its callbacks come back there and update views directly.
     */
    public void followUser(String otherid) {

        createFocusRequest = new FriendshipRequest();
        RequestParams params = new RequestParams();
        params.add("id", otherid);

        HttpUtils.post(OthersHomeActivity.this, "/api2/friendships/create?fmt=json", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        progressBar.setVisibility(View.GONE);
                        // Cleared on every answer, so the button works again whatever the result.
                        focusBusy = false;
                        SSFLog.i("OtherHomeActivity", responseString);
                        BaseModel<FocusModel> model = JsonUtils
                                .fromJson(
                                        responseString,
                                        new TypeToken<BaseModel<FocusModel>>() {
                                        });
                        if (model != null) {
                            // Only code "10000" with a result message counts as success. The
                            // toggle then flips to followed and two toasts show: the server's text
                            // and a fixed one.
                            if ("10000".equals(model.getCode())) {
                                FocusModel result = model.getResult();
                                if (result != null && result.getMsg() != null) {
                                    Toast.makeText(OthersHomeActivity.this,
                                            result.getMsg(), Toast.LENGTH_SHORT)
                                            .show();

                                    isFocused = true;

                                    ImageView followBt = (ImageView) findViewById(R.id.set_buttonimg);
                                    followBt.setImageResource(R.mipmap.focused);

                                    Toast.makeText(OthersHomeActivity.this,
                                            getString(R.string.focus),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Other codes show the server's error text, if any, and leave
                                // isFocused unchanged.
                                if (model.getError() != null) {
                                    Toast.makeText(OthersHomeActivity.this,
                                            model.getError(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // A transport failure only re-enables the button, with no toast.
                        progressBar.setVisibility(View.GONE);
                        focusBusy = false;
                    }
                });

    }

    /**
     * Mirrors followUser on the destroy endpoint: success sets isFocused to false and shows the
     * unfocus image.
     */
    public void unfollowUser(String otherid) {

        destroyFocusRequest = new FriendshipRequest();
        RequestParams params = new RequestParams();
        params.add("id", otherid);
        HttpUtils.post(OthersHomeActivity.this, "/api2/friendships/destroy?fmt=json", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        progressBar.setVisibility(View.GONE);
                        focusBusy = false;
                        SSFLog.i("OtherHomeActivity", responseString);
                        BaseModel<FocusModel> model = JsonUtils
                                .fromJson(
                                        responseString,
                                        new TypeToken<BaseModel<FocusModel>>() {
                                        });
                        if (model != null) {
                            if ("10000".equals(model.getCode())) {
                                FocusModel result = model.getResult();
                                if (result != null && result.getMsg() != null) {
                                    Toast.makeText(OthersHomeActivity.this,
                                            result.getMsg(), Toast.LENGTH_SHORT)
                                            .show();
                                    isFocused = false;
                                    ImageView followBt = (ImageView) findViewById(R.id.set_buttonimg);
                                    followBt.setImageResource(R.mipmap.unfocus);
                                    Toast.makeText(
                                            OthersHomeActivity.this,
                                            getString(R.string.un_focus), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                if (model.getError() != null) {
                                    Toast.makeText(OthersHomeActivity.this,
                                            model.getError(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        focusBusy = false;
                    }
                });

    }

    /**
     * Lists the filtered shelves below the header rows. Adapter position 0 is the first shelf,
     * which the list reports as position headerCount.
     */
    private class CategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ArrayList<BookGroup> items;

        /**
         * Applies a loaded cover only if the view's tag still holds the same URL, so a recycled
         * row does not show a cover requested for an earlier shelf.
         */
        SimpleImageLoadingListener coverLoadListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Object tag = view.getTag();
                if (tag instanceof String && ((String) tag).equals(imageUri)) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                }
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        };

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        public CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * A null list is ignored, keeping any previous items.
         */
        public void setItems(ArrayList<BookGroup> items) {
            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            // items stays null until setItems receives a list, so the count is 0 and only header
            // rows show.
            return items != null ? items.size() : 0;
        }

        public BookGroup getCategory(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View item = convertView;
            // Rows are recycled: a new row gets a ViewHolder stored in its tag, and a reused one
            // reads it back.
            if (item == null) {
                item = inflater.inflate(
                        R.layout.main_t_item, parent, false);
                holder = new ViewHolder(item);
                item.setTag(holder);
            } else {
                holder = (ViewHolder) item.getTag();
            }

            // The book count string is drawn as digit images rather than text.
            String num = getCategory(position).getBookCount()
                    .toString();

            // Digit colour is green for the all-books shelf, yellow for the four reading-state
            // shelves and blue for the rest, matched by localized names.
            if (getCategory(position).getName().equals(
                    getString(R.string.allbooks))) {
                showNumberImages(holder.digit0View, holder.digit1View, holder.digit2View, holder.digit3View, holder.digit4View,
                        greenNumImages, num);
            } else {
                String name = getCategory(position).getName();

                boolean specialName = name.equals(getString(R.string.havereadbooks)) ||
                        name.equals(getString(R.string.wanttoreadbooks)) ||
                        name.equals(getString(R.string.neverbooks)) ||
                        name.equals(getString(R.string.readingbooks));

                if (specialName) {
                    showNumberImages(holder.digit0View, holder.digit1View, holder.digit2View, holder.digit3View, holder.digit4View,
                            yellowNumImages, num);
                } else {
                    showNumberImages(holder.digit0View, holder.digit1View, holder.digit2View, holder.digit3View, holder.digit4View,
                            blueNumImages, num);
                }
            }

            holder.titleView.setText(getCategory(position).getName());

            String names = "";
            StringBuffer buffer = new StringBuffer();

            // Joins up to four book names with "、". Example: books A and B build "A、B、", and the
            // trailing separator is cut to give "A、B"; with no books the text stays empty.
            for (int i = 0; i < 4; i++) {
                if (getCategory(position).getBooks().size() > i) {
                    buffer.append(getCategory(position).getBooks().get(i).getName() + "、");
                }
            }
            names = buffer.toString();
            if (names != null && names.length() > 0) {
                holder.namesView.setText(names.substring(0,
                        names.length() - 1));
            } else {
                holder.namesView.setText("");
            }

            // The first book's name is shown over the no-cover background; for the placeholder
            // "all" shelf that is the shelf name set by loadProfile.
            String bookname = "";
            if (getCategory(position).getBooks().size() > 0) {
                bookname = getCategory(position).getBooks().get(0).getName();
            }

            String url = getCategory(position).getCoverUrl();

            // The tag is set before loading so coverLoadListener can check it.
            holder.coverView.setTag(url);

            if ("http://shaishufang.com/assets/books/none.png".equals(url)) {
                holder.noCoverNameView.setText(bookname);
                holder.noCoverBg.setVisibility(View.VISIBLE);
            } else {
                holder.noCoverNameView.setText("");
                holder.noCoverBg.setVisibility(View.GONE);
            }

            imageloader.displayImage(url, holder.coverView, options, coverLoadListener);
            return item;
        }

        class ViewHolder {
            ImageView digit0View;
            ImageView digit1View;
            ImageView digit2View;
            ImageView digit3View;
            ImageView digit4View;
            ImageView coverView;
            TextView titleView;
            TextView namesView;
            TextView noCoverNameView;
            View noCoverBg;

            public ViewHolder(View view) {
                digit0View = (ImageView) view.findViewById(R.id.num0);
                digit1View = (ImageView) view.findViewById(R.id.num1);
                digit2View = (ImageView) view.findViewById(R.id.num2);
                digit3View = (ImageView) view.findViewById(R.id.num3);
                digit4View = (ImageView) view.findViewById(R.id.num4);
                coverView = (ImageView) view.findViewById(R.id.book);
                titleView = (TextView) view.findViewById(R.id.name);
                namesView = (TextView) view.findViewById(R.id.names);
                noCoverNameView = (TextView) view.findViewById(R.id.book_detail_iv_bookname);
                noCoverBg = view.findViewById(R.id.book_detail_iv_nocover_bg);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent arg1) {

        // Back drops the gallery adapter before the default handling, so a running cover loop
        // stops.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            galleryAdapter = null;
        }
        return super.onKeyDown(keyCode, arg1);
    }

    @Override
    protected void sendMessage(int what, String content) {
        // Negative codes are folded into SEND_MESSAGE. The message targets handler, so
        // handleMessage runs on the main thread whichever thread calls this.
        what = what < 0 ? SEND_MESSAGE : what;
        Message message = Message.obtain(this.handler, what, content);
        if (null != message) {
            message.sendToTarget();
        }
    }

    /**
     * Header background and spacer that the drawer toggle and messages 1, 10 and 11 switch between
     * layouts.
     */
    private View headBg;
    private View spaceTemp;

    TextView nameView;
    ImageView avatarView;
    ImageView vipBadge;
    String userId;
    String nickname;
    String headUrl;

    /**
     * Counts as received from the profile; null and "0" both mean no bar.
     */
    String wantCount;
    String sameCount;
    String vipFlag;

    String followFlag;
    Bitmap avatarBitmap;

    /**
     * Filtered shelves: adapter row i is shelves.get(i), shown at list position i + headerCount.
     */
    ArrayList<BookGroup> shelves;
    TextView sameCountView;
    TextView wantCountView;

    private ListView shelfList;
    private CategoryAdapter shelfAdapter;

    private ProgressBar progressBar;
    private View backButton;
    private View setButton;

    /**
     * Ten digit images per colour, indexed by the digit value.
     */
    int[] yellowNumImages = {R.mipmap.ynum0, R.mipmap.ynum1,
            R.mipmap.ynum2, R.mipmap.ynum3, R.mipmap.ynum4,
            R.mipmap.ynum5, R.mipmap.ynum6, R.mipmap.ynum7,
            R.mipmap.ynum8, R.mipmap.ynum9};

    int[] blueNumImages = {R.mipmap.bnum0, R.mipmap.bnum1,
            R.mipmap.bnum2, R.mipmap.bnum3, R.mipmap.bnum4,
            R.mipmap.bnum5, R.mipmap.bnum6, R.mipmap.bnum7,
            R.mipmap.bnum8, R.mipmap.bnum9};

    int[] greenNumImages = {R.mipmap.gnum0, R.mipmap.gnum1,
            R.mipmap.gnum2, R.mipmap.gnum3, R.mipmap.gnum4,
            R.mipmap.gnum5, R.mipmap.gnum6, R.mipmap.gnum7,
            R.mipmap.gnum8, R.mipmap.gnum9};

    String[] rankIds = {"12", "5", "6", "8", "7", "3", "10", "9", "4", "2"};

    int visibleItemCount = 0;
    /**
     * List rows before the first shelf: 1 for the profile header plus one for each bar kept in
     * message 1.
     */
    int headerCount = 1;

    private String storeName = "";

    private boolean drawerExpanded = true;

    /**
     * True once loadProfile has finished with any outcome; gates the message entry.
     */
    private boolean hasData = false;
    private boolean hasWantBooks = true;
    private boolean hasSameBooks = true;
    private boolean isFocused = false;
    private boolean focusBusy = false;
    private boolean isOwnHome = false;

    /**
     * Right-aligns a count across five digit images. img5 always holds the last digit shown, and
     * leading images are hidden when unused.
     */
    public void showNumberImages(final ImageView img1, ImageView img2,
                                 ImageView img3, ImageView img4, ImageView img5, int[] numImages,
                                 String num) {
        // An empty count shows a single 0.
        if (num.length() == 0) {
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
            img4.setVisibility(View.GONE);
            img5.setImageResource(numImages[0]);
        } else {
            // isNumeric comes from BaseActivity; anything it rejects also shows a single 0.
            if (isNumeric(num)) {
                if (num.length() == 1) {
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.GONE);
                    img3.setVisibility(View.GONE);
                    img4.setVisibility(View.GONE);
                    img5.setImageResource(numImages[Integer.parseInt(num
                            .substring(0))]);
                }
                if (num.length() == 2) {
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.GONE);
                    img3.setVisibility(View.GONE);
                    img4.setVisibility(View.VISIBLE);
                    img4.setImageResource(numImages[Integer.parseInt(num
                            .substring(0, 1))]);
                    img5.setImageResource(numImages[Integer.parseInt(num
                            .substring(1, 2))]);
                }
                // Example: "123" hides img1 and img2 and shows 1, 2 and 3 in img3 to img5.
                if (num.length() == 3) {
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.GONE);
                    img3.setVisibility(View.VISIBLE);
                    img4.setVisibility(View.VISIBLE);
                    img3.setImageResource(numImages[Integer.parseInt(num
                            .substring(0, 1))]);
                    img4.setImageResource(numImages[Integer.parseInt(num
                            .substring(1, 2))]);
                    img5.setImageResource(numImages[Integer.parseInt(num
                            .substring(2, 3))]);
                }
                if (num.length() == 4) {
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.VISIBLE);
                    img3.setVisibility(View.VISIBLE);
                    img4.setVisibility(View.VISIBLE);
                    img2.setImageResource(numImages[Integer.parseInt(num
                            .substring(0, 1))]);
                    img3.setImageResource(numImages[Integer.parseInt(num
                            .substring(1, 2))]);
                    img4.setImageResource(numImages[Integer.parseInt(num
                            .substring(2, 3))]);
                    img5.setImageResource(numImages[Integer.parseInt(num
                            .substring(3, 4))]);
                }
                // Longer counts use their first five characters, filling all five images.
                if (num.length() > 4) {
                    img1.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.VISIBLE);
                    img3.setVisibility(View.VISIBLE);
                    img4.setVisibility(View.VISIBLE);
                    img1.setImageResource(numImages[Integer.parseInt(num
                            .substring(0, 1))]);
                    img2.setImageResource(numImages[Integer.parseInt(num
                            .substring(1, 2))]);
                    img3.setImageResource(numImages[Integer.parseInt(num
                            .substring(2, 3))]);
                    img4.setImageResource(numImages[Integer.parseInt(num
                            .substring(3, 4))]);
                    img5.setImageResource(numImages[Integer.parseInt(num
                            .substring(4, 5))]);
                }
            } else {
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                img5.setImageResource(numImages[0]);
            }

        }
    }

    /**
     * Runs on a worker thread started by message 1 and blocks on the network. By then userId may
     * hold the uid from the profile answer.
     */
    private void loadLoverBooks() {
        String url = "http://shaishufang.com/index.php/api2/bookroom/lover/list?uid="
                + userId + "&fmt=xml";
        LoverListParser akparser = new LoverListParser();

        Network.getNetwork(this).httpGetUpdate(url, akparser, this);

        ErrorInfo akinfo = akparser.getErrorInfo();
        // An error shows a toast. Otherwise scanBooks is replaced, and message 11 is posted only
        // for a non-empty list.
        if (akinfo != null) {
            this.sendMessage(SEND_MESSAGE, akinfo.getMessage());
        } else {
            scanBooks = akparser.getBooks();
            if (scanBooks != null && scanBooks.size() > 0) {
                this.sendMessage(11, null);
            }
        }
    }

    // Reorders the books so the first one sits in the middle; returns its index.
    private int arrangeGalleryBooks(ArrayList<ScanBook> books) {

        int position = 0;
        if (books != null && books.size() > 2) {
            int count = books.size();
            // Middle index: even counts take count / 2 - 1 and odd counts count / 2, which is
            // already an integer division.
            position = count % 2 == 0 ? (count / 2) - 1 : (int) Math
                    .floor(books.size() / 2);

            ArrayList<ScanBook> temp = new ArrayList<>();
            // Book 0 goes to the front first, then even indexes go to the front and odd ones to
            // the back, so book 0 ends in the middle. Example: A B C D E becomes E C A B D with
            // position 2; A B C D becomes C A B D with position 1.
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    temp.add(0, books.get(i));
                } else if (i % 2 == 0) {
                    temp.add(0, books.get(i));
                } else {
                    temp.add(temp.size(), books.get(i));
                }
            }

            // The field is replaced rather than the argument. Lists of one or two books keep their
            // order and position 0.
            scanBooks = temp;

        }

        return position;
    }

    /** The cover of a favourite book, from the image loader's caches or the network. */
    private Bitmap getFavoritPicture(String url) {
        return getPicture(url, 1);
    }

    /**
     * Builds one reflected gallery image per book on a worker thread started by message 11, in the
     * order arrangeGalleryBooks left.
     */
    private void loadGalleryCovers() {
        for (int i = 0; i < scanBooks.size(); i++) {

            // Checked before and after the possibly slow fetch, so dropping the adapter stops
            // further work.
            if (null != galleryAdapter) {

                Bitmap bitmap;
                String url = scanBooks.get(i).getUrl();
                // A real cover URL is fetched unless the book already holds an image, in which
                // case null is passed. A missing or placeholder URL uses the bundled default
                // cover.
                if (null != url && !"".equals(url)
                        && !"http://shaishufang.com/assets/books/none.png".equals(url)) {
                    if (scanBooks.get(i).getImage() != null) {
                        bitmap = null;
                    } else if (null != url) {
                        bitmap = getFavoritPicture(scanBooks.get(i).getUrl());
                    } else {
                        bitmap = null;
                    }
                } else {
                    bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.book_default_corver)).getBitmap();
                }

                if (null != galleryAdapter) {
                    // noCover is true exactly for the cases that took the default bitmap above;
                    // the book name is passed alongside.
                    boolean noCover = url == null || "".equals(url) || "http://shaishufang.com/assets/books/none.png".equals(url);
                    // A true result posts message 9, which refreshes the gallery on the main
                    // thread.
                    if (galleryAdapter.createReflectedImages(i, bitmap, noCover, scanBooks.get(i).getName())) {
                        sendMessage(9, null);
                    }
                }
            }
        }
    }

}
