/*
 * Friends tab that only sets the fragment_friend_friend layout and lets BaseFragment build and
 * return the view; it holds no fields, listeners or network requests of its own.
 */
package com.tellefen.xu.jumai.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseFragment;

/**
 * 好友
 */
public class FriendFriendFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_friend_friend);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
