/*
 * Feeds a RecyclerView of industry entries from a list of IndustryDTO, each row an icon and a
 * name. Rows are bound by position, and taps are forwarded to a MyItemClickListener registered by
 * the caller, which receives the clicked view, its IndustryDTO and the position.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.MyItemClickListener;
import com.tellefen.xu.jumai.bean.IndustryDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.ViewHolder> {

    private List<IndustryDTO> list = new ArrayList<>();
    private Context context;

    public HomeRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_rv, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Keeps the caller's list object itself, so addData appends into it; null is ignored.
     */
    public void setData(List<IndustryDTO> list){
        if (list != null){
            this.list = list;
            notifyDataSetChanged();
        }
    }
    public void addData(List<IndustryDTO> list){
        if (list != null){
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null thumb_icon shows the app logo, the marker "-1" shows the iv_all image, and any
        // other value is loaded as a circular remote image. If building the options or binding
        // throws, the logo is shown instead.
        if (list.get(position).getThumb_icon() != null){
            if ("-1".equals(list.get(position).getThumb_icon())){
                holder.item_home_rv_iv.setImageResource(R.mipmap.iv_all);
            }else {
                try {
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setLoadingDrawableId(R.mipmap.iv_head_defult)   //加载中显示的图
                            .setFailureDrawableId(R.mipmap.iv_head_defult)   //加载错误显示的图
                            .setUseMemCache(true)   //使用内存缓存。
                            .setCircular(true)      //显示圆形图片。
                            .setIgnoreGif(true)     //忽略gif图片。
                            .build();
                    x.image().bind(holder.item_home_rv_iv,list.get(position).getThumb_icon(),imageOptions);
                }catch (Exception e){
                    holder.item_home_rv_iv.setImageResource(R.mipmap.ic_logo);
                }
            }
        }else {
            holder.item_home_rv_iv.setImageResource(R.mipmap.ic_logo);
        }
        // A null name clears the text so a recycled row keeps no old label.
        if (list.get(position).getName() != null){
            holder.item_home_rv_tv.setText(list.get(position).getName());
        }else {
            holder.item_home_rv_tv.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myItemClickListener is read without a null check, so setMyOnItemClickListener
                // must be called before any row is tapped.
                myItemClickListener.onItemClick(v,list.get(position),position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static so it can use the adapter's context for dip2px. Each icon is sized once per
     * created holder to one sixth of MainFragment.width (1080 gives 180 px) by 54 dp.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView item_home_rv_iv ;
        public TextView item_home_rv_tv;

        public ViewHolder(View view) {
            super(view);
            item_home_rv_iv = (SimpleDraweeView) itemView.findViewById(R.id.item_home_rv_iv);
            item_home_rv_iv.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width/6,Screen.dip2px(context,54.0F)));
            item_home_rv_tv = (TextView) itemView.findViewById(R.id.item_home_rv_tv);
        }
    }

    private MyItemClickListener<IndustryDTO> myItemClickListener ;

    /**
     * Takes a raw MyItemClickListener and stores it in the IndustryDTO-typed field that is read on
     * each tap.
     */
    public void setMyOnItemClickListener(MyItemClickListener listener){
        myItemClickListener = listener;
    }
}
