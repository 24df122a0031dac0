/*
 * Handles incoming-call broadcasts: when nobody is logged in it returns at once, otherwise it
 * reads the caller and call-type extras and only logs that a call arrived.
 */
package com.tellefen.xu.jumai.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellefen.xu.jumai.chat.DemoHelper;
import com.hyphenate.util.EMLog;

public class CallReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DemoHelper.getInstance().isLoggedIn())
            return;
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        EMLog.d("CallReceiver", "app received a incoming call");

    }

}
