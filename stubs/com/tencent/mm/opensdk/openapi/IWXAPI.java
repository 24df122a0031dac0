/*
 * Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.opensdk.openapi), replacing the
 * vendor's library. The app's handle to the WeChat app, made by WXAPIFactory.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; false when that is not possible. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request to the WeChat app; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
