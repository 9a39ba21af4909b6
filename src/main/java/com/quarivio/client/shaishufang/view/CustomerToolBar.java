/*
 * Custom toolbar that reads its colours, title, icons, right-hand text and divider flag from XML
 * attributes in the constructor and keeps them in fields. In onFinishInflate it inflates its child
 * layout, binds the child views through ButterKnife and applies those fields to them. The bound
 * view fields are null until onFinishInflate runs, so the public setters work only after
 * inflation. By default the left icon calls the hosting Activity's onBackPressed, and callers can
 * replace any click handler through the listener interfaces.
 */
package com.quarivio.client.shaishufang.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.StyleAttrs;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.SSFLog;

public class CustomerToolBar extends LinearLayout {
    @BindView(R.id.toolbarRoot)
    RelativeLayout toolbarRoot;
    @BindView(R.id.toolbarLeftImageView)
    ImageView toolbarLeftImageView;
    @BindView(R.id.toolbarTitleTextView)
    TextView toolbarTitleTextView;
    @BindView(R.id.toolbarRightImageView1)
    ImageView toolbarRightImageView1;
    @BindView(R.id.toolbarRightImageView2)
    ImageView toolbarRightImageView2;
    @BindView(R.id.toolbarRightTextView)
    TextView toolbarRightTextView;
    @BindView(R.id.toolbarDivider)
    View toolbarDivider;

    private Context mContext;
    @ColorInt
    private int mBgColor;
    @ColorInt
    private int mTitleTextColor;
    private String mTitleText;
    private int mTitleTextSize;
    private int mLeftImage;
    /**
     * Icon applied to the left view in onFinishInflate; mLeftImage is only written by
     * setLeftImage.
     */
    private int mBackImage;
    private int mRightImage;
    private int mRightImage2;
    private String mRightText;
    private boolean mShowDivider;

    public CustomerToolBar(Context context) {
        this(context, null);
    }

    public CustomerToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read by position in StyleAttrs.ViewAttrs.CustomerToolBar, so each index below
     * must match that array's order: 0 background, 1 title colour, 2 title, 3 title size, 4 right
     * text, 5 back icon, 6 and 7 right icons, 8 divider flag.
     */
    public CustomerToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        int defBgColor = ContextCompat.getColor(mContext, R.color.toolbar_bg_white);
        int defTitleColor = ContextCompat.getColor(mContext, R.color.textTitle);
        TypedArray a = mContext.obtainStyledAttributes(attrs, StyleAttrs.ViewAttrs.CustomerToolBar);
        mBgColor = a.getColor(0, defBgColor);
        mTitleTextColor = a.getColor(1, defTitleColor);
        mTitleText = a.getString(2);
        // getDimension returns pixels as a float and the cast truncates it; the fallback is 18dp
        // converted to pixels by DisplayUtil.
        mTitleTextSize = (int) a.getDimension(3, DisplayUtil.dp2px(mContext, 18));
        mBackImage = a.getResourceId(5, R.mipmap.icon_nav_back);
        // -1 marks that no icon was given, and onFinishInflate hides the matching ImageView when
        // it sees this value.
        mRightImage = a.getResourceId(6, -1);
        mRightImage2 = a.getResourceId(7, -1);
        mRightText = a.getString(4);
        mShowDivider = a.getBoolean(8, true);
        SSFLog.e("===showDivider", mShowDivider + "");
        // recycle hands the TypedArray back to the system, so it must come after the last read.
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = DisplayUtil.dp2px(mContext, 45);
        if (mContext instanceof Activity) {
            layoutParams.width = DisplayUtil.getScreenWidth(mContext);
        }
        setLayoutParams(layoutParams);
        SSFLog.e("===height", layoutParams.height + "");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this view as root attaches the layout's children here, so the bind below
        // finds the annotated ids among them.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View mView = layoutInflater.inflate(R.layout.customer_toolbar, this);
        // ButterKnife.bind fills the @BindView fields through CustomerToolBar_ViewBinding; every
        // line after this depends on those fields being set.
        ButterKnife.bind(this, mView);
        toolbarRoot.setBackgroundColor(mBgColor);
        toolbarTitleTextView.setText(mTitleText);
        toolbarTitleTextView.setTextColor(mTitleTextColor);
        // The stored size is already in pixels, so COMPLEX_UNIT_PX stops Android from scaling it a
        // second time.
        toolbarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        toolbarLeftImageView.setImageResource(mBackImage);
        if (mRightImage == -1) {
            toolbarRightImageView1.setVisibility(GONE);
        } else {
            toolbarRightImageView1.setVisibility(VISIBLE);
            toolbarRightImageView1.setImageResource(mRightImage);
        }
        if (mRightImage2 == -1) {
            toolbarRightImageView2.setVisibility(GONE);
        } else {
            toolbarRightImageView2.setVisibility(VISIBLE);
            toolbarRightImageView2.setImageResource(mRightImage2);
        }
        // A null or empty right text hides the text view; for example, omitting the attribute in
        // XML gives null and the view becomes GONE.
        if (mRightText == null || mRightText.equals("")) {
            toolbarRightTextView.setVisibility(GONE);
        } else {
            toolbarRightTextView.setVisibility(VISIBLE);
            toolbarRightTextView.setText(mRightText);
        }

        // Default left action is back navigation when the context is an Activity;
        // setLeftClickListener replaces this listener entirely.
        toolbarLeftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof Activity){
                    ((Activity) mContext).onBackPressed();
                }
            }
        });

        if (mShowDivider){
            toolbarDivider.setVisibility(VISIBLE);
        }else {
            toolbarDivider.setVisibility(GONE);
        }
        SSFLog.e("===showDivider", toolbarDivider.getVisibility() + "");
    }

    /**
     * Toggles the divider after inflation and keeps mShowDivider in step with the view.
     */
    public void showDivider(boolean show){
        mShowDivider = show;
        if (mShowDivider){
            toolbarDivider.setVisibility(VISIBLE);
        }else {
            toolbarDivider.setVisibility(GONE);
        }
    }

    public void setBgColor(int color) {
        mBgColor = color;
        toolbarRoot.setBackgroundColor(mBgColor);
    }

    public void setTitleText(String text) {
        mTitleText = text;
        toolbarTitleTextView.setText(mTitleText);
    }

    /**
     * Unlike the constructor path, this one-argument setTextSize reads the value as scaled pixels,
     * so 18 means 18sp rather than 18px; mTitleTextSize is left unchanged.
     */
    public void setTitleTextSize(int textSize) {
        toolbarTitleTextView.setTextSize(textSize);
    }

    /**
     * A null or empty text hides the view but leaves mRightText and the displayed string as they
     * were, so a later setRightTextVisibility(VISIBLE) shows the old text again.
     */
    public void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            toolbarRightTextView.setVisibility(View.GONE);
        } else {
            mRightText = text;
            toolbarRightTextView.setText(mRightText);
            toolbarRightTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setRightTextVisibility(int visible) {
        toolbarRightTextView.setVisibility(visible);
    }

    public void setRightTextColor(@ColorInt int color) {
        toolbarRightTextView.setTextColor(color);
    }

    /**
     * The colour is applied whether the view is enabled or not, so callers pass the colour that
     * fits the state they set.
     */
    public void setRightTextEnable(boolean enable, int color) {
        toolbarRightTextView.setEnabled(enable);
        toolbarRightTextView.setTextColor(color);
    }

    /**
     * @drawableRes 会校验传入的资源 的合法性
     */
    public void setLeftImage(@DrawableRes int image) {
        mLeftImage = image;
        toolbarLeftImageView.setImageResource(mLeftImage);
    }

    /**
     * Replaces the default back-press listener; with a null listener the icon stays clickable but
     * does nothing.
     */
    public void setLeftClickListener(final OnLeftClickListener listener) {
        toolbarLeftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
    }


    /**
     * Also makes the first right icon visible, even if it was hidden because no icon was set in
     * XML.
     */
    public void setRightImage(@DrawableRes int image) {
        mRightImage = image;
        toolbarRightImageView1.setImageResource(mRightImage);
        toolbarRightImageView1.setVisibility(View.VISIBLE);
    }

    /**
     * One listener serves both the first right icon and the right text view.
     */
    public void setRightClickListener(final OnRightClickListener listener) {
        toolbarRightImageView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
        toolbarRightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });

    }

    /**
     * This also rebinds the right text view, so whichever of setRightClickListener or
     * setRight2ClickListener runs last decides which callback the text triggers.
     */
    public void setRight2ClickListener(final OnRight2ClickListener listener) {
        toolbarRightImageView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRight2Click();
                }
            }
        });
        toolbarRightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRight2Click();
                }
            }
        });
    }


    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setRightImageVisibility(int visible) {
        toolbarRightImageView1.setVisibility(visible);
    }

    /**
     * Callbacks for the three clickable areas, each called from a View click handler on the UI
     * thread.
     */
    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public interface OnRight2ClickListener {
        void onRight2Click();
    }
}
