/*
 * Lets the user type or pick a search keyword and opens RecomBussinessSeacherResultActivtiy with
 * that keyword and the current search type. Two tab rows switch the sotype field between
 * "resources" and "requires", and whatever value it holds when a search fires is sent as the
 * "sotype" extra. Keywords saved through SaveTools fill one flow layout with tappable tags. Tag
 * names from a server request fill a second flow layout. Both layouts are cleared and rebuilt on
 * every resume, so a keyword saved during a search appears when the user comes back.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.TagDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class RecomBussinessSeacherActivity extends BaseActivity {

    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    private EditText recom_bussiness_seacher_et;
    private LinearLayout recom_bussiness_seacher_resources_ll;
    private ImageView recom_bussiness_seacher_resources_iv;
    private TextView recom_bussiness_seacher_resources_tv;
    private LinearLayout recom_bussiness_seacher_requires_ll;
    private ImageView recom_bussiness_seacher_requires_iv;
    private TextView recom_bussiness_seacher_requires_tv;
    private FlowLayout recom_bussiness_seacher_locatkey_fl;
    private FlowLayout recom_bussiness_seacher_networkkey_fl;

    /**
     * Saved keywords as returned by SaveTools; fetched again on every rebuild of the local flow
     * layout.
     */
    private ArrayList<String> locatkeys;
    /**
     * Tag names from the last successful getTag response; null until then, so the network flow
     * layout stays empty before the first response.
     */
    private ArrayList<String> networkkey;

    /**
     * Search type passed to the result screen; only "resources" and "requires" are ever assigned,
     * and it starts as "resources".
     */
    private String sotype = "resources";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom_bussiness_seacher);
        // initView must run before initListent and initData, because both use the view fields it
        // fills.
        initView();
        initListent();
        initData();
    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        recom_bussiness_seacher_et = (EditText) findViewById(R.id.recom_bussiness_seacher_et);
        recom_bussiness_seacher_resources_ll = (LinearLayout) findViewById(R.id.recom_bussiness_seacher_resources_ll);
        recom_bussiness_seacher_resources_iv = (ImageView) findViewById(R.id.recom_bussiness_seacher_resources_iv);
        recom_bussiness_seacher_resources_tv = (TextView) findViewById(R.id.recom_bussiness_seacher_resources_tv);
        recom_bussiness_seacher_requires_ll = (LinearLayout) findViewById(R.id.recom_bussiness_seacher_requires_ll);
        recom_bussiness_seacher_requires_iv = (ImageView) findViewById(R.id.recom_bussiness_seacher_requires_iv);
        recom_bussiness_seacher_requires_tv = (TextView) findViewById(R.id.recom_bussiness_seacher_requires_tv);
        recom_bussiness_seacher_locatkey_fl = (FlowLayout) findViewById(R.id.recom_bussiness_seacher_locatkey_fl);
        recom_bussiness_seacher_networkkey_fl = (FlowLayout) findViewById(R.id.recom_bussiness_seacher_networkkey_fl);
    }

    private void initListent() {
        // Sets up the status bar, the top bar (left button closes the screen, right button does
        // nothing), the keyboard submit action and the two tab rows.
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("搜索");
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
        recom_bussiness_seacher_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next, Go, Done and Search all count as submitting, so any of these keyboard keys
                // starts the search.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    LogUtils.i("@@@@    setOnEditorActionListener   imm.isActive()" + imm.isActive());
                    // The keyboard is hidden before the keyword is checked, so it closes even when
                    // nothing is searched.
                    imm.hideSoftInputFromWindow(recom_bussiness_seacher_et.getWindowToken(), 0);
                    // Trimmed, so input of only spaces counts as empty: nothing is saved and no
                    // screen opens.
                    String keyword = recom_bussiness_seacher_et.getText().toString().trim();
                    if (!"".equals(keyword)) {
                        // The keyword is saved before launching, so the setLocatFlowLayout call in
                        // onResume shows it when the user returns.
                        SaveTools.setRecomBussinessSeacherKey(RecomBussinessSeacherActivity.this, keyword);
                        Intent intent = new Intent(RecomBussinessSeacherActivity.this, RecomBussinessSeacherResultActivtiy.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", keyword);
                        bundle.putString("sotype", sotype);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                    // Returns true for the handled actions so the editor skips its default
                    // handling; other action ids return false and go to the system.
                    return true;
                }
                return false;
            }
        });

        // Both tab rows are handled by onClick below.
        setOnClick(recom_bussiness_seacher_requires_ll);
        setOnClick(recom_bussiness_seacher_resources_ll);
    }

    private void initData() {
        setLocatFlowLayout();
        getTag();
    }


    /**
     * Rebuilds the saved-keyword tags from SaveTools. It runs from initData and again from
     * onResume, and both run on first launch, so removeAllViews comes first to stop every tag
     * appearing twice.
     */
    private void setLocatFlowLayout() {

        locatkeys = SaveTools.getRecomBussinessSeacherKey(this);


        LayoutInflater inflater = LayoutInflater.from(this);
        recom_bussiness_seacher_locatkey_fl.removeAllViews();


        // A null list leaves the layout empty.
        if (locatkeys != null) {
            for (String key : locatkeys) {

                final TextView item_tv = (TextView) inflater.inflate(R.layout.item_text_tag_white, recom_bussiness_seacher_locatkey_fl, false);
                item_tv.setTextColor(getResources().getColor(R.color.grey_cc));
                item_tv.setText(key);
                recom_bussiness_seacher_locatkey_fl.addView(item_tv);

                // Tapping a saved keyword searches it again without saving it again, unlike a tap
                // on a network tag.
                item_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String keyword = item_tv.getText().toString();
                        Intent intent = new Intent(RecomBussinessSeacherActivity.this, RecomBussinessSeacherResultActivtiy.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", keyword);
                        // sotype is read when the tag is tapped, so the tab active at that moment
                        // decides the type.
                        bundle.putString("sotype", sotype);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }
        }
    }

    /**
     * Switches the search type. Each case changes state only when the other type is active, so
     * tapping the active tab does nothing. Example: sotype "resources", tap the requires row,
     * sotype becomes "requires", the requires icon turns to the _1 image with yellow_ea text and
     * the resources row to the _2 image with grey_cb text.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.recom_bussiness_seacher_resources_ll:
                if (sotype.equals("requires")) {
                    sotype = "resources";
                    recom_bussiness_seacher_resources_iv.setImageResource(R.mipmap.iv_recom_bussiness_resources_1);
                    recom_bussiness_seacher_resources_tv.setTextColor(getResources().getColor(R.color.yellow_ea));

                    recom_bussiness_seacher_requires_iv.setImageResource(R.mipmap.iv_recom_bussiness_requires_2);
                    recom_bussiness_seacher_requires_tv.setTextColor(getResources().getColor(R.color.grey_cb));
                }

                break;
            case R.id.recom_bussiness_seacher_requires_ll:
                if (sotype.equals("resources")) {
                    sotype = "requires";
                    recom_bussiness_seacher_resources_iv.setImageResource(R.mipmap.iv_recom_bussiness_resources_2);
                    recom_bussiness_seacher_resources_tv.setTextColor(getResources().getColor(R.color.grey_cb));

                    recom_bussiness_seacher_requires_iv.setImageResource(R.mipmap.iv_recom_bussiness_requires_1);
                    recom_bussiness_seacher_requires_tv.setTextColor(getResources().getColor(R.color.yellow_ea));
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds both tag layouts on every resume. Before getTag answers, networkkey is still
        // null and the second call draws nothing.
        setLocatFlowLayout();
        setSampleTagFlowLayout();
    }

    /**
     * Draws networkkey with the same clear-then-fill steps as the saved keywords. It is called
     * from onResume and from the getTag success callback, so whichever runs later shows the
     * current list.
     */
    void setSampleTagFlowLayout() {
            LayoutInflater mInflater = LayoutInflater.from(this);
            recom_bussiness_seacher_networkkey_fl.removeAllViews();
            FlowLayout itemListLayout = recom_bussiness_seacher_networkkey_fl;
            if (networkkey != null) {
                for (String tag : networkkey) {
                    final TextView item_tv = (TextView) mInflater.inflate(R.layout.item_text_tag_white_t00, itemListLayout, false);
                    item_tv.setTextColor(getResources().getColor(R.color.grey_cc));
                    item_tv.setText(tag);
                    itemListLayout.addView(item_tv);
                    item_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a network tag adds it to the saved keywords before
                            // searching, so it shows in the local layout on return.
                            SaveTools.setRecomBussinessSeacherKey(RecomBussinessSeacherActivity.this,item_tv.getText().toString());
                            String keyword = item_tv.getText().toString();
                            Intent intent = new Intent(RecomBussinessSeacherActivity.this, RecomBussinessSeacherResultActivtiy.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("keyword", keyword);
                            bundle.putString("sotype", sotype);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
    }

    /**
     * Posts type=6 and turns the returned tags into networkkey. Only the success callback does
     * anything, so a cancel or error leaves networkkey as it was, which is null before the first
     * success.
     */
    private
    void getTag() {
        RequestParams requestParams = new RequestParams("http://app.shop-api.example/api5.php/User/get_taglist.html");
        requestParams.addBodyParameter("type", "6");

        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                // Every stage here is gated by TextTools.isNull on the raw json, the parsed
                // object, its result and each tag name; the list is built only when those checks
                // pass.
                if (TextTools.isNull(json)) {


                    JsonOneListObjectDTO<TagDTO> jsonOneListObjectDTO = JsonUtils.getTagDTOs(json);
                    if (TextTools.isNull(jsonOneListObjectDTO) && TextTools.isNull(jsonOneListObjectDTO.getResult())) {

                        // A new list is made on each success, so tags from an earlier response are
                        // replaced, not merged.
                        networkkey = new ArrayList<>();
                        for (TagDTO tagDTO : jsonOneListObjectDTO.getResult()) {
                            if (TextTools.isNull(tagDTO.getTname())) {
                                networkkey.add(tagDTO.getTname());
                            }
                        }
                        // Redrawn right away, because onResume may already have drawn the old
                        // list.
                        setSampleTagFlowLayout();
                    }

                }

            }

            @Override
            public void callCancelBack() {

            }

            @Override
            public void callErrorBack() {

            }

            @Override
            public void callFinishBack() {

            }
        });
    }

}
