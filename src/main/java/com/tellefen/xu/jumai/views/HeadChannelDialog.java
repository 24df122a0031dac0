/*
 * Offers a choice between camera and album in a dialog from layout dialog_head_channel and reports
 * the choice through a HeadChannelListent. onCreate finds the title and the two option views,
 * sizes the title from MainFragment.width or from the screen width, and then hooks up the two
 * options. Each option calls its listener method first and then closes the dialog.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;

public class HeadChannelDialog extends BaseDialog {


    private Context context;
    private HeadChannelListent headChannelListent;
    private TextView dialog_head_channel_album_tv;
    private TextView dialog_head_channel_camera_tv;
    private TextView dialog_head_channel_title_tv;

    public HeadChannelDialog(Context context, HeadChannelListent headChannelListent) {
        super(context);
        this.context = context;
        // A null listener leaves the field null, and onClick calls it without a check, so a
        // listener must be supplied for the options to work.
        if (headChannelListent != null) {
            this.headChannelListent = headChannelListent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_head_channel);

        init();
        setListent();
    }

    void init() {
        dialog_head_channel_title_tv = (TextView) findViewById(R.id.dialog_head_channel_title_tv);
        dialog_head_channel_camera_tv = (TextView) findViewById(R.id.dialog_head_channel_camera_tv);
        dialog_head_channel_album_tv = (TextView) findViewById(R.id.dialog_head_channel_album_tv);

        // The title is 5/6 of MainFragment.width when that width is set (not 0),
        // otherwise the full screen width. Multiplying before dividing keeps integer precision:
        // 1080 * 5 / 6 = 900.
        if (TextTools.isNull(MainFragment.width) && MainFragment.width != 0) {
            dialog_head_channel_title_tv.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            dialog_head_channel_title_tv.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    void setListent() {
        setOnClick(dialog_head_channel_camera_tv);
        setOnClick(dialog_head_channel_album_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_head_channel_camera_tv:
                // The listener is called before dismiss on both options.
                headChannelListent.setCameraBack();
                dismiss();
                break;
            case R.id.dialog_head_channel_album_tv:
                headChannelListent.setAlbumBack();
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface HeadChannelListent {

        /***
         * 选择相机回调
         */
        void setCameraBack();

        /**
         * 选择相册回调
         */
        void setAlbumBack();
    }

    public void setTitleText(String title) {
        // The title is set only when TextTools.isNull(title) returns true, and only after onCreate
        // has found the view.
        if (TextTools.isNull(title)) {
            dialog_head_channel_title_tv.setText(title);
        }
    }
}
