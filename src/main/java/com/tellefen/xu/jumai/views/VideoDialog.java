/*
 * Dialog that asks for a video address. The clear icon empties the field and cancel dismisses the
 * dialog. Confirm checks the raw text: empty input shows a toast, and so does text without "youku"
 * or "tudou". Only a matching address reaches VideoListent, and only then does the dialog close.
 * The title width is set in code to five sixths of a shared width or of the screen width.
 */
package com.tellefen.xu.jumai.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;

public class VideoDialog extends Dialog implements View.OnClickListener {
    private EditText video_et;
    private ImageView video_clear_iv;
    private TextView video_cancle_tv;
    private TextView video_sure_tv;
    private VideoListent videoListent;
    private Context context;
    private TextView video_title_tv;

    public VideoDialog(Context context, VideoListent videoListent) {
        super(context);
        this.videoListent = videoListent;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requesting the feature fails once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video);
        init();
    }

    private void init() {
        video_title_tv = (TextView) findViewById(R.id.video_title_tv);
        if (TextTools.isNull(MainFragment.width) && MainFragment.width != 0) {
            // Five sixths of the width with integer division, e.g. 1080 gives 900.
            video_title_tv.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width * 5 / 6, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            video_title_tv.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context) * 5 / 6, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        video_et = (EditText) findViewById(R.id.video_et);
        video_clear_iv = (ImageView) findViewById(R.id.video_clear_iv);
        video_cancle_tv = (TextView) findViewById(R.id.video_cancle_tv);
        video_sure_tv = (TextView) findViewById(R.id.video_sure_tv);
        video_clear_iv.setOnClickListener(this);
        video_cancle_tv.setOnClickListener(this);
        video_sure_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_clear_iv:
                // Clears the Editable in place; the dialog stays open.
                video_et.getText().clear();
                break;
            case R.id.video_cancle_tv:
                dismiss();
                break;
            case R.id.video_sure_tv:
                String url = video_et.getText().toString();
                // An empty entry only shows a toast and leaves the dialog open for another try.
                if (url == null || "".equals(url)) {
                    ShowToast.showToast(context,"请输入视频地址");
                } else {
                    // A case-sensitive substring test anywhere in the text, so an address
                    // containing "YOUKU" alone is rejected.
                    if (url.contains("youku") || url.contains("tudou")) {
                        videoListent.callBack(url);
                        dismiss();
                    } else {
                        ShowToast.showToast(context,"目前只支持优酷和土豆视频");
                    }
                }
                break;
        }
    }

    public interface VideoListent {
        void callBack(String url);
    }
}
