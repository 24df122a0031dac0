/*
 * Shows a scrolling list of recommended business posts and handles every action a user can take on
 * a row. The owning screen feeds rows through setData, addData or refreshData, and each call
 * redraws the list. onBindViewHolder fills a recycled row and wires its taps: tapping the row
 * opens a detail page, tapping an image opens an image viewer, and the "more" icon opens a popup.
 * The popup's actions depend on whether the logged-in user wrote the post. The author can delete
 * or pay to refresh the post; anyone else can message or like it. The delete and like actions post
 * to the server, then change the shared list in place and redraw it.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.ImageSwitchActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessPreviewWebViewActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessWebViewActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.JsonOneStringObjectDTO;
import com.tellefen.xu.jumai.bean.PicDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.LoadingDialog;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Keeps the row list, the current user and the open popup as adapter state, so that click
 * listeners created during binding read the latest values when they fire. They do not read the
 * values from bind time.
 */
public class RecomBussinessAdapter extends RecyclerView.Adapter<RecomBussinessAdapter.ViewHolder> {

    /**
     * Used to inflate views, load resources, show dialogs and start activities, so it must be able
     * to start activities.
     */
    private Context context;

    /**
     * The rows shown, in display order. It starts empty, so getItemCount is 0 before any data is
     * set. setData may replace it with the caller's own list object.
     */
    private ArrayList<RecomBussinessDTO> recomBussinessDTOs = new ArrayList<>();

    /**
     * Current user. A non-null, non-empty uid counts as logged in. Comparing this uid to a row's
     * uid decides which actions the popup offers.
     */
    private UserInfoDTO userInfoDTO;

    /**
     * Holds the most recently opened "more" popup. Its button listeners dismiss the popup through
     * this field, and each morePopupWindow call replaces it.
     */
    private PopupWindow popupWindow_item_recom_bussiness_more;

    /**
     * Created the first time a delete or like request needs it, then reused for later requests.
     */
    private LoadingDialog loadingDialog;

    /**
     * Set only through setRecomBussinessPayCallBack.
     */
    private RecomBussinessPayCallBack recomBussinessPayCallBack;

    /**
     * The context is kept for the adapter's whole life and is used by every dialog and activity
     * launch.
     */
    public RecomBussinessAdapter(Context context) {
        this.context = context;
    }

    /**
     * set 数据
     * @param userInfoDTO
     * @param recomBussinessDTOs
     */
    public void setData(UserInfoDTO userInfoDTO, ArrayList<RecomBussinessDTO> recomBussinessDTOs){
        // The user is replaced even when the list argument is null, so a call with a null list
        // still refreshes login-dependent behaviour.
        this.userInfoDTO = userInfoDTO;
        // A null list keeps the rows already shown. A non-null list becomes the adapter's list
        // object itself, so the adapter works on that same list from then on.
        if(recomBussinessDTOs != null) {
            this.recomBussinessDTOs = recomBussinessDTOs;
        }
        notifyDataSetChanged();
    }

    /**
     * add 数据
     * @param userInfoDTO
     * @param recomBussinessDTOs
     */
    public void addData(UserInfoDTO userInfoDTO, ArrayList<RecomBussinessDTO> recomBussinessDTOs){
        // Appends for paging. Existing rows keep their positions and new rows follow, for example
        // 10 existing plus 10 new gives 20 rows.
        this.userInfoDTO = userInfoDTO;
        if(recomBussinessDTOs != null) {
            // Nothing is added for a null argument, but the list is still redrawn so the new user
            // applies.
            this.recomBussinessDTOs.addAll(recomBussinessDTOs);
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     * @param userInfoDTO
     */
    public void refreshData(UserInfoDTO userInfoDTO){
        // Only the user changes, so rows rebuild their owner-dependent behaviour without reloading
        // the data.
        this.userInfoDTO = userInfoDTO;
        notifyDataSetChanged();
    }

    /**
     * Each holder inflates the row layout once. Later binds reuse its views.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recom_bussiness, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }
    /**
     * Every field is written on both branches, with text or an empty string and visible or gone,
     * because holders are recycled. Without the else branches a row could show another post's
     * name, badge or images.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // An empty avatar URL skips the image loader and shows the default head image directly.
        if (!TextUtils.isEmpty(recomBussinessDTOs.get(position).getHeadpic())) {
            // The loader shows the default head while loading and also when loading fails, and
            // crops the avatar to a circle.
            ImageOptions options = new ImageOptions.Builder().
                    setImageScaleType(ImageView.ScaleType.CENTER_INSIDE).
                    setFailureDrawable(context.getResources().getDrawable(R.mipmap.iv_head_defult))
                    .setLoadingDrawable(context.getResources().getDrawable(R.mipmap.iv_head_defult))
                    .setUseMemCache(true)
                    .setCircular(true)
                    .setIgnoreGif(false)
                    .build();
            x.image().bind(holder.item_recom_bussiness_head_iv, recomBussinessDTOs.get(position).getHeadpic(), options);
        } else {
            holder.item_recom_bussiness_head_iv.setImageResource(R.mipmap.iv_head_defult);
        }
        if (!TextUtils.isEmpty(recomBussinessDTOs.get(position).getName())) {
            holder.item_recom_bussiness_name_tv.setText(recomBussinessDTOs.get(position).getName());
        } else {
            holder.item_recom_bussiness_name_tv.setText("");
        }
        if (!TextUtils.isEmpty(recomBussinessDTOs.get(position).getWork())) {
            holder.item_recom_bussiness_work_tv.setText(recomBussinessDTOs.get(position).getWork());
        } else {
            holder.item_recom_bussiness_work_tv.setText("");
        }
        // Only the exact strings "V" and "V1" to "V5" show a badge. Any other value hides it, and
        // so does an empty value.
        if (!TextUtils.isEmpty(recomBussinessDTOs.get(position).getLevel())) {
            switch (recomBussinessDTOs.get(position).getLevel()) {
                case "V":
                    // The visibility check means a row recycled from a hidden-badge row is shown
                    // again before its icon is set.
                    if (holder.item_recom_bussiness_level_iv.getVisibility() == View.GONE) {
                        holder.item_recom_bussiness_level_iv.setVisibility(View.VISIBLE);
                    }
                    holder.item_recom_bussiness_level_iv.setImageResource(R.mipmap.v);
                    break;
                case "V1":
                    if (holder.item_recom_bussiness_level_iv.getVisibility() == View.GONE) {
                        holder.item_recom_bussiness_level_iv.setVisibility(View.VISIBLE);
                    }
                    holder.item_recom_bussiness_level_iv.setImageResource(R.mipmap.v1);
                    break;
                case "V2":
                    if (holder.item_recom_bussiness_level_iv.getVisibility() == View.GONE) {
                        holder.item_recom_bussiness_level_iv.setVisibility(View.VISIBLE);
                    }
                    holder.item_recom_bussiness_level_iv.setImageResource(R.mipmap.v2);
                    break;
                case "V3":
                    if (holder.item_recom_bussiness_level_iv.getVisibility() == View.GONE) {
                        holder.item_recom_bussiness_level_iv.setVisibility(View.VISIBLE);
                    }
                    holder.item_recom_bussiness_level_iv.setImageResource(R.mipmap.v3);
                    break;
                case "V4":
                    if (holder.item_recom_bussiness_level_iv.getVisibility() == View.GONE) {
                        holder.item_recom_bussiness_level_iv.setVisibility(View.VISIBLE);
                    }
                    holder.item_recom_bussiness_level_iv.setImageResource(R.mipmap.v4);
                    break;
                case "V5":
                    if (holder.item_recom_bussiness_level_iv.getVisibility() == View.GONE) {
                        holder.item_recom_bussiness_level_iv.setVisibility(View.VISIBLE);
                    }
                    holder.item_recom_bussiness_level_iv.setImageResource(R.mipmap.v5);
                    break;
                default:
                    if (holder.item_recom_bussiness_level_iv.getVisibility() == View.VISIBLE) {
                        holder.item_recom_bussiness_level_iv.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            if (holder.item_recom_bussiness_level_iv.getVisibility() == View.VISIBLE) {
                holder.item_recom_bussiness_level_iv.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(recomBussinessDTOs.get(position).getCompany())) {
            holder.item_recom_bussiness_company_tv.setText(recomBussinessDTOs.get(position).getCompany());
        } else {
            holder.item_recom_bussiness_company_tv.setText("");
        }
        if (!TextUtils.isEmpty(recomBussinessDTOs.get(position).getPtime())) {
            holder.item_recom_bussiness_time_tv.setText(recomBussinessDTOs.get(position).getPtime());
        } else {
            holder.item_recom_bussiness_time_tv.setText("");
        }
        if (!TextUtils.isEmpty(recomBussinessDTOs.get(position).getRequires())) {
            holder.item_recom_bussiness_requires_tv.setText(recomBussinessDTOs.get(position).getRequires());
        } else {
            holder.item_recom_bussiness_requires_tv.setText("");
        }
        if (!TextUtils.isEmpty(recomBussinessDTOs.get(position).getResources())){
            holder.item_recom_bussiness_resources_tv.setText(recomBussinessDTOs.get(position).getResources());
        } else {
            holder.item_recom_bussiness_resources_tv.setText("");
        }
        // A null picture list clears the images left from a previous binding. A non-null list is
        // rebuilt by setPicFlowLayout.
        if (recomBussinessDTOs.get(position).getPic() != null) {
            setPicFlowLayout(holder.item_recom_bussiness_pic_fl, recomBussinessDTOs.get(position).getPic(), position);
        } else {
            holder.item_recom_bussiness_pic_fl.removeAllViews();
        }
        // The login state is checked when the tap happens, not when the row is bound. Logged-in
        // users open the web detail page with the whole post; others get the login prompt.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInfoDTO != null && userInfoDTO.getUid() != null && !"".equals(userInfoDTO.getUid())) {
                    Intent intent = new Intent(context, RecomBussinessWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    // The post object is passed as a Serializable extra under "recomBussinessDTO".
                    // The same key is used by every screen this adapter opens.
                    bundle.putSerializable("recomBussinessDTO",recomBussinessDTOs.get(position) );
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    loginShow();
                }
            }
        });
        // The popup anchors to the tapped icon, and the captured position tells it which row to
        // act on.
        holder.item_recom_bussiness_more_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopupWindow(v, position);
            }
        });
    }

    /**
     * Tied straight to the list, so removing an entry in deleteBussiness shortens the list after
     * notifyDataSetChanged.
     */
    @Override
    public int getItemCount() {
        return recomBussinessDTOs.size();
    }

    /**
     * Caches the row's child views, found once in the constructor, so binding does no view
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        public  TextView item_recom_bussiness_more_tv;
        public  FlowLayout item_recom_bussiness_pic_fl;
        public  TextView  item_recom_bussiness_resources_tv;
        public  TextView  item_recom_bussiness_requires_tv;
        public  TextView  item_recom_bussiness_company_tv;
        public  ImageView item_recom_bussiness_level_iv;
        public  TextView item_recom_bussiness_work_tv;
        public  TextView item_recom_bussiness_name_tv;
        public  ImageView item_recom_bussiness_more_iv;
        public  TextView item_recom_bussiness_time_tv;
        public  ImageView item_recom_bussiness_head_iv;

        public ViewHolder(View itemView) {
            super(itemView);
            initView();
        }

        /**
         * The ids must exist in item_recom_bussiness. The casts assume those view types, such as a
         * FlowLayout for the picture area.
         */
        void initView(){
            item_recom_bussiness_more_tv = (TextView)itemView.findViewById(R.id.item_recom_bussiness_more_tv);
            item_recom_bussiness_pic_fl = (FlowLayout) itemView.findViewById(R.id.item_recom_bussiness_pic_fl);
            item_recom_bussiness_resources_tv = (TextView) itemView.findViewById(R.id.item_recom_bussiness_resources_tv);
            item_recom_bussiness_requires_tv = (TextView) itemView.findViewById(R.id.item_recom_bussiness_requires_tv);
            item_recom_bussiness_company_tv = (TextView) itemView.findViewById(R.id.item_recom_bussiness_company_tv);
            item_recom_bussiness_level_iv = (ImageView) itemView.findViewById(R.id.item_recom_bussiness_level_iv);
            item_recom_bussiness_work_tv = (TextView) itemView.findViewById(R.id.item_recom_bussiness_work_tv);
            item_recom_bussiness_name_tv = (TextView)itemView.findViewById(R.id.item_recom_bussiness_name_tv);
            item_recom_bussiness_more_iv = (ImageView) itemView.findViewById(R.id.item_recom_bussiness_more_iv);
            item_recom_bussiness_time_tv = (TextView)itemView.findViewById(R.id.item_recom_bussiness_time_tv);
            item_recom_bussiness_head_iv = (ImageView) itemView.findViewById(R.id.item_recom_bussiness_head_iv);
        }
    }

    /**
     * 设置图片 FlowLayout
     */
    private void setPicFlowLayout(FlowLayout tagFlowLayout, final ArrayList<PicDTO> picDTOs, final int position){
        // Rebuilds the picture area from scratch on each bind. It chooses between a grid of
        // fixed-size thumbnails for several images and one image sized to the post for a single
        // image.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Clearing first stops images from an earlier binding of this recycled row from piling up
        // with the new ones.
        tagFlowLayout.removeAllViews();
        // More than one picture uses square thumbnails. One picture, or an empty list, takes the
        // else branch; an empty list there adds nothing and leaves the area cleared.
        if(picDTOs.size() > 1) {
            for (int i = 0; i < picDTOs.size(); i++) {
                ImageView item_release_image_rl = (ImageView) layoutInflater.inflate(R.layout.item_recom_bussiness_pic_2, tagFlowLayout, false);
                // The side length is 150 times half of Screen.getScale(context). For example, a
                // scale of 3.0 gives 150 × 1.5 = 225 pixels per side.
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams((int) (150 * (Screen.getScale(context) / 2.0f)), (int) (150 * (Screen.getScale(context) / 2.0f)));
                item_release_image_rl.setLayoutParams(layoutParams);
                item_release_image_rl.setPadding(4, 4, 4, 4);
                ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).setUseMemCache(true).setIgnoreGif(false).build();
                // Thumbnails load the getS URL. The single-image branch loads getM instead.
                x.image().bind(item_release_image_rl, picDTOs.get(i).getS(), options);
                tagFlowLayout.addView(item_release_image_rl);
                // A final copy of the loop index is needed so each listener keeps its own image
                // index.
                final int finalI = i;
                item_release_image_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the image viewer with the whole post and the tapped index under
                        // "position", so the viewer can start at that image.
                        Intent intent = new Intent(context, ImageSwitchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("recomBussinessDTO",recomBussinessDTOs.get(position) );
                        bundle.putInt("position", finalI);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            for (int i = 0; i < picDTOs.size(); i++) {
                ImageView item_release_image_rl = (ImageView) layoutInflater.inflate(R.layout.item_recom_bussiness_pic_1, tagFlowLayout, false);
                try {
                    // The size comes from the post, not from the picture entry, and is scaled the
                    // same way as the thumbnails. For example, size_w "200" with a scale of 2.0
                    // gives 200 × 1.0 = 200 pixels wide.
                    if(recomBussinessDTOs.get(position).getSize_w() != null && recomBussinessDTOs.get(position).getSize_h() != null) {
                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams((int) (Integer.parseInt(recomBussinessDTOs.get(position).getSize_w()) * (Screen.getScale(context) / 2.0f)), (int) (Integer.parseInt(recomBussinessDTOs.get(position).getSize_h()) * (Screen.getScale(context) / 2.0f)));
                        item_release_image_rl.setLayoutParams(layoutParams);
                    }
                } catch (Exception e){
                    // 尺寸无法解析时保留默认布局
                }
                ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).setUseMemCache(true).setIgnoreGif(false).build();
                // The single image loads the getM URL.
                x.image().bind(item_release_image_rl, picDTOs.get(i).getM(), options);
                tagFlowLayout.addView(item_release_image_rl);
                final int finalI = i;
                item_release_image_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageSwitchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("recomBussinessDTO",recomBussinessDTOs.get(position) );
                        bundle.putInt("position", finalI);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 更多 PopupWindow
     * @param v
     */
    private void morePopupWindow(View v, final int position) {
        // Builds a popup with two image buttons. The icons and actions change with ownership: the
        // author sees delete and refresh, and everyone else sees message and like.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_item_recom_bussiness_more, null);
        ImageView popupwindow_recom_bussiness_more_left_iv = (ImageView) popupView.findViewById(R.id.popupwindow_recom_bussiness_more_left_iv);
        ImageView popupwindow_recom_bussiness_more_right_iv = (ImageView)popupView.findViewById(R.id.popupwindow_recom_bussiness_more_right_iv);
        // Ownership means a logged-in user whose uid equals the post's uid. If there is no user,
        // the else branch shows the non-owner icons.
        if(userInfoDTO != null && userInfoDTO.getUid() != null && !"".equals(userInfoDTO.getUid())&& userInfoDTO.getUid().equals(recomBussinessDTOs.get(position).getUid())){
            popupwindow_recom_bussiness_more_left_iv.setImageResource(R.mipmap.iv_recom_bussiness_item_delete);
            popupwindow_recom_bussiness_more_right_iv.setImageResource(R.mipmap.iv_recom_bussiness_item_refresh);
        } else {
            popupwindow_recom_bussiness_more_left_iv.setImageResource(R.mipmap.iv_recom_bussiness_item_message);
            // A like status of exactly "0" shows the like icon. Any other value shows the second
            // like icon.
            if(recomBussinessDTOs.get(position).getLike_status().equals("0")){
                popupwindow_recom_bussiness_more_right_iv.setImageResource(R.mipmap.iv_recom_bussiness_item_like);
            } else {
                popupwindow_recom_bussiness_more_right_iv.setImageResource(R.mipmap.iv_recom_bussiness_item_like_2);
            }
        }

        // The final true makes the popup focusable. The background drawable is set as well.
        popupWindow_item_recom_bussiness_more = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_item_recom_bussiness_more.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow_item_recom_bussiness_more.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_item_recom_bussiness_more.setFocusable(true);
        popupWindow_item_recom_bussiness_more.setOutsideTouchable(false);
        popupWindow_item_recom_bussiness_more.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Drops the popup below the icon, shifted left by 112 and up by 15, each times
        // Screen.getScale(context). For example, a scale of 2.0 shifts it 224 pixels left and 30
        // up.
        popupWindow_item_recom_bussiness_more.showAsDropDown(v, -(int) (112 * Screen.getScale(context)), -(int) (15 * Screen.getScale(context)));

        // The login and ownership checks are repeated when the tap happens, because userInfoDTO
        // may have changed while the popup was open.
        popupwindow_recom_bussiness_more_left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInfoDTO != null && userInfoDTO.getUid() != null && !"".equals(userInfoDTO.getUid())) {
                    if(userInfoDTO.getUid().equals(recomBussinessDTOs.get(position).getUid())) {
                        deleteBussiness(position);
                    } else {
                        Intent intent = new Intent(context, RecomBussinessWebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("recomBussinessDTO",recomBussinessDTOs.get(position) );
                        // The extra "from" = "message" tells the detail page it was opened from
                        // the message action and not from a plain row tap.
                        bundle.putString("from", "message");
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                } else {
                    loginShow();
                }
                // Dismissed on every path, including the login prompt, through the shared field
                // that holds this popup.
                popupWindow_item_recom_bussiness_more.dismiss();
            }
        });
        popupwindow_recom_bussiness_more_right_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInfoDTO != null && userInfoDTO.getUid() != null && !"".equals(userInfoDTO.getUid())) {
                    if(userInfoDTO.getUid().equals(recomBussinessDTOs.get(position).getUid())) {
                        // isFree and cost_money are static fields of RecomBussinessActivity,
                        // shared across screens. When isFree is 0, the author must confirm a paid
                        // refresh first; otherwise the preview page opens directly.
                        if(RecomBussinessActivity.isFree == 0){
                            ExitDialog exitDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
                                @Override
                                public void setSureCallBack(Object object) {
                                    // Opens the refresh preview and passes the cost as a string,
                                    // the free flag as a boolean and the post.
                                    Intent intent = new Intent(context, RecomBussinessPreviewWebViewActivity.class);
                                    Bundle bundle = new Bundle();
                                    LogUtils.i("    @@@@    cost_money="+ RecomBussinessActivity.cost_money);
                                    bundle.putString("cost_money", String.valueOf(RecomBussinessActivity.cost_money));
                                    // isFree is read again when the confirm button is tapped, so
                                    // the boolean reflects its value at that moment.
                                    if(RecomBussinessActivity.isFree == 0){
                                        bundle.putBoolean("isFree", false);
                                    } else {
                                        bundle.putBoolean("isFree", true);
                                    }
                                    bundle.putSerializable("recomBussinessDTO",recomBussinessDTOs.get(position) );
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }

                                @Override
                                public void setCancleCallBack() {

                                }
                            });
                            exitDialog.show();
                            // The title includes the current cost_money, so the price the user
                            // confirms matches the "cost_money" extra sent when the tap happens,
                            // unless that static field changes in between.
                            exitDialog.setTitleText("您好，今天的免费机会已使用。支付"+ RecomBussinessActivity.cost_money +"元。立即完成刷新。");
                        } else {
                            Intent intent = new Intent(context, RecomBussinessPreviewWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            LogUtils.i("    @@@@    cost_money="+ RecomBussinessActivity.cost_money);
                            bundle.putString("cost_money", "" + String.valueOf(RecomBussinessActivity.cost_money));
                            if(RecomBussinessActivity.isFree == 0){
                                bundle.putBoolean("isFree", false);
                            } else {
                                bundle.putBoolean("isFree", true);
                            }
                            bundle.putSerializable("recomBussinessDTO",recomBussinessDTOs.get(position) );
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    } else {
                        // Non-authors toggle their like through the server. The popup icon was
                        // chosen from like_status when the popup opened.
                        likeBussines(position);
                    }
                } else {
                    loginShow();
                }
                // Closes the popup after every branch, just as the left button does.
                popupWindow_item_recom_bussiness_more.dismiss();
            }
        });
    }

    /**
     * 对话框 login
     */
    private void loginShow() {
        // Confirming opens the login screen; cancelling does nothing. Login state is rechecked on
        // the next tap, since the adapter is not told about the login.
        ExitDialog exitDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object object) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText("尚未登录,是否去登录");
        exitDialog.setLeftText("取消");
        exitDialog.setRightText("登录");
    }

    /**
     * 删除
     */
    private void deleteBussiness(final int position){
        // Does nothing on the server without a network connection; it only shows the
        // network-failure toast.
        if(NetWrokCheck.isCheck(context)) {
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
            loadingDialog.setText("删除中...");
            // The row object is captured before the request, so the success handler removes that
            // exact post by object, even if positions shift while the request is running.
            final RecomBussinessDTO deleteDTO = recomBussinessDTOs.get(position);
            RequestParams requestParams = new RequestParams("https://app.sample-host.example/api5.php/Business/delBusiness.html");
            // Sends the user's uid and pwd from userInfoDTO. Callers reach this only after the
            // logged-in check, so userInfoDTO is not null here.
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("business_id", recomBussinessDTOs.get(position).getId());
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if(result != null){
                        JsonOneStringObjectDTO jsonOneObjectDTO= JsonUtils.getCode(result);
                        if(jsonOneObjectDTO != null){
                            // The server's message is shown whatever the code. Only code 200
                            // changes the list.
                            ShowToast.showToast(context, jsonOneObjectDTO.getMsg());
                            if(jsonOneObjectDTO.getCode() == 200) {
                                // Removal by object and a full redraw. After that, getItemCount is
                                // one smaller and later rows move up one position.
                                recomBussinessDTOs.remove(deleteDTO);
                                notifyDataSetChanged();
                            }
                        } else {
                            ShowToast.showToast(context, context.getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(context, context.getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callErrorBack() {

                }

                @Override
                public void callCancelBack() {

                }

                // Runs after the request ends and closes the shared loading dialog, so the dialog
                // closes whether the request worked or not.
                @Override
                public void callFinishBack() {
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }else {
            ShowToast.showToast(context, context.getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * Toggles the current user's like on a post. The server records the change, and on success the
     * local row flips its status and count so the list matches without a reload.
     */
    private void likeBussines(final int position){
        if(NetWrokCheck.isCheck(context)) {
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            // Uses the same uid, pwd and business_id fields as delete, so the same logged-in
            // precondition applies.
            RequestParams requestParams = new RequestParams("https://app.sample-host.example/api5.php/Business/likedForBusiness.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("business_id", recomBussinessDTOs.get(position).getId());
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if(result != null){
                        JsonOneStringObjectDTO jsonOneObjectDTO= JsonUtils.getCode(result);
                        if(jsonOneObjectDTO != null){
                            ShowToast.showToast(context, jsonOneObjectDTO.getMsg());
                            if(jsonOneObjectDTO.getCode() == 200) {
                                // The row is read by index when the response arrives. A status of
                                // "0" becomes "1" and the count rises by one, for example like "5"
                                // becomes "6". Any other status becomes "0" and the count drops by
                                // one.
                                if(recomBussinessDTOs.get(position).getLike_status().equals("0")) {
                                    recomBussinessDTOs.get(position).setLike_status("1");
                                    int like_num = Integer.parseInt(recomBussinessDTOs.get(position).getLike());
                                    // The count is kept as a string, so it is parsed, changed and
                                    // turned back into a string.
                                    recomBussinessDTOs.get(position).setLike(String.valueOf(like_num + 1));
                                } else {
                                    recomBussinessDTOs.get(position).setLike_status("0");
                                    int like_num = Integer.parseInt(recomBussinessDTOs.get(position).getLike());
                                    recomBussinessDTOs.get(position).setLike(String.valueOf(like_num- 1));
                                }
                                // A full redraw updates this row's like data, and the next popup
                                // for the row shows the matching like icon.
                                notifyDataSetChanged();
                            }
                        } else {
                            ShowToast.showToast(context, context.getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(context, context.getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callErrorBack() {

                }

                @Override
                public void callCancelBack() {

                }

                @Override
                public void callFinishBack() {
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }else {
            ShowToast.showToast(context, context.getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * 支付回调
     */
    public  interface RecomBussinessPayCallBack{
        /**
         * Receives the post the payment is for.
         */
        void callBack(RecomBussinessDTO recomBussinessDTO);
    }

    /**
     * A null argument is ignored, so a listener already set stays in place.
     */
    public void setRecomBussinessPayCallBack(RecomBussinessPayCallBack recomBussinessPayCallBack) {
        if(recomBussinessPayCallBack != null){
            this.recomBussinessPayCallBack = recomBussinessPayCallBack;
        }
    }

}
