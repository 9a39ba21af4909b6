/*
 * Base fragment that stores the hosting activity as a context in onCreate and reports page start
 * and page end to TCAgent as the fragment's user-visible hint changes, once a subclass has set a
 * page code.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.components.support.RxFragment;

public class BaseFragment extends RxFragment {
    /**
     * context对象
     */
    protected Context mActivity;

    /**
     * Empty means no page events are sent from setUserVisibleHint.
     */
    private String mPageCode = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity stays null until onCreate, so setTDEvent or a visibility change before then
        // passes null to TCAgent.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    protected final void setPageCode(String pageCodeName) {
        mPageCode = pageCodeName;
    }

    /**
     * 设置自定义事件
     */
    protected final void setTDEvent(String eventLabel) {
        TCAgent.onEvent(mActivity, eventLabel);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible sends page start and hidden sends page end, so the page code must be set before
        // the first hint arrives.
        if (!mPageCode.isEmpty()) {
            if (isVisibleToUser) {
                TCAgent.onPageStart(mActivity, mPageCode);
            } else {
                TCAgent.onPageEnd(mActivity, mPageCode);
            }
        }
    }

}
