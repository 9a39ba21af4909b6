/*
 * Builds a centred loading dialog whose image background is a frame animation that is started from
 * the window focus callback. createDialog stores the dialog and its animation in static fields, so
 * setMessage and the focus handler act on the most recently created dialog rather than on the
 * instance they are called on.
 */
package com.quarivio.client.shaishufang.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

public class ProgressDialogSSF extends Dialog {

    static AnimationDrawable animationDrawable;
    private static ProgressDialogSSF customProgressDialog = null;

    public ProgressDialogSSF(Context context) {
        super(context);
    }

    public ProgressDialogSSF(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Must run before the other methods: the static fields are null until it does, and the
     * loadingImageView background must be an AnimationDrawable or the cast fails.
     */
    public static ProgressDialogSSF createDialog(Context context) {
        customProgressDialog = new ProgressDialogSSF(context,R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.progress_dialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        ImageView loadingImageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);
        animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
        return customProgressDialog;
    }
    public void onWindowFocusChanged(boolean hasFocus){
        if (customProgressDialog == null){
            return;
        }

        if (!animationDrawable.isRunning()){
            animationDrawable.start();
        }else {

            // A running animation is stopped and started again, so it restarts.
            animationDrawable.stop();
            animationDrawable.start();
        }

    }

    public ProgressDialogSSF setTitile(String strTitle){
        return customProgressDialog;
    }

    public ProgressDialogSSF setMessage(String strMessage){
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_tv_loadingmsg);

        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }
}
