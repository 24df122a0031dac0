package com.tellefen.xu.jumai.chat.db;

import android.content.Context;

/**
 * Access to the locally stored chat contacts (in DemoDBManager's database).
 */
public class UserDao {

    public UserDao(Context context) {
        DemoDBManager.getInstance().init(context);
    }

    public void deleteContact(String username) {
        DemoDBManager.getInstance().deleteContact(username);
    }
}
