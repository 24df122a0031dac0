/*
 * Lets a user pay the fee for a party sign-up, either through WeChat or through Alipay. onCreate
 * reads the party, the sign-up name and the phone number from the launching intent, and the user
 * from SaveTools; init then shows them. Tapping a payment row sets pay_type, which is the state
 * shared by the click handler, the request and the reply handling. Confirming posts the sign-up to
 * the server, parses the reply with the parser for pay_type, and hands the result to WXPay or
 * ALiPay. A receiver is registered in onCreate and unregistered in onDestroy; it listens for the
 * "com.tellefen.xu.jumai" action and shows a PayResultDialog.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.alipay.ALiPay;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.ALiPayDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.bean.WXPayDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PayResultDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.tellefen.xu.jumai.wxapi.WXPay;

import org.xutils.http.RequestParams;

public class PayActivity extends BaseActivity {

    private TextView pay_name_tv;//报名人姓名
    private TextView pay_tel_tv;//手机号
    private TextView pay_party_name_tv;//活动名称
    private TextView pay_money_tv;//费用

    private RelativeLayout pay_wx_pay_rl;
    private RelativeLayout pay_ali_pay_rl;
    private ImageView pay_wx_pay_iv;
    private ImageView pay_ali_pay_iv;
    private TextView pay_sure_tv;//确定支付

    private PartyDTO partyDTO;//活动信息
    private UserInfoDTO userInfoDTO;//用户信息
    private String signup_name;//报名人
    private String signup_tel;//手机号
    /**
     * Starts as "wxpay", so confirming without tapping either row requests WeChat payment. The
     * value is sent as the request's pay_type and also picks the reply branch in goPay, so only
     * the two values set in onClick lead to a payment call.
     */
    private String pay_type="wxpay"; //支付类型    微信支付 wxpay  阿里支付 alipay

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so each instance of this
     * screen owns exactly one registration.
     */
    private Receiver receiver;

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        if(getIntent()!=null){
            if(getIntent().getSerializableExtra("partyDTO")!=null){
                partyDTO= (PartyDTO) getIntent().getSerializableExtra("partyDTO");
            }
            // Read inside the intent check, so userInfoDTO stays null when there is no intent;
            // goPay then omits uid from the request.
            userInfoDTO=SaveTools.getUserInfo(this);
            if(getIntent().getStringExtra("signup_name")!=null){
                signup_name=getIntent().getStringExtra("signup_name");
            }
            if(getIntent().getStringExtra("signup_tel")!=null){
                signup_tel=getIntent().getStringExtra("signup_tel");
            }
        }

        //  注册广播
        receiver=new Receiver();
        // Only broadcasts carrying exactly this action string reach Receiver, so whatever reports
        // the payment outcome must send the same action.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.tellefen.xu.jumai");
        registerReceiver(receiver,intentFilter);

        // Must run before the top bar calls below, because init is what assigns tbt; calling
        // tbt.setLeft first would throw a NullPointerException.
        init();

        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTitleText("支付费用");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });
    }

    /**
     * Binds the views and routes clicks on both payment rows and the confirm button through
     * onClick. It then fills the labels from the fields set in onCreate. A label keeps its layout
     * text when its value is null, and the money is shown as the raw string with no prefix.
     */
    private void init() {

        tbt= (TopBarTitle) findViewById(R.id.tbt);
        statebar_ll= (LinearLayout) findViewById(R.id.statebar_ll);

        pay_name_tv= (TextView) findViewById(R.id.pay_name_tv);
        pay_tel_tv= (TextView) findViewById(R.id.pay_tel_tv);
        pay_party_name_tv= (TextView) findViewById(R.id.pay_party_name_tv);
        pay_money_tv= (TextView) findViewById(R.id.pay_money_tv);

        pay_wx_pay_rl= (RelativeLayout) findViewById(R.id.pay_wx_pay_rl);
        pay_ali_pay_rl= (RelativeLayout) findViewById(R.id.pay_ali_pay_rl);
        pay_wx_pay_iv= (ImageView) findViewById(R.id.pay_wx_pay_iv);
        pay_ali_pay_iv= (ImageView) findViewById(R.id.pay_ali_pay_iv);
        pay_sure_tv= (TextView) findViewById(R.id.pay_sure_tv);

        setOnClick(pay_ali_pay_rl);
        setOnClick(pay_wx_pay_rl);
        setOnClick(pay_sure_tv);

        if(signup_name!=null){
            pay_name_tv.setText("报  名  人："+ signup_name);
        }
        if(signup_tel!=null){
            pay_tel_tv.setText("手  机  号："+ signup_tel);
        }
        if(partyDTO!=null&&partyDTO.getTitle()!=null){
            pay_party_name_tv.setText("活动名称："+ partyDTO.getTitle());
        }
        if(partyDTO!=null&&partyDTO.getMoney()!=null){
            pay_money_tv.setText(partyDTO.getMoney());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Choosing a row swaps the two check images so only the chosen one shows iv_true, and
        // records the matching pay_type.
        switch (v.getId()){
            case R.id.pay_wx_pay_rl:
                pay_wx_pay_iv.setImageResource(R.mipmap.iv_true);
                pay_ali_pay_iv.setImageResource(R.mipmap.iv_pay_false);
                pay_type="wxpay";
                break;
            case R.id.pay_ali_pay_rl:
                pay_ali_pay_iv.setImageResource(R.mipmap.iv_true);
                pay_wx_pay_iv.setImageResource(R.mipmap.iv_pay_false);
                pay_type="alipay";
                break;
            case R.id.pay_sure_tv:
                goPay();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * 支付
     */
    private void goPay() {
        // Shows a loading dialog, posts the sign-up, and in the reply calls the payment class for
        // pay_type. Example: with Alipay chosen, the body holds playid, uid, signup_name,
        // signup_tel and pay_type "alipay". The reply goes through JsonUtils.getALiPayDTO, and on
        // code 200 ALiPay.pay runs with its result.
        if(NetWrokCheck.isCheck(this)) {
            // The dialog is created on the first tap and reused on later ones.
            if(loadingDialog==null){
                loadingDialog =new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams rp=new RequestParams("http://api.partyapp.example/api5.php/Newapi/submitSignUp.html");

            // Each parameter is added only when its source is non-null, so a missing value is left
            // out of the body rather than sent empty.
            if(partyDTO!=null&&partyDTO.getId()!=null) {
                rp.addBodyParameter("playid",partyDTO.getId());//活动id
            }
            if(userInfoDTO!=null&&userInfoDTO.getUid()!=null) {
                rp.addBodyParameter("uid",userInfoDTO.getUid());//我的id
            }
            if(signup_name!=null) {
                rp.addBodyParameter("signup_name",signup_name);//报名人
            }
            if(signup_tel!=null) {
                rp.addBodyParameter("signup_tel",signup_tel);//手机号
            }
            if(pay_type!=null) {
                rp.addBodyParameter("pay_type",pay_type);//支付类型
            }

            Xutils.Post(rp, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if(json!=null) {
                        // pay_type is read when the reply arrives, so the branch follows whichever
                        // row is selected at that moment.
                        switch (pay_type){
                            case "wxpay":
                                JsonOneObjectDTO<WXPayDTO> jsonOneObjectDTO = JsonUtils.getWXPayDTO(json);
                                if(jsonOneObjectDTO!=null){
                                    // 200 is the only success code; any other code shows the
                                    // server's msg, and a null parse result shows the JSON-failure
                                    // string.
                                    if(jsonOneObjectDTO.getCode()==200) {
                                        WXPay wxPay = new WXPay(PayActivity.this,jsonOneObjectDTO.getResult());
                                        wxPay.pay();
                                    }else {
                                        ShowToast.showToast(PayActivity.this,jsonOneObjectDTO.getMsg());
                                    }
                                }else {
                                    ShowToast.showToast(PayActivity.this,getResources().getString(R.string.fail_json_str));
                                }
                                break;
                            case "alipay":

                                JsonOneObjectDTO<ALiPayDTO> jsonOneObjectDTOALiPay = JsonUtils.getALiPayDTO(json);
                                if(jsonOneObjectDTOALiPay!=null){
                                    if(jsonOneObjectDTOALiPay.getCode()==200) {
                                        ALiPay aLiPay = new ALiPay(PayActivity.this,jsonOneObjectDTOALiPay.getResult());
                                        aLiPay.pay();
                                    }else {
                                        ShowToast.showToast(PayActivity.this,jsonOneObjectDTOALiPay.getMsg());
                                    }
                                }else {
                                    ShowToast.showToast(PayActivity.this,getResources().getString(R.string.fail_json_str));
                                }
                                break;
                        }

                    }else {
                        ShowToast.showToast(PayActivity.this,getResources().getString(R.string.fail_server_data_str));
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
                    // Dismisses the dialog that goPay showed; this is the only place it is closed.
                    if(loadingDialog!=null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }else {
            ShowToast.showToast(this,getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * 广播接收者
     */
    private class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog appears only when TextTools.isNull passes for the intent, for its extras
            // and for the "key" string. The "key" string, together with "party", is passed to
            // PayResultDialog.
            if(TextTools.isNull(intent)&&TextTools.isNull(intent.getExtras())&&TextTools.isNull(intent.getExtras().getString("key"))) {
                PayResultDialog payResultDialog=new PayResultDialog(PayActivity.this,intent.getExtras().getString("key"),"party", new PayResultDialog.CallBackListent() {
                    @Override
                    public void setCallBack() {
                        // Sets the static WebActivity.isChannel flag to true, then closes this
                        // payment screen once the result dialog reports back.
                        WebActivity.isChannel=true;
                        PayActivity.this.finish();
                    }
                });
                payResultDialog.show();
            }
        }
    }
}
