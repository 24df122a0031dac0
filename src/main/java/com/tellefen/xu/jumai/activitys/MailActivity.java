/*
 * Shows the mail saved through SaveTools in a single-column vertical list. onCreate looks up the
 * views, sets up the title bar so that back closes the screen, then attaches a MailAdapter and
 * hands it the stored mail.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.MailAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.views.TopBarTitle;

public class MailActivity extends BaseActivity {

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private RecyclerView mail_recyclerview;

    private MailAdapter mailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        // Must run before the StateBar and tbt calls, which use the views it finds.
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("站内信");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });

        mailAdapter = new MailAdapter();
        // A StaggeredGridLayoutManager with a span count of 1 lays items out as a plain vertical
        // list.
        mail_recyclerview.setLayoutManager(new StaggeredGridLayoutManager(1,OrientationHelper.VERTICAL));
        mail_recyclerview.setAdapter(mailAdapter);
        // The data is set once, after the adapter is attached. Nothing else in this class reloads
        // it.
        mailAdapter.setData(SaveTools.getMail(this));


    }

    void init(){
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        mail_recyclerview = (RecyclerView) findViewById(R.id.mail_recyclerview);
    }
}
