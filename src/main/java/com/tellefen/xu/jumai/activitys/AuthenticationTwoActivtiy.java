/*
 * Collects a person's name and ID number for one step of an authentication flow. When both are
 * filled in and the ID passes TextTools.isIdNumPattern, it opens AuthenticationThreeActivity. The
 * entered values live in static fields, so they outlive this screen: setData refills the inputs on
 * each creation, and other classes can read the values through the static getters. The static
 * activity reference points at the live instance. onCreate must run init before setData and
 * addListent, because both use the views that init looks up.
 */
package com.tellefen.xu.jumai.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.views.TopBarTitle;

public class AuthenticationTwoActivtiy extends BaseActivity {

    private TopBarTitle tbt;
    private EditText authentication_two_username_et;//姓名
    private EditText authentication_two_id_et;//身份证
    private TextView authentication_two_next_tv;//下一步

    /**
     * name and id are overwritten on every tap of the next button, before any check, so a rejected
     * entry still replaces the stored value.
     */
    private static String name;
    private static String id;
    private static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_two);

        activity=this;
        init();
        setData();
        addListent();
    }

    @Override
    protected void onDestroy() {
        // Only the instance that is currently stored clears the reference; a newer instance may
        // already have replaced it in its own onCreate, and clearing unconditionally would drop
        // that one.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    void init(){
        tbt=(TopBarTitle) findViewById(R.id.tbt);
        authentication_two_username_et=(EditText) findViewById(R.id.authentication_two_username_et);
        authentication_two_id_et=(EditText) findViewById(R.id.authentication_two_id_et);
        authentication_two_next_tv=(TextView) findViewById(R.id.authentication_two_next_tv);
        authentication_two_username_et.requestFocus();//获取焦点
    }

    void addListent(){
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });
        setOnClick(authentication_two_next_tv);
    }

    void setData(){
        // Empty or null stored values leave the inputs as the layout defines them.
        if(!TextUtils.isEmpty(name)){
            authentication_two_username_et.setText(name);
        }
        if(!TextUtils.isEmpty(id)){
            authentication_two_id_et.setText(id);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.authentication_two_next_tv:
                // Input is trimmed first, so a name of only spaces counts as empty and triggers
                // the toast below.
                name=authentication_two_username_et.getText().toString().trim();
                id=authentication_two_id_et.getText().toString().trim();
                if(!TextUtils.isEmpty(name)){
                    if(!TextUtils.isEmpty(id)){
                        // When the pattern check fails, this method shows no message of its own
                        // and stays on the screen.
                        if(TextTools.isIdNumPattern(this,id)){
                            Intent intent=new Intent(this,AuthenticationThreeActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        ShowToast.showToast(this,"身份证不能为空");
                    }
                }else{
                    ShowToast.showToast(this,"姓名不能为空");
                }
                break;
        }
    }

    public static String getName() {//获取用户输入姓名
        return name;
    }

    public static void setName(String name) {//将用户输入姓名赋值
        AuthenticationTwoActivtiy.name = name;
    }

    public static String getId() {//获取用户输入身份证号码
        return id;
    }

    public static void setId(String id) {//将用户输入身份证号码赋值
        AuthenticationTwoActivtiy.id = id;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        AuthenticationTwoActivtiy.activity = activity;
    }
}
