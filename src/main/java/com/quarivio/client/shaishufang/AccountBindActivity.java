/*
 * Hosts the third-party account binding screen: onCreate reads the action code, the password-set
 * flag and the serialized user from the launching intent, and initViews then places one
 * AccountBindFragment in the body container with those values as its arguments. The header's back
 * view starts as a text-only cancel button. setBackArrow and setMsg are public, so other code
 * holding this activity can switch the header to an arrow or change its message later. Finishing
 * hides the soft keyboard first.
 */
package com.quarivio.client.shaishufang;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarivio.client.shaishufang.fragment.AccountBindFragment;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.KeyboardUtils;

/**
 * 第三方账号绑定页面
 */
public class AccountBindActivity extends Activity {
	
	/**
	 * 操作类型
	 */
	private int action;
	
	/**
	 * 是否已设置了密码
	 */
	private boolean hasSetPsw = false;
	
	private TextView msgView;
	/**
	 * 返回
	 */
	private TextView backView;
	
	/**
	 * 用户信息
	 */
	private UserModel user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_account_bind);
		
		// A missing action extra yields -1, which is passed on to the fragment unchanged.
		action = getIntent().getIntExtra("action", -1);
		// The default is true, so an intent without this extra treats the user as already having a
		// password.
		hasSetPsw = getIntent().getBooleanExtra("has_set_psw", true);
		user = (UserModel)getIntent().getSerializableExtra("user");
		initViews();
	}

	/**
	 * 初始化页面内容
	 */
	private void initViews() {
		backView = (TextView) findViewById(R.id.tvBack);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		msgView = (TextView) findViewById(R.id.tvMsg);
		setBackArrow(false);

		FragmentManager fmg = getFragmentManager();
		FragmentTransaction fragTrans = fmg.beginTransaction();
		AccountBindFragment frag = new AccountBindFragment();
		Bundle b = new Bundle();
		b.putInt("action", action);
		// The fragment's own back image is turned off, and the header's backView handles going
		// back.
		b.putBoolean("showBackImg", false);
		//是否已经设置了密码
		b.putBoolean("hasSetPsw", hasSetPsw);
		b.putSerializable("user", user);
		frag.setArguments(b);
		fragTrans.replace(R.id.flBody, frag);
		fragTrans.commit();
	}
	
	/**
	 * 设置是否显示后退箭头
	 * @param show
	 */
	public void setBackArrow(boolean show){
		if (show) {
			Drawable img = getResources().getDrawable(R.mipmap.back_arrow2);
			// setCompoundDrawables draws with the drawable's current bounds, so they are set to
			// its minimum size first; without this the icon would have zero size.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			backView.setText("");
			backView.setCompoundDrawables(img, null, null, null);
		}else{
			backView.setText("取消");
			backView.setCompoundDrawables(null, null, null, null);
		}
	}
	
	/**
	 * 修改标题的动态文字
	 * @param msg
	 */
	public void setMsg(String msg){
		msgView.setText(msg);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// System back presses also reach finish, so the keyboard is hidden on every exit path.
		KeyboardUtils.hideKeyboard(this, backView);
		super.finish();
	}
}
