// Stand-in for the app's modified EaseUI's EaseUserOne (com.hyphenate.easeui.domain): one group of
// the server's friend list, JSON {"k": initial letter, "v": [friends]} read by Gson.
package com.hyphenate.easeui.domain;

import java.util.List;

public class EaseUserOne {
    private String k;
    private List<EaseUser> v;

    public String getK() {
        return k;
    }

    public List<EaseUser> getV() {
        return v;
    }
}
