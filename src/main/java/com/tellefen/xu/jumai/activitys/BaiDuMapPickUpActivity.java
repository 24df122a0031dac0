/*
 * Lets the user tap a point on a map and returns its coordinates and reverse-geocoded address to
 * the caller. onCreate loads the stored user info, then init centres the map from the
 * application's location, or else from the stored user's coordinates, and installs a tap listener.
 * Each tap replaces the marker, clears the previous result and starts a new reverse geocode. Only
 * the callback for the latest tap fills latitude, longitude and address. The confirm button
 * returns those values through setResult. The lifecycle overrides forward to the MapView and the
 * analytics agent, and they release the geocoder and the receiver.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.umeng.analytics.MobclickAgent;

/**
 * 拾取坐标
 */
public class BaiDuMapPickUpActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private SDKReceiver mReceiver;
    private UserInfoDTO userInfoDTO;
    ImageView coordinate_middle_iv;
    BitmapDescriptor bitmap;
    OverlayOptions option;
    private double latitude, longitude;
    private String address;
    private GeoCoder geoCoder;
    /**
     * Holds the exact LatLng object from the latest tap. Geocode callbacks compare their own
     * captured point against it by reference to drop results from earlier taps.
     */
    private LatLng pickedLatLng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_coordinate);
        // Must run before init, because init reads userInfoDTO when the application's coordinates
        // do not qualify.
        getUserInfo();
        ((MyApplication) this.getApplication()).initLocation();
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setRightText(getResources().getString(R.string.sure_str));
        tbt.setTitleText(getResources().getString(R.string.map_str));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));

        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                // latitude and longitude start at 0.0, are reset on each tap and set only in the
                // reverse-geocode callback. The pick is therefore accepted only after a result has
                // arrived and at least one coordinate is positive.
                if (latitude > 0 || longitude > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", latitude);
                    bundle.putDouble("longitude", longitude);
                    // The caller reads the extras "latitude", "longitude" and "address". The
                    // coordinates are the tapped point itself, not a location returned by the
                    // geocoder.
                    bundle.putString("address", address);
                    intent.putExtras(bundle);
                    // The result code 0 is the value of Activity.RESULT_CANCELED, so the caller
                    // must read the data without relying on RESULT_OK.
                    BaiDuMapPickUpActivity.this.setResult(0, intent);
                    BaiDuMapPickUpActivity.this.finish();
                } else {
                    ShowToast.showToast(BaiDuMapPickUpActivity.this, "请拾取坐标");
                }
            }
        });

        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);

        coordinate_middle_iv = (ImageView) findViewById(R.id.coordinate_middle_iv);
        coordinate_middle_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);

        // One descriptor is built here and reused for the marker on every tap.
        bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_gray);
        mMapView = (MapView) findViewById(R.id.coordinate_bdmapView);
        mBaiduMap = mMapView.getMap();
        MapStatus mMapStatus;
        // The doubles are boxed for TextTools.isNull. When this test fails, the branch below trims
        // the user's coordinates, which throws NullPointerException if userInfoDTO or either
        // coordinate string is null.
        if (TextTools.isNull(((MyApplication) this.getApplication()).latitude) && TextTools.isNull(((MyApplication) this.getApplication()).longitude)) {
            LatLng cenpt = new LatLng(((MyApplication) this.getApplication()).latitude, ((MyApplication) this.getApplication()).longitude);
            mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
        } else {
            if (TextTools.isNull(userInfoDTO.getLatitude().trim()) && TextTools.isNull(userInfoDTO.getLongitude().trim())) {
                LatLng cenpt = new LatLng(Double.parseDouble(userInfoDTO.getLatitude().trim()), Double.parseDouble(userInfoDTO.getLongitude().trim()));
                mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
            } else {
                // No target is given here, so only zoom 18 is applied.
                mMapStatus = new MapStatus.Builder().zoom(18).build();
            }
        }
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(final LatLng latLng) {
                // option is null only before the first tap. From the second tap on, clear removes
                // every overlay, so exactly one marker remains.
                if (option != null) {
                    mBaiduMap.clear();
                }
                option = new MarkerOptions()
                        .position(latLng)
                        .icon(bitmap);
                mBaiduMap.addOverlay(option);

                // 反地理编码查询
                pickedLatLng = latLng;
                // The result is cleared before the query. Until the new callback arrives, the
                // confirm button sees 0.0 for both coordinates and rejects the pick. For example,
                // tapping and confirming at once shows the "pick a coordinate" toast.
                latitude = 0;
                longitude = 0;
                address = null;
                // The previous geocoder is released before a new one is created, so at most one is
                // held, and onDestroy releases the last.
                if (geoCoder != null) {
                    geoCoder.destroy();
                }
                geoCoder = GeoCoder.newInstance();
                ReverseGeoCodeOption op = new ReverseGeoCodeOption();
                op.location(latLng);
                geoCoder.reverseGeoCode(op);
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    public void onGetGeoCodeResult(GeoCodeResult arg0) {

                    }

                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
                        // The three fields are set together only here. After a click, they stay
                        // cleared until the result for the latest tap arrives.
                        if (latLng != pickedLatLng) {
                            return;
                        }
                        address = arg0.getAddress();
                        longitude = latLng.longitude;
                        latitude = latLng.latitude;
                        LogUtils.i("@@@@  longitude="+longitude+"   latitude="+latitude);
                    }
                });

            }
        });
    }


    @Override
    public void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        // Pauses the analytics page session; it is paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()

        if (mMapView != null) {
            mMapView.onResume();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDestroy() {
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Releases the geocoder from the last tap, if any tap occurred.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        unregisterReceiver(mReceiver);
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        /**
         * The filter admits only the two listed actions. A permission-check error is ignored, and
         * a network error shows a toast.
         */
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
            } else if (s.equals("network error")) {
                ShowToast.showToast(BaiDuMapPickUpActivity.this, "网络出错");
            }
        }
    }

    /**
     * Loads the saved user record, which init uses only as the fallback centre when the
     * application's coordinates do not qualify.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }
}
