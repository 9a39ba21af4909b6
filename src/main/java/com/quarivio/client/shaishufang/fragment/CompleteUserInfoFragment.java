/*
 * A platform Fragment that only inflates fragment_complete_userinfo, with attachToRoot false so
 * the framework adds the view itself.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.client.shaishufang.R;

public class CompleteUserInfoFragment extends Fragment {



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_complete_userinfo,container,false);
	}
}
