/*
 * Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.opensdk.modelbase), replacing the
 * vendor's library, which talks to the WeChat app and its payment service. Base of the requests
 * sent with IWXAPI.sendReq.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** Caller's id for this request, handed back with the answer. */
    public String transaction;

    /** Whether the request has every value it needs. */
    public abstract boolean checkArgs();
}
