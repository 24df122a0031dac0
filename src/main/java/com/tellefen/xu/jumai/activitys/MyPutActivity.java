/*
 * Shows the signed-in user's own published parties in a pull-to-refresh, swipeable list and
 * handles delete, edit and check actions on each item. onCreate wires the refresh layout, list and
 * adapter, then calls getData(0). The refresh delegate calls getData(1) and load-more calls
 * getData(2); page, oldpage and isLondMore are shared between them to request pages and to roll
 * back after failures. Item taps open WebActivity. Long presses and child buttons go through
 * doParty, which uses the item's status, date and join count to refuse with a toast, open another
 * screen, or show deleteDialog; confirming that dialog posts deleteParty, which removes the row on
 * code 200.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.adapters.SwipeAdapterViewAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.tools.refreshlayout.BGARefreshLayout;
import com.tellefen.xu.jumai.tools.refreshlayout.BGAStickinessRefreshViewHolder;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

/**
 * Acts as its own refresh delegate, list click listener and adapter child-view listener, so every
 * user action on the list ends up in a method of this class.
 */
public class MyPutActivity extends BaseActivity
		implements BGARefreshLayout.BGARefreshLayoutDelegate,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		BGAOnItemChildClickListener,BGAOnItemChildLongClickListener {

	private ListView mDataLv;
	private CommonAdapter<PartyDTO> mAdapter;
	private UserInfoDTO userInfoDTO;
	private BGARefreshLayout mRefreshLayout;
	private LoadingDialog loadingDialog;
	private ExitDialog exitDialog;
	private ArrayList<PartyDTO> delPartyDTOs = new ArrayList<>();
	private BGAStickinessRefreshViewHolder bgaStickinessRefreshViewHolder;
	/**
	 * The adapter actually bound to mDataLv; getData fills it, and the click handlers read items
	 * from it by position.
	 */
	private SwipeAdapterViewAdapter myAdapter;

	private TopBarTitle tbt;
	private LinearLayout statebar_ll;

	/**
	 * Page number sent with each list request. Only onBGARefreshLayoutBeginRefreshing resets it to
	 * 1, and only load-more advances it.
	 */
	private int page = 1;// 每页的内容页码
	/**
	 * Page to fall back to. It is saved just before page changes and copied back into page
	 * whenever a request fails or returns no items.
	 */
	private int oldpage;

	/**
	 * Lets only one load-more request run at a time. Load-more clears it before calling getData,
	 * and every outcome of getData sets it back to true.
	 */
	private boolean isLondMore = true;

	/**
	 * Action codes passed to doParty, where each one is combined with the item's status string.
	 */
	final private int DELETE = 0; // 删除
	final private int MODIFY = 1; // 修改
	final private int CHECK = 2; // 审核

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_put);
		// Must run before getData, which reads uid and pwd from userInfoDTO.
		getUserInfo();
		// Looks up the views that the rest of onCreate configures, so it has to come before any of
		// them is used.
		init();

		StateBar.setStateBar(MyPutActivity.this, statebar_ll, R.color.blue);
		tbt.setLeft(true);
		tbt.setRight(false);
		tbt.setTitleText(getResources().getString(R.string.mine_my_put_str_t));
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

		// 为BGARefreshLayout设置代理
		mRefreshLayout.setDelegate(this);

		// 按屏幕高度设置列表高度
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mDataLv.getLayoutParams();
		// Derives the list height from MainFragment.height. For example, a height of 854 gives
		// 742, 800 or 960 subtract 108, and any other height such as 1280 gives 1136.
		if (MainFragment.height == 854) {
			p.height = MainFragment.height - 112;
		} else if (MainFragment.height == 800) {
			p.height = MainFragment.height - 108;
		} else if (MainFragment.height == 960) {
			p.height = MainFragment.height - 108;
		} else {
			p.height = MainFragment.height - 144;
		}
		p.width = LinearLayout.LayoutParams.MATCH_PARENT;
		mDataLv.setLayoutParams(p);

		mDataLv.setOnItemClickListener(this);
		mDataLv.setOnItemLongClickListener(this);
		// myAdapter is assigned only further down, but this listener dereferences it on a later
		// scroll event, after onCreate has finished. A touch scroll closes any row that was swiped
		// open.
		mDataLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					myAdapter.closeOpenedSwipeItemLayoutWithAnim();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		myAdapter = new SwipeAdapterViewAdapter(this, 4);
		myAdapter.setOnItemChildClickListener(this);
		myAdapter.setOnItemChildLongClickListener(this);

		// The holder is kept in a field so that getData can turn load-more off after an empty page
		// and the refresh callback can turn it back on.
		bgaStickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
		mRefreshLayout.setRefreshViewHolder(bgaStickinessRefreshViewHolder);
		mRefreshLayout.setCustomHeaderView(getCustomHeaderView(this), true);
		mDataLv.setAdapter(myAdapter);
		// Type 0 marks the first load, which is the only type that shows the loading dialog.
		getData(0);
	}

	void init() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.my_put_bgrl);
		mDataLv = (ListView) findViewById(R.id.my_put_lv);
		statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
		tbt = (TopBarTitle) findViewById(R.id.tbt);
	}

	/**
	 * Type 1 stops the pull-to-refresh animation and type 2 stops the load-more footer. Type 0 has
	 * no animation, so nothing happens.
	 */
	private void setSucceed(int type) {
		switch (type) {
			case 1:
				mRefreshLayout.endRefreshing();
				break;
			case 2:
				mRefreshLayout.endLoadingMore();
				break;
		}
	}

	private void setFaile(int type) {
		switch (type) {
			case 1:
				mRefreshLayout.endRefreshing();
				break;
			case 2:
				mRefreshLayout.endLoadingMore();
				break;
		}
	}

	/**
	 * Fetches one page of the user's published parties. Type 0 (first load) and type 1 (refresh)
	 * replace the adapter data, and type 2 (load-more) appends to it. Every failure path restores
	 * page from oldpage, so the same page is requested again next time.
	 */
	private void getData(final int type) {

		// Without a network no request is made. The branch at the end only rolls back the page and
		// stops the indicator, without showing a toast.
		if (NetWrokCheck.isCheck(this)) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			// Refresh and load-more have their own indicators, so the dialog is shown only for
			// type 0. The callbacks still dismiss it whenever it exists.
			if (type == 0) {
				loadingDialog.show();
				loadingDialog.setText("请稍候...");
			}
			// Posts the stored uid and pwd, the current page, and the longitude and latitude held
			// by MyApplication.
			RequestParams requestParams = new RequestParams("https://app.partyapp.example/api5.php/Play/get_my_publish_play.html");
			requestParams.addBodyParameter("uid", userInfoDTO.getUid());
			requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
			requestParams.addBodyParameter("page", String.valueOf(page));
			requestParams.addBodyParameter("longitude", String.valueOf(((MyApplication) getApplication()).longitude));
			requestParams.addBodyParameter("latitude", String.valueOf(((MyApplication) getApplication()).latitude));

			Xutils.Post(requestParams, new Xutils.HttpCallBack() {
				@Override
				public void callSuccessBack(String json) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// The flag is re-enabled before parsing, so a later load-more can start
					// whatever the body turns out to contain.
					isLondMore = true;
					setSucceed(type);
					// The body is parsed only when TextTools.isNull returns true for it. Otherwise
					// a toast is shown and the page is rolled back.
					if (TextTools.isNull(json)) {
						JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getMyJoinPartyList(json);
						if (TextTools.isNull(jsonOneListObjectDTO)) {
							if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
								if (jsonOneListObjectDTO.getResult().size() > 0) {
									myAdapter.isFillDate = true;
									// Types 0 and 1 replace the whole list. Type 2 appends the new
									// page below the rows already shown.
									switch (type) {
										case 0:
											myAdapter.setDatas(jsonOneListObjectDTO.getResult());
											break;
										case 1:
											myAdapter.setDatas(jsonOneListObjectDTO.getResult());
											break;
										case 2:
											myAdapter.addMoreDatas(jsonOneListObjectDTO.getResult());
											break;
									}
								} else {
									// An empty result clears the list only on refresh. On a first
									// load or load-more, the rows already shown stay in place.
									if (type == 1) myAdapter.setDatas(jsonOneListObjectDTO.getResult());
									// Stops further load-more attempts. Only
									// onBGARefreshLayoutBeginRefreshing turns it back on.
									if (bgaStickinessRefreshViewHolder != null) {
										bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(false);
									}
									// By now load-more has already advanced page. For example,
									// with oldpage 1 and page 2, an empty second page shows the
									// end-of-list toast and page returns to 1; with page 1 the
									// no-items toast is shown instead.
									if (page > 1) {
										ShowToast.showToast(MyPutActivity.this, "到底了");
									} else {
										ShowToast.showToast(MyPutActivity.this, "尚未添加");
									}
									page = oldpage;
								}
							} else {
								// The same end-of-data handling is used when the result list
								// itself fails the TextTools.isNull check.
								if (bgaStickinessRefreshViewHolder != null) {
									bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(false);
								}
								if (page > 1) {
									ShowToast.showToast(MyPutActivity.this, "到底了");
								} else {
									ShowToast.showToast(MyPutActivity.this, "尚未添加");
								}
								page = oldpage;
								setSucceed(type);
							}
						} else {
							// The parsed object failed the check, so this is treated like a failed
							// request: rollback and stop the indicator.
							ShowToast.showToast(MyPutActivity.this, "服务器返回为空");
							page = oldpage;
							setFaile(type);
						}
					} else {
						ShowToast.showToast(MyPutActivity.this, "服务器返回为空");
						page = oldpage;
						setFaile(type);
					}
				}

				@Override
				public void callCancelBack() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// Cancel and error are handled the same way. Both reset the flag and the page
					// so that pulling again retries the same page.
					ShowToast.showToast(MyPutActivity.this, "连接服务器失败");
					isLondMore = true;
					page = oldpage;
					setFaile(type);
				}

				@Override
				public void callErrorBack() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					ShowToast.showToast(MyPutActivity.this, "连接服务器失败");
					isLondMore = true;
					page = oldpage;
					setFaile(type);
				}

				@Override
				public void callFinishBack() {

				}
			});
		} else {
			// Keeps paging consistent even when no request was sent. Without this reset,
			// isLondMore would stay false after a load-more attempt and block every later one.
			isLondMore = true;
			page = oldpage;
			setFaile(type);
		}
	}

	/**
	 * Deletes one party on the server and, on code 200, removes the row at the position captured
	 * when the action started. Without a network it does nothing.
	 */
	private void deleteParty(String id, final int position) {
		if (NetWrokCheck.isCheck(this)) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			loadingDialog.show();
			loadingDialog.setText("请稍候...");
			RequestParams requestParams = new RequestParams("https://app.partyapp.example/api5.php/Play/del_play.html");
			requestParams.addBodyParameter("uid", userInfoDTO.getUid());
			requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
			requestParams.addBodyParameter("id", id);

			Xutils.Post(requestParams, new Xutils.HttpCallBack() {
				@Override
				public void callSuccessBack(String json) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					if (TextTools.isNull(json)) {
						// Only getMsg and getCode of the parsed response are used. The message is
						// shown as a toast whatever the code is.
						JsonOneListObjectDTO<ProductDTO> jsonOneListObjectDTO = JsonUtils.getProductList(json);
						if (TextTools.isNull(jsonOneListObjectDTO)) {
							ShowToast.showToast(MyPutActivity.this, jsonOneListObjectDTO.getMsg());
							if (jsonOneListObjectDTO.getCode() == 200) {
								// Closes any row that is swiped open before the item at position
								// is removed from the adapter.
								myAdapter.closeOpenedSwipeItemLayout();
								myAdapter.removeItem(position);
							}
						} else {
							ShowToast.showToast(MyPutActivity.this, "服务器返回为空");
						}
					} else {
						ShowToast.showToast(MyPutActivity.this, "服务器返回为空");
					}
				}

				@Override
				public void callCancelBack() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					ShowToast.showToast(MyPutActivity.this, "连接服务器失败");
				}

				@Override
				public void callErrorBack() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					ShowToast.showToast(MyPutActivity.this, "连接服务器失败");
				}

				@Override
				public void callFinishBack() {

				}
			});
		}
	}

	private void getUserInfo() {
		userInfoDTO = SaveTools.getUserInfo(this);
	}

	/**
	 * Pull-to-refresh always starts over from page 1, with oldpage equal to it. Load-more is
	 * re-enabled here because an earlier empty page may have turned it off.
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		page = 1;
		oldpage = page;
		if (bgaStickinessRefreshViewHolder != null) {
			bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(true);
		}
		getData(1);
		LogUtils.i("@@@@    isLondMore=" + isLondMore);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		LogUtils.i("@@@@    isLondMore=" + isLondMore);
		if (isLondMore) {
			isLondMore = false;//表示正在加载
			oldpage = page;
			page = page + 1;
			getData(2);
			return true;
		}
		// A request is still running; every callback of getData sets the flag back to true.
		return false;
	}

	/**
	 * Opens WebActivity with the tapped item and a "from" tag that names this screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("partyDTO", myAdapter.getItem(position));
		bundle.putString("from", "MyPutActivity");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * A long press on a row always goes down the delete path. Returning true consumes the event.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		doParty(DELETE, myAdapter.getItem(position), position);
		return true;
	}

	@Override
	public void onItemChildClick(ViewGroup parent, View childView, int position) {

		// Dispatches only when both the child view and its id pass TextTools.isNull; otherwise a
		// toast is shown. An id that matches none of the three cases is ignored.
		if (TextTools.isNull(childView) && TextTools.isNull(childView.getId())) {
			switch (childView.getId()) {
				case R.id.item_my_join_party_delete:
					doParty(DELETE, myAdapter.getItem(position), position);
					break;
				case R.id.item_my_join_party_modify:
					doParty(MODIFY, myAdapter.getItem(position), position);
					break;
				case R.id.item_my_join_party_check:
					doParty(CHECK, myAdapter.getItem(position), position);
					break;
			}
		} else {
			ShowToast.showToast(MyPutActivity.this, "该活动少参数，无法进行操作");
		}
	}

	@Override
	public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
		boolean result = false;
		switch (childView.getId()) {
			case R.id.item_my_join_party_delete:
				doParty(DELETE, myAdapter.getItem(position), position);
				result = true;
				break;
			case R.id.item_my_join_party_modify:
				doParty(MODIFY, myAdapter.getItem(position), position);
				result = true;
				break;
			case R.id.item_my_join_party_check:
				doParty(CHECK, myAdapter.getItem(position), position);
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Inflates a fresh header view on each call. It has no parent, and the refresh layout receives
	 * it in onCreate.
	 */
	public static View getCustomHeaderView(Context context) {
		View headerView = View.inflate(context, R.layout.view_custom_header, null);
		return headerView;
	}

	/**
	 * 根据活动状态处理删除、编辑、审核操作
	 */
	private void doParty(int type, final PartyDTO partyDTO, int position) {
		// Decides what an action may do, based on the item's status string and, for status "1" and
		// unknown statuses, its date and join count. The outcome is a toast, opening
		// PartyCreat5Activity or PartyCheckActivity, or the delete confirmation.
		if (TextTools.isNull(partyDTO) && TextTools.isNull(partyDTO.getStatus())) {
			switch (partyDTO.getStatus()) {
				// Delete is allowed for this status. Edit and check are refused with a toast.
				case "-2":
					switch (type) {
						case DELETE:
							deleteDialog(partyDTO, position);
							break;
						case MODIFY:
							ShowToast.showToast(MyPutActivity.this, "活动已被删除,不能进行编辑");
							break;
						case CHECK:
							ShowToast.showToast(MyPutActivity.this, "活动已被删除,不能进行审核");
							break;
					}
					break;
				// Delete and edit are allowed for this status. Check is refused.
				case "0":
					switch (type) {
						case DELETE:
							deleteDialog(partyDTO, position);
							break;
						case MODIFY: {
							Intent intent = new Intent(this, PartyCreat5Activity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("partyDTO", partyDTO);
							bundle.putString("from", "MyPutActivity");
							intent.putExtras(bundle);
							startActivity(intent);
						}
						break;
						case CHECK:
							ShowToast.showToast(MyPutActivity.this, "活动未发布,不能进行审核");
							break;
					}
					break;
				case "1":
					switch (type) {
						case DELETE:
							// A date must be present. When isOverParty returns true, a positive
							// join count blocks deletion, and a join value that cannot be parsed
							// counts as zero.
							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty(partyDTO.getDate())) {
									try {
										if (Integer.parseInt(partyDTO.getJoin()) > 0) {
											ShowToast.showToast(MyPutActivity.this, "活动已有人报名,无法删除");
										} else {
											deleteDialog(partyDTO, position);
										}
									} catch (Exception e) {
										deleteDialog(partyDTO, position);
									}
								} else {
									deleteDialog(partyDTO, position);
								}
							} else {
								ShowToast.showToast(MyPutActivity.this, "该活动少日期参数，无法删除");
							}
							break;
						case MODIFY:
							// Editing needs isOverParty to return true and a join count of zero or
							// an unparsable one; otherwise a toast is shown.
							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty(partyDTO.getDate())) {
									try {
										if (Integer.parseInt(partyDTO.getJoin()) > 0) {
											ShowToast.showToast(MyPutActivity.this, "活动已有人报名,无法编辑");
										} else {
											Intent intent = new Intent(this, PartyCreat5Activity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("partyDTO", partyDTO);
											bundle.putString("from", "MyPutActivity");
											intent.putExtras(bundle);
											startActivity(intent);
										}
									} catch (Exception e) {
										Intent intent = new Intent(this, PartyCreat5Activity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("partyDTO", partyDTO);
										bundle.putString("from", "MyPutActivity");
										intent.putExtras(bundle);
										startActivity(intent);
									}
								} else {
									ShowToast.showToast(MyPutActivity.this, "活动已过期,无法编辑");
								}
							} else {
								ShowToast.showToast(MyPutActivity.this, "该活动少日期参数,无法编辑");
							}
							break;
						case CHECK:

							// Check is the reverse of edit. It needs isOverParty to return true
							// and a parsed join count above zero, and a join value that cannot be
							// parsed is refused.
							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty(partyDTO.getDate())) {
									try {
										if (Integer.parseInt(partyDTO.getJoin()) > 0) {
											Intent intent = new Intent(this, PartyCheckActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("partyDTO", partyDTO);
											bundle.putString("from", "MyPutActivity");
											intent.putExtras(bundle);
											startActivity(intent);
										} else {
											ShowToast.showToast(MyPutActivity.this, "活动未有人报名,无法审核");
										}
									} catch (Exception e) {
										ShowToast.showToast(MyPutActivity.this, "活动未有人报名,无法审核");
									}
								} else {
									ShowToast.showToast(MyPutActivity.this, "活动已过期,无法审核");
								}
							} else {
								ShowToast.showToast(MyPutActivity.this, "该活动少日期参数，无法审核");
							}
							break;
					}
					break;
				// Delete and edit are allowed, as for status "0". Check is refused.
				case "2":
					switch (type) {
						case DELETE:
							deleteDialog(partyDTO, position);

							break;
						case MODIFY: {
							Intent intent = new Intent(this, PartyCreat5Activity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("partyDTO", partyDTO);
							bundle.putString("from", "MyPutActivity");
							intent.putExtras(bundle);
							startActivity(intent);
						}
						break;
						case CHECK:
							ShowToast.showToast(MyPutActivity.this, "活动未通过,不能进行审核");
							break;
					}
					break;
				// Status "3" takes no action for any type and shows no toast.
				case "3":

					break;
				// Any other status follows the same date and join rules as status "1".
				default:
					switch (type) {
						case DELETE:
							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty(partyDTO.getDate())) {
									try {
										if (Integer.parseInt(partyDTO.getJoin()) > 0) {
											ShowToast.showToast(MyPutActivity.this, "活动已有人报名,无法删除");
										} else {
											deleteDialog(partyDTO, position);
										}
									} catch (Exception e) {
										deleteDialog(partyDTO, position);
									}
								} else {
									deleteDialog(partyDTO, position);
								}
							} else {
								ShowToast.showToast(MyPutActivity.this, "该活动少日期参数，无法删除");
							}
							break;
						case MODIFY:
							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty(partyDTO.getDate())) {
									try {
										if (Integer.parseInt(partyDTO.getJoin()) > 0) {
											ShowToast.showToast(MyPutActivity.this, "活动已有人报名,无法编辑");
										} else {
											Intent intent = new Intent(this, PartyCreat5Activity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("partyDTO", partyDTO);
											bundle.putString("from", "MyPutActivity");
											intent.putExtras(bundle);
											startActivity(intent);
										}
									} catch (Exception e) {
										Intent intent = new Intent(this, PartyCreat5Activity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("partyDTO", partyDTO);
										bundle.putString("from", "MyPutActivity");
										intent.putExtras(bundle);
										startActivity(intent);
									}
								} else {
									ShowToast.showToast(MyPutActivity.this, "活动已过期,无法编辑");
								}
							} else {
								ShowToast.showToast(MyPutActivity.this, "该活动少日期参数，无法编辑");
							}
							break;
						case CHECK:

							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty(partyDTO.getDate())) {
									try {
										if (Integer.parseInt(partyDTO.getJoin()) > 0) {
											Intent intent = new Intent(this, PartyCheckActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("partyDTO", partyDTO);
											bundle.putString("from", "MyPutActivity");
											intent.putExtras(bundle);
											startActivity(intent);
										} else {
											ShowToast.showToast(MyPutActivity.this, "活动未有人报名,无法审核");
										}
									} catch (Exception e) {
										ShowToast.showToast(MyPutActivity.this, "活动未有人报名,无法审核");
									}
								} else {
									ShowToast.showToast(MyPutActivity.this, "活动已过期,无法审核");
								}
							} else {
								ShowToast.showToast(MyPutActivity.this, "该活动少日期参数,无法审核");
							}
							break;
					}
					break;
			}
		} else {
			// Reached when the item or its status fails the check. The message is the same
			// whichever action was requested.
			ShowToast.showToast(MyPutActivity.this, "该活动少参数，无法删除");
		}
	}

	/**
	 * Each call builds a new dialog in a local variable. Confirming deletes by the item's id and
	 * the captured position, and cancelling does nothing.
	 */
	void deleteDialog(final PartyDTO partyDTO, final int position) {
		ExitDialog exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
			@Override
			public void setSureCallBack(Object obj) {
				deleteParty(partyDTO.getId(), position);
			}

			@Override
			public void setCancleCallBack() {

			}
		});
		exitDialog.show();
		// The title is set after show() has been called on the dialog.
		exitDialog.setTitleText("确定要删除该活动");
	}

}
