/*
 * Shows recommended parties in a pull-to-refresh list whose loading is handed to a PartyData built
 * with the layout's two views and the value 1. init must run first so those view fields are set
 * when PartyData is made. When PartyFragmentDTO.partyFragment passes the TextTools check, a
 * listener registered on it calls partyData.init() again.
 */
package com.tellefen.xu.jumai.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.bean.PartyFragmentDTO;
import com.tellefen.xu.jumai.tools.PartyData;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.views.PullToRefreshLayout;
import com.tellefen.xu.jumai.views.PullableListView;

/**
 * 派队推荐的Fragment
 */
public class RecommendPartyFragment extends BaseFragment {

    // 上拉下拉的控件
    private PullToRefreshLayout paryt_recommend_refresh_prl;
    private PullableListView party_recommend_plv;
    private PartyData partyData;


    public RecommendPartyFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_recommend_party);

        init();

        partyData = new PartyData(getFragment(), paryt_recommend_refresh_prl, party_recommend_plv, 1);
        partyData.init();

        if (TextTools.isNull(PartyFragmentDTO.partyFragment)) {

            PartyFragmentDTO.partyFragment.setRomFragmentlistener(new PartyFragment.RomFragmentListener() {
                @Override
                public void setRomFragmentBack() {
                    // The callback reuses the existing PartyData and only builds a new one, on the
                    // same views, when the field is null.
                    if (partyData != null) {
                        partyData.init();
                    } else {

                        partyData = new PartyData(getFragment(), paryt_recommend_refresh_prl, party_recommend_plv, 1);
                        partyData.init();
                    }
                }

            });


        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * 初始化
     */
    void init() {

        // Both views come from fragment_recommend_party, which onCreateView sets just before
        // calling init.
        paryt_recommend_refresh_prl = (PullToRefreshLayout) findViewById(R.id.paryt_recommend_refresh_prl);
        party_recommend_plv = (PullableListView) findViewById(R.id.party_recommend_plv);


    }


}
