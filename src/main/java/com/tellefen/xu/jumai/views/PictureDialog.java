/*
 * Lets the user choose between taking an image from the album or from the camera. init runs from
 * onCreate after the layout is set. It sizes the title and makes this dialog the click listener of
 * the album row, the camera row and the cancel text. Picking a source calls the matching method on
 * the listener given to the constructor and then dismisses the dialog; cancel only dismisses it.
 */
package com.tellefen.xu.jumai.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;

public class PictureDialog extends Dialog implements View.OnClickListener {
    private TextView dialog_pictrue_title_tv;
    private LinearLayout dialog_pictrue_album_ll;
    private LinearLayout dialog_pictrue_camere_ll;
    private TextView dialog_pictrue_cancle_tv;
    private PicturueChannelListent picturueChannelListent;
    private Context context;

    public PictureDialog(Context context, PicturueChannelListent picturueChannelListent) {
        super(context);
        this.context = context;
        this.picturueChannelListent = picturueChannelListent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pictrue);
        init();
    }


    private void init() {
        dialog_pictrue_title_tv = (TextView) findViewById(R.id.dialog_pictrue_title_tv);
        dialog_pictrue_album_ll = (LinearLayout) findViewById(R.id.dialog_pictrue_album_ll);
        dialog_pictrue_camere_ll = (LinearLayout) findViewById(R.id.dialog_pictrue_camera_ll);
        dialog_pictrue_cancle_tv = (TextView) findViewById(R.id.dialog_pictrue_cancle_tv);
        // The title takes five sixths of MainFragment.width when that check passes and the width
        // is non-zero, else five sixths of the screen width; a 720 px screen gives 600 px.
        if (TextTools.isNull(MainFragment.width) && MainFragment.width != 0)
            dialog_pictrue_title_tv.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            dialog_pictrue_title_tv.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context) * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog_pictrue_album_ll.setOnClickListener(this);
        dialog_pictrue_camere_ll.setOnClickListener(this);
        dialog_pictrue_cancle_tv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_pictrue_album_ll:
                // The listener is called before dismiss, so its work starts while the dialog is
                // still showing; the listener must be non-null for both source rows.
                picturueChannelListent.setAlbumBack();
                dismiss();
                break;
            case R.id.dialog_pictrue_camera_ll:
                picturueChannelListent.setCameraBack();
                dismiss();
                break;
            case R.id.dialog_pictrue_cancle_tv:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The caller implements one method per image source; cancelling calls neither.
     */
    public interface PicturueChannelListent {
        void setAlbumBack();

        void setCameraBack();
    }

}
