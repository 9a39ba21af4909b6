/*
 * Hosts a MyTimeLineFragment in R.id.flContent and passes the "user" and "from" intent extras to
 * it as fragment arguments. Activity results that carry data are forwarded to the fragment, and
 * resume and pause report page start and end for the "P210101" page.
 */
package com.quarivio.client.shaishufang;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.quarivio.client.shaishufang.fragment.MyTimeLineFragment;
import com.quarivio.client.shaishufang.model.UserModel;
import com.tendcloud.tenddata.TCAgent;

public class MyTimeLineActivity extends BaseActivity {
	private MyTimeLineFragment timeLineFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_time_line);
		UserModel user = (UserModel)getIntent().getSerializableExtra("user");
		String from = getIntent().getStringExtra("from");
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		timeLineFragment = new MyTimeLineFragment();
		Bundle args = new Bundle();
		args.putSerializable("user", user);
		args.putString("from", from);
		timeLineFragment.setArguments(args);
		transaction.replace(R.id.flContent, timeLineFragment, MyTimeLineFragment.class.getSimpleName());
		// commitAllowingStateLoss lets the transaction go through even if the activity state has
		// already been saved.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with a non-null data intent reach the fragment; all results still go to the
		// superclass.
		if(data!=null){
			timeLineFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		TCAgent.onPageStart(this, "P210101");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		TCAgent.onPageEnd(this, "P210101");
		super.onPause();
	}
	
}
