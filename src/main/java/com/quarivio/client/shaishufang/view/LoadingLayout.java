/*
 * Shows either the single content child declared in XML or one of four state pages (empty, error,
 * no network, loading), all stacked in the same FrameLayout. After inflation, onFinishInflate
 * calls build, which inflates the four pages and fills their images, texts and buttons, first from
 * the shared static Config and then from the per-instance attributes, before adding them above the
 * content. setStatus then chooses the one visible view through changeStatus, holding any change
 * that follows Loading for 500 ms. Button and text clicks go to the reload or empty-click
 * listener, and the chained setters change one instance's texts and images after build.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.StyleAttrs;

/**
 * 多状态页面容器（内容、空数据、错误、无网络、加载中）
 */
public class LoadingLayout extends FrameLayout {
    /**
     * Page states from 0 to 4. The state field starts at 0, so a new layout counts as Success
     * until setStatus says otherwise.
     */
    public static final int Success = 0;
    public static final int Empty = 1;
    public static final int Error = 2;
    public static final int No_Network = 3;
    public static final int Loading = 4;

    /**
     * Background color that build applies to all four pages. Only the two-argument constructor
     * reads it, with R.color.white as the default; otherwise it stays 0, a fully transparent
     * color.
     */
    private int pageBackground;

    //  页面状态
    @IntDef({Success, Loading, No_Network, Error, Empty})
    public @interface Flavour {
    }

    private Context mContext;

    /**
     * The four state pages, inflated and added as children by build. They stay null before
     * onFinishInflate, so every setter below needs inflation to have run.
     */
    private View emptyPage;
    private View errorPage;
    private View networkPage;
    private View loadingPage;

    private ImageView errorImageView;
    private ImageView emptyImageView;
    private ImageView networkImageView;
    private ImageView loadingImageView;

    private TextView emptyTextView;
    private TextView errorTextView;
    private TextView networkTextView;
    private TextView loadingTextView;

    /**
     * emptyBtn reports to onEmptyClickListener, and the two reload buttons report to listener.
     */
    private Button emptyBtn;
    private Button networkReloadBtn;
    private Button errorReloadBtn;
    private OnReloadListener listener;
    private OnEmptyClickListener onEmptyClickListener;

    /**
     * The single child declared in XML. It stays at index 0 because build appends the pages after
     * it.
     */
    private View contentView;
    
    /**
     * Last state applied by changeStatus. A state that setStatus delays is not stored until its
     * Runnable runs.
     */
    private int state;
    /**
     * Read only by the two-argument constructor, from attribute indices 2 and 3. The image
     * defaults to R.mipmap.empty when the attribute is absent.
     */
    private int emptyImage;
    private String emptyText;

    // 内容 View 是否初始可见
    private boolean isFirstVisible;

    // 全局的设置
    private static Config mConfig = new Config();

    // 设置 EmptyPage 按钮点击事件
    public LoadingLayout setOnEmptyClickListener(OnEmptyClickListener onEmptyClickListener) {
        // Only the empty page's button uses this listener; tapping the empty page's text calls the
        // reload listener instead.
        this.onEmptyClickListener = onEmptyClickListener;
        return this;
    }

    /**
     * Reads no attributes, so isFirstVisible stays false, pageBackground and emptyImage stay 0,
     * and emptyText stays null.
     */
    public LoadingLayout(Context context) {
        super(context);
        mContext = context;
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Indices 0 to 3 are positions in the StyleAttrs.ViewAttrs.LoadingLayout array, in this
        // order: first visible, page background, empty image, empty text.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleAttrs.ViewAttrs.LoadingLayout);
        this.isFirstVisible = array.getBoolean(0, false);
        this.pageBackground = array.getColor(1, ContextCompat.getColor(
                mContext, R.color.white));
        this.emptyImage = array.getResourceId(2, R.mipmap.empty);
        this.emptyText = array.getString(3);
        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // line.
        array.recycle();
    }

    /**
     * Like the one-argument constructor, it ignores attrs for the fields read in the constructor
     * above.
     */
    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs before build adds the four pages, so only the XML children are counted.
        if (getChildCount() > 1) {
            throw new IllegalStateException("LoadingLayout can host only one direct child");
        }
        build();  //  绘制 FrameLayout 子 View
        // addView appends, so index 0 is still the XML child after build.
        contentView = getChildAt(0);  // 获取内容 View
        // When the content is hidden, no state is applied: state stays Success (0), and the pages
        // keep whatever visibility their layouts give, with the last-added loadingPage drawn above
        // the others.
        if (!isFirstVisible) {
            contentView.setVisibility(GONE);
        } else {
            // state is still 0 here, so this change applies at once rather than after the Loading
            // delay.
            setStatus(Success);
        }
    }

    /**
     * 构建FrameLayout的多个子View
     */
    private void build() {
        //  加载 不同页面的XML
        loadingPage = LayoutInflater.from(mContext).inflate(R.layout.loadinglayout_loading_page, null);
        // Each page is inflated with a null parent, which drops its root's layout_* attributes.
        // addView later gives it FrameLayout's default MATCH_PARENT params, so every page covers
        // the whole layout.
        errorPage = LayoutInflater.from(mContext).inflate(R.layout.loadinglayout_error_page, null);
        emptyPage = LayoutInflater.from(mContext).inflate(R.layout.loadinglayout_empty_page, null);
        networkPage = LayoutInflater.from(mContext).inflate(R.layout.loadinglayout_nonetwork_page, null);

        //  设置 各页面 背景色
        loadingPage.setBackgroundColor(pageBackground);
        errorPage.setBackgroundColor(pageBackground);
        emptyPage.setBackgroundColor(pageBackground);
        networkPage.setBackgroundColor(pageBackground);

        //  获取 不同页面的ImageView
        loadingImageView = (ImageView) loadingPage.findViewById(R.id.loadingImageView);
        errorImageView = (ImageView) errorPage.findViewById(R.id.errorImageView);
        emptyImageView = (ImageView) emptyPage.findViewById(R.id.emptyImageView);
        networkImageView = (ImageView) networkPage.findViewById(R.id.networkImageView);

        //  获取 不同页面的 文字描述
        loadingTextView = (TextView) loadingPage.findViewById(R.id.loadingTextView);
        errorTextView = (TextView) errorPage.findViewById(R.id.errorInfoTextView);
        emptyTextView = (TextView) emptyPage.findViewById(R.id.emptyTextView);
        networkTextView = (TextView) networkPage.findViewById(R.id.networkInfoTextView);

        //  获取 不同页面的 按钮
        emptyBtn = (Button) emptyPage.findViewById(R.id.clickableButton);
        // The three pages share the id clickableButton, and searching each page separately keeps
        // the buttons apart.
        errorReloadBtn = (Button) errorPage.findViewById(R.id.clickableButton);
        networkReloadBtn = (Button) networkPage.findViewById(R.id.clickableButton);

        // Tapping the empty text calls the reload listener, not the empty-click one. Each handler
        // reads its listener field at click time, so listeners may be set after build.
        emptyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReload(v);
                }
            }
        });
        emptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmptyClickListener != null) {
                    onEmptyClickListener.onEmptyClick(v);
                }
            }
        });
        errorReloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReload(v);
                }
            }
        });
        networkReloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReload(v);
                }
            }
        });

        // Glide loads the animated loading image into the loading page asynchronously.
        Glide.with(mContext).load(R.drawable.gif_loading).asGif().into(loadingImageView);
        // Config values are read once, here, so changing the global Config later affects only
        // layouts built afterwards.
        errorImageView.setImageResource(mConfig.errorImgId);
        emptyImageView.setImageResource(mConfig.emptyImgId);
        networkImageView.setImageResource(mConfig.networkImgId);
        errorTextView.setText(mConfig.errorStr);
        emptyTextView.setText(mConfig.emptyStr);
        networkTextView.setText(mConfig.netwrokStr);
        emptyBtn.setText(mConfig.emptyBtnStr);
        errorReloadBtn.setText(mConfig.reloadBtnStr);
        networkReloadBtn.setText(mConfig.reloadBtnStr);
        // These run after the Config values, so the emptyImage field, and emptyText when set, win
        // over the global empty image and text.
        emptyImageView.setImageResource(emptyImage);
        if (emptyText != null) {
            emptyTextView.setText(emptyText);
        }

        // The pages are added after the content child and in this order, so when several are
        // visible, later pages draw above earlier ones and loadingPage is on top.
        addView(networkPage);
        addView(emptyPage);
        addView(errorPage);
        addView(loadingPage);
    }

    /**
     * 设置页面状态
     *
     * @param state Success, Empty, Error, No_Network, Loading
     */
    public void setStatus(@Flavour int state) {
        // The check uses the current state, not the new one, so leaving or re-entering Loading
        // waits 500 ms. For example, Success to Loading applies at once, while Loading followed by
        // Success 0.1 s later shows Success at about 0.6 s. Because state stays Loading until the
        // Runnable runs, every call made in that window is also delayed; the runnables run in
        // posting order, so the last call wins.
        if (this.state == Loading) {
            final int status = state;
            //设置最小加载Loading时间
            LoadingLayout.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeStatus(status);
                }
            }, 500);
        } else {
            changeStatus(state);
        }
    }

    /**
     * Stores the state first and then shows exactly one of the five views. A value outside 0 to 4
     * is stored but changes no visibility.
     */
    private void changeStatus(int state) {
        this.state = state;
        switch (state) {
            case Success:
                contentView.setVisibility(VISIBLE);
                emptyPage.setVisibility(GONE);
                errorPage.setVisibility(GONE);
                networkPage.setVisibility(GONE);
                loadingPage.setVisibility(GONE);
                break;
            case Empty:
                contentView.setVisibility(GONE);
                emptyPage.setVisibility(VISIBLE);
                errorPage.setVisibility(GONE);
                networkPage.setVisibility(GONE);
                loadingPage.setVisibility(GONE);
                break;
            case Error:
                contentView.setVisibility(GONE);
                loadingPage.setVisibility(GONE);
                emptyPage.setVisibility(GONE);
                errorPage.setVisibility(VISIBLE);
                networkPage.setVisibility(GONE);
                loadingPage.setVisibility(GONE);
                break;
            case No_Network:
                contentView.setVisibility(GONE);
                loadingPage.setVisibility(GONE);
                emptyPage.setVisibility(GONE);
                errorPage.setVisibility(GONE);
                networkPage.setVisibility(VISIBLE);
                loadingPage.setVisibility(GONE);
                break;
            case Loading:
                contentView.setVisibility(GONE);
                emptyPage.setVisibility(GONE);
                errorPage.setVisibility(GONE);
                networkPage.setVisibility(GONE);
                loadingPage.setVisibility(VISIBLE);
                break;
        }
    }

    // 获取当前状态
    public int getStatus() {
        // Returns the applied state, so a change still waiting in setStatus's delay is not
        // reflected yet.
        return state;
    }

    // 设置正在加载的文字
    public LoadingLayout setLoadingText(String loadingStr) {
        // Changes only this instance; the shared Config is left as it is.
        loadingTextView.setText(loadingStr);
        return this;
    }

    // 设置无数据的文字
    public LoadingLayout setEmptyText(String emptyStr) {
        // Replaces the text that build set from Config or from the emptyText attribute.
        emptyTextView.setText(emptyStr);
        return this;
    }

    //设置错误文字
    public LoadingLayout setErrorText(String errorStr) {
        errorTextView.setText(errorStr);
        return this;
    }

    // 设置网络错误文字
    public LoadingLayout setNoNetworkText(String netWorkErrorStr) {
        networkTextView.setText(netWorkErrorStr);
        return this;
    }

    //设置空数据图标 DrawableId
    public LoadingLayout setEmptyImage(@DrawableRes int resId) {
        emptyImageView.setImageResource(resId);
        return this;
    }

    // 设置错误图标 DrawableId
    public LoadingLayout setErrorImage(@DrawableRes int resId) {
        errorImageView.setImageResource(resId);
        return this;
    }

    //设置网络错误图标 DrawableId
    public LoadingLayout setNoNetworkImage(@DrawableRes int resId) {
        networkImageView.setImageResource(resId);
        return this;
    }

    //设置错误图标是否显示
    public LoadingLayout setErrorImageVisible(boolean b) {
        // Uses GONE rather than INVISIBLE, so the image also gives up its space in the page
        // layout.
        if (b) {
            errorImageView.setVisibility(VISIBLE);
        } else {
            errorImageView.setVisibility(GONE);
        }
        return this;
    }

    //设置网络错误图标是否显示
    public LoadingLayout setNoNetworkImageVisible(boolean b) {
        if (b) {
            networkImageView.setVisibility(VISIBLE);
        } else {
            networkImageView.setVisibility(GONE);
        }
        return this;
    }

    //设置空数据按钮文字
    public LoadingLayout setEmptyButtonText(String message) {
        emptyBtn.setText(message);
        return this;
    }

    //设置点击重试按钮文字
    public LoadingLayout setReloadButtonText(@NonNull String message) {
        // One text serves both reload buttons, matching build, which gives both of them Config's
        // reloadBtnStr.
        errorReloadBtn.setText(message);
        networkReloadBtn.setText(message);
        return this;
    }

    //设置点击重试监听
    public LoadingLayout setOnReloadListener(OnReloadListener listener) {
        // This one listener serves the error and network reload buttons and the empty page's text
        // view.
        this.listener = listener;
        return this;
    }

    public View getGlobalLoadingPage() {
        // Returns the loading page view itself, so callers can change it directly.
        return this.loadingPage;
    }


    public static Config getConfig() {
        // Returns the single static Config shared by all instances. Set values before the layouts
        // inflate, since build copies them only once.
        return mConfig;
    }

    public interface OnEmptyClickListener {
        void onEmptyClick(View view);
    }

    public interface OnReloadListener {
        void onReload(View v);
    }

    /**
     * Global defaults read by build. Its fields are package-private and are set through the
     * chained setters below.
     */
    public static class Config {
        String emptyStr = "\u6682\u65e0\u6570\u636e";
        String errorStr = "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u00b7\u00b7\u00b7";
        String netwrokStr = "\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u00b7\u00b7\u00b7";
        String reloadBtnStr = "\u70b9\u51fb\u91cd\u8bd5";
        /**
         * Empty by default, so the empty page's button shows no label unless a text is set.
         */
        String emptyBtnStr = "";

        /**
         * Resource ids that build passes to setImageResource for the matching page images.
         */
        int emptyImgId = R.mipmap.empty;
        int errorImgId = R.mipmap.icon_loading_error;
        int networkImgId = R.mipmap.icon_loading_net_error;
        int backgroundColor = R.color.white; // 背景色

        // 设置全局 空数据按钮 文字
        public Config setEmptyBtnStr(String emptyBtnStr) {
            this.emptyBtnStr = emptyBtnStr;
            // Setters return the Config itself, so calls can be chained on getConfig().
            return mConfig;
        }

        // 设置全局 错误 文字
        public Config setErrorText(@NonNull String errorText) {
            this.errorStr = errorText;
            return mConfig;
        }

        // 设置全局 空数据 文字
        public Config setEmptyText(@NonNull String errorText) {
            this.emptyStr = errorText;
            return mConfig;
        }

        // 设置全局 无网络 文字
        public Config setNoNetworkText(@NonNull String errorText) {
            this.netwrokStr = errorText;
            return mConfig;
        }

        // 设置全局 重新加载 文字
        public Config setReloadButtonText(@NonNull String errorText) {
            this.reloadBtnStr = errorText;
            return mConfig;
        }

        // 设置全局 错误 图片
        public Config setErrorImage(@DrawableRes int imgId) {
            this.errorImgId = imgId;
            return mConfig;
        }

        // 设置全局 空数据 图片
        public Config setEmptyImage(@DrawableRes int imgId) {
            this.emptyImgId = imgId;
            return this;
        }

        // 设置全局 无网络 图片
        public Config setNoNetworkImage(@DrawableRes int imgId) {
            this.networkImgId = imgId;
            return mConfig;
        }

        // 设置页面背景
        public Config setAllPageBackgroundColor(@ColorRes int colorId) {
            this.backgroundColor = colorId;
            return mConfig;
        }
    }
}
