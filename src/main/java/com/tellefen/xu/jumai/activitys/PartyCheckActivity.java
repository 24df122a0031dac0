/*
 * Lists the sign-ups for one of the user's parties and lets the organiser approve or reject them
 * one at a time, or approve every loaded pending one. getData pages the list through the refresh
 * layout: page is the page being requested, oldpage the page to fall back to on failure, and
 * isLondMore guards load-more. Approve and reject go through resultCheck, which has doCheck send
 * one request per sign-up in sequence. endCheck then reloads from page 1 when at least one request
 * went through.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.JuMaiData;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.PushDTO;
import com.tellefen.xu.jumai.bean.SignDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MyPutPartyFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.tools.refreshlayout.BGARefreshLayout;
import com.tellefen.xu.jumai.tools.refreshlayout.BGAStickinessRefreshViewHolder;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动报名审核：我发布的活动的报名人员，同意/拒绝/批量同意
 * (extras "partyDTO" 活动, "from" MyPutActivity 或 MyReceiver)
 */
public class PartyCheckActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;
    private BGAStickinessRefreshViewHolder refreshViewHolder;
    private LoadingDialog loadingDialog;
    /**
     * Created by the first successful load; until then the batch action finds no rows.
     */
    private CommonAdapter<SignDTO> mAdapter;
    private UserInfoDTO userInfoDTO;
    private PartyDTO partyDTO;
    private String partyId;
    private int page = 1;// 分页
    private int oldpage = 1;// 请求失败时恢复的页码
    private boolean isLondMore = true;// 是否可以加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_check);
        partyDTO = (PartyDTO) getIntent().getSerializableExtra("partyDTO");
        // As used here, isNull(x) returning true is the branch that reads x, meaning the value is
        // present.
        if (TextTools.isNull(partyDTO)) {
            // partyId is the party's id, or its playid when id is empty. Every list and review
            // request sends it as "id".
            partyId = TextTools.isNull(partyDTO.getId()) ? partyDTO.getId() : partyDTO.getPlayid();
        }
        if (TextTools.isNull(partyId)) {
            // 已查看新的报名
            SaveTools.removeMyPutPartyCircle(this, partyId);
        }
        // uid and pwd from this object go with every request, so it is read before the first
        // getData call below.
        userInfoDTO = SaveTools.getUserInfo(this);
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText("报名审核");
        tbt.setRightText("批量同意");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                isSureDoIt();
            }
        });
        mRefreshLayout.setDelegate(this);
        refreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setCustomHeaderView(CircleCheckActivity.getCustomHeaderView(this), true);
        // Type 0 is the first load. It shows the blocking dialog instead of the pull-to-refresh
        // header.
        getData(0);
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.party_check_bgrl);
        mDataLv = (ListView) findViewById(R.id.party_check_lv);
    }

    /**
     * type 0 首次加载, 1 刷新, 2 加载更多
     */
    private void endLoad(int type) {
        // Type 0 has no layout indicator to stop, because the first load uses the dialog, which
        // callers dismiss themselves.
        switch (type) {
            case 1:
                mRefreshLayout.endRefreshing();
                break;
            case 2:
                mRefreshLayout.endLoadingMore();
                break;
        }
    }

    /**
     * The first successful response creates the adapter, whatever the type. After that, type 2
     * appends and types 0 and 1 replace all rows. The incoming list is copied into a new ArrayList
     * before it is handed to the adapter.
     */
    private void setmAdapter(int type, List<SignDTO> signDTOs) {
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<SignDTO>(this, new ArrayList<>(signDTOs), R.layout.item_check_party_listview) {
                @Override
                public void convert(ViewHolder helper, final SignDTO item, final int position) {
                    convertItem(helper, item);
                }
            };
            mDataLv.setAdapter(mAdapter);
        } else if (type == 2) {
            // An empty further page leaves the rows as they are; getData shows the end-of-list
            // toast.
            if (signDTOs.size() > 0) {
                mAdapter.addDatas(signDTOs);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.setmDatas(new ArrayList<>(signDTOs));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each branch below sets visibility, the phone icon and listeners explicitly. A row view shown
     * for another item therefore keeps none of the earlier item's state.
     */
    private void convertItem(ViewHolder helper, final SignDTO item) {
        SimpleDraweeView head = helper.getView(R.id.item_check_party_head_iv);
        // With no head picture URL the default avatar is set directly. The catch also falls back
        // to it if binding throws.
        if (TextTools.isNull(item.getHeadpic())) {
            try {
                ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_head_defult)
                        .setFailureDrawableId(R.mipmap.iv_head_defult).setUseMemCache(true).setCircular(true)
                        .setIgnoreGif(true).build();
                x.image().bind(head, item.getHeadpic(), options);
            } catch (Exception e) {
                head.setImageResource(R.mipmap.iv_head_defult);
            }
        } else {
            head.setImageResource(R.mipmap.iv_head_defult);
        }
        // The avatar opens the applicant's page only when a uid exists; otherwise the listener is
        // removed so an older one cannot fire.
        if (TextTools.isNull(item.getUid())) {
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PartyCheckActivity.this, HomeSecondActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getUid());
                    bundle.putString("userInfoUrl", item.getUrl());
                    bundle.putString("from", "homeFragment");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            head.setOnClickListener(null);
        }
        helper.setText(R.id.item_check_party_name_tv, TextTools.isNull(item.getName()) ? item.getName() : "");
        helper.setText(R.id.item_check_party_company_tv, TextTools.isNull(item.getCompany()) ? item.getCompany() : "");
        helper.setText(R.id.item_check_party_work_tv, TextTools.isNull(item.getWork()) ? item.getWork() : "");
        helper.setText(R.id.item_check_party_time_tv, TextTools.isNull(item.getCtime()) ? item.getCtime() : "");
        TextView tel = helper.getView(R.id.item_check_party_tel_tv);
        tel.setText(TextTools.isNull(item.getUsertel()) ? item.getUsertel() : "");
        TextView result = helper.getView(R.id.item_check_party_result_tv);
        TextView agree = helper.getView(R.id.item_check_party_agree_tv);
        TextView refuse = helper.getView(R.id.item_check_party_refuse_tv);
        // A missing status counts as "0". It falls into the default pending branch, together with
        // any value other than "1" and "-1".
        String status = TextTools.isNull(item.getStatus()) ? item.getStatus() : "0";
        switch (status) {
            case "1":
                result.setVisibility(View.VISIBLE);
                result.setText("已同意");
                result.setTextColor(getResources().getColor(R.color.green_12));
                agree.setVisibility(View.GONE);
                refuse.setVisibility(View.GONE);
                // Passing -1 removes the phone icon; see setDrawableLeft.
                setDrawableLeft(tel, -1);
                tel.setOnClickListener(null);
                break;
            case "-1":
                result.setVisibility(View.VISIBLE);
                result.setText("已拒绝");
                result.setTextColor(getResources().getColor(R.color.red_f9));
                agree.setVisibility(View.GONE);
                refuse.setVisibility(View.GONE);
                setDrawableLeft(tel, -1);
                tel.setOnClickListener(null);
                break;
            default:
                // 待审核：可拨打电话、同意、拒绝
                result.setVisibility(View.GONE);
                agree.setVisibility(View.VISIBLE);
                refuse.setVisibility(View.VISIBLE);
                setDrawableLeft(tel, R.mipmap.iv_tel);
                tel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialer opens only for a non-empty number. ACTION_DIAL shows the
                        // number without placing the call.
                        if (TextTools.isNull(item.getUsertel())) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + item.getUsertel()));
                            startActivity(intent);
                        }
                    }
                });
                // Agree sends action "-1" and refuse sends "1". Each wraps the single item in a
                // one-element list so single and batch reviews share resultCheck.
                helper.setOnClick(R.id.item_check_party_agree_tv, new ViewHolder.ViewHolderOnClick() {
                    @Override
                    public void setOnClickCallBack() {
                        List<SignDTO> one = new ArrayList<>();
                        one.add(item);
                        resultCheck("-1", one);
                    }
                });
                helper.setOnClick(R.id.item_check_party_refuse_tv, new ViewHolder.ViewHolderOnClick() {
                    @Override
                    public void setOnClickCallBack() {
                        List<SignDTO> one = new ArrayList<>();
                        one.add(item);
                        resultCheck("1", one);
                    }
                });
                break;
        }
    }

    /**
     * 获取报名人员
     */
    private void getData(final int type) {
        // Without network the load ends at once. The indicator stops, isLondMore reopens and page
        // returns to oldpage, so a load-more from page 2 to 3 leaves page at 2.
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            endLoad(type);
            isLondMore = true;
            page = oldpage;
            return;
        }
        // Only the first load shows the dialog; refresh and load-more use the layout's own
        // indicators.
        if (type == 0) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
        }
        RequestParams requestParams = new RequestParams(JuMaiData.PARTY_CHECK_LIST_URL);
        requestParams.addBodyParameter("uid", userInfoDTO.getUid());
        requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        requestParams.addBodyParameter("id", partyId);
        requestParams.addBodyParameter("page", String.valueOf(page));
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Any response reopens load-more and stops the indicator before the body is
                // checked. The error paths below therefore only need to restore page.
                isLondMore = true;
                endLoad(type);
                // Here !isNull means the body is empty.
                if (!TextTools.isNull(json)) {
                    ShowToast.showToast(PartyCheckActivity.this, getResources().getString(R.string.fail_server_data_str));
                    page = oldpage;
                    return;
                }
                JsonOneListObjectDTO<SignDTO> dto = JsonUtils.getSignDTOList(json);
                if (!TextTools.isNull(dto)) {
                    ShowToast.showToast(PartyCheckActivity.this, getResources().getString(R.string.fail_json_str));
                    page = oldpage;
                    return;
                }
                if (dto.getCode() != 200) {
                    ShowToast.showToast(PartyCheckActivity.this, dto.getMsg());
                    page = oldpage;
                    return;
                }
                // A missing result list is treated as an empty page.
                List<SignDTO> list = TextTools.isNull(dto.getResult()) ? dto.getResult() : new ArrayList<SignDTO>();
                setmAdapter(type, list);
                // An empty page turns load-more off and puts page back. For example, page 3
                // returning nothing shows "到底了" and page returns to 2; an empty page 1 shows
                // "暂无报名". A non-empty page turns load-more on again, for example after a
                // pull-to-refresh.
                if (list.size() <= 0) {
                    if (refreshViewHolder != null) {
                        refreshViewHolder.setmIsLoadingMoreEnabled(false);
                    }
                    ShowToast.showToast(PartyCheckActivity.this, page > 1 ? "到底了" : "暂无报名");
                    page = oldpage;
                } else if (refreshViewHolder != null) {
                    refreshViewHolder.setmIsLoadingMoreEnabled(true);
                }
            }

            @Override
            public void callCancelBack() {
                failed(type);
            }

            @Override
            public void callErrorBack() {
                failed(type);
            }

            @Override
            public void callFinishBack() {

            }
        });
    }

    /**
     * Shared by the cancel and error callbacks. It does the same recovery as the no-network path
     * in getData and also dismisses the dialog a first load may have opened.
     */
    private void failed(int type) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ShowToast.showToast(this, getResources().getString(R.string.fail_server_connect_str));
        isLondMore = true;
        page = oldpage;
        endLoad(type);
    }

    /**
     * 审核报名：逐个发送 (action 1 拉黑即拒绝, -1 取消拉黑即同意, 0 忽略)，完成后重新加载列表
     *
     * @param action "-1" 同意, "1" 拒绝
     * @param signs  要处理的报名
     */
    private void resultCheck(final String action, final List<SignDTO> signs) {
        // The batch action also lands here when no loaded row is pending.
        if (signs.size() <= 0) {
            ShowToast.showToast(this, "没有待审核的报名");
            return;
        }
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setText("请稍候...");
        // Requests are chained, not sent in parallel. doCheck starts at index 0, and each success
        // starts the next.
        doCheck(action, signs, 0);
    }

    /**
     * Sends the review for signs[index]. A failure at index 0 has changed nothing, so endCheck
     * skips the reload. A later failure means earlier items went through: with three items failing
     * at index 1, the first stays reviewed, the error is shown and the list reloads.
     */
    private void doCheck(final String action, final List<SignDTO> signs, final int index) {
        RequestParams requestParams = new RequestParams(JuMaiData.PARTY_CHECK_ACTION_URL);
        requestParams.addBodyParameter("uid", userInfoDTO.getUid());
        requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        requestParams.addBodyParameter("id", partyId);
        requestParams.addBodyParameter("userid", signs.get(index).getUid());
        requestParams.addBodyParameter("action", action);
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (!TextTools.isNull(json)) {
                    endCheck(getResources().getString(R.string.fail_server_data_str), index > 0);
                    return;
                }
                JsonOneObjectDTO<PushDTO> dto = JsonUtils.getPushDTO(json);
                if (!TextTools.isNull(dto)) {
                    endCheck(getResources().getString(R.string.fail_json_str), index > 0);
                    return;
                }
                if (dto.getCode() != 200) {
                    endCheck(dto.getMsg(), index > 0);
                    return;
                }
                // Only the last item's success message reaches the toast; earlier success messages
                // are not shown.
                if (index + 1 < signs.size()) {
                    doCheck(action, signs, index + 1);
                } else {
                    endCheck(dto.getMsg(), true);
                }
            }

            @Override
            public void callCancelBack() {
                endCheck(getResources().getString(R.string.fail_server_connect_str), index > 0);
            }

            @Override
            public void callErrorBack() {
                endCheck(getResources().getString(R.string.fail_server_connect_str), index > 0);
            }

            @Override
            public void callFinishBack() {

            }
        });
    }

    /**
     * 审核结束：提示，有改动时重新加载列表
     */
    private void endCheck(String msg, boolean isChanged) {
        // Dismisses the dialog opened by resultCheck. When something changed, it sets
        // MyPutPartyFragment.isChannel and reloads page 1 as a type 0 load, which shows the dialog
        // again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ShowToast.showToast(this, msg);
        if (isChanged) {
            MyPutPartyFragment.isChannel = true;
            page = 1;
            // oldpage is set to 1 as well, so a failed reload keeps page at 1.
            oldpage = page;
            getData(0);
        }
    }

    /**
     * 批量同意所有待审核的报名
     */
    private void isSureDoIt() {
        ExitDialog exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object object) {
                // Pending means a missing status or "0", the same rows that show agree and refuse
                // buttons. Only rows already loaded in the adapter are collected, so pages not
                // loaded yet are not approved.
                List<SignDTO> pending = new ArrayList<>();
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        SignDTO sign = mAdapter.getItem(i);
                        if (!TextTools.isNull(sign.getStatus()) || "0".equals(sign.getStatus())) {
                            pending.add(sign);
                        }
                    }
                }
                // An empty list reaches resultCheck, which shows its toast and sends nothing.
                resultCheck("-1", pending);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        exitDialog.show();
        exitDialog.setTitleText("确定批量同意？");
    }

    private void setDrawableLeft(TextView textView, int id) {
        // Any negative id clears the left icon.
        if (id < 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(id);
            // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to
            // its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh restarts at page 1; with oldpage also at 1, a failure keeps page at 1.
        page = 1;
        oldpage = page;
        getData(1);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // isLondMore blocks a second load-more while one is in flight. Returning false tells the
        // layout that no load started. oldpage keeps the current page so a failure or an empty
        // page can undo the increment.
        if (isLondMore) {
            isLondMore = false;
            oldpage = page;
            page++;
            getData(2);
            return true;
        }
        return false;
    }
}
