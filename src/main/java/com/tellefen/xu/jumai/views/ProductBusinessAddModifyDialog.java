/*
 * Shows a dialog with a grid of six image slots and cancel and confirm buttons, and reports the
 * choice through a DialogInterfaceCallBack. onCreate sets the layout and then runs init, which
 * looks up the views and fills imageList with six empty ViewImage entries. The grid's adapter
 * leaves each cell as inflated. The two buttons are then handed to BaseDialog's setOnClick. Cancel
 * calls setCancleCallBack, confirm passes imageList to setSureCallBack, and both dismiss the
 * dialog.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.tools.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductBusinessAddModifyDialog extends BaseDialog {
    private TextView dialog_product_business_cancle_tv;
    private TextView dialog_product_business_sure_tv;
    private GridView dialog_product_business_image_gv;

    private List<ViewImage> imageList = new ArrayList<>();
    private CommonAdapter<ViewImage> mAdapter;

    private DialogInterfaceCallBack dialogInterfaceCallBack;

    private Context context;


    public ProductBusinessAddModifyDialog(Context context, DialogInterfaceCallBack dialogInterfaceCallBack) {
        super(context);
        this.context = context;
        // The callback is stored only when non-null; both button handlers call it directly.
        if (dialogInterfaceCallBack != null)
            this.dialogInterfaceCallBack = dialogInterfaceCallBack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_business_add_modify);
        init();
        setOnClick(dialog_product_business_cancle_tv);
        setOnClick(dialog_product_business_sure_tv);
    }

    void init() {
        dialog_product_business_cancle_tv = (TextView) findViewById(R.id.dialog_product_business_cancle_tv);
        dialog_product_business_sure_tv = (TextView) findViewById(R.id.dialog_product_business_sure_tv);
        dialog_product_business_image_gv = (GridView) findViewById(R.id.dialog_product_business_image_gv);
        // Six fixed slots: the grid shows one cell per entry, so changing this count changes the
        // number of cells.
        for (int i = 0; i < 6; i++) {
            ViewImage viewImage = new ViewImage();
            imageList.add(viewImage);
        }
        mAdapter = new CommonAdapter<ViewImage>(context, imageList, R.layout.item_product_business_add_modify_gridview) {
            @Override
            public void convert(ViewHolder helper, ViewImage item, int position) {
            }
        };
        dialog_product_business_image_gv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // BaseDialog's own click handling runs before the button-specific callbacks below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_product_business_cancle_tv:
                dialogInterfaceCallBack.setCancleCallBack();
                dismiss();
                break;
            case R.id.dialog_product_business_sure_tv:
                // The callback receives the same list object the grid adapter displays, not a
                // copy.
                dialogInterfaceCallBack.setSureCallBack(imageList);
                dismiss();
                break;
            default:
                break;
        }
    }

}
