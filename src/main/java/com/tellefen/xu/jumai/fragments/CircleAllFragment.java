/*
 * Shows a searchable, paged list of circle entries in a single-column staggered grid, fetched by
 * POST from a remote endpoint. A search can start from the keyboard's action key, pull-to-refresh,
 * load-more, the first view creation, or a broadcast whose "key" extra is "circle_all_seacher".
 * Each path sets page, oldpage and keyword, then calls getSeacherData with a type code: 0 for an
 * initial or new search, 1 for refresh, 2 for load more. The response handler hands results to the
 * adapter, replacing the list or appending to it, and rolls page back to oldpage when a request
 * fails or returns nothing. A hint label and the edit box's container swap visibility with fade
 * animations as the field gains and loses focus.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CircleAllAdatper;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class CircleAllFragment extends BaseFragment {

    private EditText circle_all_select_et;
    private TextView circle_all_select_hint_tv;
    private RelativeLayout circle_all_select_rl;
    private ImageView circle_all_select_et_clear_iv;
    private MaterialRefreshLayout circle_all_mrl;
    private RecyclerView circle_all_rv;

    /**
     * Registered in setData and unregistered in onDestroyView, which also nulls it so a second
     * teardown skips the unregister.
     */
    private Receiver receiver;
    List<CircleDTO> list = new ArrayList<>();
    private CircleAllAdatper circleAllAdatper;
    /**
     * Page number sent with every request; getSeacherData reads this field rather than taking the
     * page as an argument.
     */
    private int page = 1;
    /**
     * Page value to restore when a request fails or returns an empty list, so a failed load-more
     * does not skip a page.
     */
    private int oldpage = 1;
    /**
     * Trimmed search text, re-read from the field just before each request.
     */
    private String keyword = "";
    /**
     * Created lazily on the first type 0 request and reused after that.
     */
    private LoadingDialog loadingDialog;

    /**
     * Both animations are shared by the hint label and the edit container and are loaded in
     * setData.
     */
    private Animation mFadeIn;
    private Animation mFadeOut;
    // Resolves <img src="..."> in the hint text as a drawable resource id
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {

            // The img src must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException.
            int rId = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(rId);
            // A new Drawable has empty bounds, so without this it would draw at zero size inside
            // the text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setData uses the views bound by init, and the listeners added afterwards use the
        // animations that setData loads, so these calls must stay in this order.
        setFragmentContentView(R.layout.fragment_circle_all);
        init();
        setData();
        addListent();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getFragment().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    void init() {

        circle_all_select_et = (EditText) findViewById(R.id.circle_all_select_et);
        circle_all_select_hint_tv = (TextView) findViewById(R.id.circle_all_select_hint_tv);
        circle_all_select_rl = (RelativeLayout) findViewById(R.id.circle_all_select_rl);
        circle_all_select_et_clear_iv = (ImageView) findViewById(R.id.circle_all_select_et_clear_iv);
        circle_all_mrl = (MaterialRefreshLayout) findViewById(R.id.circle_all_mrl);
        circle_all_rv = (RecyclerView) findViewById(R.id.circle_all_rv);

    }

    void setData() {
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tellefen.xu.jumai");
        // The receiver listens for the app-wide action "com.tellefen.xu.jumai", so other screens can
        // trigger a search here.
        getFragment().registerReceiver(receiver, intentFilter);
        // The embedded img tag is resolved through imageGetter, which parses its src attribute as
        // a resource id.
        circle_all_select_hint_tv.setText(Html.fromHtml("<img src=\"2130903154\" />搜索", imageGetter, null));
        mFadeIn = AnimationUtils.loadAnimation(getFragment(), R.anim.guide_welcome_fade_in);
        mFadeOut = AnimationUtils.loadAnimation(getFragment(), R.anim.guide_welcome_fade_out);
        circleAllAdatper = new CircleAllAdatper(getFragment());
        // A span count of 1 gives a single vertical column.
        circle_all_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        circle_all_rv.setAdapter(circleAllAdatper);
        circle_all_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh starts again from page 1, and oldpage matches it, so a failed refresh
                // stays on page 1.
                page = 1;
                oldpage = page;
                keyword = circle_all_select_et.getText().toString().trim();
                getSeacherData(1, keyword);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: on page 3, oldpage becomes 3 and page becomes 4; if page 4 fails or is
                // empty, page returns to 3.
                oldpage = page;
                ++page;
                keyword = circle_all_select_et.getText().toString().trim();
                getSeacherData(2, keyword);
            }

            @Override
            public void onfinish() {

            }
        });
        // First load when the view is created, using whatever text the field holds (normally
        // empty).
        page = 1;
        oldpage = page;
        keyword = circle_all_select_et.getText().toString().trim();
        getSeacherData(0, keyword);

    }

    void addListent() {
        setOnClick(circle_all_select_hint_tv);
        setOnClick(circle_all_select_et_clear_iv);
        circle_all_select_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the keyboard opens, the hint hides and the edit container appears;
                // each visibility check stops the fade from replaying when the view is already in
                // that state.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(v.getContext().INPUT_METHOD_SERVICE);
                    LogUtils.i("@@@@    此处为得到焦点时的处理内容   imm.isActive()" + imm.isActive());
                    imm.showSoftInput(circle_all_select_et, InputMethodManager.SHOW_FORCED);

                    if (circle_all_select_hint_tv.getVisibility() == View.VISIBLE) {
                        circle_all_select_hint_tv.setVisibility(View.INVISIBLE);
                        circle_all_select_hint_tv.setAnimation(mFadeOut);
                    }

                    if (circle_all_select_rl.getVisibility() == View.INVISIBLE) {
                        circle_all_select_rl.setVisibility(View.VISIBLE);
                        circle_all_select_rl.setAnimation(mFadeIn);
                    }

                } else {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(v.getContext().INPUT_METHOD_SERVICE);
                    LogUtils.i("@@@@    此处为失去焦点时的处理内容   imm.isActive()" + imm.isActive());
                    imm.hideSoftInputFromWindow(circle_all_select_et.getWindowToken(), 0);
                    // On focus loss the hint returns only for an empty field, so a typed keyword
                    // stays visible.
                    if (circle_all_select_et.getText().toString().equals("")) {
                        if (circle_all_select_hint_tv.getVisibility() == View.INVISIBLE) {
                            circle_all_select_hint_tv.setVisibility(View.VISIBLE);
                            circle_all_select_hint_tv.setAnimation(mFadeIn);
                        }

                        if (circle_all_select_rl.getVisibility() == View.VISIBLE) {
                            circle_all_select_rl.setVisibility(View.INVISIBLE);
                            circle_all_select_rl.setAnimation(mFadeOut);
                        }
                    }

                }
            }
        });

        circle_all_select_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // All four keyboard actions run a new search from page 1; returning true consumes
                // the event, and other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(v.getContext().INPUT_METHOD_SERVICE);
                    LogUtils.i("@@@@    setOnEditorActionListener   imm.isActive()" + imm.isActive());
                    imm.hideSoftInputFromWindow(circle_all_select_et.getWindowToken(), 0);
                    page = 1;
                    oldpage = page;
                    keyword = circle_all_select_et.getText().toString().trim();
                    getSeacherData(0, keyword);
                    return true;
                }
                return false;
            }
        });
        circle_all_select_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change hides the hint, including text cleared or set from code, so the
                // hint never overlaps typed text.
                if (circle_all_select_hint_tv.getVisibility() == View.VISIBLE) {
                    circle_all_select_hint_tv.setVisibility(View.INVISIBLE);
                    circle_all_select_hint_tv.setAnimation(mFadeOut);
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.circle_all_select_hint_tv:
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(v.getContext().INPUT_METHOD_SERVICE);
                // Tapping the hint opens the keyboard and brings up the edit container, so the
                // hint acts as the entry point to the search box.
                imm.showSoftInput(circle_all_select_et, InputMethodManager.SHOW_FORCED);

                if (circle_all_select_hint_tv.getVisibility() == View.VISIBLE) {
                    circle_all_select_hint_tv.setVisibility(View.INVISIBLE);
                    circle_all_select_hint_tv.setAnimation(mFadeOut);
                    // Focus is requested only when the hint was visible; the focus listener then
                    // repeats the same visibility work, and its checks turn that into no-ops.
                    circle_all_select_et.requestFocus();
                }

                if (circle_all_select_rl.getVisibility() == View.INVISIBLE) {
                    circle_all_select_rl.setVisibility(View.VISIBLE);
                    circle_all_select_rl.setAnimation(mFadeIn);
                }
                break;
            case R.id.circle_all_select_et_clear_iv:
                // Clearing non-empty text runs onTextChanged, which hides the hint, so the check
                // below has to follow and shows the hint again; the edit container stays visible.
                circle_all_select_et.getText().clear();

                if (circle_all_select_hint_tv.getVisibility() == View.INVISIBLE) {
                    circle_all_select_hint_tv.setVisibility(View.VISIBLE);
                    circle_all_select_hint_tv.setAnimation(mFadeIn);
                }
                break;

        }
    }


    /**
     * Types 0 and 1 replace the adapter's list, and type 2 appends to it.
     */
    void setListViewData(List<CircleDTO> _list, int type) {
        switch (type) {
            case 0://默认
                circleAllAdatper.setData(_list);
                break;
            case 1://刷新
                circleAllAdatper.setData(_list);
                break;
            case 2://加载更多
                circleAllAdatper.addData(_list);
                // An empty load-more page rolls page back so the next load-more asks for the same
                // page again.
                if (_list.size() <= 0) {
                    page = oldpage;
                }
                break;
        }
    }

    /**
     * Stops the pull indicator that started the request; type 0 has none, because its loading
     * dialog is dismissed in the callbacks.
     */
    private void setSucceed(int type) {
        //网络数据获取成功后控件设置
        switch (type) {
            case 0://默认
                break;
            case 1://刷新
                circle_all_mrl.finishRefresh();
                break;
            case 2://加载更多
                circle_all_mrl.finishRefreshLoadMore();
                break;

        }
    }

    /**
     * Same indicator handling as setSucceed, used on cancel, error and no network.
     */
    private void setFaile(int type) {
        //网络数据获取失败后控件设置
        switch (type) {
            case 0://默认
                break;
            case 1://刷新
                circle_all_mrl.finishRefresh();
                break;
            case 2://加载更多
                circle_all_mrl.finishRefreshLoadMore();
                break;

        }
    }

    /**
     * The type argument chooses the loading UI and how results are merged, key is sent as the
     * keyword, and the page comes from the page field.
     */
    void getSeacherData(final int type, String key) {
        if (NetWrokCheck.isCheck(getFragment())) {
            switch (type) {
                case 0://默认
                    // Only type 0 shows the blocking dialog; refresh and load-more rely on the
                    // pull layout's own indicator.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(getFragment());
                        loadingDialog.setText("加载中...");
                    }
                    loadingDialog.show();
                    break;
                case 1://刷新
                    break;
                case 2://加载更多
                    break;

            }

            RequestParams requestParams = new RequestParams("http://app.example/api5.php/Circle/get_circle.html");
            // The type body parameter is always "3" for this screen.
            requestParams.addBodyParameter("type", "3");
            requestParams.addBodyParameter("keyword", key);
            // The address parameter is added only when both TextTools.isNull checks pass for the
            // shared addressDTO_2 and its id; otherwise the request carries no address.
            if (TextTools.isNull(CircleFragment.addressDTO_2) && TextTools.isNull(CircleFragment.addressDTO_2.getId())) {
                requestParams.addBodyParameter("address", CircleFragment.addressDTO_2.getName());
            }
            requestParams.addBodyParameter("page", String.valueOf(page));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String s) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    // The indicator stops before parsing, so it ends even when the body turns out
                    // to be unusable.
                    setSucceed(type);
                    // Each level checked here (body, parsed object, code 200, result list) ends in
                    // its own else branch that rolls page back and shows a toast.
                    if (TextTools.isNull(s)) {
                        JsonOneListObjectDTO<CircleDTO> jsonOneListObjectDTO = JsonUtils.getCircleList(s);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                    setListViewData(jsonOneListObjectDTO.getResult(), type);
                                    // The list has already been passed to setListViewData; an
                                    // empty list rolls back the page and shows "no data" for types
                                    // 0 and 1, or "reached the bottom" for load-more.
                                    if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                        page = oldpage;
                                        switch (type) {
                                            case 0://默认
                                                ShowToast.showToast(CircleAllFragment.this.getFragment(), "暂无数据");
                                                break;
                                            case 1://刷新
                                                ShowToast.showToast(CircleAllFragment.this.getFragment(), "暂无数据");
                                                break;
                                            case 2://加载更多
                                                ShowToast.showToast(CircleAllFragment.this.getFragment(), "已经到底了");
                                                break;

                                        }
                                    }
                                } else {
                                    // A missing result list is handled like an empty one, with the
                                    // same toasts per type.
                                    page = oldpage;
                                    switch (type) {
                                        case 0://默认
                                            ShowToast.showToast(CircleAllFragment.this.getFragment(), "暂无数据");
                                            break;
                                        case 1://刷新
                                            ShowToast.showToast(CircleAllFragment.this.getFragment(), "暂无数据");
                                            break;
                                        case 2://加载更多
                                            ShowToast.showToast(CircleAllFragment.this.getFragment(), "已经到底了");
                                            break;

                                    }
                                }
                            } else {
                                // For a code other than 200, the server's own message is shown.
                                page = oldpage;
                                ShowToast.showToast(CircleAllFragment.this.getFragment(), jsonOneListObjectDTO.getMsg());
                            }
                        } else {
                            page = oldpage;
                            ShowToast.showToast(CircleAllFragment.this.getFragment(), getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        page = oldpage;
                        ShowToast.showToast(CircleAllFragment.this.getFragment(), getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    page = oldpage;
                    ShowToast.showToast(CircleAllFragment.this.getFragment(), getResources().getString(R.string.fail_server_connect_str));
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    page = oldpage;
                    ShowToast.showToast(CircleAllFragment.this.getFragment(), getResources().getString(R.string.fail_server_connect_str));
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            // With no network, no request is sent and no dialog is shown; page rolls back and the
            // indicator is stopped.
            page = oldpage;
            ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_network_str));
            setFaile(type);
        }
    }

    /**
     * Lets other components start a fresh search here by sending the "com.tellefen.xu.jumai"
     * action.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent_) {
            // Intent, extras and the "key" string must each pass TextTools.isNull before the key
            // is used; any key other than "circle_all_seacher" is ignored.
            if (TextTools.isNull(intent_)) {
                if (TextTools.isNull(intent_.getExtras())) {
                    if (TextTools.isNull(intent_.getExtras().getString("key"))) {
                        switch (intent_.getExtras().getString("key")) {
                            case "circle_all_seacher":
                                page = 1;
                                oldpage = page;
                                // The broadcast carries no keyword, so the search uses the field's
                                // current text and starts again from page 1.
                                keyword = circle_all_select_et.getText().toString().trim();
                                getSeacherData(0, keyword);
                                break;

                        }
                    }
                }
            }
        }
    }
}
