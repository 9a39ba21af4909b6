/*
 * Full-screen popup offering two actions, post and extract. The constructor binds the views with
 * ButterKnife, wires the cancel icon and sets window properties; showAt centers the popup, slides
 * the action panel in at once and rotates the cancel icon in 300 ms later. Tapping cancel hides
 * the icon and dismisses the popup only when the slide-out animation ends. The two action rows do
 * nothing until setChoiceListener is called; after that a tap reports postChoice or extractChoice
 * to the listener and dismisses the popup.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.R;

public class BookDetailPopupWindow extends PopupWindow{

    /**
     * Package-private, not private, so the binding class in this package can assign these fields.
     */
    @BindView(R.id.functionLayout)
    LinearLayout functionLayout;
    @BindView(R.id.cancelImageView)
    ImageView cancelImageView;
    @BindView(R.id.bookPostLayout)
    LinearLayout bookPostLayout;
    @BindView(R.id.bookExtractLayout)
    LinearLayout bookExtractLayout;
    private Context context;

    private BookChoiceListener choiceListener;
    public interface BookChoiceListener{
        void onChoice(int choice);
    }

    /**
     * Codes passed to BookChoiceListener.onChoice: 1 for the post row, 2 for the extract row.
     */
    public final int postChoice = 1;
    public final int extractChoice = 2;

    public BookDetailPopupWindow(Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_book_choice,null);
        // Must run before any field below is used, since the bound views stay null until then.
        ButterKnife.bind(this,contentView);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted to the panel's message queue, so the slide-out starts on the next loop
                // pass rather than inside the click.
                functionLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelImageView.setVisibility(View.GONE);
                        Animation animation;
                        animation = AnimationUtils.loadAnimation(BookDetailPopupWindow.this.context, R.anim.book_detail_function_right_out);
                        animation.setInterpolator(new AccelerateInterpolator());
                        functionLayout.clearAnimation();
                        functionLayout.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Dismissing here instead of in the click lets the slide-out
                                // animation play to its end before the window closes.
                                dismiss();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                });
            }
        });
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable together with the background drawable set below let the
        // popup take key events and react to touches outside its content.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimationFade);
        update();
        setBackgroundDrawable(new ColorDrawable(0x30000000));
    }

    /**
     * Each call replaces the click handlers on both rows, so only the latest listener receives
     * choices.
     */
    public void setChoiceListener(final BookChoiceListener listener){
        this.choiceListener = listener;
        bookPostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChoice(postChoice);
                dismiss();
            }
        });

        bookExtractLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChoice(extractChoice);
                dismiss();
            }
        });
    }

    public void showAt(View parent){
        showAtLocation(parent,Gravity.CENTER,0,0);
        // The cancel icon is made visible and rotated in 300 ms after showing, so it appears after
        // the panel has started sliding in.
        cancelImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelImageView.setVisibility(View.VISIBLE);
                Animation animation;
                animation = AnimationUtils.loadAnimation(context, R.anim.bookdetail_x_rotate_in);
                animation.setInterpolator(new LinearInterpolator());
                cancelImageView.clearAnimation();
                cancelImageView.startAnimation(animation);
            }
        },300);

        functionLayout.post(new Runnable() {
            @Override
            public void run() {
                // The panel is made visible just before its slide-in animation starts.
                functionLayout.setVisibility(View.VISIBLE);
                Animation animation;
                animation = AnimationUtils.loadAnimation(context, R.anim.book_detail_function_right_in);
                animation.setInterpolator(new LinearInterpolator());
                functionLayout.clearAnimation();
                functionLayout.startAnimation(animation);
                float alpha = functionLayout.getAlpha();
            }
        });
    }

    @Override
    public void setOnDismissListener(final OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }
}
