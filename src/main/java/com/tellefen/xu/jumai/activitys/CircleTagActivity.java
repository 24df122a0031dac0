/*
 * Lets the user pick up to three tags for a circle and hands them back as one comma-separated
 * string. The incoming "tags" extra is split into myTags, the chosen list, while getTagData fills
 * tags with server suggestions that are not already chosen. Tapping a suggestion moves it into
 * myTags, tapping a chosen tag moves it back into the suggestions, and the edit box adds typed
 * text. After every move both flow layouts are rebuilt from the two lists, and the confirm button
 * joins myTags and returns it with result code 4.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.TagDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class CircleTagActivity extends BaseActivity {

    private FlowLayout circle_tag_fl;
    private FlowLayout circle_tag_sample_fl;
    private LoadingDialog loadingDialog;
    /**
     * Suggestions shown in the sample layout, filled from the server and from tags removed from
     * the chosen list.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Chosen tags. StringToList always returns a new ArrayList, so this list is never null and can
     * be added to and removed from.
     */
    private List<String> myTags;
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;

    /**
     * Raw comma-separated tag string taken from the intent.
     */
    private String tag;

    private int from = 1;
    private EditText item_tag_et;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tag);
        tag = getIntent().getStringExtra("tags");
        myTags = StringToList(tag);
        init();
        setListent();
        setData();
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        circle_tag_fl = (FlowLayout) findViewById(R.id.circle_tag_fl);
        circle_tag_sample_fl = (FlowLayout) findViewById(R.id.circle_tag_sample_fl);
    }

    void setListent() {
        // Clicks on the chosen-tag layout itself go to onClick, which adds the text in the edit
        // box.
        setOnClick(circle_tag_fl);
    }

    void setData() {
        StateBar.setStateBar(this, statebar_ll, R.color.blue_54);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText("圈子标签");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setRightText("确定");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                // Joins the chosen tags, e.g. [a, b] gives "a,b". The result is returned only when
                // TextTools.isNull accepts the trimmed string; otherwise the screen stays open.
                String tag = ListToString(myTags);
                if (TextTools.isNull(tag.trim())) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("tags", tag);
                    intent.putExtras(bundle);
                    // The caller receives result code 4 together with the "tags" extra.
                    setResult(4, intent);
                    finish();
                }
            }
        });
        // The request runs asynchronously, so setMyTagFlowLayout draws the chosen tags and creates
        // item_tag_et before the suggestions arrive.
        getTagData();
        setMyTagFlowLayout();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.circle_tag_fl:
                // item_tag_et is the edit box created by the latest setMyTagFlowLayout call, which
                // setData has already run.
                String string = item_tag_et.getText().toString().trim();
                boolean isAdd = true;
                if (TextTools.isNull(string)) {
                    // isAdd stays true when myTags is empty or no entry equals the text; the first
                    // match clears it and stops the loop.
                    for (String str : myTags) {
                        if (str.equals(string)) {
                            isAdd = false;
                            ShowToast.showToast(this, "标签已存在");
                            break;
                        } else {
                            isAdd = true;
                        }
                    }
                    if (isAdd) {
                        myTags.add(string);
                        setMyTagFlowLayout();
                    }
                }
                break;

        }
    }


    void getTagData() {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = new RequestParams("http://app.example/api5.php/User/get_taglist.html");
            // Type 4 selects the tag list requested here.
            requestParams.addBodyParameter("type", String.valueOf(4));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<TagDTO> jsonOneListObjectDTO = JsonUtils.getTagDTOs(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                // offer only the server tags that are not already chosen
                                for (TagDTO tagDTO : jsonOneListObjectDTO.getResult()) {
                                    if (TextTools.isNull(tagDTO.getTname())) {
                                        // With chosen tags present, isAdd starts false, turns true
                                        // on each entry that does not match, and the loop breaks
                                        // on a match. Only names matching no chosen tag are
                                        // offered: with chosen [a, b], server tag "c" is added and
                                        // server tag "b" is skipped.
                                        if (TextTools.isNull(myTags) && myTags.size() > 0) {
                                            boolean isAdd = false;
                                            for (String str : myTags) {
                                                if (str.equals(tagDTO.getTname())) {
                                                    isAdd = false;
                                                    break;
                                                } else {
                                                    isAdd = true;
                                                }
                                            }
                                            if (isAdd) {
                                                tags.add(tagDTO.getTname());
                                            }
                                        } else {
                                            // With no chosen tags, every server tag that has a
                                            // name is offered.
                                            tags.add(tagDTO.getTname());
                                        }
                                    }
                                }
                                setSampleTagFlowLayout();
                            }
                        }
                    } else {
                        ShowToast.showToast(CircleTagActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleTagActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleTagActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, "当前网络不可用,请检查网络");
        }
    }


    void setSampleTagFlowLayout() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The layout is rebuilt from scratch on each call, so it always mirrors the current tags
        // list.
        circle_tag_sample_fl.removeAllViews();
        if (tags != null) {
            for (final String str : tags) {
                TextView item_tv = (TextView) mInflater.inflate(R.layout.item_text_tag_white, circle_tag_sample_fl, false);
                item_tv.setText(str);
                circle_tag_sample_fl.addView(item_tv);

                item_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myTags != null) {
                            // Moving a suggestion is refused once three tags are chosen.
                            if (myTags.size() < 3) {
                                // The tag leaves the suggestions and joins the chosen list, and
                                // then both layouts are redrawn.
                                tags.remove(str);
                                myTags.add(str);
                                setSampleTagFlowLayout();
                                setMyTagFlowLayout();
                            } else {
                                ShowToast.showToast(CircleTagActivity.this, "最多三个标签");
                            }
                        }
                    }
                });
            }
        }
    }

    void setMyTagFlowLayout() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // A fresh edit box is inflated on every rebuild, so any unconfirmed text in the old one is
        // dropped. item_tag_et is replaced, so onClick reads the new box.
        item_tag_et = (EditText) mInflater.inflate(R.layout.item_edit_tag, circle_tag_fl, false);
        item_tag_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean edit = false;
                // Action ids 0 to 3 and 5 to 7 hide the keyboard, add the text if it is accepted
                // and not already chosen, and return true to consume the action; any other id
                // returns false.
                if (actionId == 5 || actionId == 2 || actionId == 6 || actionId == 3 || actionId == 1 || actionId == 7 || actionId == 0) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String string = item_tag_et.getText().toString().trim();
                    if (TextTools.isNull(string) && !myTags.contains(string)) {
                        myTags.add(string);
                        setMyTagFlowLayout();
                    }
                    edit = true;
                }
                return edit;
            }
        });
        circle_tag_fl.removeAllViews();
        if (myTags != null) {
            for (final String str : myTags) {
                TextView item_myTag = (TextView) mInflater.inflate(R.layout.item_text_tag_blue, circle_tag_fl, false);
                // The tab is only part of the label; the stored tag stays as str.
                item_myTag.setText(str + "\t");
                circle_tag_fl.addView(item_myTag);
                item_myTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A removed tag goes back into the suggestions unless an equal one is
                        // already there, so the suggestions never hold it twice.
                        if (tags != null) {
                            boolean isAdd = true;
                            for (String tag : tags) {
                                if (tag.equals(str)) {
                                    isAdd = false;
                                    break;
                                } else {
                                    isAdd = true;
                                }
                            }
                            if (isAdd) {
                                tags.add(str);
                            }
                            setSampleTagFlowLayout();
                        }
                        // The tag is removed from myTags and the layout redrawn even when tags is
                        // null.
                        myTags.remove(str);
                        setMyTagFlowLayout();
                    }
                });
            }
            // The edit box is shown only while fewer than three tags are chosen.
            if (myTags.size() < 3) {
                circle_tag_fl.addView(item_tag_et);
            }
        } else {
            circle_tag_fl.addView(item_tag_et);
        }
    }

    public String ListToString(List<String> list) {
        // For example, [a, b, c] gives "a,b,c"; a null or empty list gives "".
        String string = "";
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    string = list.get(i);
                } else {
                    string = string + "," + list.get(i);
                }
            }
        }
        return string;
    }

    public List<String> StringToList(String str) {
        List<String> list = new ArrayList<String>();
        if (TextTools.isNull(str)) {
            // Empty pieces are dropped, e.g. "a,,b" gives [a, b].
            String[] strs = str.split(",");
            if (TextTools.isNull(strs) && strs.length > 0) {
                for (int i = 0, size = strs.length; i < size; i++) {
                    if (!strs[i].equals("")) {
                        list.add(strs[i]);
                    }
                }
            }
        }
        return list;
    }


}
