/*
 * Bridges page script to native screens. An instance is added to a WebView as a JavaScript
 * interface, and its annotated methods build Intents with Bundle extras and start activities from
 * the stored Context. Page text goes the other way through setContent, which stores it in the
 * public content field and forwards it to the ContentListent. A chat request for a non-friend
 * opens a dialog, and the dialog's result goes to the MessageCallBack. Both listeners must be set
 * through their setters before script calls the methods that use them.
 */
package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.CircleInfoActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessURLWebViewActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.chat.ui.ChatActivity;
import com.tellefen.xu.jumai.views.Message3Dialog;

public class JsUtil {
    private Context context;
    public String content = "";
    private ContentListent contentListent;
    private MessageCallBack messageCallBack;

    public JsUtil(Context context) {
        this.context = context;
    }


    /**
     * Script calls this on the WebView's bridge thread, not the UI thread. partyId fills both id
     * and playid. money is copied only when it is non-null, non-empty and not "0", so "0" or ""
     * leaves the DTO's money unset.
     */
    @JavascriptInterface
    public void goPartyInfo(final String partyUrl, final String partyId, final String partyTitle, final String partyInfo, final String partySharePic, final String money, final String if_online_pay) {
        LogUtils.i("  partyUrl=" + partyUrl + "   partyId=" + partyId + "  partyTitle=" + partyTitle + "  partySharePic=" + partySharePic + "  if_online_pay=" + if_online_pay+"  money="+money);
        Intent intent = new Intent(context, WebActivity.class);
        Bundle bundle = new Bundle();
        PartyDTO partyDTO = new PartyDTO();
        partyDTO.setId(partyId);
        partyDTO.setPlayid(partyId);
        partyDTO.setPlay_url(partyUrl);
        partyDTO.setTitle(partyTitle);
        partyDTO.setInfo(partyInfo);
        partyDTO.setSharepic(partySharePic);
        partyDTO.setIf_online_pay(if_online_pay);
        if (money !=null&&!"".equals(money)&&!"0".equals(money)){
            partyDTO.setMoney(money);
        }
        bundle.putSerializable("partyDTO", partyDTO);
        bundle.putString("from", "Home3Fragment");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @JavascriptInterface
    public void goCircleInfo(final String circleId, String title) {
        Intent intent = new Intent(context, CircleInfoActivity.class);
        Bundle bundle = new Bundle();
        CircleDTO circleDTO = new CircleDTO();
        circleDTO.setId(circleId);
        circleDTO.setTitle(title);
        bundle.putSerializable("circleDTO", circleDTO);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @JavascriptInterface
    public void goChat(final String userId, String name, String headic, String isFriend) {
        // isFriend must not be null. Only the exact string "1" opens the chat, with userId
        // prefixed, so "42" becomes "fjmuid42".
        if (isFriend.equals("1")) {
            Intent intent1 = new Intent(context, ChatActivity.class);
            Bundle bundle1 = new Bundle();
            bundle1.putString("userId", "fjmuid" + userId);
            bundle1.putString("userName", name);
            bundle1.putString("avatar", headic);
            intent1.putExtras(bundle1);
            context.startActivity(intent1);
        } else {
            Message3Dialog message3Dialog = new Message3Dialog(context, new DialogInterfaceCallBack() {
                @Override
                public void setSureCallBack(Object o) {
                    // The dialog's confirmed value is cast to String and passed on together with
                    // the raw, unprefixed userId.
                    messageCallBack.callBack((String) o, userId);
                }

                @Override
                public void setCancleCallBack() {
                }
            });
            message3Dialog.show();
            message3Dialog.setCancleText(context.getResources().getString(R.string.cancle_str));
        }

    }


    @JavascriptInterface
    public void goWebView(String url, String title) {
        LogUtils.i("@@@@    url=" + url + "   title=" + title);
        Intent intent = new Intent(context, RecomBussinessURLWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @JavascriptInterface
    public void setContent(String content) {
        LogUtils.i("@@@@    setContent=" + content);
        // A null content is ignored. Otherwise the listener is called at once on the calling
        // thread, so it must already be set.
        if (content != null) {
            this.content = content;
            contentListent.callBack(content);
        }
    }

    @JavascriptInterface
    public String getContent() {
        // Returns a fixed placeholder when nothing has been stored or the stored text is empty.
        return (content != null && !"".equals(content)) ? content : "活动详情...";
    }

    /**
     * This method is not annotated, so script cannot call it on API 17 and later. Native code
     * reads the stored text here, and it may be empty.
     */
    public String contentBack() {
        return content;
    }

    @JavascriptInterface
    public boolean androidVersionCheck() {
        //    false：android SDK 21及以上
        //    true： android SDK 21以下
        return (Build.VERSION.SDK_INT >= 21) ? false : true;
    }


    /**
     * Null is ignored, so a listener stays in place once set until another non-null listener
     * replaces it.
     */
    public void setContextListent(ContentListent contentListent) {
        if (contentListent != null)
            this.contentListent = contentListent;
    }

    public interface ContentListent {
        void callBack(String content);
    }

    public void setMessageCallBack(MessageCallBack messageCallBack) {
        if (messageCallBack != null)
            this.messageCallBack = messageCallBack;
    }

    public interface MessageCallBack {
        void callBack(String content, String userId);
    }
}
