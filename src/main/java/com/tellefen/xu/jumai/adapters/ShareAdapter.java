/*
 * Builds a six-cell share menu for one party: each cell shows an icon and label and, when tapped,
 * sends the party's link to one social platform through ShareSDK's OnekeyShare, copies that link
 * to the clipboard, or opens a QR code screen. The constructor initializes ShareSDK and caches the
 * party and the saved user info. Every click then builds the link from those cached objects plus
 * the longitude and latitude held on the application object at click time. The bound position
 * picks both the cell's look and which action its click runs, so the two arrays and the switch
 * must stay in the same order.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.QRCodeActivity;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    /**
     * Labels for the six cells, indexed by adapter position; entry n must describe the action
     * handled by case n of the click switch.
     */
    private String[] texts = new String[]{"微信好友", "朋友圈", "QQ好友", "QQ空间", "复制链接", "生成二维码"};

    /**
     * Icons in the same order as the labels; this array's length is the item count, so both arrays
     * must keep equal length or binding indexes past the shorter one.
     */
    private int[] images = new int[]{R.mipmap.iv_wx, R.mipmap.iv_wx_p, R.mipmap.iv_qq, R.mipmap.iv_qq_k, R.mipmap.iv_copy_url, R.mipmap.iv_qr_code};

    /**
     * Party being shared; its url, id or playid, title and share picture feed every link and
     * message built on click.
     */
    private PartyDTO partyDTO_Share;

    /**
     * User info read once in the constructor; its uid goes into every shared link, and the field
     * is never refreshed while this adapter lives.
     */
    private UserInfoDTO userInfoDTO;

    /**
     * Context used to reach the application object for coordinates, to show the share UI and to
     * start the QR activity.
     */
    private Context context;

    /**
     * Precondition: the context's application object must be a MyApplication, since each click
     * casts to it to read the coordinates.
     */
    public ShareAdapter(Context context, PartyDTO partyDTO) {
        //一定要先初始化
        ShareSDK.initSDK(context);
        partyDTO_Share = partyDTO;
        userInfoDTO = SaveTools.getUserInfo(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates each cell with the parent for layout params but without attaching it, leaving
        // RecyclerView to add it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_party_success, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position picks both the icon and the label, so cell n always shows entry n of each
        // array.
        holder.item_party_success_iv.setImageResource(images[position]);
        holder.item_party_success_tv.setText(texts[position]);
        // A fresh listener is set on every bind; it captures this bind's position, which decides
        // the action below.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new OnekeyShare is configured per click, so settings from one share do not
                // carry into the next.
                final OnekeyShare oks = new OnekeyShare();
                // Cases 0 to 3 differ only in the platform constant; case 4 copies the link and
                // case 5 opens the QR screen. Any other position does nothing.
                switch (position) {
                    case 0:
                        // Names the single platform this share targets.
                        oks.setPlatform(Wechat.NAME);
                        oks.setText("<点击报名>" + partyDTO_Share.getTitle());
                        oks.setTitle("<点击报名>" + partyDTO_Share.getTitle());

                        // Parties with a non-null id use it as the link's id parameter; otherwise
                        // playid fills that parameter, so both kinds of party share one link
                        // shape.
                        if (partyDTO_Share.getId() != null) {
                            // Example: url "U", id 7, uid 3, longitude 120.5, latitude 30.2 give
                            // "U?id=7&uid=3&longitude=120.5&latitude=30.2&isshare=1"; the same
                            // string becomes both the title link and the main link.
                            oks.setTitleUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                            oks.setImageUrl(partyDTO_Share.getSharepic());
                            oks.setUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        } else {
                            oks.setTitleUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                            oks.setImageUrl(partyDTO_Share.getSharepic());
                            oks.setUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        }

                        // 启动分享GUI
                        oks.setSilent(true);
                        oks.show(context);
                        break;

                    case 1:
                        // Same setup as the first case, with the moments platform as target.
                        oks.setPlatform(WechatMoments.NAME);
                        oks.setText("<点击报名>" + partyDTO_Share.getTitle());
                        oks.setTitle("<点击报名>" + partyDTO_Share.getTitle());

                        if (partyDTO_Share.getId() != null) {
                            oks.setTitleUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                            oks.setImageUrl(partyDTO_Share.getSharepic());
                            oks.setUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        } else {
                            oks.setTitleUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                            oks.setImageUrl(partyDTO_Share.getSharepic());
                            oks.setUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        }

                        // 启动分享GUI
                        oks.setSilent(true);
                        oks.show(context);
                        break;

                    case 2:
                        // Same setup as the first case, with the QQ platform as target.
                        oks.setPlatform(QQ.NAME);
                        oks.setText("<点击报名>" + partyDTO_Share.getTitle());
                        oks.setTitle("<点击报名>" + partyDTO_Share.getTitle());

                        if (partyDTO_Share.getId() != null) {
                            oks.setTitleUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                            oks.setImageUrl(partyDTO_Share.getSharepic());
                            oks.setUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        } else {
                            oks.setTitleUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                            oks.setImageUrl(partyDTO_Share.getSharepic());
                            oks.setUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        }

                        // 启动分享GUI
                        oks.setSilent(true);
                        oks.show(context);
                        break;

                    case 3:
                        // Same setup as the first case, with the QZone platform as target.
                        oks.setPlatform(QZone.NAME);
                        oks.setText("<点击报名>" + partyDTO_Share.getTitle());
                        oks.setTitle("<点击报名>" + partyDTO_Share.getTitle());

                        if (partyDTO_Share.getId() != null) {
                            oks.setTitleUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                            oks.setImageUrl(partyDTO_Share.getSharepic());
                            oks.setUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        } else {
                            oks.setTitleUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                            oks.setImageUrl(partyDTO_Share.getSharepic());
                            oks.setUrl(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        }

                        // 启动分享GUI
                        oks.setSilent(true);
                        oks.show(context);
                        break;

                    case 4:
                        // Gets the clipboard service through the static application context rather
                        // than the adapter's context.
                        ClipboardManager clip = (ClipboardManager) MyApplication.context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the same link the share cases build, chosen by the same
                        // id-or-playid rule.
                        if (partyDTO_Share.getId() != null) {
                            clip.setText(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        } else {
                            clip.setText(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1");
                        }
                        // Reads the clipboard back and compares it with both the id form and the
                        // playid form of the link; a match with either counts as success, so the
                        // toast depends on what the clipboard now holds.
                        if (clip.getText().equals(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getId() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1") || clip.getText().equals(partyDTO_Share.getUrl() + "?id=" + partyDTO_Share.getPlayid() + "&uid=" + userInfoDTO.getUid() + "&longitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).longitude) + "&latitude=" + String.valueOf(((MyApplication) context.getApplicationContext()).latitude) + "&isshare=1")) {
                            ShowToast.showToast(MyApplication.context, "复制成功");
                        } else {
                            ShowToast.showToast(MyApplication.context, "复制失败");
                        }
                        break;

                    case 5:
                        // Hands the whole party to the QR screen under the key "partyDTO";
                        // whatever reads it there has to use the same key.
                        Intent intent = new Intent(context, QRCodeActivity.class);
                        // This putExtra overload requires PartyDTO to be Serializable or
                        // Parcelable.
                        intent.putExtra("partyDTO", partyDTO_Share);
                        context.startActivity(intent);
                        break;
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // Always six, taken from the icon array; the label array and the switch cases must match
        // this count.
        return images.length;
    }

    /**
     * Inner holder that keeps the icon and label views of one cell, so binding reuses them instead
     * of looking them up each time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_party_success_iv;

        public TextView item_party_success_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in the cell layout; findViewById returns null otherwise, and the
            // setters in binding would then be called on null.
            item_party_success_iv = (ImageView) itemView.findViewById(R.id.item_party_success_iv);
            item_party_success_tv = (TextView) itemView.findViewById(R.id.item_party_success_tv);
        }
    }
}
