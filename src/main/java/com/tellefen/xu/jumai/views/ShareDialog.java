/*
 * Dialog that shows share targets for one party in a grid and closes when the outer area or the
 * cancel text is tapped. The PartyDTO given to the constructor is only stored there; it reaches
 * ShareAdapter in onCreate, which the dialog runs when it is first created or shown, so the list
 * is built at that point and not earlier.
 */
package com.tellefen.xu.jumai.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.ShareAdapter;
import com.tellefen.xu.jumai.bean.PartyDTO;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ShareAdapter shareAdapter;
    private PartyDTO partyDTO;
    private RelativeLayout share_dismiss_rl;
    private TextView share_cancle_tv;
    private RecyclerView share_rv;

    public ShareDialog(Context context, PartyDTO partyDTO) {
        super(context, R.style.MyDialogStyle_JuMai);
        this.context = context;
        this.partyDTO = partyDTO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        share_dismiss_rl = (RelativeLayout) findViewById(R.id.share_dismiss_rl);
        share_cancle_tv = (TextView) findViewById(R.id.share_cancle_tv);
        share_rv = (RecyclerView) findViewById(R.id.share_rv);
        share_cancle_tv.setOnClickListener(this);
        share_dismiss_rl.setOnClickListener(this);
        shareAdapter = new ShareAdapter(context, partyDTO);
        // Four spans with orientation 1 (vertical), so share items fill rows of four and the list
        // scrolls down.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, 1);
        share_rv.setLayoutManager(manager);
        share_rv.setAdapter(shareAdapter);
    }

    @Override
    public void onClick(View v) {
        // Both the outer area and the cancel text only dismiss; neither reports anything back to
        // the caller.
        switch (v.getId()) {
            case R.id.share_dismiss_rl:
                dismiss();
                break;
            case R.id.share_cancle_tv:
                dismiss();
                break;
        }

    }
}
