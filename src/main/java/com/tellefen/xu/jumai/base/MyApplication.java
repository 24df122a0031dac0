/*
 * Application class that starts some libraries in every process. Only when the running process
 * name equals the package name does it also start the chat helper, location tracking, the map SDK
 * and push. Location results land in public fields (bdLocation, longitude, latitude, address) that
 * other code reads from the application object, and they stay at their defaults until the first
 * successful fix. A static ShopDTO list, filled by set, read by get and dropped by removeAll, is
 * shared across the app.
 */
package com.tellefen.xu.jumai.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.tellefen.xu.jumai.bean.ShopDTO;
import com.tellefen.xu.jumai.chat.DemoHelper;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.x;

public class MyApplication extends Application {
    private final static String TAG = "MyApplication";

    public static Context context;
    private static ArrayList<ShopDTO> arrayList;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "bd09ll";
    public MyLocationListener mMyLocationListener;
    public LocationClient mLocationClient;
    public BDLocation bdLocation;
    public double longitude;
    public double latitude;
    public String address;
    private EaseUI easeUI;
    public static String currentUserNick = "";


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i("@@@@    MyApplication  onCreat");
        // Must be set before the process check below, which reads the package name through this
        // static field.
        context = this;
        // These two library inits run before the process check, so service processes get them too.
        x.Ext.init(this);
        Fresco.initialize(this);

        //初始化easemob      只在主进程运行初始化
        //判断当前进程id
        int pid = android.os.Process.myPid();
        //获取当前进程的的名字
        String processAppName = getAppName(pid);
        //如果包名和当前进程一样就初始化一次


        if (processAppName != null && processAppName.equalsIgnoreCase(MyApplication.context.getPackageName())) {
            //初始easemob
            DemoHelper.getInstance().init(this);
            //****************定位功能**************
            try {
                // Creation and listener registration are inside the try, and initLocation catches
                // its own start failure, so errors here are only logged and startup continues.
                mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
                mMyLocationListener = new MyLocationListener();
                mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数
                initLocation();
            } catch (Exception e) {
                //定位失败
                LogUtils.i("@@@@    MyApplication    e=" + e.toString());
            }
            SDKInitializer.initialize(this);         // 在使用 SDK 各组件之前初始化 context 信息
            JPushInterface.init(getApplicationContext());     // 初始化极光推送
        }else{
            //enter the service process 则不初始化
            Log.e(TAG, "enter the service process!");
        }

    }
    /**
     * Stores the caller's list itself, not a copy, so later changes by the caller show up here.
     */
    public static void set(ArrayList<ShopDTO>arrayList){
        MyApplication.arrayList=arrayList;
    }
    /**
     * The key argument is ignored, and the method returns getTime of the item at postion. Calling
     * it before set or after removeAll throws NullPointerException, and an out-of-range index
     * throws IndexOutOfBoundsException.
     */
    public static String get(int postion,String key){
       return  arrayList.get(postion).getTime();
    }
    public static void removeAll(){

        if (arrayList!=null) {
            // Clearing empties the list object the caller passed to set, so any other holder of
            // that list sees it empty too.
            arrayList.clear();
        }
       arrayList=null;
    }

    public void initLocation() {
        LogUtils.i("@@@@    MyApplication   initLocation");
        LocationClientOption option = new LocationClientOption();//属性定义都放在LocationClientOption里面
        option.setLocationMode(tempMode); //定位模式，定位模式可选高精度、低功耗、仅设备
        option.setCoorType(tempcoor);        //百度经纬度坐标系
        // Repeats requests every 2000 ms until stop is called, and the listener stops the client
        // only after a successful fix.
        option.setScanSpan(2000);          //扫描时间设定
        option.setLocationNotify(true);     //gps
        option.setIgnoreKillProcess(false);
        mLocationClient.setLocOption(option);
        LogUtils.i("@@@@    MyApplication   start");
        try {
            mLocationClient.start();         //开始定位
        } catch (Exception e) {
            LogUtils.i("@@@@    MyApplication   start   e=" + e.toString());
        }
    }

    /**
     * 实现实时位置回调监听类型
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //保存地址信息
            bdLocation = location;
            //打印log
            LogUtils.i("定位   BDlocation");

            //根据定位结果类型处理
            if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                //定位成功

                longitude = location.getLongitude();
                latitude = location.getLatitude();
                address = location.getAddrStr();
                // Stopping after the first network, offline or GPS fix means the fields hold that
                // single fix, and fresh coordinates need the client started again.
                mLocationClient.stop();

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                //定位成功

                longitude = location.getLongitude();
                latitude = location.getLatitude();
                address = location.getAddrStr();
                mLocationClient.stop();

            } else if (location.getLocType() == BDLocation.TypeGpsLocation) {
                //定位成功

                longitude = location.getLongitude();
                latitude = location.getLatitude();
                address = location.getAddrStr();
                mLocationClient.stop();

            } else if (location.getLocType() == 167) {
                //手机网络坏的时候定位失败
                ShowToast.showToast(MyApplication.this, "定位失败");
            } else if (location.getLocType() == 63) {
                //网络不通定位失败!
                ShowToast.showToast(MyApplication.this, "定位失败");
            } else if (location.getLocType() == 62) {
                //无法获取有效定位依据
                ShowToast.showToast(MyApplication.this, "定位失败");
            } else {
                // Every non-fix type, whether matched by the numbered branches above or falling
                // through to here, shows the same toast and leaves the client running. With the
                // 2000 ms scan span, failures can therefore toast repeatedly.
                ShowToast.showToast(MyApplication.this, "定位失败");
            }
        }
    }

    /**
     * 判断进程id，以便只初始化一次
     *
     * @param pID 进程id
     * @return 当前app名称
     */
    private String getAppName(int pID) {
        // Returns the name of the running process whose pid matches, or null if none does. A null
        // makes onCreate treat this as a service process and skip the main-process setup.
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }


}
