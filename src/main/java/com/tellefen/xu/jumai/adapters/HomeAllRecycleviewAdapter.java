/*
 * Feeds a RecyclerView of user cards from a list of HomeUserDTO rows, optionally framed by one
 * header view and one footer view that the caller supplies. The header and footer take adapter
 * positions outside the data, so every data read subtracts headViewSize from the adapter position.
 * Each bound card shows avatar, name, job, company, business, last activity and a level badge, and
 * sets click handlers that open other activities or send a message through putMessage. The
 * activity line and the message button first check the shared static MainFragment.userInfoDTO and
 * fall back to a login prompt.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.HomeSecondActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.ImageDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.Message3Dialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeAllRecycleviewAdapter extends RecyclerView.Adapter<HomeAllRecycleviewAdapter.ViewHolder> {
    /**
     * The three view types returned by getItemViewType; a position that is neither the first (when
     * a header is set) nor the last (when a footer is set) is TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;  //定义头
    private static final int TYPE_ITEM = 1;    //定义中
    private static final int TYPE_FOOT = 2;    //定义尾

    /**
     * The single caller-supplied views used as header and footer rows; onCreateViewHolder wraps
     * these same instances instead of inflating new ones.
     */
    private View headView;
    private View footView;
    /**
     * Each is either 0 or 1; both are added into getItemCount, and headViewSize is subtracted from
     * every adapter position before indexing mDatas.
     */
    private int headViewSize = 0;
    private int footViewSize = 0;
    /**
     * Public flags that track whether a footer or header has been registered.
     */
    public boolean isAddFoot = false;
    public boolean isAddHead = false;

    /**
     * Starts as an empty list so getItemCount works before setData is called.
     */
    private List<HomeUserDTO> mDatas = new ArrayList<>();
    private Context context;
    /**
     * Created on the first putMessage call and reused for later sends.
     */
    private LoadingDialog loadingDialog;

    public HomeAllRecycleviewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so a later addData appends into
     * that same list; null is ignored and triggers no refresh.
     */
    public void setData(List<HomeUserDTO> mDatas) {
        if (mDatas != null) {
            this.mDatas = mDatas;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to whatever list is current and refreshes all rows; null is ignored.
     */
    public void addData(List<HomeUserDTO> lists) {
        if (lists != null) {
            mDatas.addAll(lists);
            notifyDataSetChanged();
        }
    }

    /**
     * No notifyDataSetChanged is issued here, so the extra row only appears once the adapter next
     * refreshes or is attached.
     */
    public void addHeadView(View view) {
        headView = view;
        headViewSize = 1;
        isAddHead = true;
    }

    /**
     * Zeroing headViewSize removes the header row from the count; position 0 then becomes a data
     * row, so the stored view is no longer shown.
     */
    public void removeHeadView(View view) {
        headView = view;
        headViewSize = 0;
        isAddHead = false;
    }

    /**
     * Makes the footer the last adapter position; like addHeadView it issues no refresh.
     */
    public void addFootView(View view) {
        footView = view;
        footViewSize = 1;
        isAddFoot = true;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as TYPE_ITEM. Example: with a header, a footer and 3 data rows, getItemCount is
        // 5, so position 0 is the header, 4 is the footer, and 1 to 3 are data rows.
        int type = 1;
        if (headViewSize == 1 && position == 0) {
            type = TYPE_HEADER;
        } else if (footViewSize == 1 && position == getItemCount() - 1) {
            type = TYPE_FOOT;
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer rows reuse the registered views; only data rows inflate a fresh card
        // layout.
        View holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                holder = headView;
                break;
            case TYPE_ITEM:
                holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_all, parent, false);
                break;
            case TYPE_FOOT:
                holder = footView;
                break;
        }
        // The ViewHolder looks up the card's child views on whatever view it receives; those
        // fields are read only in the TYPE_ITEM branch of onBindViewHolder.
        ViewHolder viewHolder = new ViewHolder(holder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Header and footer need no binding. Every data-row read uses position - headViewSize; for
        // example, adapter position 1 with a header maps to mDatas index 0.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                break;
            case TYPE_ITEM:
                // Forces a square avatar one sixth of MainFragment.width on each bind, so a width
                // of 1080 gives 180 x 180 px.
                holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(MainFragment.width / 6, MainFragment.width / 6));
                // The avatar URL is loaded only when TextTools.isNull accepts it. Otherwise the
                // default head image is shown, and the same happens when building the options or
                // binding throws.
                if (TextTools.isNull(mDatas.get(position - headViewSize).getHeadpic())) {
                    try {
                        ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_head_defult)   //加载中显示的图
                                .setFailureDrawableId(R.mipmap.iv_head_defult)   //加载错误显示的图
                                .setUseMemCache(true)   //使用内存缓存。
                                .setCircular(true)      //显示圆形图片。
                                .setIgnoreGif(true)     //忽略gif图片。
                                .build();
                        // xUtils loads the image into the view asynchronously, showing the default
                        // head while loading or on failure, cropping to a circle and ignoring
                        // GIFs.
                        x.image().bind(holder.imageView, mDatas.get(position - headViewSize).getHeadpic(), imageOptions);
                    } catch (Exception e) {
                        holder.imageView.setImageResource(R.mipmap.iv_head_defult);
                    }
                } else {
                    holder.imageView.setImageResource(R.mipmap.iv_head_defult);
                }
                // Tapping the avatar opens ImageDialog with the avatar URL, read again from the
                // row at click time.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageDialog imageDialog = new ImageDialog(context, R.style.Mydialog, mDatas.get(position - headViewSize).getHeadpic());
                        imageDialog.show();
                    }
                });

                // Chooses the name shown: is_showname "0" shows the nickname, while "1", any other
                // value or a rejected is_showname shows the name. If the chosen field is rejected,
                // the text is cleared so a recycled row keeps no old name.
                if (TextTools.isNull(mDatas.get(position - headViewSize).getIs_showname())) {
                    switch (mDatas.get(position - headViewSize).getIs_showname()) {
                        case "0":
                            if (TextTools.isNull(mDatas.get(position - headViewSize).getNickname())) {
                                holder.item_home_3_listview_name_tv.setText(mDatas.get(position - headViewSize).getNickname());
                            } else {
                                holder.item_home_3_listview_name_tv.setText("");
                            }
                            break;
                        case "1":
                            if (TextTools.isNull(mDatas.get(position - headViewSize).getName())) {
                                holder.item_home_3_listview_name_tv.setText(mDatas.get(position - headViewSize).getName());
                            } else {
                                holder.item_home_3_listview_name_tv.setText("");
                            }
                            break;
                        default:
                            if (TextTools.isNull(mDatas.get(position - headViewSize).getName())) {
                                holder.item_home_3_listview_name_tv.setText(mDatas.get(position - headViewSize).getName());
                            } else {
                                holder.item_home_3_listview_name_tv.setText("");
                            }
                            break;
                    }
                } else {
                    if (TextTools.isNull(mDatas.get(position - headViewSize).getName())) {
                        holder.item_home_3_listview_name_tv.setText(mDatas.get(position - headViewSize).getName());
                    } else {
                        holder.item_home_3_listview_name_tv.setText("");
                    }
                }

                // Work, company and business follow the same rule: the value when TextTools.isNull
                // accepts it, otherwise an empty string that overwrites a recycled row's text.
                if (TextTools.isNull(mDatas.get(position - headViewSize).getWork())) {
                    holder.item_home_3_listview_work_tv.setText(mDatas.get(position - headViewSize).getWork());
                } else {
                    holder.item_home_3_listview_work_tv.setText("");
                }

                if (TextTools.isNull(mDatas.get(position - headViewSize).getCompany())) {
                    holder.item_home_3_listview_company_tv.setText(mDatas.get(position - headViewSize).getCompany());
                } else {
                    holder.item_home_3_listview_company_tv.setText("");
                }

                if (TextTools.isNull(mDatas.get(position - headViewSize).getBusiness())) {
                    holder.item_home_3_listview_business_iv.setText(mDatas.get(position - headViewSize).getBusiness());
                } else {
                    holder.item_home_3_listview_business_iv.setText("");
                }

                // The activity line is shown only when last_playrecord, its title and its play_url
                // all pass. Because && short-circuits, the nested getters run only after the
                // record itself has passed. The title gets two leading spaces.
                if (TextTools.isNull(mDatas.get(position - headViewSize).getLast_playrecord()) && TextTools.isNull(mDatas.get(position - headViewSize).getLast_playrecord().getTitle()) && TextTools.isNull(mDatas.get(position - headViewSize).getLast_playrecord().getPlay_url())) {
                    if (holder.item_home_3_listview_party_tv.getVisibility() == View.GONE) {
                        holder.item_home_3_listview_party_tv.setVisibility(View.VISIBLE);
                    }
                    holder.item_home_3_listview_party_tv.setText("  " + mDatas.get(position - headViewSize).getLast_playrecord().getTitle());


                } else {
                    // Hidden and cleared otherwise, so a recycled holder does not show another
                    // user's activity.
                    if (holder.item_home_3_listview_party_tv.getVisibility() == View.VISIBLE) {
                        holder.item_home_3_listview_party_tv.setVisibility(View.GONE);
                    }
                    holder.item_home_3_listview_party_tv.setText("");
                }
                // The listener is set on every bind, including rows where the line is GONE and so
                // receives no taps.
                holder.item_home_3_listview_party_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only when MainFragment.userInfoDTO, its uid and its intact value
                        // all pass; otherwise the login prompt appears.
                        if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid()) && TextTools.isNull(MainFragment.userInfoDTO.getIntact())) {
                            if (TextTools.isNull(mDatas.get(position - headViewSize).getLast_playrecord())) {
                                //跳转到webActivity中
                                Intent intent = new Intent(context, WebActivity.class);
                                Bundle bundle = new Bundle();
                                // Hands the whole play record to WebActivity as a Serializable
                                // extra, together with a "from" marker.
                                bundle.putSerializable("partyDTO", mDatas.get(position - headViewSize).getLast_playrecord());
                                bundle.putString("from", "Home3Fragment");
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        } else {
                            //如果为游客身份则，弹出登录框
                            showExitDialog();
                        }

                    }
                });


                //根据认证等级显示对应图标
                if (TextTools.isNull(mDatas.get(position - headViewSize).getLevel())) {
                    // Maps level "V" and "V1" to "V5" to their badge images; "0", any other value
                    // or a rejected level hides the badge. Every branch sets visibility explicitly
                    // because holders are recycled and would otherwise keep the previous row's
                    // badge.
                    switch (mDatas.get(position - headViewSize).getLevel()) {
                        case "V":
                            if (holder.item_home_3_listview_v_iv.getVisibility() == View.GONE) {
                                holder.item_home_3_listview_v_iv.setVisibility(View.VISIBLE);
                            }
                            holder.item_home_3_listview_v_iv.setImageResource(R.mipmap.v);
                            break;
                        case "V1":
                            if (holder.item_home_3_listview_v_iv.getVisibility() == View.GONE) {
                                holder.item_home_3_listview_v_iv.setVisibility(View.VISIBLE);
                            }
                            holder.item_home_3_listview_v_iv.setImageResource(R.mipmap.v1);
                            break;
                        case "V2":
                            if (holder.item_home_3_listview_v_iv.getVisibility() == View.GONE) {
                                holder.item_home_3_listview_v_iv.setVisibility(View.VISIBLE);
                            }
                            holder.item_home_3_listview_v_iv.setImageResource(R.mipmap.v2);
                            break;
                        case "V3":
                            if (holder.item_home_3_listview_v_iv.getVisibility() == View.GONE) {
                                holder.item_home_3_listview_v_iv.setVisibility(View.VISIBLE);
                            }
                            holder.item_home_3_listview_v_iv.setImageResource(R.mipmap.v3);
                            break;
                        case "V4":
                            if (holder.item_home_3_listview_v_iv.getVisibility() == View.GONE) {
                                holder.item_home_3_listview_v_iv.setVisibility(View.VISIBLE);
                            }
                            holder.item_home_3_listview_v_iv.setImageResource(R.mipmap.v4);
                            break;
                        case "V5":
                            if (holder.item_home_3_listview_v_iv.getVisibility() == View.GONE) {
                                holder.item_home_3_listview_v_iv.setVisibility(View.VISIBLE);
                            }
                            holder.item_home_3_listview_v_iv.setImageResource(R.mipmap.v5);
                            break;
                        case "0":
                            if (holder.item_home_3_listview_v_iv.getVisibility() == View.VISIBLE) {
                                holder.item_home_3_listview_v_iv.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            if (holder.item_home_3_listview_v_iv.getVisibility() == View.VISIBLE) {
                                holder.item_home_3_listview_v_iv.setVisibility(View.GONE);
                            }
                            break;
                    }
                } else {
                    if (holder.item_home_3_listview_v_iv.getVisibility() == View.VISIBLE) {
                        holder.item_home_3_listview_v_iv.setVisibility(View.GONE);
                    }
                }

                // Background and label are reset on each bind so the recycled holder starts from
                // the same look.
                holder.item_home_3_listview_message_tv.setBackgroundResource(R.drawable.bg_btn_bule_select);
                holder.item_home_3_listview_message_tv.setText(context.getResources().getString(R.string.get_code_str));

                holder.item_home_3_listview_message_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same logged-in check as the activity line. A user whose intact
                        // value is 1 may write a message; any other value leads to
                        // showAddUserInfo.
                        if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid()) && TextTools.isNull(MainFragment.userInfoDTO.getIntact())) {
                            if (MainFragment.userInfoDTO.getIntact() == 1) {
                                Message3Dialog message3Dialog = new Message3Dialog(context, new DialogInterfaceCallBack() {
                                    @Override
                                    public void setSureCallBack(Object object) {
                                        // The dialog's confirm callback returns the typed text as
                                        // an Object, which is cast to String and sent to this
                                        // row's user.
                                        putMessage((String) object, mDatas.get(position - headViewSize));
                                    }

                                    @Override
                                    public void setCancleCallBack() {
                                    }
                                });
                                message3Dialog.show();
                                message3Dialog.setCancleText(context.getResources().getString(R.string.cancle_str));
                                message3Dialog.setSureText("发送");
                            } else {
                                showAddUserInfo();
                            }
                        } else {
                            //如果为游客身份则，弹出登录框
                            showExitDialog();
                        }

                    }
                });
                // Tapping elsewhere on the card opens HomeSecondActivity with the user's id and
                // profile URL plus a "from" marker.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeUserDTO homeUserDTO = mDatas.get(position - headViewSize);
                        Intent intent = new Intent(context, HomeSecondActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", homeUserDTO.getId());
                        bundle.putString("from", "homeFragment");
                        bundle.putString("userInfoUrl", homeUserDTO.getUrl());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_FOOT:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Data rows plus 0 or 1 each for header and footer; for example, 10 users with both gives
        // 12.
        return mDatas.size() + headViewSize + footViewSize;
    }

    /**
     * Inner holder that looks up the eight card child views once per created holder, so
     * onBindViewHolder only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView imageView;
        public TextView item_home_3_listview_name_tv;
        public TextView item_home_3_listview_work_tv;
        public TextView item_home_3_listview_company_tv;
        public TextView item_home_3_listview_business_iv;
        public TextView item_home_3_listview_party_tv;
        public ImageView item_home_3_listview_v_iv;
        public TextView item_home_3_listview_message_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            init();
        }

        private void init() {
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_home_3_listview_head_iv);
            item_home_3_listview_name_tv = (TextView) itemView.findViewById(R.id.item_home_3_listview_name_tv);
            item_home_3_listview_work_tv = (TextView) itemView.findViewById(R.id.item_home_3_listview_work_tv);
            item_home_3_listview_company_tv = (TextView) itemView.findViewById(R.id.item_home_3_listview_company_tv);
            item_home_3_listview_business_iv = (TextView) itemView.findViewById(R.id.item_home_3_listview_business_iv);
            item_home_3_listview_party_tv = (TextView) itemView.findViewById(R.id.item_home_3_listview_party_tv);
            item_home_3_listview_v_iv = (ImageView) itemView.findViewById(R.id.item_home_3_listview_v_iv);
            item_home_3_listview_message_tv = (TextView) itemView.findViewById(R.id.item_home_3_listview_message_tv);
        }
    }


    /**
     * Guest prompt: confirming opens LoginActivity, and cancelling does nothing.
     */
    private void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object object) {
                //跳转到登录页面
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        exitDialog.show();
        exitDialog.setTitleText("是否登录?");
        exitDialog.setRightText("去登录");
    }


    /**
     * Shown when the logged-in user's profile is incomplete. Confirming opens UserInfoActivity,
     * cancelling does nothing, and the long message is set to text size 14.
     */
    private void showAddUserInfo() {
        ExitDialog exitDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object object) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        exitDialog.show();
        exitDialog.setTitleText("您的资料未完善，无法交换名片。您可以前往 '我—>个人资料' 完善信息。");
        exitDialog.setTitleTextSize(14);
        exitDialog.setRightText("去完善");
    }

    /**
     * Sends a message with a friend request to homeUserDTO. Without network it only shows a toast.
     * Otherwise it shows the loading dialog and posts the target id, the current uid and pwd from
     * MainFragment.userInfoDTO, and the text.
     */
    private void putMessage(String message, HomeUserDTO homeUserDTO) {
        if (NetWrokCheck.isCheck(context)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");

            RequestParams params = new RequestParams("https://app.cardswap.example/api5.php/Index/get_add_friend.html");
            params.addBodyParameter("touid", homeUserDTO.getId());
            params.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            params.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            params.addBodyParameter("content", message);

            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // A result accepted by TextTools.isNull is parsed as an AlertDTO envelope and
                    // its msg is toasted. A rejected parse shows a retry message, and a rejected
                    // raw result reports an empty server reply.
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(result);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(context, jsonOneObjectDTO.getMsg());
                        } else {
                            ShowToast.showToast(context, "发送失败，请重试");
                        }
                    } else {
                        ShowToast.showToast(context, "服务器返回为空");
                    }
                }

                // Cancel and error both report a connection failure, and neither retries.
                @Override
                public void callCancelBack() {
                    ShowToast.showToast(context, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(context, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {
                    // The loading dialog is dismissed here as well as in callSuccessBack, each
                    // time behind a null check.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(context, "当前网络不可用，请检查网络");
        }
    }


}
