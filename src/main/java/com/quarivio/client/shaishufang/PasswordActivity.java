/*
 * Hosts the password-reset screens as fragments in fl_content, under a top bar whose back icon is
 * a close "x". onCreate chooses the fragment from the intent extras: when both an account string
 * and a UserModel are present it shows PasswordFindFragment with arguments built from them;
 * otherwise it shows PasswordAccountFragment. Fragments change the shared bar through setBackIcon,
 * setTitleText and setHeaderLoading. Leaving hides the keyboard and plays a slide-out animation,
 * matching the slide-in set at creation.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.fragment.PasswordAccountFragment;
import com.quarivio.client.shaishufang.fragment.PasswordFindFragment;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.SSFUtils;

public class PasswordActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private View topBar;
	private View headerBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The slide-in from the bottom is requested before super.onCreate, as the activity opens.
		overridePendingTransition(R.anim.activity_enter_from_bottom, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		String numOrEmali = getIntent().getStringExtra("account");
		UserModel user = (UserModel)getIntent().getSerializableExtra("user");
		topBar = findViewById(R.id.include_main_top);
		backButton = (ImageView) findViewById(R.id.ivBack);
		backButton.setOnClickListener(this);
		backButton.setImageResource(R.mipmap.icon_close_x);
		titleView = (TextView) findViewById(R.id.includeTvTitle);
		headerBg = findViewById(R.id.ivHeadBg);
		// The header background starts hidden; setHeaderLoading later swaps it with the top bar.
		headerBg.setVisibility(View.GONE);
		//Fragment
		if(user != null && numOrEmali != null)
		{
			// Both extras are needed for this path; if either is missing the user starts from
			// account entry instead.
			showFindFragment(numOrEmali,user);
		}
		else
		{
			showAccountFragment();
		}
	}
	
	@SuppressLint("NewApi")
	private void showAccountFragment()
	{
		titleView.setText("重置密码");
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment f = new PasswordAccountFragment();
		// replace keeps at most one fragment in the container, so switching screens never stacks
		// them.
		ft.replace(R.id.fl_content, f, "PasswordResetFragment");
		ft.commit();
	}
	
	private void showFindFragment(String numOrEmali, UserModel user)
	{
		titleView.setText("重置密码");
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		PasswordFindFragment f = new PasswordFindFragment();
		Bundle bundel = new Bundle();
		// Only the int returned by SSFUtils.isMobileOrEmail is passed on, not the account string
		// itself.
		bundel.putInt("accountType", SSFUtils.isMobileOrEmail(numOrEmali));
		bundel.putSerializable("user", user);
		bundel.putBoolean("changeBackIcon", false);
		f.setArguments(bundel);
		ft.replace(R.id.fl_content, f, PasswordFindFragment.class.getSimpleName());
		ft.commit();
	}
	/**
	 * 设置返回按钮的图标
	 * @param resId
	 */
	public void setBackIcon(int resId)
	{
		backButton.setImageResource(resId);
	}
	
	public void setTitleText(String s)
	{
		titleView.setText(s);
	}
	
	@Override
	public void onBackPressed()
	{
		// The keyboard is hidden through titleView before super.onBackPressed removes the screen.
		KeyboardUtils.hideKeyboard(this.getApplicationContext(), titleView);
		super.onBackPressed();
		// The exit animation is set after super.onBackPressed, which has already started finishing
		// or popping.
		overridePendingTransition(0,R.anim.activity_out_from_top);
	}
	/**
	 * 切换顶部背景图与标题栏的显示
	 * @param b
	 */
	public void setHeaderLoading(boolean b)
	{
		if(b)
		{
			headerBg.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.GONE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the header's space in the layout while the top bar
			// returns.
			headerBg.setVisibility(View.INVISIBLE);
			topBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The close icon takes the same path as the hardware back key, so the keyboard and
		// animation handling are shared.
		case R.id.ivBack:
			onBackPressed();
			break;
		}
	}

}
