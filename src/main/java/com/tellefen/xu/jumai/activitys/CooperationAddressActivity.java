/*
 * Lets the user pick one activity venue from a paged server list and returns it to the caller. Two
 * tabs switch the list between paid (type 2) and free (type 1) venues. Each tab switch, the first
 * load and a pull-to-refresh fetch page 1 and replace the adapter's data, while load-more fetches
 * the next page and appends it. page and oldpage work as a pair: oldpage holds the last page known
 * to be good, and every failure path copies it back into page. Tapping an item records it as the
 * selection, and the confirm button sends it back with result code 2.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CooperationAddressAdapter;
import com.tellefen.xu.jumai.base.BaseFragmentActivity;
import com.tellefen.xu.jumai.base.MyItemClickListener;
import com.tellefen.xu.jumai.bean.CooperationAddressDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

public class CooperationAddressActivity extends BaseFragmentActivity implements MyItemClickListener<CooperationAddressDTO> {
    private CooperationAddressAdapter cooperationAddressAdapter;
    private MaterialRefreshLayout address_cooperaton_refresh;
    private RecyclerView address_charge_rv;
    private TextView cooperation_address_charge_tv, cooperation_address_free_tv;
    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    private LoadingDialog loadingDialog;
    /**
     * The chosen venue, or null; it is kept across tab switches and reloads, and it is what the
     * confirm button returns.
     */
    private CooperationAddressDTO cooperationAddressDTO;
    /**
     * Page to request next; it starts at 1, and only load-more raises it.
     */
    private int page = 1;
    /**
     * Venue category sent as the type parameter: 2 for paid, 1 for free, with paid as the default
     * when the screen opens.
     */
    private int type = 2;
    /**
     * Page to fall back to when a request fails or comes back empty, so that a later load-more
     * retries the same page instead of skipping it.
     */
    private int oldpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_address);
        init();
        page = 1;
        oldpage = page;
        setData(0);

    }

    private void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setRightText("确定");
        tbt.setTitleText("活动场地选择");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                // Without a selection the screen stays open with a prompt; with one, the venue
                // goes back under the "cooperationAddressDTO" key with result code 2, which the
                // caller must match.
                if (cooperationAddressDTO != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cooperationAddressDTO", cooperationAddressDTO);
                    intent.putExtras(bundle);
                    setResult(2, intent);
                    finish();
                } else {
                    ShowToast.showToast(CooperationAddressActivity.this, "请选择合作场地");
                }
            }
        });
        cooperation_address_charge_tv = (TextView) findViewById(R.id.cooperation_address_charge_tv);
        cooperation_address_free_tv = (TextView) findViewById(R.id.cooperation_address_free_tv);
        address_cooperaton_refresh = (MaterialRefreshLayout) findViewById(R.id.address_cooperaton_refresh);
        address_cooperaton_refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                page = 1;
                oldpage = page;
                setData(1);
            }

            @Override
            public void onfinish() {
            }


            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: after page 3 has loaded, oldpage becomes 3 and page becomes 4; if page
                // 4 fails or is empty, page drops back to 3, so the next pull asks for page 4
                // again.
                oldpage = page;
                page++;
                setData(2);
            }

        });
        address_charge_rv = (RecyclerView) findViewById(R.id.address_charge_rv);
        cooperationAddressAdapter = new CooperationAddressAdapter();
        cooperationAddressAdapter.setMyOnItemClickListener(this);
        address_charge_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        address_charge_rv.setAdapter(cooperationAddressAdapter);
        setOnClick(cooperation_address_charge_tv);
        setOnClick(cooperation_address_free_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Switching tabs resets paging to page 1 and reloads behind the blocking dialog; both
        // cases run the same steps, with only the colours and the type value swapped.
        switch (v.getId()) {
            case R.id.cooperation_address_charge_tv://付费场地
                cooperation_address_charge_tv.setTextColor(getResources().getColor(R.color.blue_78));
                cooperation_address_free_tv.setTextColor(getResources().getColor(R.color.grey_66));
                type = 2;
                page = 1;
                oldpage = page;
                setData(0);
                break;
            case R.id.cooperation_address_free_tv://免费场地
                cooperation_address_charge_tv.setTextColor(getResources().getColor(R.color.grey_66));
                cooperation_address_free_tv.setTextColor(getResources().getColor(R.color.blue_78));
                type = 1;
                page = 1;
                oldpage = page;
                setData(0);
                break;
            default:
                break;
        }
    }

    /**
     * @param refershtype 0 first load, 1 pull-to-refresh, 2 load more
     */
    private void setData(final int refershtype) {
        // Only the first load (refresh type 0) shows the blocking dialog; its text is set once,
        // when it is created.
        switch (refershtype) {
            case 0:
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.setText("请稍候...");
                }
                loadingDialog.show();
                break;
            default:
                break;
        }
        // Offline, setFaile stops any running indicator and restores page before the toast, so the
        // layout is not left waiting on a request that was never sent.
        if (NetWrokCheck.isCheck(this)) {
            RequestParams params = new RequestParams("http://app.service.example/api5.php/Newapi/venueList.html");
            params.addBodyParameter("type", String.valueOf(type));
            params.addBodyParameter("page", String.valueOf(page));
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    // Stops the refresh or load-more indicator before the body is checked; page is
                    // not touched here, so each failure branch below restores it itself.
                    setSucceed(refershtype);
                    if (result != null) {
                        JsonOneListObjectDTO<CooperationAddressDTO> cooperationAddressDTOs = JsonUtils.getCooperationAddressDTOs(result);
                        if (cooperationAddressDTOs != null) {
                            if (cooperationAddressDTOs.getCode() == 200) {
                                if (cooperationAddressDTOs.getResult() != null) {
                                    switch (refershtype) {
                                        case 0:
                                            cooperationAddressAdapter.setData(cooperationAddressDTOs.getResult());
                                            break;
                                        case 1:
                                            cooperationAddressAdapter.setData(cooperationAddressDTOs.getResult());
                                            break;
                                        // Load-more appends the page; an empty page means there is
                                        // no more data, so page drops back to oldpage and the user
                                        // is told the end was reached.
                                        case 2:
                                            cooperationAddressAdapter.addData(cooperationAddressDTOs.getResult());
                                            if (cooperationAddressDTOs.getResult().size() <=0){
                                                page = oldpage;
                                                ShowToast.showToast(CooperationAddressActivity.this, "到底了");
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    page = oldpage;
                                    ShowToast.showToast(CooperationAddressActivity.this, getResources().getString(R.string.fail_server_data_str));
                                }
                            } else {
                                page = oldpage;
                                ShowToast.showToast(CooperationAddressActivity.this, cooperationAddressDTOs.getMsg());
                            }
                        } else {
                            page = oldpage;
                            ShowToast.showToast(CooperationAddressActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        page = oldpage;
                        ShowToast.showToast(CooperationAddressActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    setFaile(refershtype);
                    ShowToast.showToast(CooperationAddressActivity.this, "网络请求取消");
                }

                @Override
                public void callErrorBack() {
                    setFaile(refershtype);
                    ShowToast.showToast(CooperationAddressActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                // On the online path this is the only place the first-load dialog is dismissed,
                // whether the request succeeded, failed or was cancelled.
                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            setFaile(refershtype);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * Stops only the indicator that matches the refresh type; type 0 has none because it used the
     * dialog. The parameter named type is the refresh type and shadows the venue-type field.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 0:
                break;
            case 1:
                address_cooperaton_refresh.finishRefresh();
                break;
            case 2:
                address_cooperaton_refresh.finishRefreshLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     * Works like setSucceed but first rolls page back to oldpage; after a first load or refresh
     * page already equals oldpage, so only load-more is really affected.
     */
    private void setFaile(int type) {
        page = oldpage;
        switch (type) {
            case 0:
                break;
            case 1:
                address_cooperaton_refresh.finishRefresh();
                break;
            case 2:
                address_cooperaton_refresh.finishRefreshLoadMore();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, CooperationAddressDTO data, int postion) {
        // Keeps the clicked item only while its isChoose() is true; a click on any item reporting
        // false clears the selection, even if a different item was chosen.
        if (data.isChoose()) {
            cooperationAddressDTO = data;
        } else {
            cooperationAddressDTO = null;
        }
    }
}
