// Stand-in for the Hyphenate chat SDK's EMCallBack (com.hyphenate): the result callback of
// EMClient.login. Written from the app's callers; see chat/EMClient for the in-memory chat.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
