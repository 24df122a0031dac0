/*
 * Shows a list of parties in a RecyclerView, with one optional header view before the PartyDTO
 * rows and one optional footer view after them. onBindViewHolder fills each row card from its
 * PartyDTO and wires its taps. Tapping the row opens a web detail screen or a login prompt, the
 * distance label opens a map, the join label starts sign-up, and the footer opens the
 * party-creation screen. Sign-up runs putJoin, then JoinPartyDialog, then either a POST in
 * putJoin_1 or PayActivity. putJoin loads the saved user into userInfoDTO, which putJoin_1 then
 * reads, so putJoin must run first.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.BaiDuMapActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.PartyCreat5Activity;
import com.tellefen.xu.jumai.activitys.PayActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.JoinPartyDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Adapter positions run in this order: the header if one was added, then one position per party,
 * then the footer if one was added. Every lookup into partyDTOs subtracts headViewSize from the
 * adapter position to get the list index.
 */
public class Party3Adapter extends RecyclerView.Adapter<Party3Adapter.ViewHolder> {
    private Context context;

    /**
     * 构造器
     *
     * @param context
     */
    public Party3Adapter(Context context) {
        // The context is used to start activities, load resources and build dialogs, and Android
        // dialogs need an Activity context.
        this.context = context;
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(List<PartyDTO> data) {
        // A null list is ignored and the current rows stay. Otherwise the given list object itself
        // is kept, not copied, so a later addData appends into the caller's list.
        if (data != null) {
            this.partyDTOs = data;
            notifyDataSetChanged();
        }
    }

    /**
     * 添加数据
     *
     * @param data
     */
    public void addData(List<PartyDTO> data) {
        if (data != null) {
            // Appends in place and redraws the whole list. Without an earlier setData, it appends
            // to the adapter's own initial empty list.
            this.partyDTOs.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder. They only need to be distinct.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOT = 2;
    /**
     * onCreateViewHolder hands back this same View instance every time a header holder is needed.
     */
    private View headView;
    /**
     * Always 0 or 1. It is the header's share of getItemCount and also the offset subtracted from
     * the adapter position in onBindViewHolder. footViewSize plays the same part at the end of the
     * list.
     */
    private int headViewSize = 0;
    private View footView;
    private int footViewSize = 0;
    /**
     * Set to true by addFootView and addHeadView, but the shown layout code decides on the size
     * fields instead.
     */
    private boolean isAddFoot = false;
    private boolean isAddHead = false;
    /**
     * Starts as an empty list, so getItemCount and addData work before any setData call.
     */
    private List<PartyDTO> partyDTOs = new ArrayList<>();
    /**
     * Filled from SaveTools each time putJoin runs and null before the first join tap. putJoin_1
     * reads uid and pwd from it.
     */
    private UserInfoDTO userInfoDTO;
    /**
     * Created on the first join request and reused for every later one.
     */
    private LoadingDialog loadingDialog;

    public void addHeadView(View view) {
        // Calling this again replaces the header view but the size stays 1, so there is never more
        // than one header. Nothing is notified here, so a header added after rows are shown
        // appears on the next refresh, such as setData.
        this.headView = view;
        headViewSize = 1;
        isAddHead = true;
    }

    public void addFootView(View view) {
        // The same rules as addHeadView apply. The footer view must contain circle_party_tv,
        // because every footer bind sets a click listener on it.
        this.footView = view;
        footViewSize = 1;
        isAddFoot = true;
    }

    @Override
    public int getItemViewType(int position) {
        // The header takes position 0 when present, and without a header position 0 is an ordinary
        // row. Example: 3 parties plus a header and footer give 5 positions: 0 is the header, 1 to
        // 3 are rows, and 4 is the footer.
        int type = TYPE_ITEM;
        if (headViewSize == 1 && position == 0) {
            type = TYPE_HEADER;
            return type;
        }

        // getItemCount already counts the footer, so its last index is the footer slot. With a
        // header, a footer and no parties, position 0 is the header and position 1 is the footer.
        if (footViewSize == 1 && position == (getItemCount() - 1)) {
            type = TYPE_FOOT;
            return type;
        }
        return type;
    }


    /**
     * Header and footer reuse the single views given to addHeadView and addFootView. Each row gets
     * a freshly inflated item layout that is not attached to parent here; RecyclerView attaches it
     * later.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        switch (viewType) {

            case TYPE_HEADER:
                view = headView;
                break;
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_party_3_listview, parent, false);
                break;
            case TYPE_FOOT:
                view = footView;
                break;
        }
        // ViewHolder looks up every row widget on whatever view it gets. For header and footer
        // views, findViewById finds no match, so most fields stay null, and onBindViewHolder never
        // touches them.
        return new ViewHolder(view);
    }

    public void onBindViewHolder(final ViewHolder holder, final int adapterPosition) {
        // Turns the adapter position into a partyDTOs index: with a header, adapter position 1
        // becomes index 0. For header and footer positions the value is not used.
        final int position = adapterPosition - headViewSize;

        // The header case is absent from this switch, so header holders are never rebound.
        switch (getItemViewType(adapterPosition)) {
            case TYPE_ITEM:
                ImageOptions imageOptions;
                try {
                    // These options show the default avatar while loading and on failure, and crop
                    // the image into a circle.
                    imageOptions = new ImageOptions.Builder()
                            .setLoadingDrawableId(R.mipmap.iv_head_defult)//加载中默认显示图片
                            .setFailureDrawableId(R.mipmap.iv_head_defult)//加载失败后默认显示图片
                            .setUseMemCache(true)//启用内存缓存
                            .setCircular(true)//设置是否是圆形图片
                            .setIgnoreGif(true)//忽略Gif图片
                            .build();
                    x.image().bind(holder.item_party_3_listview_head_iv, partyDTOs.get(position).getHeadpic(), imageOptions);
                } catch (Exception e) {
                    // An exception while building the options or starting the load leaves the
                    // default avatar in place instead.
                    holder.item_party_3_listview_head_iv.setImageResource(R.mipmap.iv_head_defult);
                }

                // The title is shown, with two leading spaces, only when TextTools.isNull(title)
                // returns true. Otherwise the text is cleared, so a recycled row drops the
                // previous title.
                if (TextTools.isNull(partyDTOs.get(position).getTitle())) {
                    holder.item_party_3_listview_titel_tv.setText("  " + partyDTOs.get(position).getTitle());
                } else {
                    holder.item_party_3_listview_titel_tv.setText("");
                }

                // Theme codes "1" to "4" pick the icon drawn left of the title. Other codes leave
                // the icon as it is.
                switch (partyDTOs.get(position).getZhuti()) {
                    case "1":
                        setDrawableLeft(holder.item_party_3_listview_titel_tv, R.mipmap.iv_party_type_coffee_y_3);
                        break;
                    case "2":
                        setDrawableLeft(holder.item_party_3_listview_titel_tv, R.mipmap.iv_party_type_eat_y_3);
                        break;
                    case "3":
                        setDrawableLeft(holder.item_party_3_listview_titel_tv, R.mipmap.iv_party_type_meet_y_3);
                        break;
                    case "4":
                        setDrawableLeft(holder.item_party_3_listview_titel_tv, R.mipmap.iv_party_type_talk_y_3);
                        break;
                }

                // The info line is built when TextTools.isNull returns true for any of name, work
                // or company, and each accepted part is joined with two spaces. Example: name N,
                // work W and company C give "N  W  C", because the name replaces the two-space
                // seed. Without an accepted name the seed stays, so work W alone gives four spaces
                // then W.
                if (TextTools.isNull(partyDTOs.get(position).getName())
                        || TextTools.isNull(partyDTOs.get(position).getWork())
                        || TextTools.isNull(partyDTOs.get(position).getCompany())) {
                    String str = "  ";
                    if (TextTools.isNull(partyDTOs.get(position).getName())) {
                        str = partyDTOs.get(position).getName();
                    }
                    if (TextTools.isNull(partyDTOs.get(position).getWork())) {
                        str += "  " + partyDTOs.get(position).getWork();
                    }
                    if (TextTools.isNull(partyDTOs.get(position).getCompany())) {
                        str += "  " + partyDTOs.get(position).getCompany();
                    }

                    holder.item_party_3_listview_info_tv.setText(str);
                } else {
                    holder.item_party_3_listview_info_tv.setText("");
                }

                // The level code picks a badge left of the info line. "V" and "V1" to "V5" each
                // have their own icon, while "0" and unknown codes clear the badge through the -1
                // value that setDrawableLeft treats as none.
                if (TextTools.isNull(partyDTOs.get(position).getLevel())) {
                    switch (partyDTOs.get(position).getLevel()) {
                        case "0":
                            setDrawableLeft(holder.item_party_3_listview_info_tv, -1);
                            break;
                        case "V":
                            setDrawableLeft(holder.item_party_3_listview_info_tv, R.mipmap.v);
                            break;
                        case "V1":
                            setDrawableLeft(holder.item_party_3_listview_info_tv, R.mipmap.v1);
                            break;
                        case "V2":
                            setDrawableLeft(holder.item_party_3_listview_info_tv, R.mipmap.v2);
                            break;
                        case "V3":
                            setDrawableLeft(holder.item_party_3_listview_info_tv, R.mipmap.v3);
                            break;
                        case "V4":
                            setDrawableLeft(holder.item_party_3_listview_info_tv, R.mipmap.v4);
                            break;
                        case "V5":
                            setDrawableLeft(holder.item_party_3_listview_info_tv, R.mipmap.v5);
                            break;
                        default:
                            setDrawableLeft(holder.item_party_3_listview_info_tv, -1);
                            break;
                    }
                }
                // Shows the invited head count inside fixed text. For example, a number of 6 gives
                // 邀请6人.
                if (TextTools.isNull(partyDTOs.get(position).getNumber())) {
                    holder.item_party_3_listview_join_num_tv.setText("邀请" + partyDTOs.get(position).getNumber() + "人");
                } else {
                    holder.item_party_3_listview_join_num_tv.setText("");
                }

                // playmoney selects the payment label and its colored background. "1" and "3" hide
                // the per-person cost line, while "2" shows it with the party's money value, so
                // money 50 gives " 人均消费:¥50".
                if (TextTools.isNull(partyDTOs.get(position).getPlaymoney())) {
                    switch (partyDTOs.get(position).getPlaymoney()) {
                        case "1":
                            holder.item_party_3_listview_pay_tv.setText("我请客");
                            holder.item_party_3_listview_pay_tv.setBackgroundResource(R.drawable.bg_text_orange);

                            // Visibility is set again on every bind because holders are recycled.
                            // A row that last showed an AA party must hide the cost line again.
                            if (holder.item_party_3_listview_pay_everyone_tv.getVisibility() == View.VISIBLE)
                                holder.item_party_3_listview_pay_everyone_tv.setVisibility(View.GONE);
                            holder.item_party_3_listview_pay_everyone_tv.setText("");
                            break;
                        case "2":
                            holder.item_party_3_listview_pay_tv.setText("AA制");
                            holder.item_party_3_listview_pay_tv.setBackgroundResource(R.drawable.bg_text_purple);

                            if (holder.item_party_3_listview_pay_everyone_tv.getVisibility() == View.GONE)
                                holder.item_party_3_listview_pay_everyone_tv.setVisibility(View.VISIBLE);
                            holder.item_party_3_listview_pay_everyone_tv.setText(" 人均消费:¥" + partyDTOs.get(position).getMoney());
                            break;
                        case "3":
                            holder.item_party_3_listview_pay_tv.setText("其他");
                            holder.item_party_3_listview_pay_tv.setBackgroundResource(R.drawable.bg_text_green);

                            if (holder.item_party_3_listview_pay_everyone_tv.getVisibility() == View.VISIBLE)
                                holder.item_party_3_listview_pay_everyone_tv.setVisibility(View.GONE);
                            holder.item_party_3_listview_pay_everyone_tv.setText("");
                            break;
                    }
                }
                // The date line and the card's top color depend on DateUtils.isOverParty. When it
                // returns true the top area is light blue; otherwise it is grey and the date gets
                // a red (已过期) suffix. A 19-character date string loses its last three characters
                // before display, leaving 16; other lengths are shown whole.
                if (TextTools.isNull(partyDTOs.get(position).getDate())) {
                    String text;
                    if (DateUtils.isOverParty(partyDTOs.get(position).getDate())) {
                        if (partyDTOs.get(position).getDate().length() == 19) {
                            text = partyDTOs.get(position).getDate().substring(0, partyDTOs.get(position).getDate().length() - 3);
                        } else {
                            text = partyDTOs.get(position).getDate();
                        }
                        holder.item_party_3_listview_top_ll.setBackgroundColor(context.getResources().getColor(R.color.blue_E4F1));
                    } else {
                        if (partyDTOs.get(position).getDate().length() == 19) {
                            text = partyDTOs.get(position).getDate().substring(0, partyDTOs.get(position).getDate().length() - 3);
                            text = text + "<font  color=\"#D61500\">(已过期)";
                        } else {
                            text = partyDTOs.get(position).getDate() + "<font  color=\"#D61500\">(已过期)";
                        }
                        holder.item_party_3_listview_top_ll.setBackgroundColor(context.getResources().getColor(R.color.grey_eb));
                    }
                    // Both branches go through Html.fromHtml, so the font tag in the expired case
                    // is rendered as red text instead of being shown literally.
                    holder.item_party_3_listview_join_time_tv.setText(Html.fromHtml(text));
                }
                // The address line is a region name followed by the street address. The region
                // comes from the shared SplashActivity.addressDTOs list.
                if (TextTools.isNull(partyDTOs.get(position).getAddress())) {
                    if (TextTools.isNull(partyDTOs.get(position).getCityid()) || TextTools.isNull(partyDTOs.get(position).getAddress())) {
                        String address_1 = "";
                        String address_2 = "";
                        // The region lookup runs only when TextTools.isNull returns true for both
                        // the party's cityid and the shared region list.
                        if (TextTools.isNull(partyDTOs.get(position).getCityid()) && TextTools.isNull(SplashActivity
                                .addressDTOs)) {

                            // Scans each top-level region's subregions for an id equal to cityid
                            // and takes the parent region's name.
                            for (AddressDTO addressDTO : SplashActivity.addressDTOs) {
                                for (AddressDTO_2 addressDTO_2 : addressDTO.getSubregion()) {
                                    if (addressDTO_2.getId().equals(partyDTOs.get(position).getCityid())) {
                                        address_1 = addressDTO.getName();
                                        // This break leaves only the subregion loop. The scan then
                                        // continues with the next top-level region, so a later
                                        // match would replace address_1.
                                        break;
                                    }
                                }
                            }
                        }

                        if (TextTools.isNull(partyDTOs.get(position).getAddress())) {
                            address_2 = partyDTOs.get(position).getAddress();
                        }
                        // The two parts are joined with no separator: region name R and address S
                        // give "RS". With no region match, only the address is shown.
                        holder.item_party_3_listview_join_address_tv.setText(address_1 + address_2);
                    } else {
                        holder.item_party_3_listview_join_address_tv.setText("");
                    }

                } else {
                    holder.item_party_3_listview_join_address_tv.setText("");
                }

                // The listener is set again on each bind and captures this bind's position, so it
                // always opens the map for the party currently shown in the row.
                holder.item_party_3_listview_away_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both coordinates must be non-null and different from the exact string
                        // "0.0". Otherwise a toast reports bad coordinates, and a value such as
                        // "0" or "0.00" still passes this test.
                        if ((partyDTOs.get(position).getLatitude() != null && !partyDTOs.get(position).getLatitude().equals("0.0")) && partyDTOs.get(position).getLongitude() != null && !partyDTOs.get(position).getLongitude().equals("0.0")) {
                            Intent intent = new Intent(context, BaiDuMapActivity.class);
                            Bundle bundle = new Bundle();
                            // Only latitude, longitude and address are carried over, wrapped in a
                            // HomeUserDTO and sent under the key homeUserDTO with from set to
                            // partyFragment.
                            HomeUserDTO homeUserDTO = new HomeUserDTO();
                            homeUserDTO.setLatitude(partyDTOs.get(position).getLatitude());
                            homeUserDTO.setLongitude(partyDTOs.get(position).getLongitude());
                            homeUserDTO.setAddress(partyDTOs.get(position).getAddress());
                            bundle.putSerializable("homeUserDTO", homeUserDTO);
                            bundle.putString("from", "partyFragment");
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        } else {
                            ShowToast.showToast(context, "经纬度错误");
                        }
                    }
                });
                // The distance is shown after the prefix 距离, or cleared when TextTools.isNull does
                // not return true for it.
                if (TextTools.isNull(partyDTOs.get(position).getAway())) {
                    holder.item_party_3_listview_away_tv.setText("距离" + partyDTOs.get(position).getAway());
                } else {
                    holder.item_party_3_listview_away_tv.setText("");
                }
                // The view, comment and joined counts fall back to "0" when TextTools.isNull does
                // not return true for the value, so a recycled row never keeps an old count.
                if (TextTools.isNull(partyDTOs.get(position).getViewnum())) {
                    holder.item_party_3_listview_browse_tv.setText(partyDTOs.get(position).getViewnum());
                } else {
                    holder.item_party_3_listview_browse_tv.setText(String.valueOf(0));
                }
                if (TextTools.isNull(partyDTOs.get(position).getMessage())) {
                    holder.item_party_3_listview_message_tv.setText(partyDTOs.get(position).getMessage());
                } else {
                    holder.item_party_3_listview_message_tv.setText(String.valueOf(0));
                }
                if (TextTools.isNull(partyDTOs.get(position).getJoin())) {
                    holder.item_party_3_listview_join_num_now_tv.setText(partyDTOs.get(position).getJoin());
                } else {
                    holder.item_party_3_listview_join_num_now_tv.setText(String.valueOf(0));
                }

                // Join taps go through putJoin, which reloads the saved user itself before
                // deciding whether to offer the sign-up dialog.
                holder.item_party_3_listview_join_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // userInfoDTO is only loaded inside putJoin, so it may still be null here
                        putJoin(partyDTOs.get(position), userInfoDTO == null ? null : userInfoDTO.getName(),
                                userInfoDTO == null ? null : userInfoDTO.getUsertel(), position);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login prompt appears when TextTools.isNull returns false for
                        // MainFragment.userInfoDTO, its uid or its intact value. Evaluation stops
                        // at the first false check, so getUid is not called when the user object
                        // itself fails. Only when all three pass is the party sent to WebActivity
                        // under the key partyDTO.
                        if (!TextTools.isNull(MainFragment.userInfoDTO) || !TextTools.isNull(MainFragment.userInfoDTO.getUid()) || !TextTools.isNull(MainFragment.userInfoDTO.getIntact())) {
                            showExitDialog("是否登录", "去登录");
                        } else {
                            Intent intent = new Intent(context, WebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("partyDTO", partyDTOs.get(position));
                            bundle.putString("from", "partyFragment");
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            case TYPE_FOOT:
                // The footer's only action opens PartyCreat5Activity, and the listener is set
                // again on every footer bind.
                holder.circle_party_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PartyCreat5Activity.class);
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * 报名活动
     *
     * @param partyDTO
     * @param name
     * @param usertel
     * @param position
     */
    private void putJoin(final PartyDTO partyDTO, String name, String usertel, final int position) {
        // Reloads the saved user on every join attempt, so a login done since the last tap is
        // seen. putJoin_1 also reads uid and pwd from this field.
        userInfoDTO = SaveTools.getUserInfo(context);
        // The sign-up dialog is offered only when TextTools.isNull returns true for the user and
        // its uid; otherwise the fixed-title login prompt shows. Inside the callback, the name and
        // usertel parameters entered in the dialog shadow this method's own arguments and are the
        // values sent on.
        if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
            JoinPartyDialog joinPartyDialog = new JoinPartyDialog(context, partyDTO, new JoinPartyDialog.OnJoinPartyListent() {
                @Override
                public void setSureCallBack(String name, String usertel) {
                    // Routes by payment type. "1", "3" and any other value go straight to
                    // putJoin_1, while "2" depends on if_online_pay: "0" joins directly and "1"
                    // opens PayActivity with the party and the entered name and phone. A null
                    // playmoney does nothing further, and so does a "2" party whose if_online_pay
                    // is null or another value.
                    if (partyDTO.getPlaymoney() != null) {
                        switch (partyDTO.getPlaymoney()) {
                            case "1":
                                putJoin_1(partyDTO, name, usertel, position);
                                break;
                            case "2":
                                if (partyDTO.getIf_online_pay() != null) {
                                    switch (partyDTO.getIf_online_pay()) {
                                        case "0":
                                            putJoin_1(partyDTO, name, usertel, position);
                                            break;
                                        case "1":
                                            Intent intent = new Intent(context, PayActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("partyDTO", partyDTO);
                                            bundle.putString("signup_name", name);
                                            bundle.putString("signup_tel", usertel);
                                            intent.putExtras(bundle);
                                            context.startActivity(intent);
                                            break;
                                    }
                                }
                                break;
                            case "3":
                                putJoin_1(partyDTO, name, usertel, position);
                                break;
                            default:
                                putJoin_1(partyDTO, name, usertel, position);
                                break;
                        }
                    }
                }

                @Override
                public void setCancleCallBack() {

                }
            });
            joinPartyDialog.show();
            joinPartyDialog.setCancleText(context.getResources().getString(R.string.cancle_str));
            joinPartyDialog.setSureText("下一步");
        } else {
            showExitDialog();
        }
    }

    /**
     * Sends the sign-up request. userInfoDTO is set by then, because this method is only called
     * from putJoin's dialog callback after putJoin has loaded it.
     */
    private void putJoin_1(PartyDTO partyDTO, String name, String usertel, int position) {
        if (NetWrokCheck.isCheck(context)) {
            // The loading dialog is created once and reused. The success, cancel and error
            // callbacks each dismiss it; the finish callback does not.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = new RequestParams("https://app.party.example/api5.php/Play/get_play_join.html");
            // The id field comes from id when TextTools.isNull returns true for it, and from
            // playid otherwise. When both fail, no id is sent.
            if (TextTools.isNull(partyDTO.getId()))
                requestParams.addBodyParameter("id", partyDTO.getId());
            else if (TextTools.isNull(partyDTO.getPlayid()))
                requestParams.addBodyParameter("id", partyDTO.getPlayid());
            // The credentials come from the user loaded in putJoin; the name and phone are the
            // ones entered in JoinPartyDialog.
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("signup_name", name);
            requestParams.addBodyParameter("signup_tel", usertel);

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    // A body that TextTools.isNull does not accept gives the empty-response toast.
                    if (TextTools.isNull(json)) {
                        // The body is parsed into an AlertDTO wrapper, and its msg is toasted as
                        // the server sent it. The code does not check whether the server accepted
                        // the sign-up. A parse result that TextTools.isNull does not accept gives
                        // a generic retry toast instead.
                        JsonOneObjectDTO<AlertDTO> jsonLoginDTO = JsonUtils.getAlertDTO(json);
                        if (TextTools.isNull(jsonLoginDTO)) {
                            ShowToast.showToast(context, jsonLoginDTO.getMsg());
                        } else {
                            ShowToast.showToast(context, "发送失败，请重试");
                        }
                    } else {
                        ShowToast.showToast(context, "服务器返回为空");
                    }
                }

                // Cancel and error are handled the same way: the dialog is dismissed and a
                // connection failure is toasted.
                @Override
                public void callCancelBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ShowToast.showToast(context, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ShowToast.showToast(context, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });

        } else {
            ShowToast.showToast(context, "当前网络不可用，请检查网络");
        }


    }

    @Override
    public int getItemCount() {
        // Example: 10 parties with a header and footer give 12 positions; with neither, the count
        // equals the list size.
        return partyDTOs.size() + headViewSize + footViewSize;
    }

    /**
     * One holder type serves headers, rows and footers. Every widget is looked up once in the
     * constructor, so no findViewById calls happen during binding.
     */
    @SuppressWarnings("unused")
    class ViewHolder extends RecyclerView.ViewHolder {


        public SimpleDraweeView item_party_3_listview_head_iv;
        public TextView item_party_3_listview_titel_tv;
        public TextView item_party_3_listview_info_tv;
        public TextView item_party_3_listview_join_num_tv;
        public TextView item_party_3_listview_pay_everyone_tv;
        public TextView item_party_3_listview_pay_tv;
        public LinearLayout item_party_3_listview_top_ll;
        public TextView item_party_3_listview_join_time_tv;
        public TextView item_party_3_listview_join_address_tv;
        public TextView item_party_3_listview_away_tv;
        public TextView item_party_3_listview_browse_tv;
        public TextView item_party_3_listview_message_tv;
        public TextView item_party_3_listview_join_num_now_tv;
        public TextView item_party_3_listview_join_tv;
        public TextView circle_party_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            init();
        }


        private void init() {
            item_party_3_listview_head_iv = (SimpleDraweeView) itemView.findViewById(R.id.item_party_3_listview_head_iv);//头像
            item_party_3_listview_titel_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_titel_tv);//标题
            item_party_3_listview_info_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_info_tv);//姓名 职位 公司
            item_party_3_listview_join_num_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_join_num_tv);//邀请
            item_party_3_listview_pay_everyone_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_pay_everyone_tv);//人均消费
            item_party_3_listview_pay_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_pay_tv);//支付方式
            item_party_3_listview_top_ll = (LinearLayout) itemView.findViewById(R.id.item_party_3_listview_top_ll);//LinearLayout
            item_party_3_listview_join_time_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_join_time_tv);//时间
            item_party_3_listview_join_address_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_join_address_tv);//地址
            item_party_3_listview_away_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_away_tv);//距离
            item_party_3_listview_browse_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_browse_tv);//浏览人数
            item_party_3_listview_message_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_message_tv);//评论人数
            item_party_3_listview_join_num_now_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_join_num_now_tv);//已报名人数
            item_party_3_listview_join_tv = (TextView) itemView.findViewById(R.id.item_party_3_listview_join_tv);//加入
            // Only the footer view is expected to have this id. In row holders the field stays
            // null, and only footer binds use it.
            circle_party_tv = (TextView) itemView.findViewById(R.id.circle_party_tv);
        }

    }


    /**
     * A login prompt with a caller-given title and confirm label. Confirm opens LoginActivity and
     * cancel does nothing; the row click uses it when the logged-in checks fail.
     */
    private void showExitDialog(final String message, String sure) {
        ExitDialog previewBackgroundDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object object) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        previewBackgroundDialog.show();
        previewBackgroundDialog.setTitleText(message);
        previewBackgroundDialog.setRightText(sure);
    }

    /**
     * The same prompt with a fixed title and the dialog's own confirm label. putJoin uses it when
     * the saved user fails its checks.
     */
    private void showExitDialog() {
        ExitDialog previewBackgroundDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object object) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        previewBackgroundDialog.show();
        previewBackgroundDialog.setTitleText("是否登录?");
    }


    /**
     * 动态添加文本前面图标
     *
     * @param textView       文本view
     * @param drawableResuID 图标id
     */
    private void setDrawableLeft(TextView textView, int drawableResuID) {
        // Any negative id, such as the -1 passed for level "0", removes all compound drawables
        // instead of loading a resource.
        if (drawableResuID < 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            // setCompoundDrawables draws the drawable at its current bounds, so the bounds are set
            // from its minimum size first.
            Drawable drawable = context.getResources().getDrawable(drawableResuID);
            // / 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // 设置图片在文字左侧
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }


}
