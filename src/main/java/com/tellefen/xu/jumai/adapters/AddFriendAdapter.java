/*
 * Shows incoming friend requests in a RecyclerView and lets the user accept or refuse each one.
 * The caller fills the list through setData or addData. onBindViewHolder then uses each request's
 * type to choose between agree and refuse buttons or a result label, and wires click handlers that
 * capture the row position. A tap on agree or refuse calls resultAddFriend, which posts the
 * decision with the stored user's uid and pwd. On a 200 code it writes the new type back into the
 * row, calls notifyDataSetChanged and sets the static ContactListFragment.isChannel flag, so the
 * row is rebound as "开始聊天" or "已拒绝".
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.HomeSecondActivity;
import com.tellefen.xu.jumai.bean.AddFriendDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.chat.ui.ChatActivity;
import com.tellefen.xu.jumai.chat.ui.ContactListFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 添加朋友适配器
 */
public class AddFriendAdapter extends RecyclerView.Adapter<AddFriendAdapter.ViewHolder> {
    /**
     * Used to start activities, read colors, build the loading dialog and show toasts, as well as
     * for the user info read in the constructor.
     */
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 before any data arrives. setData swaps in the caller's
     * list object rather than copying it, so a later addData appends into that same list.
     */
    private List<AddFriendDTO> addFriendDTOs = new ArrayList<>();
    /**
     * Read once in the constructor. Its uid and pwd are sent with every accept or refuse request,
     * so a later change to the saved user is not seen by this adapter.
     */
    private UserInfoDTO userInfoDTO;
    /**
     * Created on the first request and reused after that. The success, cancel and error callbacks
     * each dismiss it.
     */
    private LoadingDialog loadingDialog;

    public AddFriendAdapter(Context context) {
        this.context = context;
        userInfoDTO = SaveTools.getUserInfo(context);
    }

    /**
     * A null list is ignored and no refresh happens. Otherwise the whole list is redrawn.
     */
    public void setData(List<AddFriendDTO> addFriendDTOs) {
        if (addFriendDTOs != null) {
            this.addFriendDTOs = addFriendDTOs;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends for paging, and a null list is ignored. Because the whole data set is invalidated,
     * every visible row is rebound, not only the new ones.
     */
    public void addData(List<AddFriendDTO> addFriendDTOs) {
        if (addFriendDTOs != null) {
            this.addFriendDTOs.addAll(addFriendDTOs);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_friend, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Listeners and visibility are set again on each bind because holders are recycled between
     * rows. Each click handler captures this bind's position and reads addFriendDTOs at click
     * time. That relies on notifyDataSetChanged being called after every change made through this
     * adapter.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // When TextTools.isNull returns false for the head picture, the default head image is
        // shown. Otherwise xUtils loads the picture clipped to a circle, with the product
        // placeholder while loading or on failure.
        if (!TextTools.isNull(addFriendDTOs.get(position).getHeadpic())) {
            holder.item_addfriend_head_iv.setImageResource(R.mipmap.iv_head_defult);
        } else {
            try {
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.iv_product_defult)
                        .setFailureDrawableId(R.mipmap.iv_product_defult)
                        .setUseMemCache(true)
                        .setCircular(true)
                        .setIgnoreGif(true).build();
                x.image().bind(holder.item_addfriend_head_iv, addFriendDTOs.get(position).getHeadpic(), imageOptions);
            } catch (Exception e) {
                holder.item_addfriend_head_iv.setImageResource(R.mipmap.iv_head_defult);
            }
        }
        // On this branch the head image gets a listener with an empty body. Setting it still
        // replaces any listener a recycled holder carried over from an earlier row.
        if (!TextTools.isNull(addFriendDTOs.get(position).getUid())) {
            holder.item_addfriend_head_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            holder.item_addfriend_head_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomeSecondActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", addFriendDTOs.get(position).getUid());
                    bundle.putString("from", "AddFriendActivity");
                    bundle.putString("userInfoUrl", addFriendDTOs.get(position).getUser_url());
                    // The type is turned into text with String.valueOf, so a null type becomes
                    // "null" and takes the default branch. Only type "1" changes "from" to
                    // "friendFragment"; every other value keeps "AddFriendActivity", as put just
                    // above.
                    switch (String.valueOf(addFriendDTOs.get(position).getType())) {
                        case "0":
                            bundle.putString("from", "AddFriendActivity");
                            break;
                        case "1":
                            bundle.putString("from", "friendFragment");
                            break;
                        case "-1":
                            bundle.putString("from", "AddFriendActivity");
                            break;
                        default:
                            bundle.putString("from", "AddFriendActivity");
                            break;
                    }
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
        holder.item_add_friend_name_tv.setText(addFriendDTOs.get(position).getName());
        //时间
        holder.item_add_friend_time_tv.setText(addFriendDTOs.get(position).getCtime());
        //原因
        if (TextTools.isNull(addFriendDTOs.get(position).getContent())) {
            // The message is appended only on the branch where TextTools.isNull returns true for
            // the content. The other branch still writes the bare label, so a recycled row loses
            // its old message.
            holder.item_add_friend_other_tv.setText("留言:" + addFriendDTOs.get(position).getContent());
        } else {
            holder.item_add_friend_other_tv.setText("留言:");
        }
        // Type "0", any unknown type, and the branch where TextTools.isNull returns false all show
        // the agree and refuse buttons. "1" and "-1" hide those buttons and show a fixed label in
        // green or red. Agree sends "1" and refuse sends "-1", the same values that become the
        // row's type on success.
        if (TextTools.isNull(addFriendDTOs.get(position).getType())) {
            switch (addFriendDTOs.get(position).getType()) {
                case "0":
                    //未处理
                    holder.item_add_friend_result_tv.setVisibility(View.GONE);
                    holder.item_add_friend_agree_tv.setVisibility(View.VISIBLE);
                    holder.item_add_friend_refuse_tv.setVisibility(View.VISIBLE);
                    holder.item_add_friend_agree_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultAddFriend(addFriendDTOs.get(position).getUid(), String.valueOf(1), position);
                        }
                    });
                    holder.item_add_friend_refuse_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultAddFriend(addFriendDTOs.get(position).getUid(), String.valueOf(-1), position);
                        }
                    });
                    break;
                case "1":
                    //处理
                    holder.item_add_friend_result_tv.setVisibility(View.VISIBLE);
                    holder.item_add_friend_agree_tv.setVisibility(View.GONE);
                    holder.item_add_friend_refuse_tv.setVisibility(View.GONE);
                    // This exact text is compared below to decide whether the label opens a chat,
                    // so both strings must change together.
                    holder.item_add_friend_result_tv.setText("开始聊天");
                    holder.item_add_friend_result_tv.setTextColor(context.getResources().getColor(R.color.green));
                    break;
                case "-1":
                    holder.item_add_friend_result_tv.setVisibility(View.VISIBLE);
                    holder.item_add_friend_agree_tv.setVisibility(View.GONE);
                    holder.item_add_friend_refuse_tv.setVisibility(View.GONE);
                    holder.item_add_friend_result_tv.setText("已拒绝");
                    holder.item_add_friend_result_tv.setTextColor(context.getResources().getColor(R.color.red));
                    break;
                default:
                    //未处理
                    holder.item_add_friend_result_tv.setVisibility(View.GONE);
                    holder.item_add_friend_agree_tv.setVisibility(View.VISIBLE);
                    holder.item_add_friend_refuse_tv.setVisibility(View.VISIBLE);
                    holder.item_add_friend_agree_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultAddFriend(addFriendDTOs.get(position).getUid(), String.valueOf(1), position);
                        }
                    });
                    holder.item_add_friend_refuse_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resultAddFriend(addFriendDTOs.get(position).getUid(), String.valueOf(-1), position);
                        }
                    });
                    break;
            }
        } else {
            //未处理
            holder.item_add_friend_result_tv.setVisibility(View.GONE);
            holder.item_add_friend_agree_tv.setVisibility(View.VISIBLE);
            holder.item_add_friend_refuse_tv.setVisibility(View.VISIBLE);
            holder.item_add_friend_agree_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultAddFriend(addFriendDTOs.get(position).getUid(), String.valueOf(1), position);
                }
            });
            holder.item_add_friend_refuse_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultAddFriend(addFriendDTOs.get(position).getUid(), String.valueOf(-1), position);
                }
            });
        }
        // The check reads the label text set by the switch above. For any other text the listener
        // is cleared, so a recycled holder that once showed a chat row does not keep opening a
        // chat.
        if (holder.item_add_friend_result_tv.getText().toString().equals("开始聊天")) {
            holder.item_add_friend_result_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    // The chat user id is the friend's uid with a fixed "fjmuid" prefix; for
                    // example, uid "42" becomes "fjmuid42".
                    bundle.putString("userId", "fjmuid" + addFriendDTOs.get(position).getUid());
                    bundle.putString("userName", addFriendDTOs.get(position).getName());
                    bundle.putString("avatar", addFriendDTOs.get(position).getHeadpic());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.item_add_friend_result_tv.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return addFriendDTOs.size();
    }


    /**
     * Looks up all seven row views once per inflated layout, so onBindViewHolder never calls
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView item_addfriend_head_iv;
        public TextView item_add_friend_name_tv;
        public TextView item_add_friend_time_tv;
        public TextView item_add_friend_other_tv;
        public TextView item_add_friend_result_tv;
        public TextView item_add_friend_agree_tv;
        public TextView item_add_friend_refuse_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            init();
        }

        private void init() {
            item_addfriend_head_iv = (SimpleDraweeView) itemView.findViewById(R.id.item_addfriend_head_iv);
            item_add_friend_name_tv = (TextView) itemView.findViewById(R.id.item_add_friend_name_tv);
            item_add_friend_time_tv = (TextView) itemView.findViewById(R.id.item_add_friend_time_tv);
            item_add_friend_other_tv = (TextView) itemView.findViewById(R.id.item_add_friend_other_tv);
            item_add_friend_result_tv = (TextView) itemView.findViewById(R.id.item_add_friend_result_tv);
            item_add_friend_agree_tv = (TextView) itemView.findViewById(R.id.item_add_friend_agree_tv);
            item_add_friend_refuse_tv = (TextView) itemView.findViewById(R.id.item_add_friend_refuse_tv);
        }
    }

    /**
     * Posts the user's decision on the request from uid. type is "1" to agree or "-1" to refuse,
     * and position is the row to update afterwards. When NetWrokCheck.isCheck returns false,
     * nothing is sent and no message is shown.
     */
    private void resultAddFriend(String uid, String type, final int position) {
        if (NetWrokCheck.isCheck(context)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = new RequestParams("https://app.example/api5.php/Index/get_handle_addfriend.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("touid", uid);
            requestParams.addBodyParameter("type", type);
            // Held in a final local for the callback, which stores it as the row's new type on
            // success.
            final String typeStr = type;
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The reply is parsed with JsonUtils.getProductList, and only its msg and code
                    // are used. When the parsed object passes the TextTools.isNull check, its msg
                    // is toasted, and only a code of 200 changes the row.
                    if (TextTools.isNull(result)) {
                        JsonOneListObjectDTO<ProductDTO> dto = JsonUtils.getProductList(result);
                        if (TextTools.isNull(dto)) {
                            ShowToast.showToast(context, dto.getMsg());
                            if (dto.getCode() == 200) {
                                // Writing the sent type into the row and rebinding turns the
                                // buttons into "开始聊天" for "1" or "已拒绝" for "-1". The static
                                // ContactListFragment.isChannel flag is set only on this
                                // successful path.
                                addFriendDTOs.get(position).setType(typeStr);
                                notifyDataSetChanged();
                                ContactListFragment.isChannel=true;
                            }
                        } else {
                            ShowToast.showToast(context, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(context, "服务器返回为空");
                    }
                }

                // Cancel and error both close the dialog and show the same failure toast. The
                // row's type is left unchanged, so its buttons stay in place.
                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(context, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(context, "连接服务器失败");
                }

                // Nothing is done here because the other three callbacks already dismiss the
                // dialog.
                @Override
                public void callFinishBack() {
                }
            });
        }
    }
}
