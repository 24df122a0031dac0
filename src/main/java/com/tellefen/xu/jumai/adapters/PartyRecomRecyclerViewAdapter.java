/*
 * Shows party entries in a RecyclerView, with at most one header view before them and one footer
 * view after them. headViewSize and footViewSize, each 0 or 1, drive getItemCount and
 * getItemViewType, and every entry lookup subtracts headViewSize from the adapter position. Entry
 * rows are inflated from a layout and filled field by field, with blank or default values for
 * nulls, while the header and footer reuse the single views passed in. A tap on an entry goes to
 * the item listener with its PartyDTO, and a tap on the footer goes to the footer callback.
 */
package com.tellefen.xu.jumai.adapters;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.MyItemClickListener;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PartyRecomRecyclerViewAdapter extends RecyclerView.Adapter<PartyRecomRecyclerViewAdapter.ViewHolder> {
	/**
	 * Entry data: setData swaps in the caller's list, and addData appends to whatever list is
	 * current.
	 */
	private List<PartyDTO> mDatas = new ArrayList<>();
	private static final int TYPE_HEADER = 0;  // ヘッダータイプ
	private static final int TYPE_ITEM = 1;    // アイテムタイプ
	private static final int TYPE_FOOT = 2;    // フットタイプ

	private View headView;

	private View footView;

	/**
	 * Either 0 or 1. It is added to the entry count and subtracted from positions to find an
	 * entry's index.
	 */
	private int headViewSize = 0;
	private int footViewSize = 0;
	private boolean isAddFoot = false;
	private boolean isAddHead = false;
	private RecyclerViewFootOnClickListener recyclerViewFootOnClickListener;

	public void setData(List<PartyDTO> partyDTOs) {
		if (partyDTOs != null) {
			this.mDatas = partyDTOs;
			notifyDataSetChanged();
		}
	}

	public void addData(List<PartyDTO> partyDTOs) {
		if (partyDTOs != null) {
			this.mDatas.addAll(partyDTOs);
			notifyDataSetChanged();
		}
	}

	/**
	 * Only records the header and calls no notify method, so the change shows on the next full
	 * redraw or when the adapter is first attached.
	 */
	public void addHeadView(View head) {
		this.headView = head;
		headViewSize = 1;
		isAddHead=true;
	}

	/**
	 * Like addHeadView, this records the footer without notifying. A second call replaces the
	 * footer view, but the size stays 1.
	 */
	public void addFootView(View foot) {
		this.footView = foot;
		footViewSize = 1;
		isAddFoot=true;
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_ITEM;
		// The header test runs first. With a header, a footer and no entries the count is 2, so
		// position 0 is the header and position 1 the footer.
		if(headViewSize == 1 && position == 0) {
			type = TYPE_HEADER;
		} else if(footViewSize == 1 && position == getItemCount() - 1) {
			type = TYPE_FOOT;
		}

		return type;
	}

	@Override
	public PartyRecomRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
																	   int viewType) {
		View view = null;
		switch (viewType) {
			// Header and footer rows get back the stored View object itself rather than a newly
			// inflated one.
			case TYPE_HEADER:
				view = headView;
				break;
			case TYPE_ITEM:
				view = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.item_party_recom_5, parent,
								false);
				break;
			case TYPE_FOOT:
				view = footView;
				break;
		}

		ViewHolder viewHolder = new ViewHolder(
				view);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(PartyRecomRecyclerViewAdapter.ViewHolder holder, final int position) {
		int type = getItemViewType(position);
		switch (type) {
			case TYPE_HEADER:
				break;
			// For an entry row the list index is position minus headViewSize: with a header and
			// three entries, positions 1 to 3 read indexes 0 to 2.
			case TYPE_ITEM:
				// 封面
				if (mDatas.get(position - headViewSize).getCover() != null) {
					// The cover is loaded through xUtils, with the default party image shown while
					// loading and on failure. An exception thrown by the call also falls back to
					// that image.
					try {
						ImageOptions imageOptions = new ImageOptions.Builder()
								.setLoadingDrawableId(R.mipmap.item_party_recom_def)
								.setFailureDrawableId(R.mipmap.item_party_recom_def)
								.setUseMemCache(true)
								.setCrop(true)
								.setIgnoreGif(true)
								.build();

						x.image().bind(holder.item_party_recom_5_sdv,
								mDatas.get(position - headViewSize).getCover(), imageOptions);
					} catch (Exception e) {
						holder.item_party_recom_5_sdv.
								setImageResource(R.mipmap.item_party_recom_def);
					}
				} else {
					holder.item_party_recom_5_sdv.
							setImageResource(R.mipmap.item_party_recom_def);
				}

				// 主题
				if (mDatas.get(position - headViewSize).getTitle() != null) {
					holder.item_party_recom_5_title_tv.
							setText(mDatas.get(position - headViewSize).getTitle());
				} else {
					holder.item_party_recom_5_title_tv.setText("");
				}

				// 地点
				if (mDatas.get(position - headViewSize).getIs_cooperation() == 1) {
					// Reaching here means the cooperation flag is 1, so the venue name is shown.
					// Any other flag value shows the plain address instead.
					if (mDatas.get(position - headViewSize).getVenue_name() != null) {
						holder.item_party_recom_5_address_tv.
								setText(mDatas.get(position - headViewSize).getVenue_name());
					} else {
						holder.item_party_recom_5_address_tv.setText("");
					}
				} else {
					if (mDatas.get(position - headViewSize).getAddress() != null) {
						holder.item_party_recom_5_address_tv.
								setText(mDatas.get(position - headViewSize).getAddress());
					} else {
						holder.item_party_recom_5_address_tv.setText("");
					}
				}

				// 时间
				if (mDatas.get(position - headViewSize).getNewdate() != null) {
					holder.item_party_recom_5_time_tv.
							setText(mDatas.get(position - headViewSize).getNewdate());
				} else {
					holder.item_party_recom_5_time_tv.setText("");
				}

				// 主题类型
				if (mDatas.get(position - headViewSize).getZhuti() != null) {
					// Theme codes 1 to 4 pick the coffee, eat, party and meet icons. Any other
					// code, or a null theme, shows the coffee icon.
					switch (mDatas.get(position - headViewSize).getZhuti()) {
						case "1":
							holder.item_party_recom_5_title_iv.
									setImageResource(R.mipmap.item_party_recom_5_coffee);
							break;
						case "2":
							holder.item_party_recom_5_title_iv.
									setImageResource(R.mipmap.item_party_recom_5_eat);
							break;
						case "3":
							holder.item_party_recom_5_title_iv.
									setImageResource(R.mipmap.item_party_recom_5_party);
							break;
						case "4":
							holder.item_party_recom_5_title_iv.
									setImageResource(R.mipmap.item_party_recom_5_meet);
							break;
						default:
							holder.item_party_recom_5_title_iv.
									setImageResource(R.mipmap.item_party_recom_5_coffee);
							break;
					}
				} else {
					holder.item_party_recom_5_title_iv.
							setImageResource(R.mipmap.item_party_recom_5_coffee);
				}

				// 花费 / 人均
				if (mDatas.get(position - headViewSize).getPlaymoney() != null) {
					// Only AA shows the per-person amount. The other two hide it and clear it. A
					// null value or one outside 1–3 clears the label and hides the per-person
					// amount.
					switch (mDatas.get(position - headViewSize).getPlaymoney()) {
						case "1": // 我请客
							holder.item_party_recom_5_money_tv.setText("我请客");
							holder.item_party_recom_5_money_tv.
									setBackgroundResource(R.drawable.bg_text_orange);
							// Rows are reused, so every branch sets both the label and the
							// per-person view. This keeps text, background or visibility from an
							// earlier entry from carrying over.
							if (holder.item_party_recom_5_money_everyone_tv.
									getVisibility() == View.VISIBLE) {
								holder.item_party_recom_5_money_everyone_tv.
										setVisibility(View.GONE);
							}
							holder.item_party_recom_5_money_everyone_tv.setText("");
							break;
						case "2": // AA制
							holder.item_party_recom_5_money_tv.setText("AA制");
							holder.item_party_recom_5_money_tv.
									setBackgroundResource(R.drawable.bg_text_purple);
							if (holder.item_party_recom_5_money_everyone_tv.
									getVisibility() == View.GONE) {
								holder.item_party_recom_5_money_everyone_tv.
										setVisibility(View.VISIBLE);
							}
							// The per-person text is the money value with 元 appended.
							holder.item_party_recom_5_money_everyone_tv.
									setText(mDatas.get(position - headViewSize).getMoney() + "元");
							break;
						case "3": // 其他
							holder.item_party_recom_5_money_tv.setText("其他");
							holder.item_party_recom_5_money_tv.
									setBackgroundResource(R.drawable.bg_text_green);
							if (holder.item_party_recom_5_money_everyone_tv.
									getVisibility() == View.VISIBLE) {
								holder.item_party_recom_5_money_everyone_tv.
										setVisibility(View.GONE);
							}
							holder.item_party_recom_5_money_everyone_tv.setText("");
							break;
						default:
							holder.item_party_recom_5_money_tv.setText("");
							holder.item_party_recom_5_money_tv.setBackgroundResource(0);
							holder.item_party_recom_5_money_everyone_tv.setVisibility(View.GONE);
							holder.item_party_recom_5_money_everyone_tv.setText("");
							break;
					}
				} else {
					holder.item_party_recom_5_money_tv.setText("");
					holder.item_party_recom_5_money_tv.setBackgroundResource(0);
					holder.item_party_recom_5_money_everyone_tv.setVisibility(View.GONE);
					holder.item_party_recom_5_money_everyone_tv.setText("");
				}

				// 浏览人数
				if (mDatas.get(position - headViewSize).getViewnum() != null) {
					// The view count is shown as given, or 0 when it is null.
					holder.item_party_recom_5_browse_tv.setText(mDatas
							.get(position - headViewSize).getViewnum());
				} else {
					holder.item_party_recom_5_browse_tv.setText("0");
				}

				// 点击item
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the entry and the position captured when this row was bound. Each
						// bind replaces the listener set by the previous one.
						myItemClickListener.onItemClick(
								v, mDatas.get(position - headViewSize), position);
					}
				});
				break;
			case TYPE_FOOT:
				// 底部FootView
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no footer callback set, a tap on the footer does nothing.
						if (recyclerViewFootOnClickListener != null) {
							recyclerViewFootOnClickListener.callBack();
						}
					}
				});
				break;
		}
	}

	@Override
	public int getItemCount() {
		// With a header, five entries and a footer this is 7. With neither, it is just the entry
		// count.
		return mDatas.size() + headViewSize + footViewSize;
	}

	/**
	 * One holder type serves all three row kinds. For header and footer views, findViewById
	 * returns null for ids the view lacks, and onBindViewHolder never touches those fields for
	 * them.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public SimpleDraweeView item_party_recom_5_sdv;   // 封面
		public TextView item_party_recom_5_title_tv;      // 标题
		public TextView item_party_recom_5_money_tv;      // 花费
		public TextView item_party_recom_5_money_everyone_tv; // 人均
		public TextView item_party_recom_5_address_tv;    // 地址
		public TextView item_party_recom_5_time_tv;       // 时间
		public TextView item_party_recom_5_browse_tv;	    // 浏览量
		public ImageView item_party_recom_5_title_iv;     // 主题图片
		public LinearLayout item_party_recom_5_ll;

		public ViewHolder(final View itemView) {
			super(itemView);

			init();
		}

		void init() {
			item_party_recom_5_ll = (LinearLayout) itemView.
					findViewById(R.id.item_party_recom_5_ll);
			// The layout may be missing from header or footer views, so it is checked for null. On
			// API 21 and above the row gets 20 pixels of top padding, and below that none.
			if (item_party_recom_5_ll != null) {
				if (Build.VERSION.SDK_INT >= 21) {
					// 5.0 及以上
					item_party_recom_5_ll.setPadding(0, 20, 0, 0);
				} else {
					item_party_recom_5_ll.setPadding(0, 0, 0, 0);
				}
			}

			item_party_recom_5_sdv = (SimpleDraweeView) itemView.
					findViewById(R.id.item_party_recom_5_sdv);

			item_party_recom_5_title_tv = (TextView) itemView.
					findViewById(R.id.item_party_recom_5_title_tv);

			item_party_recom_5_money_tv = (TextView) itemView.
					findViewById(R.id.item_party_recom_5_money_tv);

			item_party_recom_5_money_everyone_tv = (TextView) itemView.
					findViewById(R.id.item_party_recom_5_money_everyone_tv);

			item_party_recom_5_address_tv = (TextView) itemView.
					findViewById(R.id.item_party_recom_5_address_tv);

			item_party_recom_5_time_tv = (TextView) itemView.
					findViewById(R.id.item_party_recom_5_time_tv);

			item_party_recom_5_browse_tv = (TextView) itemView.
					findViewById(R.id.item_party_recom_5_browse_tv);

			item_party_recom_5_title_iv = (ImageView) itemView.
					findViewById(R.id.item_party_recom_5_title_iv);
		}
	}

	/**
	 * It is called without a null check when an entry row is tapped, so it must be set before
	 * entries are clickable.
	 */
	private MyItemClickListener<PartyDTO> myItemClickListener;
	public void setMyOnItemClickListener(MyItemClickListener myItemClickListener) {
		this.myItemClickListener = myItemClickListener;
	}

	/**
	 * 底部点击事件
	 */
	public interface RecyclerViewFootOnClickListener {
		void callBack();
	}

	/**
	 * A null argument is ignored, so once set, the footer callback cannot be cleared through this
	 * method.
	 */
	public void setRecyclerViewFootOnClickListener(RecyclerViewFootOnClickListener recyclerViewFootOnClickListener) {
		if (recyclerViewFootOnClickListener != null) {
			this.recyclerViewFootOnClickListener = recyclerViewFootOnClickListener;
		}
	}
}
