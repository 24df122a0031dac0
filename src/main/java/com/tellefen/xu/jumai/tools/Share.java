package com.tellefen.xu.jumai.tools;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享: opens the one-key share panel (the user picks the platform) for a title, text, link and
 * image.
 */
public class Share {

    public static void showShare(Context context, String title, String text, String url, String imageUrl) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(text);
        oks.setImageUrl(imageUrl);
        oks.setUrl(url);
        oks.show(context);
    }
}
