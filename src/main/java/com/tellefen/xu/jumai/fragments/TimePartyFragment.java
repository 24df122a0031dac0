/*
 * Shows a pull-to-refresh party list. onCreateView sets the layout, looks up the refresh layout
 * and list view, and hands both to a PartyData helper whose init fills them. It may also register
 * a callback on the shared PartyFragmentDTO.partyFragment so that the parent fragment can make
 * this list load again.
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

public class TimePartyFragment extends BaseFragment {
    private PullToRefreshLayout paryt_time_refresh_prl;
    private PullableListView party_time_plv;
    private PartyData partyData;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view must be set before init runs, because init finds its views with
        // findViewById.
        setFragmentContentView(R.layout.fragment_time_party);
        init();

        partyData = new PartyData(getFragment(), paryt_time_refresh_prl, party_time_plv, 2);
        partyData.init();


        // The registered callback re-runs init on the existing helper, or builds a new helper with
        // the same arguments if the field is null.
        if (TextTools.isNull(PartyFragmentDTO.partyFragment))
            PartyFragmentDTO.partyFragment.setTimeFragmentlistener(new PartyFragment.TimeFragmentListener() {
                @Override
                public void setTimeFragmentBack() {
                    if (partyData != null)
                        partyData.init();
                    else {
                        partyData = new PartyData(getFragment(), paryt_time_refresh_prl, party_time_plv, 2);
                        partyData.init();
                    }
                }
            });
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    void init() {
        paryt_time_refresh_prl = (PullToRefreshLayout) findViewById(R.id.paryt_time_refresh_prl);
        party_time_plv = (PullableListView) findViewById(R.id.party_time_plv);
    }
}
