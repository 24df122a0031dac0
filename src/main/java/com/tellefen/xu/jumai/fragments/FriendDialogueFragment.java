/*
 * Inflates fragment_friend_dialogue through BaseFragment. It looks up no views and sets no
 * listeners, and it loads no data.
 */
package com.tellefen.xu.jumai.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseFragment;

/**
 * 好友对话界面
 */
public class FriendDialogueFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_friend_dialogue);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
