// Stand-in for EaseUI's EaseConstant (com.hyphenate.easeui), the chat UI library the app used in a
// modified copy that no registry serves. The app's chat/Constant extends it.
package com.hyphenate.easeui;

public class EaseConstant {
    /** Argument/extra key of the peer's chat id (ChatActivity passes it as "userId"). */
    public static final String EXTRA_USER_ID = "userId";

    public EaseConstant() {
    }
}
