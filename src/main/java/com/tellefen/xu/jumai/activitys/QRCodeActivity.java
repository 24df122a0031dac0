/*
 * Shows a QR code screen for a party: onCreate reads the PartyDTO from the launching intent, init
 * binds the views and the top bar, and getData posts the party id to the server. The success
 * callback fills the header picture, title, level badge and a name line, then encodes the returned
 * URL into a QR bitmap through Create2DCode. The loading dialog is shown before the request and
 * closed in the finish callback. The partyDTO field has to be set before getData runs, because
 * getData reads it to build the request.
 */
package com.tellefen.xu.jumai.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.QRCodeDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.BitmapUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class QRCodeActivity extends BaseActivity {

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private SimpleDraweeView qr_code_head_iv;
    private ImageView qr_code_v_iv;
    private TextView qr_code_title_tv;
    private TextView qr_code_name_iv;
    private ImageView qr_code_qr_iv;
    /**
     * Taken from the "partyDTO" serializable extra and left null when the intent has no such
     * extra; getData reads its ids.
     */
    private PartyDTO partyDTO;
    /**
     * Created on the first getData call and reused afterwards, so repeated loads show the same
     * dialog instance.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        // The extra is read before init and getData, so the request built in getData can use the
        // party's ids.
        if (getIntent() != null&& getIntent().getSerializableExtra("partyDTO")!=null ){
            partyDTO=(PartyDTO)getIntent().getSerializableExtra("partyDTO");
        }
        init();
        getData();
    }
    private void init(){
        statebar_ll=(LinearLayout)findViewById(R.id.statebar_ll);
        tbt=(TopBarTitle)findViewById(R.id.tbt) ;
        qr_code_head_iv=(SimpleDraweeView) findViewById(R.id.qr_code_head_iv);
        qr_code_v_iv=(ImageView)findViewById(R.id.qr_code_v_iv);
        qr_code_title_tv=(TextView)findViewById(R.id.qr_code_title_tv);
        qr_code_name_iv=(TextView)findViewById(R.id.qr_code_name_iv);
        qr_code_qr_iv=(ImageView) findViewById(R.id.qr_code_qr_iv);
        // Tints the status bar area with the blue colour resource; the top bar is then configured
        // with only a left back button.
        StateBar.setStateBar(this,statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTitleText("二维码");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                // The left button closes this screen and returns to the one that opened it.
                QRCodeActivity.this.finish();
            }

            @Override
            public void setRightBack() {

            }
        });
    }
    private void getData(){
        // Without a network connection no dialog is shown and no request is made; only the failure
        // toast appears.
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog==null){
                loadingDialog=new LoadingDialog(this);
            }
            loadingDialog.setText("请稍候...");
            loadingDialog.show();
            RequestParams entity = new RequestParams("http://api.partyapp.example/api5.php/Newapi/qrcodeForPlay.html");
            // The playid parameter comes from getPlayid when it is set, otherwise from getId. If
            // both are null, the request is sent with no playid.
            if (partyDTO.getPlayid()!=null){
                entity.addBodyParameter("playid", partyDTO.getPlayid());
            }else if (partyDTO.getId()!=null){
                entity.addBodyParameter("playid", partyDTO.getId());
            }
            Xutils.Post(entity, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    // Each failure level has its own toast: a null body gives the server-data
                    // message, a parse that returns null gives the JSON message, and a code other
                    // than 200 shows the server's own msg.
                    if (result != null) {
                        JsonOneObjectDTO<QRCodeDTO> qrCodeDTOJsonOneObjectDTO = JsonUtils.getQRCodeDTO(result);
                        if (qrCodeDTOJsonOneObjectDTO != null) {
                            if (qrCodeDTOJsonOneObjectDTO.getCode() == 200) {
                                // A null result with code 200 leaves the views as they are and
                                // shows no toast.
                                if (qrCodeDTOJsonOneObjectDTO.getResult()!=null){
                                    if (qrCodeDTOJsonOneObjectDTO.getResult().getHeadpic()!=null){
                                        // Circular head image with the default head picture shown
                                        // while loading and on failure; GIFs are loaded as still
                                        // images.
                                        ImageOptions imageOptions=new ImageOptions.Builder()
                                                .setLoadingDrawableId(R.mipmap.iv_head_defult)
                                                .setFailureDrawableId(R.mipmap.iv_head_defult)
                                                .setUseMemCache(true)
                                                .setCircular(true).setIgnoreGif(true)
                                                .build();
                                        x.image().bind(qr_code_head_iv,qrCodeDTOJsonOneObjectDTO.getResult().getHeadpic(),imageOptions);
                                    }
                                    if (qrCodeDTOJsonOneObjectDTO.getResult().getTitle()!=null){
                                        qr_code_title_tv.setText(qrCodeDTOJsonOneObjectDTO.getResult().getTitle());
                                    }
                                    if (qrCodeDTOJsonOneObjectDTO.getResult().getLevel()!=null){
                                        // Levels "V" and "V1" to "V5" show the badge with the
                                        // matching mipmap. "0" and any other value hide it. A null
                                        // level skips the switch, so the badge stays as it was.
                                        switch (qrCodeDTOJsonOneObjectDTO.getResult().getLevel()){
                                            case "V":
                                                if (qr_code_v_iv.getVisibility()==View.GONE){
                                                    qr_code_v_iv.setVisibility(View.VISIBLE);
                                                }
                                                qr_code_v_iv.setImageResource(R.mipmap.v);
                                                break;
                                            case "V1":
                                                if (qr_code_v_iv.getVisibility()==View.GONE){
                                                    qr_code_v_iv.setVisibility(View.VISIBLE);
                                                }
                                                qr_code_v_iv.setImageResource(R.mipmap.v1);
                                                break;
                                            case "V2":
                                                if (qr_code_v_iv.getVisibility()==View.GONE){
                                                    qr_code_v_iv.setVisibility(View.VISIBLE);
                                                }
                                                qr_code_v_iv.setImageResource(R.mipmap.v2);
                                                break;
                                            case "V3":
                                                if (qr_code_v_iv.getVisibility()==View.GONE){
                                                    qr_code_v_iv.setVisibility(View.VISIBLE);
                                                }
                                                qr_code_v_iv.setImageResource(R.mipmap.v3);
                                                break;
                                            case "V4":
                                                if (qr_code_v_iv.getVisibility()==View.GONE){
                                                    qr_code_v_iv.setVisibility(View.VISIBLE);
                                                }
                                                qr_code_v_iv.setImageResource(R.mipmap.v4);
                                                break;
                                            case "V5":
                                                if (qr_code_v_iv.getVisibility()==View.GONE){
                                                    qr_code_v_iv.setVisibility(View.VISIBLE);
                                                }
                                                qr_code_v_iv.setImageResource(R.mipmap.v5);
                                                break;
                                            case "0":
                                            default:
                                                if (qr_code_v_iv.getVisibility()==View.VISIBLE){
                                                    qr_code_v_iv.setVisibility(View.GONE);
                                                }
                                                break;
                                        }
                                    }
                                    // Joins the non-null name, work and company, putting two
                                    // spaces before work and company. For example, name "A", work
                                    // null and company "C" gives "A  C". With no name but a work
                                    // of "W", the text begins with two spaces, "  W".
                                    String intro="";
                                    if (qrCodeDTOJsonOneObjectDTO.getResult().getName()!=null){
                                        intro=intro+qrCodeDTOJsonOneObjectDTO.getResult().getName();
                                    }
                                    if (qrCodeDTOJsonOneObjectDTO.getResult().getWork()!=null){
                                        intro=intro+"  "+qrCodeDTOJsonOneObjectDTO.getResult().getWork();
                                    }
                                    if (qrCodeDTOJsonOneObjectDTO.getResult().getCompany()!=null){
                                        intro=intro+"  "+qrCodeDTOJsonOneObjectDTO.getResult().getCompany();
                                    }
                                    qr_code_name_iv.setText(intro);
                                    if (qrCodeDTOJsonOneObjectDTO.getResult().getUrl()!=null){
                                        // The share flag is added to the returned URL as a query
                                        // suffix before encoding, so the QR code carries url +
                                        // "?isshare=1".
                                        Bitmap bitmap=Create2DCode(qrCodeDTOJsonOneObjectDTO.getResult().getUrl()+"?isshare=1");
                                        qr_code_qr_iv.setImageDrawable(BitmapUtil.bitmapToDrawble(bitmap,QRCodeActivity.this));
                                    }
                                }
                            } else {
                                ShowToast.showToast(QRCodeActivity.this, qrCodeDTOJsonOneObjectDTO.getMsg());
                            }
                        } else {
                            ShowToast.showToast(QRCodeActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(QRCodeActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }
                @Override
                public void callErrorBack() {
                }
                @Override
                public void callCancelBack() {
                }
                @Override
                public void callFinishBack() {
                    // The finish callback is the only place the dialog opened before the request
                    // is dismissed; the error and cancel callbacks do nothing.
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }
    /**
     * Encodes str as a QR code into a black-and-white ARGB_8888 bitmap. Any exception during
     * encoding or bitmap creation is caught and gives a null result.
     */
    public Bitmap Create2DCode(String str) {
        Bitmap bitmap = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // The requested side is four fifths of MainFragment.width in integer arithmetic; a
            // width of 1080 gives 1080*4/5 = 864 pixels on each side.
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, MainFragment.width*4/5, MainFragment.width*4/5);
            // The size is read back from the matrix instead of reusing the requested side, so the
            // pixel array always matches the matrix that was produced.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixes = new int[width * height];
            // Rows are the outer loop and columns the inner one, and matrix.get takes (x, y) = (j,
            // i). Pixels are stored row by row at i*width+j; with width 864, row 2 column 5 is
            // index 2*864+5 = 1733.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (matrix.get(j, i)) {
                        // Set modules become opaque black and unset ones opaque white; the top
                        // byte 0xff makes every pixel fully opaque.
                        pixes[i * width + j] = 0xff000000;
                    } else {
                        pixes[i * width + j] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because pixes holds exactly one row after another with no
            // padding.
            bitmap.setPixels(pixes, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }
}
