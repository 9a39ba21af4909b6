/*
 * Plain Fragment with only a public no-argument constructor and no view.
 */
package com.quarivio.client.shaishufang.fragment;

import android.support.v4.app.Fragment;

public class EmptyFragment extends Fragment {


    public EmptyFragment() {
        // Required empty public constructor
    }

}
