/*
 * Shows a web page described by the BannerDTO passed as the "bannerDTO" extra, with the banner
 * title in the top bar. setData starts loading the banner URL, configures the WebView and installs
 * a client that shows a loading dialog from page start until page finish. When the banner has no
 * title, the page's own title replaces it once loading ends. Downloads are passed on as
 * ACTION_VIEW intents, and the page reloads whenever the activity pauses.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.BannerDTO;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

/**
 * 加载网页
 */
public class WebViewActivity extends BaseActivity{

    //标题
    private TopBarTitle tbt;
    private LinearLayout statebar_ll;

    //加载网页的控件
    private WebView webview_web_wv;
    private LoadingDialog loadingDialog;

    /**
     * Read once in onCreate; it may be null when the extra is missing, which setData checks before
     * loading.
     */
    private BannerDTO bannerDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        bannerDTO = (BannerDTO) getIntent().getSerializableExtra("bannerDTO");
        init();
        setData();
        addListent();
    }

    void init(){
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        webview_web_wv = (WebView) findViewById(R.id.webview_web_wv);
    }

    void addListent(){
        StateBar.setStateBar(this,statebar_ll,R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);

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

    }

    void setData(){
        // The page loads, and the title is set, only when both the banner and its URL pass the
        // check; otherwise the WebView stays empty.
        if (TextTools.isNull(bannerDTO) && TextTools.isNull(bannerDTO.getUrl())){
            tbt.setTitleText(bannerDTO.getTitle());
            webview_web_wv.loadUrl(bannerDTO.getUrl());
        }
        webview_web_wv.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webview_web_wv.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.supportMultipleWindows();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview_web_wv.setWebViewClient(new WebViewClient(){
            /**
             * 页面加载完毕时回调此方法
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webview_web_wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Creates and shows the dialog only when none exists yet; later navigations rely
                // on onPageStarted to show it.
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(WebViewActivity.this);
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(WebViewActivity.this);
                }
                // Shown on every page start, including reloads, and dismissed again in
                // onPageFinished.
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }

            /**
             * 页面加载完毕时回调此方法
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // An empty or null banner title falls back to the title of the loaded page.
                if (bannerDTO.getTitle() == null || "".equals(bannerDTO.getTitle())) {
                    tbt.setTitleText(view.getTitle());
                }

            }
        });
        webview_web_wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Download links are not handled in the WebView; they open through whatever app
                // handles an ACTION_VIEW intent for the URL.
                Uri uri = Uri.parse(url);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
            }
        });
    }

    @Override
    protected void onPause() {
        // The page is reloaded each time the activity pauses, before the superclass handles the
        // pause.
        webview_web_wv.reload();
        super.onPause();
    }
}
