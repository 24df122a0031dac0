package com.tellefen.xu.jumai.chat.db;

import android.content.Context;

/**
 * Access to the locally stored invitation messages (in DemoDBManager's database).
 */
public class InviteMessgeDao {

    public InviteMessgeDao(Context context) {
        DemoDBManager.getInstance().init(context);
    }

    /** Removes the invitation messages from {@code from}. */
    public void deleteMessage(String from) {
        DemoDBManager.getInstance().deleteMessage(from);
    }
}
