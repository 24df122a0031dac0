/*
 * Shows a titled list in a dialog and reports the tapped row through ListListent, then closes
 * itself. A caller builds it with a listener, shows it so that onCreate runs init and finds the
 * views, and then fills the list with one of the three set methods. setAddressDTOList and
 * setBusinessDTOAdapter show the address and industry lists that SplashActivity holds in static
 * fields, and report each row's name and id. setListData shows any list of strings and reports the
 * text with its position as the id.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.IndustryDTO;
import com.tellefen.xu.jumai.tools.ViewHolder;

import java.util.List;

/**
 * 列表对话框
 */
public class ListDialog extends BaseDialog {

    private Context context;
    private ListView dialog_list_lv;
    private TextView dialog_list_title_tv;
    /**
     * These hold references to SplashActivity's static lists taken at construction, so a later
     * reassignment of those static fields is not seen here.
     */
    private List<IndustryDTO> businessDTOs;
    private List<AddressDTO> addressDTOs;
    private ListListent listListent;

    public ListDialog(Context context, ListListent listListent) {
        super(context);
        this.context = context;
        businessDTOs = SplashActivity.industryDTOs;
        addressDTOs = SplashActivity.addressDTOs;
        // A null listener is skipped, leaving the field at its default.
        if (listListent != null) this.listListent = listListent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        init();
    }

    /**
     * Runs from onCreate, so the list and title views exist only once the dialog has been created,
     * for example after show(); every set method below needs them.
     */
    void init() {
        dialog_list_lv = (ListView) findViewById(R.id.dialog_list_lv);
        dialog_list_title_tv = (TextView) findViewById(R.id.dialog_list_title_tv);
    }

    /**
     * 设置地址数据
     */
    public void setAddressDTOList() {
        // The null check reads the static field directly, while the adapter and click handler use
        // the list captured in the constructor.
        if (SplashActivity.addressDTOs != null) {
            CommonAdapter<AddressDTO> mAdapter = new CommonAdapter<AddressDTO>(context, addressDTOs, R.layout.item_list_dialog) {
                @Override
                public void convert(ViewHolder helper, AddressDTO item, int pos) {
                    helper.setText(R.id.item_list_dialog_tv, item.getName());
                }
            };
            dialog_list_lv.setAdapter(mAdapter);
            dialog_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes the same list the adapter shows, so the name and
                    // id belong to the visible row.
                    listListent.setListBack(addressDTOs.get(position).getName(), addressDTOs.get(position).getId());
                    dismiss();
                }
            });
        }

    }

    /**
     * 设置适配器数据
     */
    public void setBusinessDTOAdapter() {
        if (SplashActivity.industryDTOs != null) {
            CommonAdapter<IndustryDTO> mAdapter = new CommonAdapter<IndustryDTO>(context, businessDTOs, R.layout.item_list_dialog) {
                @Override
                public void convert(ViewHolder helper, IndustryDTO item, int pos) {
                    helper.setText(R.id.item_list_dialog_tv, item.getName());
                }
            };
            dialog_list_lv.setAdapter(mAdapter);
            dialog_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tap sends back the industry entry's name and id for the tapped row, then
                    // closes the dialog.
                    listListent.setListBack(businessDTOs.get(position).getName(), businessDTOs.get(position).getId());
                    dismiss();
                }
            });
        }

    }

    /**
     * 设置数据
     *
     * @param list 数据集合
     */
    public void setListData(final List<String> list) {

        CommonAdapter<String> mAdapter = new CommonAdapter<String>(context, list, R.layout.item_list_dialog) {
            @Override
            public void convert(ViewHolder helper, String item, int pos) {
                helper.setText(R.id.item_list_dialog_tv, item);
            }
        };
        dialog_list_lv.setAdapter(mAdapter);
        dialog_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id sent back is the zero-based position as text, so tapping the third row
                // returns its string together with "2".
                listListent.setListBack(list.get(position), String.valueOf(position));
                dismiss();
            }
        });
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTileText(String title) {
        // A null title keeps whatever text the layout gives the title view.
        if (title != null) dialog_list_title_tv.setText(title);

    }

    public interface ListListent {

        /**
         * Receives the display text of the chosen row and its id, or its position as a string for
         * plain lists.
         */
        void setListBack(String json, String id);
    }
}
