/*
 * Runs a single 150-minute countdown while the service lives, and writes a code through SaveTools
 * when the countdown ends or the service is destroyed. onCreate builds the timer and each start
 * request starts it. onFinish stores its value and then stops the service. A client that binds
 * gets a TimeBinder that leads back to this instance.
 */
package com.tellefen.xu.jumai.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.tellefen.xu.jumai.tools.SaveTools;

public class TimeService extends Service {
    private IBinder binder = new TimeBinder();
    private TimeCountCode timeCount;


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // 1000 * 60 * 150 = 9,000,000 ms, ticking every 1000 ms; onTick does nothing, so only
        // onFinish has an effect.
        timeCount = new TimeCountCode(1000 * 60 * 150, 1000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The default onStartCommand forwards each start request here, so every start request
        // calls start on the timer.
        timeCount.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SaveTools.setCode(TimeService.this, "", "");
        timeCount.cancel();
    }


    private class TimeCountCode extends CountDownTimer {
        public TimeCountCode(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            SaveTools.setCode(TimeService.this, "", "-15555");
            // stopSelf leads to onDestroy, which calls setCode again with empty strings once no
            // client remains bound.
            stopSelf();
        }
    }


    public class TimeBinder extends Binder {
        TimeService getService() {   // 获取Service对象
            return TimeService.this;
        }
    }

}
