/*
 * Fills a RecyclerView with six share options for one party, each row showing an icon and a label
 * taken from two parallel arrays by position. Tapping a row branches on that same position: the
 * first four rows hand a share to ShareSDK's OnekeyShare for a chosen platform, the fifth copies
 * the party link to the clipboard, and the sixth opens QRCodeActivity with the party. Every share
 * and the copied text use one link built from the party's fields plus the longitude and latitude
 * held on MyApplication. The arrays, the switch cases and the item count must stay in the same
 * order and length.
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

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.QRCodeActivity;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.tools.ShowToast;

public class PartySuccessAdapter extends RecyclerView.Adapter<PartySuccessAdapter.ViewHolder> {
    /**
     * Icon for each row, indexed by adapter position; entry N must match texts[N] and switch case
     * N in onBindViewHolder.
     */
    private int[] images = {
            R.mipmap.iv_wx, R.mipmap.iv_wx_p, R.mipmap.iv_qq, R.mipmap.iv_qq_k, R.mipmap.iv_copy_url, R.mipmap.iv_qr_code
    };
    /**
     * Row labels in the same order as images, so the label, icon and click action of a row all
     * come from one position.
     */
    private String[] texts = new String[]{"微信好友","朋友圈","QQ好友","QQ空间","复制链接","生成二维码"};
    /**
     * Supplies the title, base URL, id, uid and share picture for every action, and is passed
     * whole to the QR screen.
     */
    private PartyDTO partyDTO;
    /**
     * Used to show the share dialog and start QRCodeActivity. Its application context is cast to
     * MyApplication to read the location, so a context from another application class would throw
     * ClassCastException.
     */
    private Context context;
    public PartySuccessAdapter(Context context,PartyDTO partyDTO) {
        this.partyDTO=partyDTO;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_party_success, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position runs 0 to 5 because getItemCount returns images.length, so both arrays are
        // indexed in range as long as they stay the same length.
        holder.item_party_success_iv.setImageResource(images[position]);
        holder.item_party_success_tv.setText(texts[position]);
        // A new listener replaces the old one on each bind. It captures the position given to this
        // bind, which is correct here because the list never changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh OnekeyShare per tap, so settings from an earlier share never carry over.
                OnekeyShare oks = new OnekeyShare();
                switch (position){
                    // Cases 0 to 3 are identical except for the platform name. Title and text both
                    // get the same prefix before the party title.
                    case 0:
                        oks.setPlatform(Wechat.NAME);
                        oks.setText("<点击报名>" + partyDTO.getTitle());
                        oks.setTitle("<点击报名>" + partyDTO.getTitle());
                        // Link format: base URL, then id, uid, longitude, latitude and isshare=1.
                        // For example, with base U, id 5, uid 9, longitude 120.1 and latitude
                        // 30.2, the result is
                        // U?id=5&uid=9&longitude=120.1&latitude=30.2&isshare=1. The location is
                        // read at tap time, not at bind time.
                        oks.setTitleUrl(partyDTO.getUrl() +"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1");
                        oks.setImageUrl(partyDTO.getSharepic());
                        // Same string as the title URL, so both link fields point at one page.
                        oks.setUrl(partyDTO.getUrl()+"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1");
                        // Silent mode is set before show, with the platform already fixed, so the
                        // user is not asked to pick a target.
                        oks.setSilent(true);
                        oks.show(context);
                        break;
                    case 1:
                        // Same share as case 0, sent to WeChat Moments.
                        oks.setPlatform(WechatMoments.NAME);
                        oks.setText("<点击报名>" + partyDTO.getTitle());
                        oks.setTitle("<点击报名>" + partyDTO.getTitle());
                        oks.setTitleUrl(partyDTO.getUrl() +"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1");
                        oks.setImageUrl(partyDTO.getSharepic());
                        oks.setUrl(partyDTO.getUrl()+"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1");
                        oks.setSilent(true);
                        oks.show(context);
                        break;
                    case 2:
                        // Same share as case 0, sent to QQ.
                        oks.setPlatform(QQ.NAME);
                        oks.setText("<点击报名>" + partyDTO.getTitle());
                        oks.setTitle("<点击报名>" + partyDTO.getTitle());
                        oks.setTitleUrl(partyDTO.getUrl() +"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1");
                        oks.setImageUrl(partyDTO.getSharepic());
                        oks.setUrl(partyDTO.getUrl()+"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1");
                        oks.setSilent(true);
                        oks.show(context);
                        break;
                    case 3:
                        // Same share as case 0, sent to QZone.
                        oks.setPlatform(QZone.NAME);
                        oks.setText("<点击报名>" + partyDTO.getTitle());
                        oks.setTitle("<点击报名>" + partyDTO.getTitle());
                        oks.setTitleUrl(partyDTO.getUrl() +"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1");
                        oks.setImageUrl(partyDTO.getSharepic());
                        oks.setUrl(partyDTO.getUrl()+"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1");
                        oks.setSilent(true);
                        oks.show(context);
                        break;
                    case 4:
                        // The clipboard service is fetched through the static
                        // MyApplication.context rather than the adapter's context.
                        ClipboardManager clip = (ClipboardManager) MyApplication.context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(partyDTO.getUrl() +"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1");
                        // The link is rebuilt and compared with what the clipboard now holds; the
                        // success toast shows only when they match, otherwise the failure toast
                        // shows.
                        if (clip.getText().equals(partyDTO.getUrl() +"?id="+ partyDTO.getId() + "&uid="+partyDTO.getUid()+"&longitude="+
                                String.valueOf((((MyApplication) context.getApplicationContext()).longitude)) +
                                "&latitude="+String.valueOf(((MyApplication) context.getApplicationContext()).latitude)
                                + "&isshare=1"))
                            ShowToast.showToast(MyApplication.context,"复制成功");
                        else
                            ShowToast.showToast(MyApplication.context,"复制失败");
                        break;
                    case 5:
                        // The whole party object is put in the intent extra, so PartyDTO must be
                        // Serializable or Parcelable for this putExtra call to compile.
                        Intent intent=new Intent(context, QRCodeActivity.class);
                        intent.putExtra("partyDTO",partyDTO);
                        context.startActivity(intent);
                        break;
                    // Unreachable while the arrays hold six entries.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count comes from images alone, so adding an icon without a label would throw
        // ArrayIndexOutOfBoundsException in onBindViewHolder.
        return images.length;
    }

    /**
     * Looks up both child views once per inflated row, so rebinding only sets the image, text and
     * listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_party_success_iv;
        public TextView item_party_success_tv;
        public ViewHolder(View itemView) {
            super(itemView);
            item_party_success_iv = (ImageView) itemView.findViewById(R.id.item_party_success_iv);
            item_party_success_tv = (TextView) itemView.findViewById(R.id.item_party_success_tv);
        }
    }
}
