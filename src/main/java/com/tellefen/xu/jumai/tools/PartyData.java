/*
 * Drives a paged, pull-to-refresh list of parties: init wires the refresh gestures and row clicks,
 * then starts the first load. setData posts the page number, party type, optional coordinates,
 * selected area id and user id. Its callback hands the result to setAdapterData, which replaces or
 * appends to partyDTOs before setmAdapter creates or refreshes the single adapter. The state
 * argument passed through these calls is 0 for the first load, 1 for a pull-down refresh and 2 for
 * load-more. page and oldpage form a rollback pair, so a failed or empty fetch puts page back to
 * its previous value.
 */
package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.BaiDuMapActivity;
import com.tellefen.xu.jumai.activitys.HomeSecondActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.fragments.PartyFragment;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PullToRefreshLayout;
import com.tellefen.xu.jumai.views.PullableListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PartyData {
    private Context context;
    /**
     * Backing list for the adapter. It is replaced wholesale on the first load and on refresh,
     * appended to on load-more, and read by position in every click handler.
     */
    private ArrayList<PartyDTO> partyDTOs = new ArrayList<>();
    private PullToRefreshLayout paryt_refresh_prl;
    private PullableListView party_plv;
    private CommonAdapter<PartyDTO> mAdapter;
    /**
     * page is the number sent with the next request; oldpage holds the value to fall back to when
     * a request fails or returns nothing.
     */
    private int page = 1;
    private int oldpage;
    /**
     * Read once in the constructor and never reloaded; its uid is sent with every request, so a
     * later change in the saved user info is not picked up by this instance.
     */
    private UserInfoDTO userInfoDTO;
    /**
     * Created lazily on the first initial load and reused afterwards. Only state 0 shows it, but
     * every callback dismisses it whenever it exists.
     */
    private LoadingDialog loadingDialog;

    /**
     * Sent unchanged as the type parameter of every request.
     */
    private int party_type;

    public PartyData(Context context, PullToRefreshLayout paryt_refresh_prl, PullableListView party_plv, int party_type) {
        this.context = context;
        this.paryt_refresh_prl = paryt_refresh_prl;
        this.party_plv = party_plv;
        this.party_type = party_type;
        getUserInfo();
    }

    public void init() {
        // Turns on both the pull-down and the pull-up gesture.
        paryt_refresh_prl.setPullDownUp(true, true);
        paryt_refresh_prl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts from page 1 and sets oldpage to match, so a failed refresh
                // still leaves page at 1.
                page = 1;
                oldpage = page;
                setData(1);
            }


            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Saves the current page before advancing. For example, from page 3, oldpage
                // becomes 3 and page becomes 4; a failed or empty fetch then sets page back to 3.
                oldpage = page;
                page++;
                setData(2);
            }
        });

        party_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, WebActivity.class);
                Bundle bundle = new Bundle();
                // The row is looked up by list position in partyDTOs, so the list and the adapter
                // must stay in step. The whole PartyDTO is passed as a Serializable extra.
                bundle.putSerializable("partyDTO", partyDTOs.get(position));
                bundle.putString("from", "partyFragment");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // First load, state 0, which is the only state that shows the loading dialog.
        setData(0);
    }

    /**
     * States 0 and 1 both adopt the server's list as partyDTOs, and the cast needs that list to be
     * an ArrayList. State 2 appends to the existing list, and any other state changes nothing.
     */
    void setAdapterData(List<PartyDTO> userInfoListDTOs, int state) {
        switch (state) {
            case 0:
                partyDTOs = (ArrayList<PartyDTO>) userInfoListDTOs;
                setmAdapter();
                break;
            case 1:
                partyDTOs = (ArrayList<PartyDTO>) userInfoListDTOs;
                setmAdapter();
                break;
            case 2:
                partyDTOs.addAll(userInfoListDTOs);
                setmAdapter();
                break;
        }
    }


    /**
     * Ends the refresh or load-more animation with code 0 on the success path. State 0 has no
     * gesture to end, so it falls through.
     */
    private void setSucceed(int state) {
        switch (state) {
            case 1:
                if (paryt_refresh_prl != null)
                    paryt_refresh_prl.refreshFinish(0);
                break;
            case 2:
                if (paryt_refresh_prl != null)
                    paryt_refresh_prl.loadmoreFinish(0);
                break;
        }
    }

    /**
     * Failure counterpart that passes code 1; it also does nothing for state 0.
     */
    private void setFaile(int state) {
        switch (state) {
            case 1:
                if (paryt_refresh_prl != null)
                    paryt_refresh_prl.refreshFinish(1);
                break;
            case 2:
                if (paryt_refresh_prl != null)
                    paryt_refresh_prl.loadmoreFinish(1);
                break;
        }
    }

    void setData(final int state) {
        // Without a network nothing is requested: page is rolled back, a toast is shown and the
        // gesture is ended on the failure path.
        if (NetWrokCheck.isCheck(context)) {
            switch (state) {
                case 0:
                    if (loadingDialog == null)
                        loadingDialog = new LoadingDialog(context);
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                    break;
            }

            RequestParams requestParams = new RequestParams("http://app.party-api.example/api5.php/Play/get_play.html");
            // Coordinates come from the application object. Each one is sent only when it passes
            // the TextTools.isNull check and is not exactly 0.0, so a zero reading leaves the
            // parameter out.
            if (TextTools.isNull(((MyApplication) context.getApplicationContext()).longitude) &&
                    ((MyApplication) context.getApplicationContext()).longitude != 0.0) {
                requestParams.addBodyParameter("longitude", String.valueOf(((MyApplication) context.getApplicationContext()).longitude));
            }
            if (TextTools.isNull(((MyApplication) context.getApplicationContext()).latitude) &&
                    ((MyApplication) context.getApplicationContext()).latitude != 0.0) {
                requestParams.addBodyParameter("latitude", String.valueOf(((MyApplication) context.getApplicationContext()).latitude));
            }
            // Sends the id of the area chosen in PartyFragment. When either check fails, the
            // request carries "0" instead.
            if (TextTools.isNull(PartyFragment.addressDTO_2) && TextTools.isNull(PartyFragment.addressDTO_2.getId())) {
                requestParams.addBodyParameter("address", PartyFragment.addressDTO_2.getId());
            } else requestParams.addBodyParameter("address", String.valueOf(0));

            // The user id falls back to "0" in the same way when the check on the user info or on
            // its uid fails.
            if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            } else requestParams.addBodyParameter("uid", String.valueOf(0));

            // By this point the listener has already reset page for a refresh or advanced it for
            // load-more.
            requestParams.addBodyParameter("page", String.valueOf(page));
            requestParams.addBodyParameter("type", String.valueOf(party_type));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    // Dismissed before parsing, so the dialog is hidden whatever the success path
                    // ends in.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getPartyList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            // Only code 200 counts as success. Any other code shows the server's
                            // msg, rolls back the page and ends the gesture as failed.
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                // The gesture is ended before the list is touched.
                                setSucceed(state);
                                setAdapterData(jsonOneListObjectDTO.getResult(), state);
                                // An empty page still counts as success but restores the page
                                // number, so the next load-more asks for the same page again. The
                                // end-of-list toast appears only for load-more.
                                if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                    page = oldpage;
                                    if (state == 2)
                                        ShowToast.showToast(context, "已经到底了");
                                }
                            } else {
                                page = oldpage;
                                ShowToast.showToast(context, jsonOneListObjectDTO.getMsg());
                                setFaile(state);
                            }
                        } else {
                            // A body that does not parse into a DTO gets the same toast, rollback
                            // and failure ending as an empty body.
                            page = oldpage;
                            ShowToast.showToast(context, "服务器返回为空");
                            setFaile(state);
                        }
                    } else {
                        page = oldpage;
                        ShowToast.showToast(context, "服务器返回为空");
                        setFaile(state);
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error are handled the same way: hide the dialog, roll back the
                    // page, show a toast and end the gesture as failed.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    page = oldpage;
                    ShowToast.showToast(context, "连接服务器失败");
                    setFaile(state);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    page = oldpage;
                    ShowToast.showToast(context, "连接服务器失败");
                    setFaile(state);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            page = oldpage;
            ShowToast.showToast(context, "当前网络不可用，请检查网络");
            setFaile(state);
        }
    }

    private void setmAdapter() {
        // The adapter is built once around the current list. After that, partyDTOs may be a
        // different object, so the new reference is handed over with setmDatas before notifying.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<PartyDTO>(context, partyDTOs, R.layout.item_party_listeview) {
                @Override
                public void convert(ViewHolder helper, PartyDTO item, final int position) {
                    RelativeLayout item_party_listview_address_rl = (RelativeLayout) helper.getView(R.id.item_party_listview_address_rl);
                    item_party_listview_address_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the map if both coordinates are non-null and not the string
                            // "0.0". Otherwise a coordinate error toast is shown.
                            if ((partyDTOs.get(position).getLatitude()!=null &&
                                    !partyDTOs.get(position).getLatitude().equals("0.0")) &&
                                    (partyDTOs.get(position).getLongitude()!=null &&
                                            !partyDTOs.get(position).getLongitude().equals("0.0"))) {
                                // Only the coordinates and the address are copied into a
                                // HomeUserDTO for the map screen.
                                Intent intent = new Intent(context, BaiDuMapActivity.class);
                                Bundle bundle = new Bundle();
                                HomeUserDTO homeUserDTO = new HomeUserDTO();
                                homeUserDTO.setLatitude(partyDTOs.get(position).getLatitude());
                                homeUserDTO.setLongitude(partyDTOs.get(position).getLongitude());
                                homeUserDTO.setAddress(partyDTOs.get(position).getAddress());
                                bundle.putSerializable("homeUserDTO", homeUserDTO);
                                bundle.putString("from", "partyFragment");
                                intent.putExtras(bundle);
                                context.startActivity(intent);

                            } else
                                ShowToast.showToast(context, "经纬度错误");
                        }
                    });
                    SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.item_addfriend_head_iv);
                    // The avatar is a square one sixth of MainFragment.width; for example, a width
                    // of 1080 gives 180 by 180.
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(MainFragment.width / 6, MainFragment.width / 6));
                    if (TextTools.isNull(item.getHeadpic())) {
                        try {
                            // Loads the head picture through xUtils as a circular, memory-cached
                            // image with a placeholder. If building or binding throws, the default
                            // head image is set instead.
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setLoadingDrawableId(R.mipmap.iv_product_defult)
                                    .setFailureDrawableId(R.mipmap.iv_product_defult)
                                    .setUseMemCache(true)
                                    .setCircular(true)
                                    .setIgnoreGif(true)
                                    .build();
                            x.image().bind(imageView, item.getHeadpic(), imageOptions);

                        } catch (Exception e) {
                            imageView.setImageResource(R.mipmap.iv_head_defult);
                        }
                    } else imageView.setImageResource(R.mipmap.iv_head_defult);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomeSecondActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", partyDTOs.get(position).getId());
                            bundle.putString("from", "partyFragment");
                            bundle.putString("userInfoUrl", partyDTOs.get(position).getUser_url());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });

                    // The text fields below share one pattern: the value is shown when
                    // TextTools.isNull returns true for it, and otherwise a placeholder such as
                    // "未设置" or "0" is set.
                    if (TextTools.isNull(item.getName())) {
                        helper.setText(R.id.item_party_listview_name_tv, item.getName());
                    } else helper.setText(R.id.item_party_listview_name_tv, "未设置");

                    // The placeholder is used only when the check fails for both work and company.
                    // Otherwise the missing half becomes an empty string, so a work of "Designer"
                    // with no company shows "Designer()".
                    if (!TextTools.isNull(item.getWork()) &&
                            !TextTools.isNull(item.getCompany())) {
                        helper.setText(R.id.item_party_listview_work_company_tv, "未设置");
                    } else {
                        String workS = "";
                        String company = "";
                        if (TextTools.isNull(item.getWork())) {
                            workS = item.getWork();
                        }
                        if (TextTools.isNull(item.getCompany())) {
                            company = item.getCompany();
                        }
                        helper.setText(R.id.item_party_listview_work_company_tv, workS + "(" + company + ")");
                    }
                    if (TextTools.isNull(item.getTitle())) {
                        helper.setText(R.id.item_party_listview_title_tv, item.getTitle());
                    } else helper.setText(R.id.item_party_listview_title_tv, "未设置");

                    if (TextTools.isNull(item.getDate())) {
                        helper.setText(R.id.item_party_listview_time_tv, item.getDate());
                    } else helper.setText(R.id.item_party_listview_time_tv, "未设置");

                    if (TextTools.isNull(item.getNumber())) {
                        // The count is wrapped in text; for example, "5" becomes "邀请5人".
                        helper.setText(R.id.item_party_listview_num_tv, "邀请" + item.getNumber() + "人");
                    } else helper.setText(R.id.item_party_listview_num_tv, "未设置");

                    if (TextTools.isNull(item.getPlaymoney())) {
                        // Codes "1" to "3" map to labels. Any other code sets no text, so the view
                        // keeps what it already shows.
                        switch (item.getPlaymoney()) {
                            case "1":
                                helper.setText(R.id.item_party_listview_pay_type_ll, "我请客");
                                break;
                            case "2":
                                helper.setText(R.id.item_party_listview_pay_type_ll, "AA");
                                break;
                            case "3":
                                helper.setText(R.id.item_party_listview_pay_type_ll, "其他");
                                break;
                        }
                    } else helper.setText(R.id.item_party_listview_pay_type_ll, "未设置");

                    if (TextTools.isNull(item.getZhuti())) {
                        // Codes "1" to "4" pick an icon, and other codes set none. When the check
                        // fails, the coffee icon is used.
                        switch (item.getZhuti()) {
                            case "1":
                                helper.setImageResource(R.id.item_party_listview_type_iv, R.mipmap.iv_party_type_coffee_y);
                                break;
                            case "2":
                                helper.setImageResource(R.id.item_party_listview_type_iv, R.mipmap.iv_party_type_eat_y);
                                break;
                            case "3":
                                helper.setImageResource(R.id.item_party_listview_type_iv, R.mipmap.iv_party_type_meet_y);
                                break;
                            case "4":
                                helper.setImageResource(R.id.item_party_listview_type_iv, R.mipmap.iv_party_type_other_y);
                                break;
                        }
                    } else helper.setImageResource(R.id.item_party_listview_type_iv, R.mipmap.iv_party_type_coffee_y);

                    TextView item_party_listview_address_tv = (TextView) helper.getView(R.id.item_party_listview_address_tv);
                    // Limits the address text to half of MainFragment.width.
                    item_party_listview_address_tv.setMaxWidth(MainFragment.width / 2);
                    // As with work and company, the placeholder appears only when both the city id
                    // and the address fail the check.
                    if (!TextTools.isNull(item.getCityid()) &&
                            !TextTools.isNull(item.getAddress())) {
                        item_party_listview_address_tv.setText("未设置");
                    } else {
                        String name = "";
                        String address = "";
                        // The city name comes from a linear scan of SplashActivity.addressDTOs for
                        // a matching id. With duplicate ids the last match wins, and with no match
                        // the name stays empty.
                        if (TextTools.isNull(item.getCityid()) && TextTools.isNull(SplashActivity.addressDTOs)) {
                            for (AddressDTO addressDTO : SplashActivity.addressDTOs) {
                                if (addressDTO.getId().equals(item.getCityid())) {
                                    name = addressDTO.getName();
                                }
                            }
                        }
                        if (TextTools.isNull(item.getAddress())) {
                            address = item.getAddress();
                        }
                        // City name and address are joined with no separator.
                        item_party_listview_address_tv.setText(name + address);
                    }

                    // Distance falls back to a location-unavailable message instead of the generic
                    // placeholder.
                    if (TextTools.isNull(item.getAway())) {
                        helper.setText(R.id.item_party_listviewy_distance_tv, item.getAway());
                    } else helper.setText(R.id.item_party_listviewy_distance_tv, "无法获取当前位置");

                    if (TextTools.isNull(item.getViewnum())) {
                        helper.setText(R.id.item_party_listview_browse_tv, item.getViewnum());
                    } else helper.setText(R.id.item_party_listview_browse_tv, String.valueOf(0));

                    if (TextTools.isNull(item.getMessage())) {
                        helper.setText(R.id.item_party_listview_message_tv, item.getMessage());
                    } else helper.setText(R.id.item_party_listview_message_tv, String.valueOf(0));

                    if (TextTools.isNull(item.getJoin())) {
                        helper.setText(R.id.item_party_listview_join_num_tv, item.getJoin());
                    } else helper.setText(R.id.item_party_listview_join_num_tv, String.valueOf(0));
                }
            };
            party_plv.setAdapter(mAdapter);
        } else {
            mAdapter.setmDatas(partyDTOs);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getUserInfo() {
        // Called only from the constructor.
        userInfoDTO = SaveTools.getUserInfo(context);
    }
}
