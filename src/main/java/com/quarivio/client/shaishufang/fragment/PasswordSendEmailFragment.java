/*
 * Inflates the password-reset screen and wires its reset button so that a tap replaces the
 * fl_content container's content with a new PasswordCheckEmailFragment and records that swap on
 * the back stack.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.client.shaishufang.R;

public class PasswordSendEmailFragment extends BaseAppFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_password_send_email, container, false);
        initResetButton(rootView);
        return rootView;
    }

    private void initResetButton(View rootView) {
        // The button is looked up in the freshly inflated root, so this runs before the view is
        // returned; if the layout lacks iv_psw_rreset, findViewById yields null and
        // setOnClickListener throws.
        View mRegisterBtn = rootView.findViewById(R.id.iv_psw_rreset);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager mFragmentManager = getFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                PasswordCheckEmailFragment checkEmailFragment = new PasswordCheckEmailFragment();
                // Called before replace so whatever setTransitionAnimation sets applies to this
                // replace.
                setTransitionAnimation(mFragmentTransaction);
                mFragmentTransaction.replace(R.id.fl_content, checkEmailFragment, "PasswordCheckEmailFragment");
                // Adding to the back stack lets Back reverse this replace and bring this screen
                // back.
                mFragmentTransaction.addToBackStack("PasswordCheckEmailFragment");
                mFragmentTransaction.commit();
            }
        });
    }
}
