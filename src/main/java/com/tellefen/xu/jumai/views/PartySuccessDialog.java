/*
 * Shows a title-less dialog whose body is a four-column staggered grid, filled by
 * PartySuccessAdapter from the PartyDTO given to the constructor. The constructor only stores the
 * context and DTO and initializes ShareSDK. The views are looked up and wired in init, which
 * onCreate calls after setContentView so that findViewById can find them. The close and confirm
 * buttons both just dismiss the dialog.
 */
package com.tellefen.xu.jumai.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.PartySuccessAdapter;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;

public class PartySuccessDialog extends Dialog implements View.OnClickListener {
    private TextView party_success_close_tv;
    private RelativeLayout party_success_title_rl;
    private RecyclerView party_success_rv;
    private PartySuccessAdapter partySuccessAdapter;
    private TextView party_success_sure_tv;
    /**
     * The context is kept for the adapter and for the screen-width fallback in init.
     */
    private Context context;
    private PartyDTO partyDTO;

    public PartySuccessDialog(Context context, PartyDTO partyDTO) {
        super(context);
        this.partyDTO = partyDTO;
        this.context = context;
        ShareSDK.initSDK(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView; Android throws if the order is swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_party_success);
        init();
    }


    private void init() {
        party_success_close_tv = (TextView) findViewById(R.id.party_success_close_tv);
        party_success_title_rl = (RelativeLayout) findViewById(R.id.party_success_title_rl);
        // When MainFragment.width has been set (not 0) the stored width is used, otherwise
        // the screen width. Either way the title gets five sixths of it: 1080 px gives 900 px.
        if (TextTools.isNull(MainFragment.width) && MainFragment.width != 0)
            party_success_title_rl.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            party_success_title_rl.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context) * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        party_success_rv = (RecyclerView) findViewById(R.id.party_success_rv);
        party_success_sure_tv = (TextView) findViewById(R.id.party_success_sure_tv);
        partySuccessAdapter = new PartySuccessAdapter(context, partyDTO);
        // Four columns laid out vertically: the adapter's items fill rows of four, and each column
        // keeps its own height.
        party_success_rv.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        party_success_rv.setAdapter(partySuccessAdapter);

        party_success_close_tv.setOnClickListener(this);
        party_success_sure_tv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both buttons lead to the same result; a click from any other view is ignored.
        switch (v.getId()) {
            case R.id.party_success_close_tv:
                dismiss();
                break;
            case R.id.party_success_sure_tv:
                dismiss();
                break;
            default:
                break;
        }
    }
}
