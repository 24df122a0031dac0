/*
 * Lets the user choose up to three tags, either personal tags (from = 1) or requirement tags (from
 * = 2), and saves them to the server. onCreate reads from, loads the saved tags into myTags,
 * fetches candidate tags into tags and draws both flow layouts. Tapping a candidate moves it into
 * myTags, tapping a chosen tag moves it back, and text typed in the edit field at the end of the
 * chosen row adds a new tag. Both lists are shared state, and each change rebuilds the layouts
 * from them. Save joins myTags with commas and posts them; on code 200 the tags are stored
 * locally, result code 100 is set and the screen closes.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.TagDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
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

/** 
 * @功  能：标签话
 */ 
public class TagActivity extends BaseActivity {

    private TopBarTitle tbt;

    private LinearLayout statebar_ll;
    private FlowLayout tag_my_fl;//自己标签
    private FlowLayout tag_sample_fl;//可选标签

    private EditText item_tag_et;

    private LoadingDialog loadingDialog;

    private UserInfoDTO userInfoDTO;

    /**
     * Selects the tag kind. It is sent as the "type" filter, it picks the upload parameter and
     * local key, and it picks the title; 1 is the default.
     */
    private int from = 1;

    /**
     * Candidate tags shown in tag_sample_fl; entries move between this list and myTags as the user
     * taps them.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Chosen tags shown in tag_my_fl; this list is what gets joined and saved.
     */
    private List<String> myTags = new ArrayList<>();//修改有保存的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        // Must be read before getUserInfo, which switches on it; a missing extra gives 1.
        from = this.getIntent().getIntExtra("from",1);
        getUserInfo();
        init();
        setListent();
        StateBar.setStateBar(this,statebar_ll,R.color.blue_54);
        tbt.setLeft(true);
        tbt.setRight(true);

        // Only 2 gives the requirement title; 1 and every other value show the personal title.
        if (TextTools.isNull(from)){
            switch (from){
                case 1:
                    tbt.setTitleText("个人标签");
                    break;
                case 2:
                    tbt.setTitleText("需求标签");
                    break;
                default:
                    tbt.setTitleText("个人标签");
                    break;
            }
        }else{
            tbt.setTitleText("个人标签");
        }
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setRightText("保存");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                // Joins the chosen tags, e.g. ["a","b"] gives "a,b"; when the joined text does not
                // pass the check (as with no tags), an empty string is sent instead.
                String tag = ListToString(myTags);
                if (TextTools.isNull(tag.trim())){
                    modifyTag(tag);
                }else{
                    modifyTag("");
                }
            }
        });

        // The fetch is asynchronous, so the chosen row below is drawn first; setMyTagFlowLayout
        // also creates item_tag_et, which onClick reads.
        getTagData();
        setMyTagFlowLayout();
    }

    void init(){
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        tag_my_fl = (FlowLayout) findViewById(R.id.tag_my_fl);
        tag_sample_fl = (FlowLayout) findViewById(R.id.tag_sample_fl);
    }

    void setListent(){
        setOnClick(tag_my_fl);
    }

    /**
     * A tap on the chosen-tag row adds the trimmed text from item_tag_et, unless it equals a tag
     * already chosen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tag_my_fl:
                String string = item_tag_et.getText().toString().trim();
                // Starts true so that an empty myTags still adds the text; the loop stops at the
                // first equal tag and shows a toast.
                boolean isAdd = true;
                if (TextTools.isNull(string)){
                    for(String str : myTags){
                        if (str.equals(string)){
                            isAdd = false;
                            ShowToast.showToast(this,"标签已存在");
                            break;
                        }else{
                            isAdd = true;
                        }
                    }
                    if (isAdd){
                        myTags.add(string);
                        setMyTagFlowLayout();
                    }
                }
                break;
        }
    }

    /**
     * 获取备用标签
     */
    void getTagData(){
        if (NetWrokCheck.isCheck(this)){
            if (loadingDialog == null){
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");

            RequestParams requestParams = new RequestParams("http://app.tagservice.example/api5.php/User/get_taglist.html");

            // The server filters candidates by from, so 1 and 2 get different lists.
            requestParams.addBodyParameter("type", String.valueOf(from));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {

                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)){
                        JsonOneListObjectDTO<TagDTO> jsonOneListObjectDTO =  JsonUtils.getTagDTOs(json);
                        if(TextTools.isNull(jsonOneListObjectDTO) && TextTools.isNull(jsonOneListObjectDTO.getResult())){
                            for (TagDTO tagDTO : jsonOneListObjectDTO.getResult()){
                                if (TextTools.isNull(tagDTO.getTname())){
                                    // When tags are already chosen, a candidate is added only if
                                    // it matches none of them, so one tag never appears in both
                                    // rows.
                                    if (TextTools.isNull(myTags) && myTags.size() > 0){
                                        // Starts false but becomes true on every mismatch, so it
                                        // stays true only if the loop ends without a match.
                                        boolean isAdd = false;
                                        for (String str : myTags){
                                            if (str.equals(tagDTO.getTname())){
                                                isAdd = false;
                                                break;
                                            }else {
                                                isAdd = true;
                                            }
                                        }
                                        if (isAdd){
                                            tags.add(tagDTO.getTname());
                                        }
                                    }else{
                                        tags.add(tagDTO.getTname());
                                    }

                                }
                            }
                            // Results are appended to tags, and the candidate row is then redrawn
                            // from the whole list.
                            setSampleTagFlowLayout();
                        }
                    }else{
                        ShowToast.showToast(TagActivity.this,"服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(TagActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(TagActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {
                }
            });
        }else{
            ShowToast.showToast(this,"当前网络不可用,请检查网络");
        }
    }

    /**
     * 修改标签
     */
    void modifyTag(final String tag){
        if (NetWrokCheck.isCheck(this)){
            if (loadingDialog == null){
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");

            RequestParams requestParams = new RequestParams("https://app.tagservice.example/api5.php/User/get_usersettags.html");
            // The request is authenticated with the uid and pwd from the saved user info.
            requestParams.addBodyParameter("uid",userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd",userInfoDTO.getPwd());
            // 1 sends tags_person and 2 sends tags_req; any other value sends neither.
            switch (from){
                case 1:
                    requestParams.addBodyParameter("tags_person", tag);
                    break;
                case 2:
                    requestParams.addBodyParameter("tags_req", tag);
                    break;
            }
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {

                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)){
                        JsonOneListObjectDTO<TagDTO> jsonOneListObjectDTO =  JsonUtils.getTagDTOs(json);
                        if(TextTools.isNull(jsonOneListObjectDTO) && TextTools.isNull(jsonOneListObjectDTO.getCode()) ){
                            // Only code 200 counts as success; any other code shows the server's
                            // message.
                            if (jsonOneListObjectDTO.getCode() == 200){
                                switch (from){
                                    case 1:
                                        // The same joined list is stored under the key for this
                                        // tag kind, so the next open of this screen loads it in
                                        // getUserInfo.
                                        SaveTools.modfiyUserInfo(TagActivity.this,"tags_person", ListToString(myTags));
                                        break;
                                    case 2:
                                        SaveTools.modfiyUserInfo(TagActivity.this,"tags_req", ListToString(myTags));
                                        break;
                                }
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("from", from);
                                bundle.putString("tag",tag);
                                intent.putExtras(bundle);
                                // Returns result code 100 with from and the uploaded string, so
                                // the caller can tell which kind of tag changed.
                                setResult(100,intent);
                                finish();
                            }else{
                                ShowToast.showToast(TagActivity.this,jsonOneListObjectDTO.getMsg());
                            }
                        }
                    }
                }

                @Override
                public void callCancelBack() {
                    ShowToast.showToast(TagActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(TagActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {
                    // Dismissing here rather than in each callback closes the dialog after
                    // success, cancel and error alike.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });

            // Logged right after the request is queued, before any response.
            LogUtils.i("   修改个人标签   tag="+tag);
        }else{
            ShowToast.showToast(this,"当前网络不可用,请检查网络");
        }
    }

    /**
     * 生成可选标签列表
     */
    void setSampleTagFlowLayout(){
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Clearing first lets this method be called after every change without duplicating views.
        tag_sample_fl.removeAllViews();
        if (tags != null){
            for (final String str : tags){
                final TextView item_tv = (TextView) mInflater.inflate(R.layout.item_text_tag_white,tag_sample_fl, false);
                item_tv.setText(str);
                tag_sample_fl.addView(item_tv);
                item_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myTags != null){
                            // Enforces the three-tag limit: with two tags chosen a tap moves a
                            // third, and with three chosen it only shows a toast.
                            if (myTags.size() < 3){
                                // Moves the tag from the candidate list to the chosen list, then
                                // redraws both rows to match.
                                tags.remove(str);
                                myTags.add(str);
                                setSampleTagFlowLayout();
                                setMyTagFlowLayout();
                            }else{
                                ShowToast.showToast(TagActivity.this,"最多三个标签");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 生成我的标签列表
     */
    void setMyTagFlowLayout(){
        LayoutInflater mInflater = LayoutInflater.from(this);
        // A new edit field is inflated on every rebuild and replaces item_tag_et, so text typed
        // before a rebuild is discarded.
        item_tag_et = (EditText) mInflater.inflate(R.layout.item_edit_tag, tag_my_fl, false);
        item_tag_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Treats every listed IME action, including NONE and UNSPECIFIED, as confirming
                // the typed tag.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_NONE
                        || actionId == EditorInfo.IME_ACTION_PREVIOUS
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);

                    String str = item_tag_et.getText().toString().trim();
                    if (TextTools.isNull(str)){
                        // An exact match to a chosen tag is rejected with a toast; otherwise the
                        // tag is added and the row is rebuilt, which creates a new empty field.
                        if (myTags.contains(str)){
                            ShowToast.showToast(TagActivity.this,"标签已存在");
                        }else{
                            myTags.add(str);
                            setMyTagFlowLayout();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        tag_my_fl.removeAllViews();
        if (myTags != null){
            for (final String str : myTags){
                final TextView item_myTag = (TextView) mInflater.inflate(R.layout.item_text_tag_blue,tag_my_fl, false);
                // A tab is appended to the displayed text only; the stored tag stays unchanged.
                item_myTag.setText(str + "\t");
                tag_my_fl.addView(item_myTag);
                item_myTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tags != null){

                            // Puts the removed tag back among the candidates only if an equal
                            // string is not already there.
                            boolean isAdd = true;
                            for (String tag: tags){
                                if (tag.equals(str)){
                                    isAdd = false;
                                    break;
                                }else{
                                    isAdd = true;
                                }
                            }
                            if (isAdd){
                                tags.add(str);
                            }
                            setSampleTagFlowLayout();
                        }

                        // Removed after the candidate row is updated; the chosen row is then
                        // rebuilt without it.
                        myTags.remove(str);

                        setMyTagFlowLayout();
                    }
                });
            }
            // The input field is shown only while fewer than three tags are chosen, so it
            // disappears once the limit is reached.
            if (myTags.size() < 3){
                tag_my_fl.addView(item_tag_et);
            }
        }else{
            tag_my_fl.addView(item_tag_et);
        }
    }

    void getUserInfo(){
        userInfoDTO = SaveTools.getUserInfo(this);
        // Saved tags are loaded only when both from and the stored user info pass the check; only
        // from values 1 and 2 load anything.
        if (TextTools.isNull(from) && TextTools.isNull(userInfoDTO)){
            LogUtils.i("@@@@    uid="+ userInfoDTO.getUid());
            switch (from){
                case 1:
                    if (TextTools.isNull(userInfoDTO.getTags_person())){
                        for(String tag : userInfoDTO.getTags_person()){
                            TagDTO tagDTO = new TagDTO();
                            tagDTO.setTname(tag);
                            myTags.add(tag);
                        }
                    }
                    break;
                case 2:
                    if (TextTools.isNull(userInfoDTO.getTags_req())){
                        for(String tag : userInfoDTO.getTags_req()){
                            myTags.add(tag);
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Joins entries with commas and no spaces, e.g. ["a","b","c"] gives "a,b,c"; a null or empty
     * list gives "".
     */
    public String ListToString(List<String> list){
        String string="";
        if (list != null){
            for (int i = 0; i < list.size() ; i++){
                if (i == 0){
                    string = list.get(i);
                }else{
                    string += ","+list.get(i);
                }
            }
        }
        return string;
    }

}
