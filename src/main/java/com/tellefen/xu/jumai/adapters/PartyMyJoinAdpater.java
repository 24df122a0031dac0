/*
 * Binds a RecyclerView of parties the user has joined, with an optional single header view and
 * single footer view around the party rows. Callers fill the list through setData or addData and
 * may attach the header or footer first. getItemCount and getItemViewType turn adapter positions
 * into header, item or footer slots. onBindViewHolder copies one PartyDTO into each row and
 * attaches click actions for the map, share, delete and detail screens. Deletion goes from doParty
 * to a confirm dialog, then to deleteParty, which posts to the server and removes the row only
 * when the reply code is 200.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.BaiDuMapActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.base.BaseFragmentActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.Share;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Adapter positions run header first, then parties, then footer. For example, with both extra
 * views attached and 3 parties, the count is 5: position 0 is the header, position 4 is the
 * footer, and positions 1 to 3 map to list indexes 0 to 2.
 */
public class PartyMyJoinAdpater extends RecyclerView.Adapter<PartyMyJoinAdpater.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOT = 2;
    private final int DELETE = 0;//指定定删除的常量值
    private final int MODIFY = 1;//指定修改的常量值
    private final int CHECK = 2;//指定查看的常量值
    /**
     * Used to load resources, start activities, send the footer broadcast and show toasts.
     */
    private Context context;
    private View headView;
    private View footView;
    /**
     * Holds 0 or 1 and is added straight into getItemCount and into the position-to-index offset
     * in onBindViewHolder.
     */
    private int headViewSize = 0;
    private int footViewSize = 0;
    private boolean isAddFoot = false;
    private boolean isAddHead = false;


    private List<PartyDTO> partyDTOs = new ArrayList<>();
    /**
     * Only used to reach the Application object and read its longitude and latitude for share
     * links.
     */
    private BaseFragmentActivity baseFragmentActivity;
    /**
     * Created on the first delete request and reused by later deletes.
     */
    private LoadingDialog loadingDialog;

    public PartyMyJoinAdpater(Context context, BaseFragmentActivity baseFragmentActivity) {
        this.context = context;
        this.baseFragmentActivity = baseFragmentActivity;

    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setData(List<PartyDTO> list) {

        // A null list is ignored and the current rows stay. Otherwise the caller's list object
        // itself becomes the backing list, so a later addData appends into that same object.
        if (list != null) {
            partyDTOs = list;
            notifyDataSetChanged();
        }
    }

    /**
     * 加载更多数据
     */
    public void addData(List<PartyDTO> list) {

        // Appends to the current backing list and redraws all rows, not only the added range.
        if (list != null) {
            partyDTOs.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores one view instance that onCreateViewHolder returns for every header holder.
     * headViewSize becomes 1, which shifts every party row down by one position.
     */
    public void addHeadView(View head) {
        this.headView = head;
        headViewSize = 1;
        isAddHead = true;
    }

    /**
     * Like addHeadView, but the view becomes the last position, and onBindViewHolder wires its
     * party_my_join_tv click to a broadcast.
     */
    public void addFootView(View foot) {
        this.footView = foot;
        footViewSize = 1;
        isAddFoot = true;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        // The header check comes first, so with a header and an empty list, position 0 is the
        // header and position 1 is the footer.
        if (headViewSize == 1 && position == 0) {
            type = TYPE_HEADER;
        } else if (footViewSize == 1 && position == getItemCount() - 1) {
            type = TYPE_FOOT;
        }
        return type;

    }

    @Override
    public PartyMyJoinAdpater.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the single stored view rather than a freshly inflated
        // one. Only party rows are inflated from the item layout.
        View view = null;
        switch (viewType) {
            case TYPE_HEADER:
                view = headView;
                break;
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_join_party_fragment, parent, false);
                break;
            case TYPE_FOOT:
                view = footView;
                break;
        }
        return new PartyMyJoinAdpater.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PartyMyJoinAdpater.ViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                break;
            case TYPE_ITEM:
                // Removes the header offset. For example, with a header attached, position 1 reads
                // partyDTOs index 0.
                final int index = position - headViewSize;
                //头像
                try {
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setLoadingDrawableId(R.mipmap.iv_head_defult)
                            .setFailureDrawableId(R.mipmap.iv_head_defult)
                            .setUseMemCache(true)
                            .setCircular(true)
                            .setIgnoreGif(true)
                            .build();
                    x.image().bind(holder.item_my_join_party_head_iv, partyDTOs.get(index).getHeadpic(), imageOptions);

                } catch (Exception e) {
                    holder.item_my_join_party_head_iv.setImageResource(R.mipmap.iv_head_defult);
                }

                //标题 加空格
                if (TextTools.isNull(partyDTOs.get(index).getTitle())) {
                    holder.item_my_join_party_titel_tv.setText("  " + partyDTOs.get(index).getTitle());
                } else {
                    holder.item_my_join_party_titel_tv.setText("");
                }

                //先判断主题1咖啡2吃饭3见面4聊天
                if (TextTools.isNull(partyDTOs.get(index).getZhuti())) {
                    switch (partyDTOs.get(index).getZhuti()) {
                        case "1":
                            setDrawableLeft(holder.item_my_join_party_titel_tv, R.mipmap.iv_party_type_coffee_y_3);
                            break;
                        case "2":
                            setDrawableLeft(holder.item_my_join_party_titel_tv, R.mipmap.iv_party_type_eat_y_3);
                            break;
                        case "3":
                            setDrawableLeft(holder.item_my_join_party_titel_tv, R.mipmap.iv_party_type_meet_y_3);
                            break;
                        case "4":
                            setDrawableLeft(holder.item_my_join_party_titel_tv, R.mipmap.iv_party_type_talk_y_3);
                            break;
                        default:
                            setDrawableLeft(holder.item_my_join_party_titel_tv, R.mipmap.iv_party_type_coffee_y_3);
                            break;
                    }
                } else {
                    setDrawableLeft(holder.item_my_join_party_titel_tv, -1);
                }

                //个人信息名字工作单位
                if (TextTools.isNull(partyDTOs.get(index).getName()) || TextTools.isNull(partyDTOs.get(index).getWork()) || TextTools.isNull(partyDTOs.get(index).getCompany())) {
                    String infoStr = "  ";
                    if (TextTools.isNull(partyDTOs.get(index).getName()))
                        infoStr = partyDTOs.get(index).getName();
                    if (TextTools.isNull(partyDTOs.get(index).getWork()))
                        infoStr += ("  " + partyDTOs.get(index).getWork());
                    if (TextTools.isNull(partyDTOs.get(index).getCompany()))
                        infoStr += ("  " + partyDTOs.get(index).getCompany());
                    holder.item_my_join_party_info_tv.setText(infoStr);
                } else {
                    holder.item_my_join_party_info_tv.setText("");
                }

                //先判断个人信息Level
                if (TextTools.isNull(partyDTOs.get(index).getLevel())) {
                    switch (partyDTOs.get(index).getLevel()) {
                        case "0":
                            setDrawableLeft(holder.item_my_join_party_info_tv, -1);
                            break;
                        case "V":
                            setDrawableLeft(holder.item_my_join_party_info_tv, R.mipmap.v);
                            break;
                        case "V1":
                            setDrawableLeft(holder.item_my_join_party_info_tv, R.mipmap.v1);
                            break;
                        case "V2":
                            setDrawableLeft(holder.item_my_join_party_info_tv, R.mipmap.v2);
                            break;
                        case "V3":
                            setDrawableLeft(holder.item_my_join_party_info_tv, R.mipmap.v3);
                            break;
                        case "V4":
                            setDrawableLeft(holder.item_my_join_party_info_tv, R.mipmap.v4);
                            break;
                        case "V5":
                            setDrawableLeft(holder.item_my_join_party_info_tv, R.mipmap.v5);
                            break;
                        default:
                            setDrawableLeft(holder.item_my_join_party_info_tv, -1);
                            break;
                    }
                } else {
                    setDrawableLeft(holder.item_my_join_party_info_tv, -1);
                }

                //邀请人数
                if (TextTools.isNull(partyDTOs.get(index).getNumber())) {
                    holder.item_my_join_party_join_num_tv.setText("邀请" + partyDTOs.get(index).getNumber() + "人");
                } else {
                    holder.item_my_join_party_join_num_tv.setText("");
                }

                //1请客2AA3其他else没有付什么费用 不显示
                if (TextTools.isNull(partyDTOs.get(index).getPlaymoney())) {
                    switch (partyDTOs.get(index).getPlaymoney()) {
                        case "1":
                            holder.item_my_join_party_pay_tv.setText("我请客");
                            holder.item_my_join_party_pay_tv.setVisibility(View.VISIBLE);
                            holder.item_my_join_party_pay_tv.setBackgroundResource(R.drawable.bg_text_orange);
                            if (holder.item_my_join_party_pay_everyone_tv.getVisibility() == View.VISIBLE) {
                                holder.item_my_join_party_pay_everyone_tv.setVisibility(View.GONE);
                            }
                            holder.item_my_join_party_pay_everyone_tv.setText("");
                            break;
                        case "2":
                            holder.item_my_join_party_pay_tv.setText("AA制");
                            holder.item_my_join_party_pay_tv.setVisibility(View.VISIBLE);
                            holder.item_my_join_party_pay_tv.setBackgroundResource(R.drawable.bg_text_purple);
                            if (holder.item_my_join_party_pay_everyone_tv.getVisibility() == View.GONE) {
                                holder.item_my_join_party_pay_everyone_tv.setVisibility(View.VISIBLE);
                            }
                            if (TextTools.isNull(partyDTOs.get(index).getMoney())) {
                                holder.item_my_join_party_pay_everyone_tv.setText(" 人均消费:¥" + partyDTOs.get(index).getMoney());
                            } else {
                                holder.item_my_join_party_pay_everyone_tv.setText(" ");
                            }
                            break;
                        case "3":
                            holder.item_my_join_party_pay_tv.setText("其他");
                            holder.item_my_join_party_pay_tv.setVisibility(View.VISIBLE);
                            holder.item_my_join_party_pay_tv.setBackgroundResource(R.drawable.bg_text_green);
                            if (holder.item_my_join_party_pay_everyone_tv.getVisibility() == View.VISIBLE) {
                                holder.item_my_join_party_pay_everyone_tv.setVisibility(View.GONE);
                            }
                            holder.item_my_join_party_pay_everyone_tv.setText("");
                            break;
                        default:
                            holder.item_my_join_party_pay_tv.setText("");
                            if (holder.item_my_join_party_pay_tv.getVisibility() == View.VISIBLE) {
                                holder.item_my_join_party_pay_tv.setVisibility(View.GONE);
                            }
                            if (holder.item_my_join_party_pay_everyone_tv.getVisibility() == View.VISIBLE) {
                                holder.item_my_join_party_pay_everyone_tv.setVisibility(View.GONE);
                            }
                            holder.item_my_join_party_pay_everyone_tv.setText("");
                            break;
                    }
                } else {
                    holder.item_my_join_party_pay_tv.setText("");
                    if (holder.item_my_join_party_pay_tv.getVisibility() == View.VISIBLE) {
                        holder.item_my_join_party_pay_tv.setVisibility(View.GONE);
                    }
                    if (holder.item_my_join_party_pay_everyone_tv.getVisibility() == View.VISIBLE) {
                        holder.item_my_join_party_pay_everyone_tv.setVisibility(View.GONE);
                    }
                    holder.item_my_join_party_pay_everyone_tv.setText("");
                }

                //活动时间
                if (TextTools.isNull(partyDTOs.get(index).getDate())) {
                    String time;
                    if (DateUtils.isOverParty(partyDTOs.get(index).getDate())) {
                        if (partyDTOs.get(index).getDate().length() == 19) {
                            time = partyDTOs.get(index).getDate().substring(0, partyDTOs.get(index).getDate().length() - 3);
                        } else {
                            time = partyDTOs.get(index).getDate();
                        }
                        holder.item_my_join_party_top_ll.setBackgroundColor(context.getResources().getColor(R.color.blue_E4F1));
                    } else {
                        if (partyDTOs.get(index).getDate().length() == 19) {
                            time = partyDTOs.get(index).getDate().substring(0, partyDTOs.get(index).getDate().length() - 3) + "<font  color=\"#D61500\">(已过期)";
                        } else {
                            time = partyDTOs.get(index).getDate() + "<font  color=\"#D61500\">(已过期)";
                        }
                        holder.item_my_join_party_top_ll.setBackgroundColor(context.getResources().getColor(R.color.grey_eb));
                    }

                    holder.item_my_join_party_join_time_tv.setText(Html.fromHtml(time));
                } else {
                    holder.item_my_join_party_join_time_tv.setText("");
                    holder.item_my_join_party_top_ll.setBackgroundColor(context.getResources().getColor(R.color.blue_E4F1));
                }

                //地址详情
                if (TextTools.isNull(partyDTOs.get(index).getAddress())) {
                    if (TextTools.isNull(partyDTOs.get(index).getCityid())) {

                        String cityName = "";
                        String address2 = "";
                        if (TextTools.isNull(partyDTOs.get(index).getCityid()) && TextTools.isNull(SplashActivity.addressDTOs)) {

                            // Finds the top-level region whose subregions contain the party's
                            // cityid and uses that region's name as a prefix. If no region
                            // matches, the prefix stays empty. The break leaves only the inner
                            // loop, so the outer loop keeps scanning the remaining regions.
                            for (AddressDTO addressDTO : SplashActivity.addressDTOs) {
                                for (AddressDTO_2 addressDTO_2 : addressDTO.getSubregion()) {

                                    if (addressDTO_2.getId().equals(partyDTOs.get(index).getCityid())) {
                                        cityName = addressDTO.getName();
                                        break;
                                    }
                                }
                            }
                        }
                        if (TextTools.isNull(partyDTOs.get(index).getAddress())) {
                            address2 = partyDTOs.get(index).getAddress();
                        }

                        holder.item_my_join_party_join_address_tv.setText(cityName + address2);
                    } else {
                        holder.item_my_join_party_join_address_tv.setText("");
                    }
                } else {
                    holder.item_my_join_party_join_address_tv.setText("");
                }


                //点击距离
                holder.item_my_join_party_away_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if ((partyDTOs.get(index).getLatitude() != null && !partyDTOs.get(index).getLatitude().equals("0.0")) && (partyDTOs.get(index).getLongitude() != null && !partyDTOs.get(index).getLongitude().equals("0.0"))) {
                            Intent intent = new Intent(context, BaiDuMapActivity.class);
                            Bundle bundle = new Bundle();
                            HomeUserDTO homeUserDTO = new HomeUserDTO();
                            homeUserDTO.setLatitude(partyDTOs.get(index).getLatitude());
                            homeUserDTO.setLongitude(partyDTOs.get(index).getLongitude());
                            homeUserDTO.setAddress(partyDTOs.get(index).getAddress());
                            bundle.putSerializable("homeUserDTO", homeUserDTO);
                            bundle.putString("from", "partyFragment");
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        } else {
                            ShowToast.showToast(context, "经纬度错误");
                        }
                    }
                });


                // The distance text is prefixed with "距离". The click listener above is attached
                // whether or not a distance exists.
                if (TextTools.isNull(partyDTOs.get(index).getAway())) {
                    holder.item_my_join_party_away_tv.setText("距离" + partyDTOs.get(index).getAway());
                } else {
                    holder.item_my_join_party_away_tv.setText("");
                }
                //参加人数
                if (TextTools.isNull(partyDTOs.get(index).getJoin())) {
                    holder.item_my_join_party_join_tv.setText(partyDTOs.get(index).getJoin());
                } else {
                    holder.item_my_join_party_join_tv.setText("0");
                }

                //審核結果：0待审核1已审核-1失败其他待审核
                if (TextTools.isNull(partyDTOs.get(index).getStatus())) {
                    switch (partyDTOs.get(index).getStatus()) {
                        case "0":
                            holder.item_my_join_party_result_tv.setText("待审核");
                            holder.item_my_join_party_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
                            setDrawableLeft(holder.item_my_join_party_result_tv, R.mipmap.iv_my_join_party_wite);
                            break;
                        case "1":
                            holder.item_my_join_party_result_tv.setText("已审核");
                            holder.item_my_join_party_result_tv.setTextColor(context.getResources().getColor(R.color.green_45));
                            setDrawableLeft(holder.item_my_join_party_result_tv, R.mipmap.iv_my_join_party_sure);
                            break;
                        case "-1":
                            holder.item_my_join_party_result_tv.setText("未通过");
                            holder.item_my_join_party_result_tv.setTextColor(context.getResources().getColor(R.color.red_e2));
                            setDrawableLeft(holder.item_my_join_party_result_tv, R.mipmap.iv_my_join_party_faile);
                            break;
                        default:
                            holder.item_my_join_party_result_tv.setText("待审核");
                            holder.item_my_join_party_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
                            setDrawableLeft(holder.item_my_join_party_result_tv, R.mipmap.iv_my_join_party_wite);
                            break;
                    }
                } else {
                    holder.item_my_join_party_result_tv.setText("待审核");
                    holder.item_my_join_party_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
                    setDrawableLeft(holder.item_my_join_party_result_tv, R.mipmap.iv_my_join_party_wite);
                }

                //删除与分享
                holder.item_my_join_party_delete_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doParty(DELETE, partyDTOs.get(index), index);
                    }
                });


                LogUtils.i("@@@@    id=" + partyDTOs.get(index).getId() + "  playid=" + partyDTOs.get(index).getPlayid());
                // The share link's id parameter uses playid when it is non-null, and the party id
                // otherwise. The link adds the current user's uid from MainFragment.userInfoDTO,
                // the Application's longitude and latitude, and isshare=1.
                holder.item_my_join_party_share_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (partyDTOs.get(index).getPlayid() != null) {
                            Share.showShare(context, "<点击报名>" + partyDTOs.get(index).getTitle(), partyDTOs.get(index).getInfo(), partyDTOs.get(index).getUrl() + "?id=" + partyDTOs.get(index).getPlayid() + "&uid=" + MainFragment.userInfoDTO.getUid() + "&longitude=" + ((MyApplication) baseFragmentActivity.getApplication()).longitude + "&latitude=" + ((MyApplication) baseFragmentActivity.getApplication()).latitude + "&isshare=1", partyDTOs.get(index).getSharepic());
                        } else {
                            Share.showShare(context, "<点击报名>" + partyDTOs.get(index).getTitle(), partyDTOs.get(index).getInfo(), partyDTOs.get(index).getUrl() + "?id=" + partyDTOs.get(index).getId() + "&uid=" + MainFragment.userInfoDTO.getUid() + "&longitude=" + ((MyApplication) baseFragmentActivity.getApplication()).longitude + "&latitude=" + ((MyApplication) baseFragmentActivity.getApplication()).latitude + "&isshare=1", partyDTOs.get(index).getSharepic());
                        }

                    }
                });


                //打开活动详情
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("partyDTO", (Serializable) partyDTOs.get(index));
                        bundle.putString("from", "MyJoinActivity");
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_FOOT:
                // The footer's button sends a broadcast with action "com.tellefen.xu.jumai" and
                // int extra key=103. Whatever receiver is registered for that action decides what
                // happens next.
                holder.party_my_join_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ///发布广播
                        Intent intent_send_new = new Intent();
                        intent_send_new.setAction("com.tellefen.xu.jumai");
                        intent_send_new.putExtra("key", 103);
                        context.sendBroadcast(intent_send_new);
                    }
                });
                break;
        }


    }

    @Override
    public int getItemCount() {
        // Always counts the party list plus 0 or 1 for each attached extra view. getItemViewType
        // and the index offset depend on this total.
        return partyDTOs.size() + headViewSize + footViewSize;
    }


    /**
     * One holder class serves all three view types. findViewById returns null for ids missing from
     * the wrapped view, so header and footer holders have null item fields. Only party_my_join_tv
     * is used on the footer.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView item_my_join_party_head_iv;

        public TextView item_my_join_party_titel_tv;

        public TextView item_my_join_party_info_tv;

        public TextView item_my_join_party_pay_everyone_tv;

        public TextView item_my_join_party_pay_tv;

        public TextView item_my_join_party_join_time_tv;

        public TextView item_my_join_party_join_address_tv;

        public TextView item_my_join_party_away_tv;

        public TextView item_my_join_party_join_tv;

        public TextView item_my_join_party_result_tv;

        public ImageView item_my_join_party_delete_iv;

        public ImageView item_my_join_party_share_iv;

        public TextView item_my_join_party_join_num_tv;

        public TextView party_my_join_tv;

        public LinearLayout item_my_join_party_top_ll;

        public ViewHolder(View itemView) {
            super(itemView);
            init();
        }

        /**
         * 初始化视图控件
         */
        private void init() {
            item_my_join_party_head_iv = (SimpleDraweeView) itemView.findViewById(R.id.item_my_join_party_head_iv);
            item_my_join_party_titel_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_titel_tv);
            item_my_join_party_info_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_info_tv);
            item_my_join_party_pay_everyone_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_pay_everyone_tv);
            item_my_join_party_pay_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_pay_tv);
            item_my_join_party_join_time_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_join_time_tv);
            item_my_join_party_join_address_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_join_address_tv);
            item_my_join_party_away_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_away_tv);
            item_my_join_party_join_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_join_tv);
            item_my_join_party_result_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_result_tv);
            item_my_join_party_delete_iv = (ImageView) itemView.findViewById(R.id.item_my_join_party_delete_iv);
            item_my_join_party_share_iv = (ImageView) itemView.findViewById(R.id.item_my_join_party_share_iv);
            item_my_join_party_join_num_tv = (TextView) itemView.findViewById(R.id.item_my_join_party_join_num_tv);
            party_my_join_tv = (TextView) itemView.findViewById(R.id.party_my_join_tv);
            item_my_join_party_top_ll = (LinearLayout) itemView.findViewById(R.id.item_my_join_party_top_ll);
        }

    }

    /**
     * 设置左侧图标
     *
     * @param textView
     * @param idResId
     */
    private void setDrawableLeft(TextView textView, int idResId) {
        // A negative id, as passed with -1 by onBindViewHolder, clears all compound drawables.
        if (idResId < 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable;
            drawable = context.getResources().getDrawable(idResId);
            // setCompoundDrawables draws only within bounds already set on the drawable, so the
            // bounds are set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);//设置左图标
        }
    }

    /**
     * 增删改查活动,只需传入具体的操作常量即可
     *
     * @param type     （增删查改）
     * @param partyDTO （活动对象）
     * @param position
     */
    private void doParty(final int type, final PartyDTO partyDTO, final int position) {

        // The switch runs only when TextTools.isNull is true for both the DTO and its status.
        // Within it, only DELETE leads on to the confirm dialog, and only when a date is present.
        if (TextTools.isNull(partyDTO) && TextTools.isNull(partyDTO.getStatus())) {
            switch (type) {
                case DELETE:
                    if (TextTools.isNull(partyDTO.getDate())) {
                        deleteDialog(partyDTO, position);
                    } else {
                        ShowToast.showToast(context, "该活动少日期参数，无法删除");
                    }
                    break;
                case MODIFY:
                    //修改
                    break;
            }

        } else {
            ShowToast.showToast(context, "该活动少参数，无法删除");
        }
    }

    void deleteDialog(final PartyDTO partyDTO, final int position) {

        //1删除提示dialog
        final ExitDialog exitDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object object) {
                if (TextTools.isNull(partyDTO.getPlayid())) {
                    deleteParty(partyDTO.getPlayid(), position);
                } else {
                    ShowToast.showToast(context, "该活动少参数，无法删除");
                }
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        // The title is set after show(), on the dialog that is already displayed.
        exitDialog.show();
        exitDialog.setTitleText("确定要删除该活动");

    }


    /**
     * 删除参加的活动
     *
     * @param MsgId 接口要求参数
     */
    private void deleteParty(final String MsgId, final int position) {

        //1网络检测
        if (NetWrokCheck.isCheck(context)) {
            //2开启加载框
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            // Keeps a reference to the row object before the request, so a successful reply
            // removes that object from the list rather than whatever sits at the position by then.
            final PartyDTO deleteDTO = partyDTOs.get(position);

            //2接口参数和类型
            RequestParams requestParams = new RequestParams("https://api.party.example/api5.php/Play/del_myjoin_play.html");
            // The body sends the current user's uid and pwd from MainFragment.userInfoDTO, plus
            // the playid chosen by deleteDialog as the id.
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("id", MsgId);

            //3请求网络
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {

                @Override
                public void callSuccessBack(String result) {
                    // The loading dialog is dismissed here and again in callFinishBack. The null
                    // checks guard both calls.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(result)) {
                        // The server message is shown for any parsed reply. Only code 200 removes
                        // the row and redraws the list. An empty or unparsed reply shows the
                        // "服务器返回为空" toast.
                        JsonOneListObjectDTO<ProductDTO> productDTOJsonListObjectDTO = JsonUtils.getProductList(result);
                        if (TextTools.isNull(productDTOJsonListObjectDTO)) {
                            ShowToast.showToast(context, productDTOJsonListObjectDTO.getMsg());
                            if (productDTOJsonListObjectDTO.getCode() == 200) {
                                partyDTOs.remove(deleteDTO);
                                notifyDataSetChanged();
                            }
                        } else {
                            ShowToast.showToast(context, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(context, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error both show the same connection-failure toast and leave the
                    // list unchanged.
                    ShowToast.showToast(context, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(context, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {
                    // Runs after the other callbacks, so the loading dialog also closes after a
                    // cancel or an error.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }
}
