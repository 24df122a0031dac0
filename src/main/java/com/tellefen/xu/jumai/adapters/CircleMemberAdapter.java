/*
 * Shows the members of one circle as rows with a round avatar and a name. Tapping a row opens that
 * member's page, and a long press, after a confirm dialog, asks the server to remove the member.
 * Rows come from setData or addData. The constructor reads the saved user once through SaveTools
 * and keeps the circle; together they supply the uid, pwd and circleid that deteleCircleMember
 * sends. On a 200 reply the member is removed locally and the whole list is redrawn.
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
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.HomeSecondActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.SignDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CircleMemberAdapter extends
        RecyclerView.Adapter<CircleMemberAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 before any data arrives.
     */
    private List<SignDTO> signDTOs = new ArrayList<>();
    private Context context;
    /**
     * Read once in the constructor, so a later change to the saved user is not seen by this
     * adapter.
     */
    private UserInfoDTO userInfoDTO;
    private CircleDTO circleDTO;
    /**
     * Created on the first delete and reused for every later one.
     */
    private LoadingDialog loadingDialog;

    public CircleMemberAdapter(Context context, CircleDTO circleDTO) {
        this.context = context;
        this.userInfoDTO = SaveTools.getUserInfo(context);
        this.circleDTO = circleDTO;
    }

    /**
     * A null list is ignored and the old rows stay. Otherwise the caller's list itself is kept, so
     * a later addData appends into that same list.
     */
    public void setData(List<SignDTO> signDTOs) {
        if (signDTOs != null) {
            this.signDTOs = signDTOs;
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored. Otherwise the entries are appended and every row is redrawn, not
     * just the new ones.
     */
    public void addData(List<SignDTO> signDTOs) {
        if (signDTOs != null) {
            this.signDTOs.addAll(signDTOs);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_circle_member, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null avatar URL skips the network load and shows the default head image at once. A
        // load that throws also falls back to that image.
        if (signDTOs.get(position).getHeadpic() != null) {
            try {
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.iv_head_defult)
                        .setFailureDrawableId(R.mipmap.iv_head_defult)
                        .setUseMemCache(true).setCircular(true)
                        .setIgnoreGif(true).build();
                x.image().bind(holder.item_circle_mebmer_iv,
                        signDTOs.get(position).getHeadpic(), imageOptions);
            } catch (Exception e) {
                holder.item_circle_mebmer_iv
                        .setImageResource(R.mipmap.iv_head_defult);
            }
        } else {
            holder.item_circle_mebmer_iv
                    .setImageResource(R.mipmap.iv_head_defult);
        }

        // The name is shown only when TextTools.isNull returns true for it and is cleared
        // otherwise, so a recycled row keeps no old name.
        if (TextTools.isNull(signDTOs.get(position).getName())) {
            holder.item_circle_mebmer_tv.setText(signDTOs.get(position)
                    .getName());
        } else {
            holder.item_circle_mebmer_tv.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HomeSecondActivity with the member's uid under "id", their url under
                // "userInfoUrl" and the fixed origin value "homeFragment" under "from".
                Intent intent = new Intent(context, HomeSecondActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", signDTOs.get(position).getUid());
                bundle.putString("userInfoUrl", signDTOs.get(position).getUrl());
                bundle.putString("from", "homeFragment");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The delete dialog appears only when the saved user's uid and the circle's uid
                // differ under !=. Otherwise a long press does nothing here.
                if (userInfoDTO.getUid() != circleDTO.getUid()) {
                    ExitDialog exitDialog = new ExitDialog(context,
                            new DialogInterfaceCallBack() {

                                @Override
                                public void setSureCallBack(Object value) {
                                    // Passes the position captured at bind time;
                                    // deteleCircleMember turns it into a member object before the
                                    // request is sent.
                                    deteleCircleMember(position);
                                }

                                @Override
                                public void setCancleCallBack() {

                                }
                            });
                    exitDialog.show();
                    exitDialog.setTitleText("是否删除该成员?");
                }
                // Returning false means this listener does not consume the long press.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return signDTOs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_circle_mebmer_iv;
        public TextView item_circle_mebmer_tv;

        public ViewHolder(View view) {
            super(view);
            item_circle_mebmer_iv = (ImageView) view
                    .findViewById(R.id.item_circle_mebmer_iv);
            item_circle_mebmer_tv = (TextView) view
                    .findViewById(R.id.item_circle_mebmer_tv);
        }
    }

    /**
     * Shows the loading dialog, posts the delete request through Xutils.Post and handles the reply
     * in the callback below.
     */
    private void deteleCircleMember(final int position) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show();
        // The member is taken by reference now, so the later remove(member) targets the same entry
        // even if the list has shifted by then. The lookup throws if position is no longer in
        // range.
        final SignDTO member = signDTOs.get(position);

        RequestParams requestParams = new RequestParams(
                "https://app.circles.example/api5.php/Circle/delMemberByLeader.html");

        requestParams.addBodyParameter("uid", userInfoDTO.getUid());
        requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        requestParams.addBodyParameter("circleid", circleDTO.getId());
        requestParams.addBodyParameter("member_id", signDTOs.get(position).getUid());
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String result) {
                // A null result and one that JsonUtils cannot turn into an object both show the
                // generic server-failure string.
                if (result != null) {
                    JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils
                            .getUserInfo(result);
                    if (jsonOneObjectDTO != null) {
                        // The server's message is shown whatever the code, but only code 200
                        // removes the row and redraws the list.
                        ShowToast.showToast(context,
                                jsonOneObjectDTO.getMsg());
                        if (jsonOneObjectDTO.getCode() == 200) {
                            signDTOs.remove(member);
                            CircleMemberAdapter.this.notifyDataSetChanged();
                        }
                    } else {
                        ShowToast.showToast(
                                context,
                                context.getResources().getString(
                                        R.string.fail_server_data_str));
                    }
                } else {
                    ShowToast.showToast(context, context.getResources()
                            .getString(R.string.fail_server_data_str));
                }
            }

            @Override
            public void callCancelBack() {

            }

            @Override
            public void callErrorBack() {

            }

            @Override
            public void callFinishBack() {
                // The loading dialog is closed only here; callErrorBack and callCancelBack do
                // nothing themselves.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });

    }
}
