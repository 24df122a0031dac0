/*
 * Shows the parties the current user has published as rows in a RecyclerView, with room for one
 * header view before them and one footer view after them. setData and addData fill the backing
 * list. getItemCount and getItemViewType map each adapter position to the header, a data row or
 * the footer. onBindViewHolder fills each row and wires its buttons to doParty, which decides from
 * the party's status, date and join count whether to delete, open the editor, open the review
 * screen or show a toast. A delete goes through deleteDialog and then deleteParty, which posts to
 * the server and drops the row when the reply code is 200.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.BaiDuMapActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.MyPutPartyInfoActivity;
import com.tellefen.xu.jumai.activitys.PartyCheckActivity;
import com.tellefen.xu.jumai.activitys.PartyCreat5Activity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Reads shared static state, namely MainFragment.userInfoDTO for login and profile checks and the
 * server credentials, and SplashActivity.addressDTOs for city names. Every navigation starts an
 * activity from the Context given to the constructor.
 */
public class PartyMyPutAdapter extends RecyclerView.Adapter<PartyMyPutAdapter.ViewHolder> {
	/**
	 * 头部view
	 */
	private View headView;
	/**
	 * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder.
	 */
	private static final int TYPE_HEADER = 0;  //说明是带有Header的
	private static final int TYPE_ITEM = 1;  //说明是不带有header和footer的
	private static final int TYPE_FOOT = 2;  //说明是带有footer的
	/**
	 * 尾部view
	 */
	private View footView;
	// 设置删除操作的提示框
	private final int DELETE=0;
	// 设置修改操作的提示框
	private final int MODIFY=1;
	// 设置审核操作的提示框
	private final int CHECK=2;
	/**
	 * Each of these is 0 or 1 and is added straight into getItemCount and the position offset, so
	 * a second addHeadView call replaces the header instead of adding another.
	 */
	private int headViewSize = 0;
	private int footViewSize = 0;
	private boolean isAddFoot = false;
	private boolean isAddHead = false;
	/**
	 * Backing list of data rows. Index 0 here sits at adapter position headViewSize.
	 */
	private List<PartyDTO> partyDTOs = new ArrayList<>();
	/**
	 * Created lazily on the first delete request and reused for later ones.
	 */
	private LoadingDialog loadingDialog;
	private Context context;

	/**
	 * The Context is kept for resources, dialogs, toasts and startActivity, so it needs to be one
	 * that can host dialogs and start activities.
	 */
	public PartyMyPutAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, so a later addData appends into
	 * that same list. A null argument leaves the current rows unchanged.
	 */
	public void setData(List<PartyDTO> data) {
		if (data != null) {
			this.partyDTOs = data;
			notifyDataSetChanged();
		}

	}

	/**
	 * Appends to the current list and rebinds everything. A null argument does nothing.
	 */
	public void addData(List<PartyDTO> data) {
		if (data != null) {
			this.partyDTOs.addAll(data);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Only stores the view. Set it before the adapter is attached or follow with a notify call,
	 * because getItemCount changes as soon as headViewSize becomes 1.
	 */
	public void addHeadView(View view) {
		headView = view;
		headViewSize = 1;
		isAddHead = true;
	}

	/**
	 * Same rule as addHeadView. The footer should contain party_my_put_foot_tv, because binding
	 * the footer sets a click listener on that view.
	 */
	public void addFootView(View view) {
		footView = view;
		footViewSize = 1;
		isAddFoot = true;
	}

	/**
	 * Checks the header first, then the footer at the last position. With 5 parties plus a header
	 * and a footer, getItemCount is 7: position 0 is the header, 6 is the footer and 1 to 5 are
	 * items. With an empty list and both extras, position 0 is the header and 1 is the footer.
	 */
	@Override
	public int getItemViewType(int position) {
		int ret = TYPE_ITEM;
		if (headViewSize == 1 && position == 0) { //说明是header
			ret = TYPE_HEADER;

		}
		else if (footViewSize == 1 && position == getItemCount() - 1) { //说明是Footer
			//如果底部有添加View则添加底部View
			ret = TYPE_FOOT;
		}

		return ret;
	}

	/**
	 * Header and footer types reuse the single View instance passed to addHeadView or addFootView
	 * rather than inflating a new one. Data rows inflate item_my_put_party_fragment without
	 * attaching it to the parent.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		switch (viewType) {
			case TYPE_HEADER:
				view = headView;
				break;
			case TYPE_ITEM:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_put_party_fragment, parent, false);
				break;
			case TYPE_FOOT:
				view = footView;
				break;
		}
		// ViewHolder runs findViewById for every row id on whatever view it gets, so a header or
		// footer holder only has the fields whose ids exist in that view.
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	/**
	 * Data rows are bound field by field. Each field first resets or overwrites what a recycled
	 * holder may still show from an earlier party, then applies this party's value. Click
	 * listeners capture the list index computed at bind time.
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, final int adapterPosition) {
		// Converts the adapter position to a list index by removing the header slot. With a
		// header, adapter position 3 reads partyDTOs.get(2). Without one, the two are equal.
		final int position = adapterPosition - headViewSize;
		switch (getItemViewType(adapterPosition)) {
			case TYPE_HEADER:
				break;
			case TYPE_ITEM:
				// 设置发起人头像
				try {
					ImageOptions imageOptions = new ImageOptions.Builder()
							.setLoadingDrawableId(R.mipmap.iv_head_defult)  //加载中默认显示图片
							.setFailureDrawableId(R.mipmap.iv_head_defult)  //加载失败后默认显示图片
							.setUseMemCache(true)       //设置使用缓存
							.setCircular(true)        //设置显示圆形图片
							.setIgnoreGif(true)         //设置忽略gif图片
							.build();

					// Loads the organiser avatar through xUtils as a circular, memory-cached
					// image, with the default head image shown while loading and on failure. Any
					// exception falls back to that same default image.
					x.image().bind(holder.item_my_put_party_listview_head_iv, partyDTOs.get(position).getHeadpic(), imageOptions);
				} catch (Exception e) {
					holder.item_my_put_party_listview_head_iv.setImageResource(R.mipmap.iv_head_defult);
				}
				// 设置标题
				if (TextTools.isNull(partyDTOs.get(position).getTitle())) {
					// Here and below, a field's value is shown only when TextTools.isNull returns
					// true for it. Otherwise the view is blanked.
					holder.item_my_put_party_listview_titel_tv.setText("  " + partyDTOs.get(position).getTitle());
				} else {
					holder.item_my_put_party_listview_titel_tv.setText("");
				}
				// 设置主题3
				switch (String.valueOf(partyDTOs.get(position).getZhuti())) {
					case "1":
						setDrawableLeft(holder.item_my_put_party_listview_titel_tv, R.mipmap.iv_party_type_coffee_y_3);
						break;
					case "2":
						setDrawableLeft(holder.item_my_put_party_listview_titel_tv, R.mipmap.iv_party_type_eat_y_3);
						break;
					case "3":
						setDrawableLeft(holder.item_my_put_party_listview_titel_tv, R.mipmap.iv_party_type_meet_y_3);
						break;
					case "4":
						setDrawableLeft(holder.item_my_put_party_listview_titel_tv, R.mipmap.iv_party_type_talk_y_3);
						break;
				}
				// 设置发起人姓名、职业、公司
				if (TextTools.isNull(partyDTOs.get(position).getName()) || TextTools.isNull(partyDTOs.get(position).getWork()) || TextTools.isNull(partyDTOs.get(position).getCompany())) {
					// Builds the info line. It starts as two spaces, and a usable name replaces
					// them. Work and company are each appended after two spaces. With name "Li",
					// work "Dev" and no company this gives "Li  Dev". With only work it gives four
					// spaces then "Dev".
					String str3 = "  ";
					if (TextTools.isNull(partyDTOs.get(position).getName())) {
						str3 = partyDTOs.get(position).getName();
					}
					if (TextTools.isNull(partyDTOs.get(position).getWork())) {
						str3 = str3 + "  " + partyDTOs.get(position).getWork();
					}
					if (TextTools.isNull(partyDTOs.get(position).getCompany())) {
						str3 = str3 + "  " + partyDTOs.get(position).getCompany();
					}
					holder.item_my_put_party_listview_info_tv.setText(str3);
				} else {
					holder.item_my_put_party_listview_info_tv.setText("");
				}
				// 设置等级
				if (TextTools.isNull(partyDTOs.get(position).getLevel())) {
					// Maps the level string to a badge drawn left of the info line. "0", an
					// unknown value or a missing level passes -1, which setDrawableLeft treats as
					// "remove the drawable".
					switch (partyDTOs.get(position).getLevel()) {
						case "0":
							setDrawableLeft(holder.item_my_put_party_listview_info_tv, -1);
							break;
						case "V":
							setDrawableLeft(holder.item_my_put_party_listview_info_tv, R.mipmap.v);
							break;
						case "V1":
							setDrawableLeft(holder.item_my_put_party_listview_info_tv, R.mipmap.v1);
							break;
						case "V2":
							setDrawableLeft(holder.item_my_put_party_listview_info_tv, R.mipmap.v2);
							break;
						case "V3":
							setDrawableLeft(holder.item_my_put_party_listview_info_tv, R.mipmap.v3);
							break;
						case "V4":
							setDrawableLeft(holder.item_my_put_party_listview_info_tv, R.mipmap.v4);
							break;
						case "V5":
							setDrawableLeft(holder.item_my_put_party_listview_info_tv, R.mipmap.v5);
							break;
						default:
							setDrawableLeft(holder.item_my_put_party_listview_info_tv, -1);
							break;
					}

				} else {
					setDrawableLeft(holder.item_my_put_party_listview_info_tv, -1);
				}
				// 设置发起人的邀请人数
				if (TextTools.isNull(partyDTOs.get(position).getNumber())) {
					holder.item_my_put_party_listview_join_num_tv.setText("邀请" + partyDTOs.get(position).getNumber() + "人");
				} else {
					holder.item_my_put_party_listview_join_num_tv.setText("");
				}
				// 设置发起人的消费方式以及相关的属性
				holder.item_my_put_party_listview_pay_tv.setText("");
				holder.item_my_put_party_listview_pay_tv.setBackgroundResource(0);
				holder.item_my_put_party_listview_pay_everyone_tv.setVisibility(View.GONE);
				holder.item_my_put_party_listview_pay_everyone_tv.setText("");
				// The three resets just above put pay text, background and the per-person line
				// into a neutral state, so values 1 to 3 fill it and any other value leaves it
				// blank. Only "2" (split bill) shows the per-person line, with the amount from
				// getMoney after a yen sign.
				if (TextTools.isNull(partyDTOs.get(position).getPlaymoney())) {
					switch (partyDTOs.get(position).getPlaymoney()) {
						case "1":
							holder.item_my_put_party_listview_pay_tv.setText("我请客");
							holder.item_my_put_party_listview_pay_tv.setBackgroundResource(R.drawable.bg_text_orange);
							if (holder.item_my_put_party_listview_pay_everyone_tv.getVisibility() == View.VISIBLE) {
								holder.item_my_put_party_listview_pay_everyone_tv.setVisibility(View.GONE);
							}
							holder.item_my_put_party_listview_pay_everyone_tv.setText("");
							break;
						case "2":
							holder.item_my_put_party_listview_pay_tv.setText("AA制");
							holder.item_my_put_party_listview_pay_tv.setBackgroundResource(R.drawable.bg_text_purple);
							if (holder.item_my_put_party_listview_pay_everyone_tv.getVisibility() == View.GONE) {
								holder.item_my_put_party_listview_pay_everyone_tv.setVisibility(View.VISIBLE);
							}
							holder.item_my_put_party_listview_pay_everyone_tv.setText(" 人均消费:\u00a5" + partyDTOs.get(position).getMoney());
							break;
						case "3":
							holder.item_my_put_party_listview_pay_tv.setText("其他");
							holder.item_my_put_party_listview_pay_tv.setBackgroundResource(R.drawable.bg_text_green);
							if (holder.item_my_put_party_listview_pay_everyone_tv.getVisibility() == View.VISIBLE) {
								holder.item_my_put_party_listview_pay_everyone_tv.setVisibility(View.GONE);
							}
							holder.item_my_put_party_listview_pay_everyone_tv.setText("");
							break;
					}
				}
				// 设置活动时间以及顶部背景色
				if (TextTools.isNull(partyDTOs.get(position).getDate())) {
					String datestr;
					// When DateUtils.isOverParty returns true, the header strip is blue and no
					// marker is added. When it returns false, the strip is grey and a red "(已过期)"
					// marker, written as HTML font markup, is appended.
					if (DateUtils.isOverParty(partyDTOs.get(position).getDate())) {
						// A 19-character timestamp loses its last three characters (19 to 16),
						// which drops a trailing ":ss" if the value has that layout. Any other
						// length is shown unchanged.
						if (partyDTOs.get(position).getDate().length() == 19) {
							datestr = partyDTOs.get(position).getDate().substring(0, partyDTOs.get(position).getDate().length() - 3);
						} else {
							datestr = partyDTOs.get(position).getDate();
						}
						holder.item_my_put_party_listview_top_ll.setBackgroundColor(context.getResources().getColor(R.color.blue_E4F1));
					} else {
						if (partyDTOs.get(position).getDate().length() == 19) {
							datestr = partyDTOs.get(position).getDate().substring(0, partyDTOs.get(position).getDate().length() - 3) + "<font  color=\"#D61500\">(已过期)";
						} else {
							datestr = partyDTOs.get(position).getDate() + "<font  color=\"#D61500\">(已过期)";
						}
						holder.item_my_put_party_listview_top_ll.setBackgroundColor(context.getResources().getColor(R.color.grey_eb));
					}
					// Html.fromHtml is needed so the font tag in the expired marker shows as red
					// text and not as literal markup.
					holder.item_my_put_party_listview_join_time_tv.setText(Html.fromHtml(datestr));
				} else {
					holder.item_my_put_party_listview_join_time_tv.setText("");
					holder.item_my_put_party_listview_top_ll.setBackgroundColor(context.getResources().getColor(R.color.blue_E4F1));
				}
				// 设置活动地址
				if (TextTools.isNull(partyDTOs.get(position).getAddress())) {
					if (TextTools.isNull(partyDTOs.get(position).getCityid()) || TextTools.isNull(partyDTOs.get(position).getAddress())) {
						String city = "";
						String address = "";
						// Finds the city by scanning the region tree loaded in SplashActivity.
						// When a subregion id equals the party's cityid, the city becomes the
						// parent region's name and is prefixed to the address. If no match is
						// found, the city stays empty.
						if (TextTools.isNull(partyDTOs.get(position).getCityid()) && TextTools.isNull(SplashActivity.addressDTOs)) {
							for (AddressDTO addressDTO1 : SplashActivity.addressDTOs) {
								for (AddressDTO_2 addressDTO_2 : addressDTO1.getSubregion()) {
									if (addressDTO_2.getId().equals(partyDTOs.get(position).getCityid())) {
										city = addressDTO1.getName();
										// break leaves only the inner loop, so the outer loop
										// keeps scanning and a later region with a matching
										// subregion would overwrite city.
										break;
									}
								}
							}
						}

						if (TextTools.isNull(partyDTOs.get(position).getAddress())) {
							address = partyDTOs.get(position).getAddress();
						}
						holder.item_my_put_party_listview_join_address_tv.setText(city + address);
					} else {
						holder.item_my_put_party_listview_join_address_tv.setText("");
					}
				} else {
					holder.item_my_put_party_listview_join_address_tv.setText("");
				}
				// 设置距离以及监听
				holder.item_my_put_party_listview_away_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Coordinates are rejected when either one is null or is exactly the
						// string "0.0". Otherwise they go to the map screen inside a HomeUserDTO
						// under key "homeUserDTO", with from set to "partyFragment".
						if (partyDTOs.get(position).getLatitude() != null && !partyDTOs.get(position).getLatitude().equals("0.0")
								&& partyDTOs.get(position).getLongitude() != null && !partyDTOs.get(position).getLongitude().equals("0.0")) {

							Intent intent = new Intent(context, BaiDuMapActivity.class);
							Bundle bundle = new Bundle();
							HomeUserDTO homeUserDTO = new HomeUserDTO();
							homeUserDTO.setLatitude(partyDTOs.get(position).getLatitude());
							homeUserDTO.setLongitude(partyDTOs.get(position).getLongitude());
							homeUserDTO.setAddress(partyDTOs.get(position).getAddress());
							bundle.putSerializable("homeUserDTO", homeUserDTO);
							bundle.putString("from", "partyFragment");
							intent.putExtras(bundle);

							context.startActivity(intent);
						} else {
							ShowToast.showToast(context, "经纬度错误");
						}
					}
				});
				if (TextTools.isNull(partyDTOs.get(position).getAway())) {
					holder.item_my_put_party_listview_away_tv.setText("距离" + partyDTOs.get(position).getAway());
				} else {
					holder.item_my_put_party_listview_away_tv.setText("");
				}
				// 设置点跳转已加入活动
				holder.item_my_put_party_listview_join_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the joined-count area is a review request, gated by doParty on
						// status, date and join count.
						doParty(CHECK, partyDTOs.get(position), position);
					}
				});
				// 设置已加入人数
				if (TextTools.isNull(partyDTOs.get(position).getJoin())) {
					// A missing join value shows "0".
					holder.item_my_put_party_listview_join_tv.setText(partyDTOs.get(position).getJoin());
				} else {
					holder.item_my_put_party_listview_join_tv.setText("0");
				}
				// 设置审核
				if (TextTools.isNull(partyDTOs.get(position).getStatus())) {
					// Status "1" shows approved in green, "-1" shows rejected in red, and "0", any
					// other value or a missing status show pending in yellow.
					switch (partyDTOs.get(position).getStatus()) {
						case "1":
							holder.item_my_put_party_listview_result_tv.setText("已审核");
							holder.item_my_put_party_listview_result_tv.setTextColor(context.getResources().getColor(R.color.green_45));
							setDrawableLeft(holder.item_my_put_party_listview_result_tv, R.mipmap.iv_party_resutl_sure);
							break;
						case "0":
							holder.item_my_put_party_listview_result_tv.setText("待审核");
							holder.item_my_put_party_listview_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
							setDrawableLeft(holder.item_my_put_party_listview_result_tv, R.mipmap.iv_party_resutl_wite);
							break;
						case "-1":
							holder.item_my_put_party_listview_result_tv.setText("未通过");
							holder.item_my_put_party_listview_result_tv.setTextColor(context.getResources().getColor(R.color.red_e2));
							setDrawableLeft(holder.item_my_put_party_listview_result_tv, R.mipmap.iv_party_resutl_faile);
							break;
						default:
							holder.item_my_put_party_listview_result_tv.setText("待审核");
							holder.item_my_put_party_listview_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
							setDrawableLeft(holder.item_my_put_party_listview_result_tv, R.mipmap.iv_party_resutl_wite);
							break;
					}
				} else {
					holder.item_my_put_party_listview_result_tv.setText("待审核");
					holder.item_my_put_party_listview_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
					setDrawableLeft(holder.item_my_put_party_listview_result_tv, R.mipmap.iv_party_resutl_wite);
				}
				// 设置已加入是否可见
				if (TextTools.isNull(partyDTOs.get(position).getNewjoin())) {
					try {
						// A positive new-join count stores the party id through
						// SaveTools.setMyPutPartyCircle and shows the marker. Zero or a negative
						// count removes the id and hides it. A value that fails to parse only
						// hides the marker and does not change the stored ids.
						int newJoin = Integer.parseInt(partyDTOs.get(position).getNewjoin());
						if (newJoin > 0) {
							SaveTools.setMyPutPartyCircle(context, partyDTOs.get(position).getId());
							if (holder.item_my_put_party_listview_join_circle_iv.getVisibility() == View.GONE) {
								holder.item_my_put_party_listview_join_circle_iv.setVisibility(View.VISIBLE);
							}
						} else {
							SaveTools.removeMyPutPartyCircle(context, partyDTOs.get(position).getId());
							if (holder.item_my_put_party_listview_join_circle_iv.getVisibility() == View.VISIBLE) {
								holder.item_my_put_party_listview_join_circle_iv.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						if (holder.item_my_put_party_listview_join_circle_iv.getVisibility() == View.VISIBLE) {
							holder.item_my_put_party_listview_join_circle_iv.setVisibility(View.GONE);
						}
					}
				} else {
					if (holder.item_my_put_party_listview_join_circle_iv.getVisibility() == View.VISIBLE) {
						holder.item_my_put_party_listview_join_circle_iv.setVisibility(View.GONE);
					}
				}

				// 修改按钮
				holder.item_my_put_party_listview_modify_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doParty(MODIFY, partyDTOs.get(position), position);
					}
				});
				// 删除按钮
				holder.item_my_put_party_listview_delete_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doParty(DELETE, partyDTOs.get(position), position);
					}
				});
				// Tapping anywhere else on the row opens the detail screen with the party under
				// "partyDTO" and from set to "MyPutActivity".
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context, MyPutPartyInfoActivity.class);
						Bundle bundle = new Bundle();

						bundle.putSerializable("partyDTO", partyDTOs.get(position));
						bundle.putString("from", "MyPutActivity");
						intent.putExtras(bundle);
						context.startActivity(intent);

					}
				});
				break;
			case TYPE_FOOT:
				// The footer button creates a new party. A missing user or uid leads to the login
				// dialog. A user whose intact flag is not 1 gets the complete-profile dialog. Only
				// intact == 1 opens PartyCreat5Activity.
				holder.party_my_put_foot_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// MainFragment.userInfoDTO is static shared state, so this check reads
						// whatever login state is current at click time, not at bind time.
						if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid())) {
							if (MainFragment.userInfoDTO.getIntact() == 1) {
								Intent intent = new Intent(context, PartyCreat5Activity.class);
								context.startActivity(intent);
							} else {
								showUserInfoDialog("您的资料未完善，无法创建活动。您可以前往 '我—>个人资料' 完善信息。", "去完善");
							}

						} else {
							showExitDialog("是否登录", "去登录");
						}
					}
				});
				break;
		}

	}

	@Override
	public int getItemCount() {

		// Example: 5 parties with a header and a footer gives 5 + 1 + 1 = 7 positions.
		return partyDTOs.size() + headViewSize + footViewSize;
	}


	/**
	 * 选择删除，修改，审核跳转的不同页面
	 *
	 * @param tag      提示框类型
	 * @param partyDTO 数据源
	 */
	private void doParty(int tag, PartyDTO partyDTO, int position) {
		// Routes by status first and then by the action tag. A null party or a missing status ends
		// in the final toast for any action, including edit and review.
		if (TextTools.isNull(partyDTO) && TextTools.isNull(partyDTO.getStatus())) {
			switch (partyDTO.getStatus()) {


				// Status "0": delete asks for confirmation, edit opens the editor with the party
				// and from "MyPutActivity", and review is refused.
				case "0":
					switch (tag) {
						case DELETE:// 删除操作
							deleteDialog(partyDTO, position);
							break;
						case MODIFY:// 修改操作
							Intent intent = new Intent(context, PartyCreat5Activity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("partyDTO", partyDTO);
							bundle.putString("from", "MyPutActivity");
							intent.putExtras(bundle);
							context.startActivity(intent);
							break;
						case CHECK:// 审核操作
							ShowToast.showToast(context, "活动未发布,不能进行审核");
							break;

					}
					break;
				// Status "-2": only delete is allowed. Edit and review are refused with a toast.
				case "-2":
					switch (tag) {
						case DELETE:// 删除操作
							deleteDialog(partyDTO, position);
							break;
						case MODIFY:// 修改操作
							ShowToast.showToast(context, "活动已被删除,不能进行编辑");
							break;
						case CHECK:// 审核操作
							ShowToast.showToast(context, "活动已被删除,不能进行审核");
							break;

					}
					break;
				// Status "1". Delete needs a date. When isOverParty is true, a parsed join count
				// above 0 blocks the delete, while 0 or an unparsable count opens the confirm
				// dialog. When it is false, the dialog opens at once.
				case "1":
					switch (tag) {
						case DELETE:// 删除操作
							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty((partyDTO.getDate()))) {
									try {
										int i = Integer.parseInt(partyDTO.getJoin());
										if (i > 0) {
											ShowToast.showToast(context, "活动已有人报名,无法删除");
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
								ShowToast.showToast(context, "该活动少日期参数，无法删除");
							}

							break;
						case MODIFY:// 修改操作
							if (TextTools.isNull(partyDTO.getDate())) {
								// Edit needs isOverParty to be true and no joined users. An
								// unparsable join count still opens the editor, and a false
								// isOverParty gives the expired toast.
								if (DateUtils.isOverParty((partyDTO.getDate()))) {
									try {
										int joinCount = Integer.parseInt(partyDTO.getJoin());
										if (joinCount > 0) {
											ShowToast.showToast(context, "活动已有人报名,无法编辑");

										} else {
											Intent intent = new Intent(context, PartyCreat5Activity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("partyDTO", partyDTO);
											bundle.putString("from", "MyPutActivity");
											intent.putExtras(bundle);
											context.startActivity(intent);

										}

									} catch (Exception e) {
										Intent intent = new Intent(context, PartyCreat5Activity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("partyDTO", partyDTO);
										bundle.putString("from", "MyPutActivity");
										intent.putExtras(bundle);
										context.startActivity(intent);

									}

								} else {
									ShowToast.showToast(context, "活动已过期,无法编辑");
								}
							} else {
								ShowToast.showToast(context, "该活动少日期参数,无法编辑");
							}
							break;
						case CHECK:// 审核操作
							// For status "1", review skips the isOverParty check and only needs a
							// date and a parsed join count above 0. A count of 0 or an unparsable
							// value shows the same refusal toast.
							if (TextTools.isNull(partyDTO.getDate())) {
								try {
									int joinCount = Integer.parseInt(partyDTO.getJoin());
									if (joinCount > 0) {
										Intent intent = new Intent(context, PartyCheckActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("partyDTO", partyDTO);
										bundle.putString("from", "MyPutActivity");
										intent.putExtras(bundle);
										context.startActivity(intent);
									} else {
										ShowToast.showToast(context, "活动未有人报名,无法审核");
									}
								} catch (Exception e) {
									ShowToast.showToast(context, "活动未有人报名,无法审核");
								}

							} else {
								ShowToast.showToast(context, "该活动少日期参数，无法审核");
							}

							break;

					}
					break;
				// Status "2" behaves like "0" for delete and edit, but review is refused because
				// the party was rejected.
				case "2":
					switch (tag) {
						case DELETE:// 删除
							deleteDialog(partyDTO, position);
							break;
						case MODIFY:// 修改
							Intent intent = new Intent(context, PartyCreat5Activity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("partyDTO", partyDTO);
							bundle.putString("from", "MyPutActivity");
							intent.putExtras(bundle);
							context.startActivity(intent);
							break;
						case CHECK:// 审核
							ShowToast.showToast(context, "活动未通过,不能进行审核");
							break;
					}
					break;
				// Status "3" does nothing for any action, with no toast either.
				case "3":
					break;
				// Any other status uses the status "1" rules for delete and edit. Review here also
				// needs isOverParty to be true, otherwise it shows the expired toast.
				default:
					switch (tag) {
						case DELETE:// 删除操作
							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty((partyDTO.getDate()))) {
									try {
										int i = Integer.parseInt(partyDTO.getJoin());
										if (i > 0) {
											ShowToast.showToast(context, "活动已有人报名,无法删除");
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
								ShowToast.showToast(context, "该活动少日期参数，无法删除");
							}

							break;
						case MODIFY:// 修改操作
							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty((partyDTO.getDate()))) {
									try {
										int joinCount = Integer.parseInt(partyDTO.getJoin());
										if (joinCount > 0) {
											ShowToast.showToast(context, "活动已有人报名,无法编辑");

										} else {
											Intent intent = new Intent(context, PartyCreat5Activity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("partyDTO", partyDTO);
											bundle.putString("from", "MyPutActivity");
											intent.putExtras(bundle);
											context.startActivity(intent);

										}

									} catch (Exception e) {
										Intent intent = new Intent(context, PartyCreat5Activity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("partyDTO", partyDTO);
										bundle.putString("from", "MyPutActivity");
										intent.putExtras(bundle);
										context.startActivity(intent);

									}

								} else {
									ShowToast.showToast(context, "活动已过期,无法编辑");
								}
							} else {
								ShowToast.showToast(context, "该活动少日期参数，无法编辑");
							}
							break;
						case CHECK:// 审核操作
							if (TextTools.isNull(partyDTO.getDate())) {
								if (DateUtils.isOverParty((partyDTO.getDate()))) {
									try {
										int joinCount = Integer.parseInt(partyDTO.getJoin());
										if (joinCount > 0) {
											Intent intent = new Intent(context, PartyCheckActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("partyDTO", partyDTO);
											bundle.putString("from", "MyPutActivity");
											intent.putExtras(bundle);
											context.startActivity(intent);
										} else {
											ShowToast.showToast(context, "活动未有人报名,无法审核");
										}
									} catch (Exception e) {
										ShowToast.showToast(context, "活动未有人报名,无法审核");
									}

								} else {
									ShowToast.showToast(context, "活动已过期,无法审核");
								}

							} else {
								ShowToast.showToast(context, "该活动少日期参数,无法审核");
							}

							break;

					}
					break;

			}
		} else {
			// Reached for a null party or a missing status, whichever action was requested.
			ShowToast.showToast(context, "该活动少参数，无法删除");
		}


	}

	/**
	 * 删除提示框
	 *
	 * @param partyDTO 活动数据源
	 */
	void deleteDialog(final PartyDTO partyDTO, final int position) {
		// Confirming calls deleteParty with the party id and list index. Cancelling does nothing.
		ExitDialog exitDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
			@Override
			public void setSureCallBack(Object msg) {
				deleteParty(partyDTO.getId(), position);

			}

			@Override
			public void setCancleCallBack() {

			}
		});
		// The title text is set after show() here, as it is in the other dialog helpers.
		exitDialog.show();
		exitDialog.setTitleText("确定要删除该活动");
	}

	/**
	 * 删除
	 *
	 * @param id 活动id
	 */
	private void deleteParty(String id, final int position) {
		// Without a network the method returns without a toast or dialog.
		if (NetWrokCheck.isCheck(context)) {
			// One LoadingDialog is kept per adapter and its text is reset on each request.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(context);
			}
			loadingDialog.show();
			loadingDialog.setText("请稍候...");
			// The party object is captured before the request, so a success removes that same
			// object even if indexes have shifted while the request was in flight.
			final PartyDTO deleteDTO = partyDTOs.get(position);


			// Authenticates with the uid and pwd held on MainFragment.userInfoDTO and sends the
			// party id as the form field "id".
			RequestParams requestParams = new RequestParams("https://app.example/api5.php/Play/del_play.html");
			requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
			requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
			requestParams.addBodyParameter("id", id);


			Xutils.Post(requestParams, new Xutils.HttpCallBack() {
				@Override
				public void callSuccessBack(String json) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// The reply goes through JsonUtils.getProductList only to read code and msg.
					// The server message is toasted whatever the code is.
					if (TextTools.isNull(json)) {
						JsonOneListObjectDTO<ProductDTO> productList = JsonUtils.getProductList(json);

						if (TextTools.isNull(productList)) {
							ShowToast.showToast(context, productList.getMsg());
							// Only code 200 removes the row. notifyDataSetChanged then rebinds
							// every row, so each listener gets a fresh index.
							if (productList.getCode() == 200) {
								partyDTOs.remove(deleteDTO);
								notifyDataSetChanged();
							}
						} else {
							ShowToast.showToast(context, "服务器返回为空");
						}
					} else {
						ShowToast.showToast(context, "服务器返回为空");
					}
				}

				@Override
				public void callCancelBack() {
					ShowToast.showToast(context, "连接服务器失败");

				}

				@Override
				public void callErrorBack() {
					ShowToast.showToast(context, "连接服务器失败");
				}

				// Dismisses the loading dialog again here, because the error and cancel callbacks
				// do not dismiss it themselves.
				@Override
				public void callFinishBack() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			});

		}

	}

	/**
	 * 展示提示框
	 */
	private void showUserInfoDialog(String str, String rightMsg) {
		// str becomes the dialog title and rightMsg the confirm button text. Confirming opens
		// UserInfoActivity, and cancelling does nothing.
		ExitDialog exitDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
			@Override
			public void setSureCallBack(Object msg) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				context.startActivity(intent);
			}

			@Override
			public void setCancleCallBack() {

			}
		});
		exitDialog.show();

		exitDialog.setTitleText(str);
		exitDialog.setRightText(rightMsg);
	}

	/**
	 * show提示框
	 */
	private void showExitDialog(String str, String rightMsg) {
		// Same layout as showUserInfoDialog, but confirming opens LoginActivity.
		ExitDialog exitDialog = new ExitDialog(context, new DialogInterfaceCallBack() {
			@Override
			public void setSureCallBack(Object msg) {

				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}

			@Override
			public void setCancleCallBack() {

			}
		});
		exitDialog.show();
		exitDialog.setTitleText(str);
		exitDialog.setRightText(rightMsg);
	}

	/**
	 * A negative id clears every compound drawable on the TextView, so -1 is used as "no icon".
	 */
	private void setDrawableLeft(TextView textView, int id) {
		if (id < 0) {
			textView.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable drawable = context.getResources().getDrawable(id);
			// setCompoundDrawables draws with the bounds the drawable already has, so they are set
			// here to its minimum width and height first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * Holds every row view used by the bind code, plus the footer button. A single class serves
	 * all three view types.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		// item_my_put_party_listview使用的控件
		public SimpleDraweeView item_my_put_party_listview_head_iv;
		public ImageView item_my_put_party_listview_join_circle_iv;
		public TextView item_my_put_party_listview_titel_tv;
		public TextView party_my_put_foot_tv;
		public TextView item_my_put_party_listview_join_num_tv;
		public TextView item_my_put_party_listview_info_tv;
		public TextView item_my_put_party_listview_pay_tv;
		public TextView item_my_put_party_listview_pay_everyone_tv;
		public TextView item_my_put_party_listview_join_time_tv;
		public TextView item_my_put_party_listview_join_address_tv;
		public TextView item_my_put_party_listview_join_tv;
		public TextView item_my_put_party_listview_result_tv;
		public LinearLayout item_my_put_party_listview_top_ll;
		public ImageView item_my_put_party_listview_modify_iv;
		public TextView item_my_put_party_listview_away_tv;
		public LinearLayout item_my_put_party_listview_join_ll;
		public ImageView item_my_put_party_listview_delete_iv;

		/**
		 * The lookups run once per holder, at creation, so binding does no findViewById work.
		 */
		public ViewHolder(View itemView) {
			super(itemView);

			init();
		}

		/**
		 * findViewById returns null for ids the given view lacks. In a header or footer holder
		 * most of these fields stay null, and only the item branch of onBindViewHolder reads them.
		 */
		private void init() {
			item_my_put_party_listview_head_iv = (SimpleDraweeView) itemView.findViewById(R.id.item_my_put_party_listview_head_iv);
			item_my_put_party_listview_titel_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_titel_tv);
			item_my_put_party_listview_info_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_info_tv);
			item_my_put_party_listview_join_num_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_join_num_tv);
			item_my_put_party_listview_pay_everyone_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_pay_everyone_tv);
			item_my_put_party_listview_pay_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_pay_tv);
			item_my_put_party_listview_join_time_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_join_time_tv);
			item_my_put_party_listview_join_address_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_join_address_tv);
			item_my_put_party_listview_away_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_away_tv);
			item_my_put_party_listview_join_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_join_tv);
			item_my_put_party_listview_result_tv = (TextView) itemView.findViewById(R.id.item_my_put_party_listview_result_tv);
			item_my_put_party_listview_join_circle_iv = (ImageView) itemView.findViewById(R.id.item_my_put_party_listview_join_circle_iv);
			item_my_put_party_listview_modify_iv = (ImageView) itemView.findViewById(R.id.item_my_put_party_listview_modify_iv);
			item_my_put_party_listview_delete_iv = (ImageView) itemView.findViewById(R.id.item_my_put_party_listview_delete_iv);
			item_my_put_party_listview_top_ll = (LinearLayout) itemView.findViewById(R.id.item_my_put_party_listview_top_ll);
			item_my_put_party_listview_join_ll = (LinearLayout) itemView.findViewById(R.id.item_my_put_party_listview_join_ll);
			party_my_put_foot_tv = (TextView) itemView.findViewById(R.id.party_my_put_foot_tv);

		}
	}
}
