/*
 * Shows every industry category returned by the server in a vertical list. onCreate sets up the
 * status bar, the title bar with its back button and the RecyclerView with its adapter, then
 * setData fetches the categories once. The HTTP callbacks parse the reply with JsonUtils and pass
 * the result list to AllIndustryAdapter, with a toast for each failure branch. The loading dialog
 * is closed in the finish callback.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.AllIndustryAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.IndustryOneDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

public class AllIndustryActivity extends BaseActivity {
	private TopBarTitle tbt;
	private LinearLayout statebar_ll;
	private RecyclerView industry_all_rv;
	private AllIndustryAdapter allIndustryAdapter;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industry_all);
		init();
		setData();
	}

	private void init() {
		statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
		tbt = (TopBarTitle) findViewById(R.id.tbt);
		StateBar.setStateBar(AllIndustryActivity.this, statebar_ll, R.color.blue);
		tbt.setLeft(true);
		tbt.setRight(false);
		tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
		tbt.setTitleText("全部分类");
		tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
			@Override
			public void setLeftBack() {
				finish();
			}

			@Override
			public void setRightBack() {

			}
		});

		industry_all_rv = (RecyclerView) findViewById(R.id.industry_all_rv);
		allIndustryAdapter = new AllIndustryAdapter(AllIndustryActivity.this);
		// A staggered grid with a single span lays the items out as a plain vertical list.
		industry_all_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
		industry_all_rv.setAdapter(allIndustryAdapter);
	}

	private void setData() {
		if (NetWrokCheck.isCheck(AllIndustryActivity.this)) {
			// The dialog is built on the first call and reused, so a later call to setData shows
			// the same instance again.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(AllIndustryActivity.this);
				loadingDialog.setText("请稍候");
			}
			loadingDialog.show();
			Xutils.Get("http://api.example/api5.php/Newapi/getAllIndustry.html", new Xutils.HttpCallBack() {
				@Override
				public void callSuccessBack(String result) {
					if (result != null) {
						// Failures are checked from the outside in: first a null body, then a
						// reply JsonUtils could not parse, then a non-200 code, whose server
						// message is shown as the toast.
						JsonOneListObjectDTO<IndustryOneDTO> industryOneDTOs = JsonUtils.getIndustryOneDTOs(result);
						if (industryOneDTOs != null) {
							if (industryOneDTOs.getCode() == 200) {
								if (industryOneDTOs.getResult() != null) {
									// An empty list is still passed to the adapter before the
									// no-data toast is shown. A null list leaves the adapter
									// untouched and shows no toast.
									allIndustryAdapter.setData(industryOneDTOs.getResult());
									if (industryOneDTOs.getResult().size() <= 0) {
										ShowToast.showToast(AllIndustryActivity.this, "暂无数据");
									}
								}

							} else {
								ShowToast.showToast(AllIndustryActivity.this, industryOneDTOs.getMsg());
							}
						} else {
							ShowToast.showToast(AllIndustryActivity.this, getResources().getString(R.string.fail_json_str));
						}
					} else {
						ShowToast.showToast(AllIndustryActivity.this, getResources().getString(R.string.fail_server_data_str));
					}

				}

				@Override
				public void callCancelBack() {
					ShowToast.showToast(AllIndustryActivity.this, "网络请求取消");
				}

				@Override
				public void callErrorBack() {
					ShowToast.showToast(AllIndustryActivity.this, getResources().getString(R.string.fail_server_connect_str));
				}

				@Override
				public void callFinishBack() {
					// The dialog is closed only here, not in the success, cancel or error
					// callbacks.
					if (null != loadingDialog) {
						loadingDialog.dismiss();
					}
				}
			});
		} else {
			// Without a network the request is never started and the dialog is never shown.
			ShowToast.showToast(AllIndustryActivity.this, getResources().getString(R.string.fail_network_str));
		}
	}
}
