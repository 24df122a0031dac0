/*
 * Lets the user pick a card template. getData fetches the template list and shows each entry as an
 * image row. Tapping a row asks for confirmation in an ExitDialog, and then modify posts the
 * choice with the stored uid and pwd. On code 200 it saves the choice through SaveTools, sets
 * MineFragment.isChannle and sends a DOWNLOAD message to myHandler. The handler downloads the
 * template image to a file under external storage and, on success, drops the old cardtpl_path
 * image from Fresco's memory and disk caches before closing the screen. One loadingDialog, created
 * lazily, is shared by the list request, the selection request and the download.
 */
package com.tellefen.xu.jumai.activitys;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.BGUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.fragments.MineFragment;
import com.tellefen.xu.jumai.tools.DownloadCallback;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SDTool;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BGChanngeActivity extends BaseActivity {

    private TopBarTitle tbt;
    private ListView bg_channge_lv;
    private CommonAdapter<BGUserDTO> myAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Loaded once in onCreate before anything else; modify and the download callback both read
     * from it and assume it is not null.
     */
    private UserInfoDTO userInfoDTO;
    private ExitDialog exitDialog;
    /**
     * Starts empty, so a row click cannot index into it until setMyAdapter has replaced it with
     * the server list.
     */
    private List<BGUserDTO> bgUserDTOs = new ArrayList<BGUserDTO>();
    private LinearLayout statebar_ll;
    /**
     * This is the only message code the handler acts on; other codes fall through to
     * super.handleMessage.
     */
    private final int DOWNLOAD = 1;
    /**
     * Built without an explicit Looper, so it uses the looper of the thread that constructs the
     * activity, and the download is started from that thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // A null path means the id would resolve outside the template folder. In that
                    // case the download is skipped and only the dialog is closed, so the saved
                    // choice stays changed without a local file.
                    String templatePath = getTemplatePath(msg.getData().getString("id"));
                    if (templatePath == null) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        break;
                    }
                    Xutils.DownLoad(msg.getData().getString("url"), templatePath, new DownloadCallback() {
                        @Override
                        public void onSuccess(File file) {
                            super.onSuccess(file);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // When external storage is present, success is reported and the screen
                            // closed only if SDAvailSize is above 5000. Otherwise the screen stays
                            // open with a low-space toast, even though onSuccess means the file
                            // was written.
                            if(SDTool.isHaveSD()){
                                LogUtils.i("@@@@    size="+SDTool.SDAvailSize());
                                if(SDTool.SDAvailSize()>5000){
                                    ShowToast.showToast(BGChanngeActivity.this,"下载完成");
                                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                    // userInfoDTO is not reloaded after modify, so this evicts the
                                    // cardtpl_path URI held since onCreate, forcing its next
                                    // display to fetch again.
                                    imagePipeline.evictFromMemoryCache(Uri.parse(userInfoDTO.getCardtpl_path()));
                                    imagePipeline.evictFromDiskCache(Uri.parse(userInfoDTO.getCardtpl_path()));
                                    finish();
                                }else{
                                    ShowToast.showToast(BGChanngeActivity.this,"SD卡剩余空间不足");
                                }
                            }else{
                                // Without external storage the change is still reported as done,
                                // with the same cache eviction and finish.
                                ShowToast.showToast(BGChanngeActivity.this,"设置成功");
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                imagePipeline.evictFromMemoryCache(Uri.parse(userInfoDTO.getCardtpl_path()));
                                imagePipeline.evictFromDiskCache(Uri.parse(userInfoDTO.getCardtpl_path()));
                                finish();
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ShowToast.showToast(BGChanngeActivity.this, "下载失败");
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ShowToast.showToast(BGChanngeActivity.this, "下载失败");
                        }
                    });
                    break;
            }

            // Runs for every message after the switch, including unknown codes.
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_channge);
        // Must come before any request, since modify reads uid and pwd from the loaded user info.
        getUserInfo();
        init();
        // Needs statebar_ll, so it can only run after init has found the views.
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("更换名片模板");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });

        getData();
        bg_channge_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                LogUtils.i("@@@@   id=" + position);
                exitDialog = new ExitDialog(BGChanngeActivity.this, new DialogInterfaceCallBack() {
                    @Override
                    public void setSureCallBack(Object obj) {
                        // position is captured when the row is tapped but is read from bgUserDTOs
                        // when the user confirms, so it indexes whatever list setMyAdapter last
                        // stored.
                        modify(bgUserDTOs.get(position));
                    }

                    @Override
                    public void setCancleCallBack() {

                    }
                });
                exitDialog.show();
                exitDialog.setTitleText("是否应用选中的名片模板");
            }
        });
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        bg_channge_lv = (ListView) findViewById(R.id.bg_channge_lv);
    }

    void getData() {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            // Without network nothing is shown or requested; only the toast in the else branch
            // appears.
            loadingDialog.show();
            loadingDialog.setText("请稍候,加载中...");
            Xutils.Get("http://app.cardmaker.example/api5.php/User/get_cardtpl_list.html", new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    // Closed here and again in callFinishBack; dismissing a dialog that is not
                    // showing does nothing on Android.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(result)) {
                        JsonOneListObjectDTO<BGUserDTO> jsonOneListObjectDTO = JsonUtils.getBGUserDTOs(result);
                        // Both the parsed wrapper and its result list are checked before size() is
                        // read. An empty list gives "no data", and a failed parse gives the same
                        // empty-response toast as a blank body.
                        if (TextTools.isNull(jsonOneListObjectDTO) && TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                            if (jsonOneListObjectDTO.getResult().size() > 0) {
                                setMyAdapter(jsonOneListObjectDTO.getResult());
                            } else {
                                ShowToast.showToast(BGChanngeActivity.this, "暂无数据");
                            }
                        } else {
                            ShowToast.showToast(BGChanngeActivity.this, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(BGChanngeActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    ShowToast.showToast(BGChanngeActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(BGChanngeActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(this, "当前网络不可用，请检查网络");
        }
    }

    void setMyAdapter(List<BGUserDTO> bgUserDTOs) {
        // The field is replaced first so that item clicks index the list now shown.
        this.bgUserDTOs = bgUserDTOs;
        // The first call creates the adapter and attaches it. Later calls swap its data and
        // refresh, keeping the same ListView adapter.
        if (myAdapter != null) {
            myAdapter.setmDatas(bgUserDTOs);
            myAdapter.notifyDataSetChanged();
        } else {
            myAdapter = new CommonAdapter<BGUserDTO>(BGChanngeActivity.this,
                    bgUserDTOs, R.layout.item_bg_channge) {
                @Override
                public void convert(ViewHolder helper, BGUserDTO item, int position) {
                    SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.item_bg_channge_iv);
                    // Rows use the full width from MainFragment with a 75:46 aspect. For example,
                    // width 750 gives height 750*46/75 = 460, and integer division truncates any
                    // remainder.
                    LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(MainFragment.width, MainFragment.width * 46 / 75);
                    imageView.setLayoutParams(layoutParams);
                    // Any exception while building options or binding is caught and ignored, so
                    // one bad row does not break the list.
                    try {
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setLoadingDrawableId(R.mipmap.item_party_recom_def)
                                .setFailureDrawableId(R.mipmap.item_party_recom_def).setUseMemCache(true)
                                .setIgnoreGif(true)
                                .build();
                        // xUtils loads the template URL into the row, showing the default
                        // placeholder while loading and on failure, with memory cache on and GIFs
                        // ignored.
                        x.image().bind(imageView, item.getTpl_path(), imageOptions);
                    } catch (Exception e) {

                    }
                }
            };
            bg_channge_lv.setAdapter(myAdapter);
        }
    }

    void modify(final BGUserDTO bgUserDTO) {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候,正在下载...");
            // Posts uid, pwd and the chosen template id as body fields; the reply is parsed as a
            // user-info object whose code decides success.
            RequestParams params = new RequestParams("https://app.cardmaker.example/api5.php/User/get_select_cardtpl.html");
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            LogUtils.i("uid=" + userInfoDTO.getUid() + "  id=" + bgUserDTO.getId());
            params.addBodyParameter("cardtpl_id", bgUserDTO.getId());
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    // On the success path the dialog stays open through the download; the
                    // handler's callbacks close it.
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(result);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            // Only code 200 counts as success. Any other code closes the dialog
                            // and shows the server's own msg text.
                            if (jsonOneObjectDTO.getCode() == 200) {
                                // The flag and the saved cardtpl fields are set before the
                                // download starts, so they stay changed even if the download later
                                // fails or is skipped.
                                MineFragment.isChannle = true;
                                SaveTools.modfiyUserInfo(BGChanngeActivity.this, "cardtpl", bgUserDTO.getId());
                                SaveTools.modfiyUserInfo(BGChanngeActivity.this, "cardtpl_path", bgUserDTO.getTpl_path());

                                // The download is not started here. The template URL and id travel
                                // in a Bundle to myHandler, which builds the file path and starts
                                // Xutils.DownLoad.
                                Message msg = new Message();
                                msg.what = DOWNLOAD;
                                Bundle bundle = new Bundle();
                                bundle.putString("url", bgUserDTO.getTpl_path());
                                bundle.putString("id", bgUserDTO.getId());
                                msg.setData(bundle);
                                myHandler.sendMessage(msg);

                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                ShowToast.showToast(BGChanngeActivity.this, jsonOneObjectDTO.getMsg());
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ShowToast.showToast(BGChanngeActivity.this, "服务器返回为空");
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ShowToast.showToast(BGChanngeActivity.this, "服务器返回为空");
                    }

                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(BGChanngeActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(BGChanngeActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, "当前网络不可用，请检查网络");
        }
    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    private String getTemplatePath(String id) {
        // Every template is stored as <id>.png in one fixed folder under the external storage
        // root, so a later download with the same id writes to the same path.
        String baseDir = Environment.getExternalStorageDirectory() + "/JuMai/BGPicture/";
        try {
            // The canonical base gets a trailing separator so that a sibling folder such as
            // BGPicture2 cannot pass the prefix test below.
            String basePath = new File(baseDir).getCanonicalPath() + File.separator;
            // Canonicalizing resolves "..". Id "12" resolves inside the folder and returns
            // ".../JuMai/BGPicture/12.png", while id "../../a" resolves above it and falls through
            // to null. An IOException from canonicalizing also returns null.
            if (new File(baseDir, id + ".png").getCanonicalPath().startsWith(basePath)) {
                return baseDir + id + ".png";
            }
        } catch (IOException e) {
        }
        return null;
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

}
