/*
 * Shows a pull-to-refresh list of orders filled from four fixed sample entries. onCreate binds the
 * views through init, sets up the top bar so its left button closes the screen, and attaches a
 * refresh listener. It then loads the list with setData(0), while a pull-down calls setData(1).
 * setData refills the shared orderDTOs list in place and ends the refresh indicator when a pull
 * started it. It then either creates the adapter once or tells it the data changed, and the
 * adapter shows each order's state with one of two labels and colors.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.OrderDTO;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.views.PullToRefreshLayout;
import com.tellefen.xu.jumai.views.PullableListView;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.ArrayList;

/**
 * 订单列表页面
 */
public class MyOrderActivity extends BaseActivity {
    /**
     * The adapter is handed this exact list instance, so setData changes it in place with clear
     * and add instead of assigning a new list.
     */
    private ArrayList<OrderDTO> orderDTOs = new ArrayList<>();
    private PullToRefreshLayout my_order_refresh_prl;
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private PullableListView my_order_plv;
    /**
     * Stays null until the first setData call, which uses that null check to decide between
     * creating the adapter and notifying it.
     */
    private CommonAdapter<OrderDTO> mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // Must run before any of the view fields below are used, since they stay null until init
        // assigns them.
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.about_us_str));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                // The left back button finishes this activity; the right button has no action.
                MyOrderActivity.this.finish();
            }

            @Override
            public void setRightBack() {

            }
        });
        // Pull-up is switched off on the list, and onLoadMore below is empty, so only the
        // pull-down path does any work.
        my_order_plv.setIsPullUp(false);
        my_order_refresh_prl.setPullDownUp(true, false);
        my_order_refresh_prl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // State 1 marks a refresh started by the user's pull, so setData will end the
                // refresh indicator.
                setData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        // The initial load passes 0, so no refresh is finished, and because mAdapter is still null
        // this call creates and attaches the adapter.
        setData(0);
        my_order_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    void init(){
        my_order_refresh_prl=(PullToRefreshLayout)findViewById(R.id.my_order_refresh_prl);
        statebar_ll=(LinearLayout)findViewById(R.id.statebar_ll);
        tbt=(TopBarTitle)findViewById(R.id.tbt);
        my_order_plv=(PullableListView)findViewById(R.id.my_order_plv);
    }

    void setData(int state){
        // Clearing first keeps repeated refreshes from piling up duplicates, so after every call
        // the list holds exactly four entries.
        orderDTOs.clear();
        OrderDTO orderDTO=new OrderDTO();
        orderDTO.setOrderId("订单号：0000232323232");
        orderDTO.setOrderName("数码相机");
        orderDTO.setOrderExplice("数码相机说明文字");
        orderDTO.setOrderPrice("¥6000");
        orderDTO.setOrderState(1);
        orderDTO.setOrderTime("2015-09-03 14:30");
        orderDTOs.add(orderDTO);
        OrderDTO orderDTO1=new OrderDTO();
        orderDTO1.setOrderId("订单号：0000232326782");
        orderDTO1.setOrderName("数码相机");
        orderDTO1.setOrderExplice("数码相机说明文字");
        orderDTO1.setOrderPrice("¥6000");
        orderDTO1.setOrderState(1);
        orderDTO1.setOrderTime("2015-09-02 13:30");
        orderDTOs.add(orderDTO1);
        OrderDTO orderDTO2=new OrderDTO();
        orderDTO2.setOrderId("订单号：0000232323652");
        orderDTO2.setOrderName("数码相机");
        orderDTO2.setOrderExplice("数码相机说明文字");
        orderDTO2.setOrderPrice("¥6000");
        orderDTO2.setOrderState(0);
        orderDTO2.setOrderTime("2015-09-01 12:30");
        orderDTOs.add(orderDTO2);
        OrderDTO orderDTO3=new OrderDTO();
        orderDTO3.setOrderId("订单号：0000232323777");
        orderDTO3.setOrderName("数码相机");
        orderDTO3.setOrderExplice("数码相机说明文字");
        orderDTO3.setOrderPrice("¥6000");
        orderDTO3.setOrderState(0);
        orderDTO3.setOrderTime("2015-09-01 10:30");
        orderDTOs.add(orderDTO3);
        // Only a pull-driven call ends the refresh here, and the 0 is passed on to the layout
        // unchanged.
        if(state==1){
            my_order_refresh_prl.refreshFinish(0);
        }
        // Later calls skip creation and only notify, which works because the adapter's list was
        // changed in place.
        if(mAdapter==null){
            mAdapter=new CommonAdapter<OrderDTO>(this,orderDTOs,R.layout.item_order_lisview) {
                @Override
                public void convert(ViewHolder helper, OrderDTO item,int position) {
                    helper.setText(R.id.item_order_listview_orderid_tv,item.getOrderId());
                    TextView orderestate_tv=helper.getView(R.id.item_order_listview_orderestate_tv);
                    // Any state other than 1 gets the failure label in grey; for example, the last
                    // two sample entries with state 0 show that label.
                    if(item.getOrderState()==1){
                        orderestate_tv.setText("交易成功");
                        orderestate_tv.setTextColor(getResources().getColor(R.color.green_57));
                    }else{
                        orderestate_tv.setText("交易失败");
                        orderestate_tv.setTextColor(getResources().getColor(R.color.grey_66));
                    }
                    // The remaining fields are copied straight into their text views with no
                    // formatting.
                    helper.setText(R.id.item_order_listview_ordername_tv,item.getOrderName());
                    helper.setText(R.id.item_order_listview_orderprice_tv,item.getOrderPrice());
                    helper.setText(R.id.item_order_listview_ordertime_tv,item.getOrderTime());
                    helper.setText(R.id.item_order_listview_orderexplice_tv,item.getOrderExplice());
                }
            };
            my_order_plv.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }
}
