/*
 * Hosts a DiscoveryFragment in the fl container and reports the page to the TCAgent analytics
 * agent while it is visible.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quarivio.client.shaishufang.fragment.DiscoveryFragment;
import com.tendcloud.tenddata.TCAgent;

public class DiscoveryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_discovery);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		DiscoveryFragment df = new DiscoveryFragment();
		// replace, tagged with the fragment's simple class name, leaves one fragment in the
		// container.
		ft.replace(R.id.fl,df,DiscoveryFragment.class.getSimpleName());
		ft.commit();
		
	}
	
	@Override
	protected void onResume(){
		// Start and end use the same page id so the agent can pair them.
		TCAgent.onPageStart(this, "P200100");
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		TCAgent.onPageEnd(this, "P200100");
		super.onPause();
	}
}
