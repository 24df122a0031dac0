/*
 * Shows a map centred on a location passed in the launching intent, with one marker on it. When
 * the map is opened from the party screen, it also offers a top-bar action that lists installed
 * external map apps and hands the destination to the chosen app for driving directions. onCreate
 * reads the extras and calls init to bind the views and set the map status and marker. It then
 * configures the top bar according to the "from" extra and registers a receiver for SDK
 * broadcasts. The lifecycle overrides forward pause, resume and destroy to the MapView, and
 * onDestroy unregisters the receiver. isInstallByread backs both the building of the app list and
 * the check made just before launching an app.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.tools.Gps;
import com.tellefen.xu.jumai.tools.PositionUtil;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.views.ListDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.ArrayList;
import java.util.List;

public class BaiDuMapActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private com.baidu.mapapi.map.MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private SDKReceiver mReceiver;
    private String from;
    private HomeUserDTO homeUserDTO;
    private ListDialog mapChannelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);

        // getSerializableExtra returns null when the extra is absent, and both init and the
        // navigation callback read this object.
        homeUserDTO = (HomeUserDTO) getIntent().getSerializableExtra("homeUserDTO");
        from = getIntent().getStringExtra("from");
        ((MyApplication) this.getApplication()).initLocation();
        // init assigns tbt and statebar_ll, so it must run before the top bar and state bar are
        // configured below; otherwise those fields are still null.
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        // A switch on a null String throws NullPointerException, so every caller must supply the
        // "from" extra.
        switch (from) {
            case "homeFragment":
                tbt.setRight(false);
                break;
            // Only this case shows the right-hand button, so the app chooser can be reached only
            // when the map is opened from the party screen.
            case "partyFragment":
                tbt.setRight(true);
                tbt.setRightText("导航");
                break;
            default:
                tbt.setRight(false);
                break;
        }
        tbt.setTitleText(getResources().getString(R.string.map_str));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));

        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                // The labels are added in a fixed order and are matched verbatim by the switch in
                // setListBack, so they must stay identical. When no package is found, a single
                // message item is added; it matches no case, so tapping it does nothing.
                List<String> list = new ArrayList<>();
                if (isInstallByread("com.baidu.BaiduMap")) {
                    list.add("百度地图");
                }
                if (isInstallByread("com.autonavi.minimap")) {
                    list.add("高德地图");
                }
                if (isInstallByread("com.google.android.apps.maps")) {
                    list.add("谷歌地图");
                }
                if (isInstallByread("com.tencent.Maps")) {
                    list.add("腾讯地图");
                }
                if (list.size() == 0) {
                    list.add("没有搜索到地图软件\n请下载后使用");
                }
                mapChannelDialog = new ListDialog(BaiDuMapActivity.this, new ListDialog.ListListent() {
                    @Override
                    public void setListBack(String name, String id) {
                        // Any exception here, such as a null homeUserDTO or a non-numeric
                        // coordinate in parseDouble, is caught and only printed, so the tap
                        // silently does nothing.
                        try {
                            String address = "";
                            String lat = "";
                            String lon = "";
                            if (TextTools.isNull(((MyApplication) getApplication()).address)) {
                                address = String.valueOf(((MyApplication) getApplication()).address);
                                lat = String.valueOf(((MyApplication) getApplication()).latitude);
                            }
                            if (TextTools.isNull(((MyApplication) getApplication()).longitude)) {
                                lon = String.valueOf(((MyApplication) getApplication()).longitude);
                            }
                            switch (name) {
                                case "百度地图":
                                    // The destination is sent as "latitude,longitude" with
                                    // coord_type bd09ll, so the stored coordinates go to the Baidu
                                    // app without conversion. The origin is left empty.
                                    // Intent.getIntent parses the URI, and a malformed string
                                    // throws URISyntaxException, which the catch below absorbs.
                                    Intent intent_bd = Intent.getIntent("intent://map/direction?" +
                                            "origin=&destination=" + homeUserDTO.getLatitude() + "," + homeUserDTO.getLongitude() +
                                            "&mode=driving&referer=GasStation&coord_type=bd09ll&src=ExampleCo|聚脉#Intent;" +
                                            "scheme=bdapp;package=com.baidu.BaiduMap;end");
                                    // The package is checked again at tap time. If it is missing,
                                    // a toast is shown instead of starting an intent that no app
                                    // could handle.
                                    if (isInstallByread("com.baidu.BaiduMap")) {
                                        startActivity(intent_bd);
                                    } else {
                                        ShowToast.showToast(BaiDuMapActivity.this, "未安装应用");
                                    }
                                    break;
                                case "高德地图":
                                    // The second app receives the destination after PositionUtil
                                    // converts it from bd09 to gcj02. The start fields slat and
                                    // slon are sent empty.
                                    Gps gps = PositionUtil.bd09_To_Gcj02(Double.parseDouble(homeUserDTO.getLatitude()), Double.parseDouble(homeUserDTO.getLongitude()));
                                    Intent intent_gd = new Intent("android.intent.action.VIEW",
                                            android.net.Uri.parse("androidamap://route?sourceApplication=聚脉&slat=&slon=&sname=我的位置&dlat=" + gps.getWgLat() + "&dlon=" + gps.getWgLon() + "&dname=" + "目标" + "&dev=0&m=0&t=2"));

                                    if (isInstallByread("com.autonavi.minimap")) {
                                        intent_gd.setPackage("com.autonavi.minimap");
                                        startActivity(intent_gd);
                                    } else {
                                        ShowToast.showToast(BaiDuMapActivity.this, "未安装应用");
                                    }

                                    break;
                                case "谷歌地图":
                                    ShowToast.showToast(BaiDuMapActivity.this, "暂未开放");
                                    break;
                                case "腾讯地图":
                                    ShowToast.showToast(BaiDuMapActivity.this, "暂未开放");
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // show() runs before the title and list data are set, so the dialog is filled only
                // after it is already visible.
                mapChannelDialog.show();
                mapChannelDialog.setTileText("请选择地图软件");
                mapChannelDialog.setListData(list);
            }
        });

        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        // This registration is paired with unregisterReceiver in onDestroy. Unregistering a
        // receiver that was never registered throws IllegalArgumentException, so the two calls
        // must stay matched.
        registerReceiver(mReceiver, iFilter);
    }


    /**
     * Binds the views, sets the map status to the chosen centre at zoom 18, then drops one marker
     * on that same centre.
     */
    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        mMapView = (MapView) findViewById(R.id.baidu_map_bmapView);
        mBaiduMap = mMapView.getMap();
        MapStatus mMapStatus;
        LatLng cenpt;
        // The map is centered on homeUserDTO only when TextTools.isNull returns true for the
        // object and for both coordinates. Otherwise, or when parsing throws, a fixed
        // fallback point is used and a toast is shown.
        if (TextTools.isNull(homeUserDTO) && TextTools.isNull(homeUserDTO.getLatitude()) && TextTools.isNull(homeUserDTO.getLongitude())) {
            try {
                 cenpt = new LatLng(Double.valueOf(homeUserDTO.getLatitude().trim()), Double.valueOf(homeUserDTO.getLongitude().trim()));
                 mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
            } catch (Exception e) {
                cenpt = new LatLng(39.915168, 116.403875);
                mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
                ShowToast.showToast(BaiDuMapActivity.this,"定位失败或者定位被拒绝");
            }
        } else {
            cenpt = new LatLng(39.915168, 116.403875);
            mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
            ShowToast.showToast(BaiDuMapActivity.this,"定位失败或者定位被拒绝");
        }
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        // The marker uses cenpt, so it lands on the fallback point whenever the camera does.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka);
        OverlayOptions option = new MarkerOptions()
                .position(cenpt)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }


    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()

        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // This runs after the MapView is destroyed and undoes the registration made at the end of
        // onCreate.
        unregisterReceiver(mReceiver);
    }


    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        /**
         * Only the two actions added to the filter reach this receiver. The permission-check
         * branch does nothing, and only a network error shows a toast.
         */
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
            } else if (s.equals("network error")) {
                ShowToast.showToast(BaiDuMapActivity.this, "网络出错");
            }
        }
    }

    /**
     * 是否安装了指定包名的应用
     */
    private boolean isInstallByread(String packageName) {
        // getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
        // installed, and that exception is mapped to false.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
