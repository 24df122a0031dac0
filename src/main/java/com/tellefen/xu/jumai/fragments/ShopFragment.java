/*
 * Shows a shop grid with pull-down refresh and load-more, filled with placeholder ShopDTO items,
 * each with a countdown. Every batch holds ten items named "UTOO" with a time of "100".
 * setAdapterData builds or extends the shared arrayList. setmAdapter puts a new CommonAdapter on
 * that list and starts the countdown thread, while load-more only notifies the existing adapter
 * and restarts the thread. The thread and the UI thread share arrayList and result, and onDestroy
 * sets arrayList to null so the thread stops.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.ShopSecondActivity;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.ShopDTO;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.views.PullToRefreshLayout;
import com.tellefen.xu.jumai.views.PullableGridView;
import com.tellefen.xu.jumai.views.TimeView;

import java.util.ArrayList;

/**
 * 商城的页面
 */
public class ShopFragment extends BaseFragment {


    /**
     * Bundle keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String TAG = "ShopFragment";
    private ArrayList<ShopDTO> arrayList = new ArrayList<>();
    private PullToRefreshLayout shop_refresh_prl;
    private PullableGridView shop_pgv;
    private CommonAdapter<ShopDTO> mAdapter;
    /**
     * The countdown thread; start() interrupts the old one before replacing it.
     */
    private Thread thread;
    private LinearLayout main_shop_statebar_ll;


    public ShopFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ShopFragment.
     */
    public static ShopFragment newInstance(String param1, String param2) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_shop);
        init();
        StateBar.setStateBar(getContext(), main_shop_statebar_ll, R.color.blue);
        shop_refresh_prl.setPullDownUp(true, true);
        // Refresh maps to state 1 and load-more to state 2 of setAdapterData; the first fill below
        // uses state 0.
        shop_refresh_prl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                setAdapterData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                setAdapterData(2);
            }
        });

        setAdapterData(0);

        // Every item opens ShopSecondActivity; the position is not passed on.
        shop_pgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ShopSecondActivity.class);
                startActivity(intent);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * 初始化控件id
     */
    void init() {
        shop_refresh_prl = (PullToRefreshLayout) findViewById(R.id.shop_refresh_prl);
        main_shop_statebar_ll = (LinearLayout) findViewById(R.id.main_shop_statebar_ll);
        shop_pgv = (PullableGridView) findViewById(R.id.shop_pgv);
    }


    /**
     * state 0 is the first fill, 1 a refresh that also calls refreshFinish(0), and 2 a load-more.
     * States 0 and 1 replace arrayList with ten new items and rebuild the adapter through
     * setmAdapter.
     */
    private void setAdapterData(int state) {
        switch (state) {
            case 0:

                // A new list object replaces the old one; the thread reads the arrayList field
                // afresh on each pass of its loop.
                arrayList = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    ShopDTO shopDTO = new ShopDTO();
                    shopDTO.setShopName("UTOO");
                    shopDTO.setTime("100");
                    arrayList.add(shopDTO);

                }
                setmAdapter();

                break;
            case 1:

                arrayList = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    ShopDTO shopDTO = new ShopDTO();
                    shopDTO.setShopName("UTOO");
                    shopDTO.setTime("100");
                    arrayList.add(shopDTO);

                }
                shop_refresh_prl.refreshFinish(0);
                setmAdapter();

                break;
            case 2:
                // This appends exactly ten items after the current ones; the loop index only sets
                // the count. It relies on mAdapter already being built by setmAdapter, since this
                // case only notifies it.
                // The countdown thread walks the same list, so items are added under its lock.
                synchronized (arrayList) {
                    int lastIndex = arrayList.size();
                    for (int i = lastIndex; i < lastIndex + 10; i++) {
                        ShopDTO shopDTO = new ShopDTO();
                        shopDTO.setShopName("UTOO");
                        shopDTO.setTime("100");
                        arrayList.add(shopDTO);

                    }
                }

                if (shop_refresh_prl != null)
                    shop_refresh_prl.loadmoreFinish(0);

                // MyApplication is given the list again after the append, as setmAdapter does when
                // it builds the adapter.
                MyApplication.set(arrayList);
                mAdapter.notifyDataSetChanged();
                // start() stops the running thread before it starts the next one.
                start();
                break;
        }

    }

    private void setmAdapter() {
        // A new adapter is made on every call, bound to whatever arrayList holds at that moment.
        mAdapter = new CommonAdapter<ShopDTO>(getContext(), arrayList, R.layout.item_shop_gridview) {
            @Override
            public void convert(ViewHolder helper, ShopDTO item, int position) {

                helper.setText(R.id.item_shop_gridview_name_tv, item.getShopName());

                // The panic-buy text only shows a toast when tapped.
                TextView textView = helper.getView(R.id.item_shop_gridview_panic_tv);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowToast.showToast(getContext(), "抢购");
                    }
                });
                TimeView timeView = helper.getView(R.id.item_shop_gridview_time_tv);
                timeView.setText(item.getTime());
                // The TimeView gets the item's time text and its position at bind time. The thread
                // changes the time in the ShopDTO, not in the view.
                timeView.setPosition(position);

            }
        };

        MyApplication.set(arrayList);
        shop_pgv.setAdapter(mAdapter);
        // The count of finished items restarts for the new list before the thread starts.
        result = 0;
        start();
    }


    /**
     * Counts the items that have reached "结束", and is compared with the list size to end the
     * thread. A new list starts it again at 0.
     */
    int result = 0;

    /**
     * 每秒将各商品的倒计时减一，全部结束后线程退出
     */
    public void start() {
        // A sleeping thread throws once it is interrupted, so the old thread stops at its next
        // sleep through the catch below.
        if (thread != null) {
            thread.interrupt();
        }
        thread = new Thread() {
            public void run() {
                while (true) {
                    try {
                        if (arrayList == null) {
                            break;
                        } else if (result == arrayList.size()) {
                            break;
                        }

                        sleep(1000);
                        // A destroy during the sleep sets the list to null.
                        ArrayList<ShopDTO> list = arrayList;
                        if (list == null) {
                            break;
                        }
                        synchronized (list) {
                            for (ShopDTO shopDTO : list) {
                                // Trace for "100": each tick writes one less, so after 99 ticks it
                                // reads "1", and tick 100 turns it into "结束" and counts it once.
                                // Items that have already ended are rewritten but not counted
                                // again.
                                if (!"结束".equals(shopDTO.getTime())) {
                                    if ("1".equals(shopDTO.getTime())) {
                                        shopDTO.setTime("结束");
                                        result++;
                                    } else {
                                        // Any other value is parsed as a whole number, lowered by
                                        // one and stored back as text.
                                        shopDTO.setTime(Integer.parseInt(shopDTO.getTime()) - 1 + "");
                                    }

                                } else {
                                    shopDTO.setTime("结束");
                                }

                            }
                        }

                    } catch (InterruptedException e) {
                        // start() interrupts this thread when it starts the next one.
                        break;
                    }

                }
            }
        };
        thread.start();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Nulling the list after MyApplication.removeAll makes the thread leave its loop at its
        // next check.
        MyApplication.removeAll();
        arrayList = null;
    }
}
