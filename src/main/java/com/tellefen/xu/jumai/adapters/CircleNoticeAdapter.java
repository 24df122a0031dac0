/*
 * Lists the notices of one circle in a RecyclerView, showing title, formatted time and content for
 * each, with a delete icon visible when the circle's join_status is 1. Tapping a row opens
 * CircleWebActivity with both the notice and the circle. The delete icon calls deleteCircleNotice,
 * which checks the network, shows a shared loading dialog and posts the user's uid and pwd, the
 * notice id and the circle id. The notice is removed from the list only when the response code is
 * 200. The user info is read once from SaveTools when the adapter is built.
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
import com.tellefen.xu.jumai.activitys.CircleWebActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.NoticeDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class CircleNoticeAdapter extends RecyclerView.Adapter<CircleNoticeAdapter.ViewHolder> {
    private Context context;
    private List<NoticeDTO> noticeDTOs = new ArrayList<>();
    /**
     * Created on the first delete and reused for later ones.
     */
    private LoadingDialog loadingDialog;
    /**
     * Supplies both the join_status that decides delete-icon visibility and the id sent as
     * circleid.
     */
    private CircleDTO circleDTO;
    /**
     * Read once in the constructor, so credentials saved later are not picked up by this adapter.
     */
    private UserInfoDTO userInfoDTO;

    public CircleNoticeAdapter(Context context, CircleDTO circleDTO) {
        this.context = context;
        this.circleDTO = circleDTO;
        this.userInfoDTO = SaveTools.getUserInfo(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //标题
        public TextView item_circle_notice_title_tv;

        //内容
        public TextView item_circle_notice_contact_tv;

        //时间
        public TextView item_circle_notice_time_tv;

        //删除
        public ImageView item_circle_notice_delete_iv;

        public ViewHolder(View itemView) {
            super(itemView);
            init();
        }

        private void init() {
            //标题
            item_circle_notice_title_tv = (TextView) itemView.findViewById(R.id.item_circle_notice_title_tv);
            //内容
            item_circle_notice_contact_tv = (TextView) itemView.findViewById(R.id.item_circle_notice_contact_tv);
            //时间
            item_circle_notice_time_tv = (TextView) itemView.findViewById(R.id.item_circle_notice_time_tv);
            //删除
            item_circle_notice_delete_iv = (ImageView) itemView.findViewById(R.id.item_circle_notice_delete_iv);
        }
    }

    /**
     * A null list is ignored; otherwise the caller's list becomes the backing list and every row
     * is rebound.
     */
    public void setData(List<NoticeDTO> noticeDTOs) {
        if (noticeDTOs != null) {
            this.noticeDTOs = noticeDTOs;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the current backing list, which may be the caller's own list from setData; null
     * is ignored.
     */
    public void addData(List<NoticeDTO> noticeDTOs) {
        if (noticeDTOs != null) {
            this.noticeDTOs.addAll(noticeDTOs);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_circle_notice, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        /*--标题--*/
        if (TextTools.isNull(noticeDTOs.get(position).getTitle())) {
            holder.item_circle_notice_title_tv.setText(noticeDTOs.get(position).getTitle());
        } else {
            holder.item_circle_notice_title_tv.setText("");
        }

        /*--时间--*/
        if (TextTools.isNull(noticeDTOs.get(position).getCtime())) {
            // ctime is not shown raw; it is formatted through DateUtils.getDateToString.
            holder.item_circle_notice_time_tv.setText(DateUtils.getDateToString(noticeDTOs.get(position).getCtime()));
        } else {
            holder.item_circle_notice_time_tv.setText("");
        }

        /*--内容--*/
        if (TextTools.isNull(noticeDTOs.get(position).getContent())) {
            holder.item_circle_notice_contact_tv.setText(noticeDTOs.get(position).getContent());
        } else {
            holder.item_circle_notice_contact_tv.setText("");
        }

        // When either check fails, the icon keeps whatever visibility the layout or the recycled
        // holder already had. join_status is switched as an int: 1 shows the delete icon and any
        // other value hides it.
        if (TextTools.isNull(circleDTO) && TextTools.isNull(circleDTO.getJoin_status())) {
            switch (circleDTO.getJoin_status()) {
                case 1:
                    if (holder.item_circle_notice_delete_iv.getVisibility() == View.GONE) {
                        holder.item_circle_notice_delete_iv.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    if (holder.item_circle_notice_delete_iv.getVisibility() == View.VISIBLE) {
                        holder.item_circle_notice_delete_iv.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        /*--删除--*/
        holder.item_circle_notice_delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the position bound here and passes it with the notice id.
                deleteCircleNotice(noticeDTOs.get(position).getId(), position);
            }
        });

        /*--详情--*/
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the notice under "noticeDTO" and the circle under
                // "circleDTO".
                Intent intent = new Intent(context, CircleWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeDTO", noticeDTOs.get(position));
                bundle.putSerializable("circleDTO", circleDTO);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return noticeDTOs.size();
    }

    /**
     * Without a network connection it only shows a toast. Otherwise the dialog stays up until
     * success, cancel or error dismisses it.
     */
    void deleteCircleNotice(String noticeid, final int pos) {
        //检查网络
        if (NetWrokCheck.isCheck(context)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
            loadingDialog.setText(context.getResources().getString(R.string.please_wait_str));
            // Captures the notice object before the request so the success path removes it by
            // identity rather than by index, which would point elsewhere if the list changed while
            // the request was in flight.
            final NoticeDTO notice = noticeDTOs.get(pos);
            String url = "https://api.example/api5.php/Circle/del_circle_notice.html";
            RequestParams requestParams = new RequestParams(url);
            // The server authenticates with the stored uid and pwd and identifies the target by
            // noticeid and circleid.
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("noticeid", noticeid);
            requestParams.addBodyParameter("circleid", circleDTO.getId());
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String soruce) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(soruce)) {
                        // The response is parsed with the user-info parser, but only its msg and
                        // code are read.
                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(soruce);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            // The server's msg is shown whatever the code; only code 200 removes
                            // the notice and redraws the list.
                            ShowToast.showToast(context, jsonOneObjectDTO.getMsg());
                            if (jsonOneObjectDTO.getCode() == 200) {
                                noticeDTOs.remove(notice);
                                notifyDataSetChanged();
                            }
                        } else {
                            // A body that parses to nothing shows the JSON failure text, while an
                            // empty body shows the server-data failure text.
                            ShowToast.showToast(context, context.getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(context, context.getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(context, context.getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(context, context.getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(context, context.getResources().getString(R.string.fail_network_str));
        }
    }
}
