/*
 * Shows the third registration step, where the locally stored user's address, email and QQ are
 * displayed and can be edited, and two tags can be picked. The stored user is read on create and
 * again on every resume, and setUserInfoText redraws the three fields from it. Each field opens
 * EditUserInfoActivity with its current value, while the two tag views open TagActivity for a
 * result that onActivityResult writes back. modifyUserInfo posts address, email and QQ with the
 * stored uid and password digest; on a 200 reply it writes them and the returned intact value to
 * local storage and closes the screen.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

/**
 * 注册第三个界面
 */
public class RegisterThreeActivity extends BaseActivity {
    private LinearLayout statebar_ll; // 状态栏
    private TopBarTitle tbt; // 标题栏

    private ImageView register_three_person_iv; // 个人设置昵称显示头像的控件
    private TextView register_three_person_tv; // 个人
    private TextView register_three_req_tv; // 需求
    private TextView register_three_address_show_tv; // 工作地址显示
    private TextView register_three_email_show_tv; // 邮箱 显示
    private TextView register_three_QQ_show_tv; // QQ 显示
    private TextView register_three_save_tv; // 保持当前的信息
    private TextView register_three_miss_tv; // 暂时不填写信息

    private LoadingDialog loadingDialog;

    /**
     * Replaced from SaveTools on each onCreate and onResume. The click and display code reads
     * address, email and QQ from it.
     */
    private UserInfoDTO userInfoDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_three);

        // Loaded before the views are set up; onResume reads it again as well.
        getUserInfo(); // 获取用户的基类信息

        init(); // 初始化
        setListent(); // 设置监听
        StateBar.setStateBar(this, statebar_ll,R.color.blue_54); // 设置状态栏的颜色
        tbt.setLeft(true); // 设置左侧是否可以返回
        tbt.setRight(false); // 设置右侧是否显示
        tbt.setTitleText("商务资料"); // 设置顶部标题
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                // 关闭当前界面
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });

    }

    // 初始化
    void init(){
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        register_three_person_iv = (ImageView) findViewById(R.id.register_three_person_iv);
        register_three_person_tv = (TextView) findViewById(R.id.register_three_person_tv);
        register_three_req_tv = (TextView) findViewById(R.id.register_three_req_tv);
        register_three_address_show_tv = (TextView) findViewById(R.id.register_three_address_show_tv);
        register_three_email_show_tv = (TextView) findViewById(R.id.register_three_email_show_tv);
        register_three_QQ_show_tv = (TextView) findViewById(R.id.register_three_QQ_show_tv);
        register_three_save_tv = (TextView) findViewById(R.id.register_three_save_tv);
        register_three_miss_tv = (TextView) findViewById(R.id.register_three_miss_tv);

        // 设置焦点
        register_three_person_iv.setFocusable(true);
    }

    // 设置监听
    void setListent(){
        setOnClick(register_three_person_tv);
        setOnClick(register_three_req_tv);
        setOnClick(register_three_save_tv);
        setOnClick(register_three_miss_tv);
        setOnClick(register_three_address_show_tv);
        setOnClick(register_three_email_show_tv);
        setOnClick(register_three_QQ_show_tv);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.register_three_person_tv: // 个人身份
                // Both tag pickers use request code 100 and are told apart by the "from" extra: 1
                // for the personal tag, 2 for the need tag. onActivityResult reads "from" back
                // from the returned intent.
                Intent intent = new Intent(RegisterThreeActivity.this, TagActivity.class);
                intent.putExtra("from", 1);
                startActivityForResult(intent, 100);

                break;
            case R.id.register_three_req_tv: // 需求
                Intent intent_req = new Intent(RegisterThreeActivity.this, TagActivity.class);
                intent_req.putExtra("from", 2);
                startActivityForResult(intent_req, 100);

                break;
            case R.id.register_three_address_show_tv: // 地址
                // The address uses type 1 so the editor opens in address mode, while email and QQ
                // use 0 for plain text. getAddress() has to return an object here, because its
                // name is read directly.
                intentClass("地址", "address", userInfoDTO.getAddress().getName(), 1);

                break;
            case R.id.register_three_email_show_tv: // 邮箱
                intentClass("邮箱", "email", userInfoDTO.getEmail(), 0);

                break;
            case R.id.register_three_QQ_show_tv: // QQ
                intentClass("QQ", "qq", userInfoDTO.getQq(), 0);

                break;
            // Save and skip both only close the screen; neither one calls modifyUserInfo.
            case R.id.register_three_save_tv:
                // 关闭当前界面
                finish();

                break;
            case R.id.register_three_miss_tv:
                // 暂时跳过
                finish();
                break;
        }
    }

    /**
     * 修改用户的信息
     */
    void modifyUserInfo(String address, String email, String QQ){
        if (NetWrokCheck.isCheck(this)){
            if (loadingDialog == null){
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");


            // Sends the stored uid and password digest together with the three values.
            RequestParams requestParams = new RequestParams("https://app.mall.example/api5.php/User/get_updateuser.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("address", address);
            requestParams.addBodyParameter("email", email);
            requestParams.addBodyParameter("QQ", QQ);

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (loadingDialog != null){loadingDialog.dismiss();}
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(result);
                        // Both the parsed object and its code must pass TextTools.isNull's true
                        // branch; otherwise the user sees "服务器返回错误".
                        if (TextTools.isNull(jsonOneObjectDTO) && TextTools.isNull(jsonOneObjectDTO.getCode())) {
                            ShowToast.showToast(RegisterThreeActivity.this, jsonOneObjectDTO.getMsg());
                            // On 200, the three values and the returned intact value are written
                            // locally before the screen closes, so the next getUserInfo sees them.
                            // Other codes leave storage untouched and the screen open.
                            if (jsonOneObjectDTO.getCode() == 200) {
                                SaveTools.modfiyUserInfo(RegisterThreeActivity.this, "address", address);
                                SaveTools.modfiyUserInfo(RegisterThreeActivity.this, "email", email);
                                SaveTools.modfiyUserInfo(RegisterThreeActivity.this, "QQ", QQ);
                                SaveTools.modfiyUserInfoIntact(RegisterThreeActivity.this, jsonOneObjectDTO.getIntact());
                                // 关闭界面
                                finish();
                            }
                        } else {
                            ShowToast.showToast(RegisterThreeActivity.this, "服务器返回错误");
                        }
                    } else {
                        ShowToast.showToast(RegisterThreeActivity.this, "服务器返回为空");
                    }

                }

                @Override
                public void callFinishBack() {
                    // The dialog is closed here as well as in the success branch. Cancel and error
                    // do nothing, so a failed request shows no toast.
                    if (loadingDialog != null){loadingDialog.dismiss();}
                }

                @Override
                public void callCancelBack() {

                }

                @Override
                public void callErrorBack() {

                }
            });


        }else{
            ShowToast.showToast(this, "连接网络失败,请检查网络");
        }
    }

    /**
     * 获取用户的基类信息
     */
    private void getUserInfo(){
        // Read fresh each time instead of cached, so values saved while another screen was on top
        // appear when this one resumes.
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stops unless the returned intent passes the check, because the tag branches below read
        // extras from it.
        if (!TextTools.isNull(data)){ return; }

        switch (requestCode){
            case 100:
                // A missing "from" yields 0, which matches neither case, so no label changes.
                if (TextTools.isNull(data.getIntExtra("from", 0))){
                    switch (data.getIntExtra("from", 0)){
                        case 1:
                            // A tag that fails the check leaves the current label in place.
                            if (TextTools.isNull(data.getStringExtra("tag"))){
                                register_three_person_tv.setText(data.getStringExtra("tag"));
                            }
                            break;
                        case 2:
                            if (TextTools.isNull(data.getStringExtra("tag"))){
                                register_three_req_tv.setText(data.getStringExtra("tag"));
                            }
                            break;
                    }
                }

                break;
        }
    }

    /**
     * 用来跳转到编辑资料的界面
     * @param title 标题
     * @param key 字段
     * @param value 内容
     */
    void intentClass(String title, String key, String value, int type){
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("key", key);
        // A value that fails the check is passed on as an empty string instead.
        bundle.putString("value", !TextTools.isNull(value)?"":value);
        bundle.putInt("type", type); // 默认为输入文本 1为地址
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Loads the user before redrawing, because setUserInfoText reads the freshly loaded
        // object.
        super.onResume();

        // 获取当前用户的信息
        getUserInfo();

        // 用来显示个人信息
        setUserInfoText();

    }

    /**
     * 设置用户的信息显示
     */
    void setUserInfoText(){
        // The address line joins the address name and address2 with no separator between them.
        if (TextTools.isNull(userInfoDTO)){
            setTextShow(register_three_address_show_tv, userInfoDTO.getAddress().getName()+userInfoDTO.getAddress2());
            setTextShow(register_three_email_show_tv, userInfoDTO.getEmail());
            setTextShow(register_three_QQ_show_tv, userInfoDTO.getQq());
        }
    }

    /**
     * 用来设置显示
     * @param textView
     * @param value
     */
    void setTextShow(TextView textView, String value){
            // A value that passes becomes the text; otherwise the hint "未设置" is set.
            if (TextTools.isNull(value)){
                textView.setText(value);
            }else{
                textView.setHint("未设置");
            }
    }
}
