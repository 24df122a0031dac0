/*
 * Lets the user edit one field of a circle: either its name, typed into a text box, or its city,
 * picked from a popup list. The intent's "title" extra chooses the mode. It decides which input is
 * shown and how the confirm button validates it. The top bar's confirm handler returns the new
 * value to the caller through setResult and closes the screen. Picking a city opens the popup. The
 * popup is built from the address list cached in SplashActivity's static field, and that list is
 * fetched from the server when the cache check says it must be.
 */
package com.tellefen.xu.jumai.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.AddressBussDTO;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

/**
 * Runs in one of two modes, "名称" (name) or "地址" (address), chosen by the title passed in.
 */
public class CircleEditActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private String title, value,addressCity;
    private EditText edit_circle_et;
    private RelativeLayout edit_address_rl;
    private TextView edit_address_show_tv;

    /**
     * Created on the first city pick and given the picked name; nothing else in the shown code
     * reads it.
     */
    private AddressDTO_2 addressDTO_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_edit);

        // getExtras() is dereferenced directly, so the starting intent must carry a bundle or
        // onCreate throws.
        title = getIntent().getExtras().getString("title");
        value = getIntent().getExtras().getString("value");
        addressCity = getIntent().getExtras().getString("addressCity");

        // Views must be bound before setData configures them, and setData must run before
        // addListent uses edit_address_rl.
        init();
        setData();
        addListent();
    }


    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        edit_circle_et = (EditText) findViewById(R.id.edit_circle_et);
        edit_address_rl = (RelativeLayout) findViewById(R.id.edit_address_rl);
        edit_address_show_tv = (TextView) findViewById(R.id.edit_address_show_tv);
    }

    void setData() {
        //状态栏透明和间距处理
        StateBar.setStateBar(this, statebar_ll,R.color.blue);

        tbt.setLeft(true);
        tbt.setRight(true);
        // The title only reaches the bar when TextTools.isNull accepts it; the same guard protects
        // every switch on title below.
        if(TextTools.isNull(title))tbt.setTitleText(title);
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setRightText("确定");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                // Closes the soft keyboard before leaving so it does not stay up over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbt.getWindowToken(), 0);

                finish();

            }

            @Override
            public void setRightBack() {
                // Reads the current inputs at tap time, shadowing the fields of the same names.
                String value = edit_circle_et.getText().toString().trim();
                String addressCity = edit_address_show_tv.getText().toString().trim();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (TextTools.isNull(title))
                    switch (title) {
                        case "名称":
                            // The literal "请输入" is rejected as a value, so placeholder-like input
                            // is treated as empty.
                            if (TextTools.isNull(value)&&!"请输入".equals(value)) {
                                bundle.putString("value", value);
                                bundle.putString("title", title);
                                intent.putExtras(bundle);
                                // Result code 0 is returned on success, so the caller tells the
                                // edited field apart by the "title" extra rather than by the code.
                                setResult(0, intent);
                                finish();
                            }else
                            ShowToast.showToast(CircleEditActivity.this,"请输入名称");
                            break;
                        case "地址":
                            // The city comes from the label filled in by the popup, not from the
                            // "addressCity" extra.
                            if (TextTools.isNull(addressCity)) {
                                bundle.putString("addressCity", addressCity);
                                bundle.putString("title", title);
                                intent.putExtras(bundle);
                                setResult(0, intent);
                                finish();
                            }else
                            ShowToast.showToast(CircleEditActivity.this,"请选择城市");
                            break;
                    }

                // Runs whether or not validation passed, so the keyboard also closes when a toast
                // asks for input and the screen stays open.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbt.getWindowToken(), 0);

            }
        });


        // Shows only the input for the current mode: name mode shows the EditText and hides the
        // address row, and address mode does the reverse.
        if (TextTools.isNull(title)) {
            switch (title) {
                case "名称":
                    if (edit_address_rl.getVisibility() == View.VISIBLE)
                        edit_address_rl.setVisibility(View.GONE);
                    if (edit_circle_et.getVisibility() == View.GONE)
                        edit_circle_et.setVisibility(View.VISIBLE);
                    break;
                case "地址":
                    if (edit_address_rl.getVisibility() == View.GONE)
                        edit_address_rl.setVisibility(View.VISIBLE);
                    if (edit_circle_et.getVisibility() == View.VISIBLE)
                        edit_circle_et.setVisibility(View.GONE);
                    break;
            }

        }
        // Prefills the name box with the value passed in, even in address mode where the box is
        // hidden.
        if (TextTools.isNull(value)) edit_circle_et.setText(value);

    }

    void addListent(){
        // setOnClick comes from BaseActivity and routes taps to onClick below.
        setOnClick(edit_address_rl);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.edit_address_rl:
                getAddressBusData(edit_address_show_tv);
                break;

        }
    }

    private void getAddressBusData(final View view) {
        // If the cached list passes the check, the popup is built from it with no request.
        // Otherwise the list is downloaded first.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            showPopWindow(view);
        } else {
            //判断网络是否可用
            if (NetWrokCheck.isCheck(CircleEditActivity.this)) {//网络可用

                RequestParams requestParams = new RequestParams("http://app.shop.example/api5.php/User/get_addresbus.html");

                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String json) {
                        if (TextTools.isNull(json)) {
                            JsonOneObjectDTO<AddressBussDTO> jsonOneObjectDTO = JsonUtils.getAddressBussDTO(json);
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                // The server's message is toasted before the code is checked, so
                                // it shows on both success and failure.
                                ShowToast.showToast(CircleEditActivity.this, jsonOneObjectDTO.getMsg());
                                if (jsonOneObjectDTO.getCode() == 200) {
                                    // Stores both the address list and the industry list in
                                    // SplashActivity's static fields, so later picks reuse them
                                    // without a new request.
                                    SplashActivity.addressDTOs = jsonOneObjectDTO.getResult().getAddress();
                                    SplashActivity.industryDTOs = jsonOneObjectDTO.getResult().getBus();
                                    // The response can arrive after the user has left, and then
                                    // the popup would have no live window to attach to.
                                    if (!isFinishing()) showPopWindow(view);

                                }

                            } else {
                                ShowToast.showToast(CircleEditActivity.this, "服务器返回为空");
                            }

                        }
                    }

                    @Override
                    public void callCancelBack() {
                        ShowToast.showToast(CircleEditActivity.this, "连接服务器失败，请重试");
                    }

                    @Override
                    public void callErrorBack() {
                        ShowToast.showToast(CircleEditActivity.this, "连接服务器失败，请重试");
                    }

                    @Override
                    public void callFinishBack() {

                    }
                });

            } else {
                ShowToast.showToast(CircleEditActivity.this, "当前网络不可用，请检查网络");
            }


        }
    }

    private void showPopWindow(View view) {
        PopupWindowListView popupWindowListView = new PopupWindowListView(this);
        // One popup row per cached AddressDTO, in list order.
        for (AddressDTO addressDTO : SplashActivity.addressDTOs) {
            popupWindowListView.addAction(new PopupItem(addressDTO));
        }

        popupWindowListView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
            @Override
            public void onItemClick(String text, int position, String id) {

            }

            // Only the single-argument callback is handled. The picked title becomes the visible
            // label that setRightBack later returns.
            @Override
            public void onItemClick(String title) {
                if (addressDTO_2 == null) addressDTO_2 = new AddressDTO_2();
                addressDTO_2.setName(title);
                edit_address_show_tv.setText(title);

            }
        });

        popupWindowListView.showPopDownLeft(view);
    }
}
