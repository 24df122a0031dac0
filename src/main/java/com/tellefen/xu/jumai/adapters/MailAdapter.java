/*
 * Feeds a RecyclerView with mail entries, each row showing a time and a content text from a
 * MailDTO. setData replaces the list and addData appends to it, and both redraw every row. Rows
 * are bound in reverse order, so the entry appended last appears at the top.
 */
package com.tellefen.xu.jumai.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.bean.MailDTO;

import java.util.ArrayList;
import java.util.List;

public class MailAdapter extends RecyclerView.Adapter<MailAdapter.ViewHolder> {
	private List<MailDTO> mailDTOs = new ArrayList<>();

	public void setData(List<MailDTO> mailDTOs) {
		if (mailDTOs != null) {
			// The caller's list object itself is kept, so a later addData appends into that same
			// list.
			this.mailDTOs = mailDTOs;
			notifyDataSetChanged();
		}
	}

	public void addData(List<MailDTO> mailDTOs) {
		if (mailDTOs != null) {
			this.mailDTOs.addAll(mailDTOs);
			notifyDataSetChanged();
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.item_mail,
						parent, false);

		ViewHolder viewHolder = new ViewHolder(
				view);

		return viewHolder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Positions map from the end of the list: with 3 entries, position 0 reads index 2 and
		// position 2 reads index 0.
		holder.item_mail_time_tv
		.setText(mailDTOs.get(mailDTOs.size() - 1 - position).getTime());
		
		holder.item_mail_content_tv
		.setText(mailDTOs.get(mailDTOs.size() - 1 - position).getContent());
	}

	@Override
	public int getItemCount() {
		return mailDTOs.size();
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		public TextView item_mail_time_tv;
		public TextView item_mail_content_tv;

		public ViewHolder(View itemView) {
			super(itemView);

			item_mail_time_tv = (TextView) itemView
					.findViewById(R.id.item_mail_time_tv);
			item_mail_content_tv = (TextView) itemView
					.findViewById(R.id.item_mail_content_tv);
		}
	}
}
