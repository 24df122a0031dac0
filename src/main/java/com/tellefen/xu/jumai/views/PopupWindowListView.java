/*
 * A popup window holding two lists, used for a two-level pick. The first list shows the PopupItems
 * added with addAction. The second appears only when a tapped item's address has subregions. Items
 * collect in mActionItems, and mIsDirty marks that the first list's adapter must be rebuilt; every
 * show method rebuilds it through populateActions before displaying, so changes take effect at the
 * next show. Picks are reported through OnItemOnClickListener, after which the popup dismisses
 * itself.
 */
package com.tellefen.xu.jumai.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHolder;

import java.util.ArrayList;

/**
 * 可以做选择二级目录的popuwindow
 */
public class PopupWindowListView extends PopupWindow {
    private LinearLayout popupwindow_ll;
    private OnItemOnClickListener mItemOnClickListener;
    /**
     * Filled with the anchor's screen x and y by the show methods, then used to build mRect from
     * the anchor's size.
     */
    private final int[] mLocation = new int[2];
    private ListView mListView;
    private ListView mListView_2;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set by addAction and cleanAction, and cleared by populateActions.
     */
    private boolean mIsDirty;
    /**
     * NO_GRAVITY makes show's x and y offsets from the top-left of the window.
     */
    private int popupGravity = Gravity.NO_GRAVITY;
    private int id;
    private int isshow = -1;

    private ArrayList<PopupItem> mActionItems = new ArrayList<>();
    private Context mContext;
    private Rect mRect = new Rect();

    protected final int LIST_PADDING = 10;

    /**
     * The width and height are passed straight to the window; the one-argument constructor uses
     * WRAP_CONTENT for both.
     */
    public PopupWindowListView(Context context, int widht, int height) {
        mContext = context;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        mScreenWidth = Screen.getWidth(mContext);
        mScreenHeight = Screen.getHeight(mContext);

        setWidth(widht);
        setHeight(height);

        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.popupwindow_listview, null));

        // initUI looks its views up in the content view, so it must run after setContentView.
        initUI();

    }

    public PopupWindowListView(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initUI() {
        popupwindow_ll = (LinearLayout) getContentView().findViewById(R.id.popupwindow_ll);
        mListView = (ListView) getContentView().findViewById(R.id.popupwindow_lv);
        mListView_2 = (ListView) getContentView().findViewById(R.id.popupwindow_lv_2);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                if (mItemOnClickListener != null) {
                    // The address and industry checks are independent, so an item that carries
                    // both runs both branches.
                    if (mActionItems.get(index).addressDTO != null) {
                        // The second list opens only when the subregion list passes
                        // TextTools.isNull and has at least one entry; otherwise the address is
                        // treated as a final pick.
                        if (TextTools.isNull(mActionItems.get(index).addressDTO.getSubregion()) && mActionItems.get(index).addressDTO.getSubregion().size() > 0) {
                            if (mListView_2.getVisibility() == View.GONE) {
                                mListView_2.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is built on every first-level tap, so the second list
                            // always shows the subregions of the row that was tapped last.
                            mListView_2.setAdapter(new CommonAdapter<AddressDTO_2>(mContext, mActionItems.get(index).addressDTO.getSubregion(), R.layout.item_popupwindow_text) {
                                @Override
                                public void convert(ViewHolder helper, AddressDTO_2 item, int position) {
                                    helper.setText(R.id.item_popupwindow_text_tv, item.getName().toString());
                                }
                            });
                            // The handler captures the parent's index. With a parent "A" whose
                            // subregions are "x" and "y", tapping the second row reports ("y", 1,
                            // y's id), then the title "Ay".
                            mListView_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mItemOnClickListener.onItemClick(mActionItems.get(index).addressDTO.getSubregion().get(position).getName(), position, mActionItems.get(index).addressDTO.getSubregion().get(position).getId());
                                    mItemOnClickListener.onItemClick(mActionItems.get(index).addressDTO.getName() + mActionItems.get(index).addressDTO.getSubregion().get(position).getName());
                                    dismiss();
                                }
                            });
                        } else {
                            // Picking an address without subregions hides any second list left
                            // open by an earlier tap, then reports the address name, index and id,
                            // followed by the name as the title.
                            if (mListView_2.getVisibility() == View.VISIBLE)
                                mListView_2.setVisibility(View.GONE);
                            mItemOnClickListener.onItemClick(mActionItems.get(index).addressDTO.getName(), index, mActionItems.get(index).addressDTO.getId());
                            mItemOnClickListener.onItemClick(mActionItems.get(index).addressDTO.getName());
                            dismiss();
                        }
                    }
                    if (mActionItems.get(index).industryDTO != null) {
                        // Industry items report only name, position and id; the one-argument title
                        // callback is not called for them.
                        mItemOnClickListener.onItemClick(mActionItems.get(index).industryDTO.getName(), index, mActionItems.get(index).industryDTO.getId());
                        dismiss();
                    }
                } else
                    dismiss();
            }
        });
    }

    public void show(View anchor, float x, float y) {
        popupwindow_ll.setBackgroundResource(R.drawable.bg_powpoint_b);
        anchor.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());

        if (mIsDirty) {
            populateActions();
        }

        showAtLocation(anchor, popupGravity, (int) x, (int) y);
    }

    /**
     * With RIGHT gravity the x offset is measured from the right edge of the window instead of the
     * left.
     */
    public void showRight(View anchor, float x, float y) {
        popupwindow_ll.setBackgroundResource(R.drawable.bg_powpoint_b_2);
        anchor.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());

        if (mIsDirty) {
            populateActions();
        }

        showAtLocation(anchor, Gravity.RIGHT, (int) x, (int) y);

    }

    private void showPopUp(View v) {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        showAtLocation(v, Gravity.NO_GRAVITY, location[0],
                location[1] - getHeight());
    }

    /**
     * showPopDownLeft and showPopDownRight both drop the popup below v; they differ only in the
     * background drawable.
     */
    public void showPopDownLeft(View v) {
        popupwindow_ll.setBackgroundResource(R.drawable.bg_powpoint_b);
        v.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(), mLocation[1] + v.getHeight());

        if (mIsDirty) {
            populateActions();
        }
        showAsDropDown(v);
    }

    public void showPopDownRight(View v) {
        popupwindow_ll.setBackgroundResource(R.drawable.bg_powpoint_b_2);
        v.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(), mLocation[1] + v.getHeight());

        if (mIsDirty) {
            populateActions();
        }

        showAsDropDown(v);

    }

    /**
     * The adapter wraps mActionItems itself. Later additions or clears therefore set mIsDirty
     * again, so the next show rebuilds the adapter.
     */
    private void populateActions() {
        mIsDirty = false;

        mListView.setAdapter(new CommonAdapter<PopupItem>(mContext, mActionItems, R.layout.item_popupwindow_text) {
            @Override
            public void convert(ViewHolder helper, PopupItem item, int position) {
                helper.setText(R.id.item_popupwindow_text_tv, item.mTitle.toString());

            }
        });
    }

    /**
     * 增加action条目
     *
     * @param action
     */
    public void addAction(PopupItem action) {
        // A null action is ignored and does not mark the list dirty.
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    public void setItem(int i) {
        isshow = i;
    }

    /**
     * 清除条目
     */
    public void cleanAction() {
        // Clearing an already empty list leaves the dirty flag unchanged.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * 根据索引值获取条目
     *
     * @param index
     * @return
     */
    public PopupItem getAction(int index) {
        // Out-of-range indexes return null instead of throwing; with three items, index 3 gives
        // null.
        if (index < 0 || index >= mActionItems.size()) {
            return null;
        }
        return mActionItems.get(index);
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.mItemOnClickListener = listener;
    }

    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // mContext must be an Activity, or the cast throws ClassCastException. bgAlpha is applied
        // to the whole activity window: 1.0 is opaque, 0.5 half transparent.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * onItemClick(data, i, id) reports a pick's name, its position in the list it came from, and
     * its id; onItemClick(title) reports a display name for address picks, with the parent and
     * subregion names joined.
     */
    public interface OnItemOnClickListener {
        void onItemClick(String title);

        void onItemClick(String data, int i, String id);
    }

}
