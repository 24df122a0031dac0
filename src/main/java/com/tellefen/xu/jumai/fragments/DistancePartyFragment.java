/*
 * Shows a pull-to-refresh party list. It finds the two views, then hands them to a PartyData built
 * with the third constructor argument 3, which loads the data. When the static
 * PartyFragmentDTO.partyFragment passes its check, it also registers a callback that makes this
 * fragment load its PartyData again.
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
 * 距离 party
 */
public class DistancePartyFragment extends BaseFragment {
    private PullToRefreshLayout paryt_distance_refresh_prl;
    private PullableListView party_distance_plv;
    private PartyData partyData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_distance_party);
        // Must run before PartyData is built, because both views are passed to its constructor.
        init();

        partyData = new PartyData(getFragment(), paryt_distance_refresh_prl, party_distance_plv, 3);
        partyData.init();
        // Without a registered parent fragment, no reload hook is set, and the list loads only
        // here.
        if (TextTools.isNull(PartyFragmentDTO.partyFragment)) {
            PartyFragmentDTO.partyFragment.setDisFragmentlistener(new PartyFragment.DisFragmentListener() {
                @Override
                public void setDisFragmentBack() {
                    // Reuses the existing PartyData and creates one from the same views only if it
                    // is null.
                    if (partyData != null) {
                        partyData.init();
                    } else {
                        partyData = new PartyData(getFragment(), paryt_distance_refresh_prl, party_distance_plv, 3);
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
        paryt_distance_refresh_prl = (PullToRefreshLayout) findViewById(R.id.paryt_distance_refresh_prl);
        party_distance_plv = (PullableListView) findViewById(R.id.party_distance_plv);
    }
}
