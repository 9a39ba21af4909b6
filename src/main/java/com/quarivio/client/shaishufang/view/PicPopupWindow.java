/*
 * Shows a full-screen popup inflated from pop_open_pic over a tinted background, sliding its llbg
 * panel in from the bottom on show and out on hide. The activity field is set only together with
 * the inflated view, so every public method first checks that the activity is present and not
 * finishing before touching the view. Hiding runs a 300 ms exit animation and dismisses the window
 * only after it ends; tapping the cancel button or the rlbg background both take that path.
 */
package com.quarivio.client.shaishufang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.KeyboardUtils;

public class PicPopupWindow extends PopupWindow{
    Activity context;
	private View view ;
	public PicPopupWindow(Activity context) {
		super(context);
		// When the activity is null or finishing nothing is inflated and both fields stay null;
		// later calls then do nothing because of the same check.
		if(context != null && !context.isFinishing()) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater)context.getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.pop_open_pic, null);
			initView();		
		}
	}
	private void initView(){
		view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePop();				
			}

		});
		setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setAnimationStyle(R.style.AnimationFade); 
        this.update();
        setBackgroundDrawable(new ColorDrawable(0x50000000));
        view.findViewById(R.id.rlbg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePop();				
			}

		});
	}
	
    /**
     * Only shows the popup: when it is already showing, the call just hides the soft keyboard for
     * parent.
     */
    public void togglePopupWindow(View parent){
        if(context != null && !context.isFinishing()) {
        	KeyboardUtils.hideKeyboard(context,parent);
			if (this.isShowing() == false) {
				this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				Animation anim = AnimationUtils.loadAnimation(context,R.anim.activity_enter_from_bottom);
			    anim.setDuration(300);
			    // Clearing first drops any exit animation still attached from a hide in progress.
			    view.findViewById(R.id.llbg).clearAnimation();
			    view.findViewById(R.id.llbg).setAnimation(anim);
			    anim.start();
			}	
        }
     }
    private void hidePop() { 
        if(context != null && !context.isFinishing()) {
        	Animation anim = AnimationUtils.loadAnimation(context,R.anim.activity_out_from_top);
            anim.setDuration(300);
            view.findViewById(R.id.llbg).clearAnimation();
            view.findViewById(R.id.llbg).setAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    				
    			}
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    			}
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// Dismissal is posted so it runs on a later turn of the message loop rather
    				// than inside the animation callback.
    				view.post(new Runnable() {
    					
    					@Override
    					public void run() {
    						PicPopupWindow.this.dismiss();
    					}
    				});
    				
    			}
    		});
            anim.start();
        }
    }
   
    /**
     * Installs the listener on llCapture and also starts the hide animation at once; a null
     * listener or a finished activity leaves everything unchanged. setRightButtonListener does the
     * same for llPhoto.
     */
    public void setLeftButtonListener(View.OnClickListener listeners) {
        if(context != null && !context.isFinishing() && listeners != null) {
        	view.findViewById(R.id.llCapture).setOnClickListener(listeners);
            hidePop();
        }
    }

    public void setRightButtonListener(View.OnClickListener listeners) {
        if(context != null && !context.isFinishing() && listeners != null) {
        	view.findViewById(R.id.llPhoto).setOnClickListener(listeners);
            hidePop();
        }
    }

}
