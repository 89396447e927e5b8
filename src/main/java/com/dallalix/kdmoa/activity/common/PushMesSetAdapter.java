/*
 * Binds KPushSubscrption rows into push_mes_setting items, each with a name and a KSwitchViewYesNo
 * switch. A subscription of 0 shows the switch off, and 1 or 2 shows it on; any other value leaves
 * whatever state the recycled switch had. User toggles go to the OnItemClickListener with the row
 * position and the new state. PushMesClassAdapterChange swaps the list and redraws every row.
 */
package com.dallalix.kdmoa.activity.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KPushSubscrption;
import com.dallalix.kdmoa.widget.KSwitchViewYesNo;

import java.util.List;

/**
 * 推送消息设置的适配器
 */
public class PushMesSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public List<KPushSubscrption> mdatas;
	private OnItemClickListener mOnItemClickListener;

	public PushMesSetAdapter(List<KPushSubscrption> datas) {
		this.mdatas = datas;
	}

	public void PushMesClassAdapterChange(List<KPushSubscrption> datas) {
		this.mdatas = datas;
		notifyDataSetChanged();
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position, boolean isSwitch);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.push_mes_setting, parent, false);
		return new VideoViewHolder(mView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		((VideoViewHolder) holder).push_sname.setText(mdatas.get(position).getSname());
		// the row's old listener must not hear the state set for this row
		((VideoViewHolder) holder).push_switch_overflow.setOnSwitchChangeListener(null);
		//将检测到的消息动态设置开关的开闭
		if (mdatas.get(position).getIssubscrption() == 0) {
			((VideoViewHolder) holder).push_switch_overflow.setSwitchStatus(false);
		} else if (mdatas.get(position).getIssubscrption() == 1
				|| mdatas.get(position).getIssubscrption() == 2) {
			((VideoViewHolder) holder).push_switch_overflow.setSwitchStatus(true);
		}
		// With no listener set, switches still move but nobody is told.
		if (mOnItemClickListener != null) {
			((VideoViewHolder) holder).push_switch_overflow.setOnSwitchChangeListener(new KSwitchViewYesNo.OnSwitchChangeListener() {
				@Override
				public void onSwitchChanged(boolean open) {
					// Passes the name view as the clicked view, together with the switch's new
					// state.
					mOnItemClickListener.onItemClick(((VideoViewHolder) holder).push_sname, position, open);
				}
			});
		}
	}


	@Override
	public int getItemCount() {
		// Unlike the category adapter, there is no null check here, so the list given to the
		// constructor and to PushMesClassAdapterChange must not be null.
		return mdatas.size();
	}

	/**
	 * Caches the name label and the switch for each inflated item.
	 */
	public class VideoViewHolder extends RecyclerView.ViewHolder {
		public TextView push_sname;
		public KSwitchViewYesNo push_switch_overflow;

		public VideoViewHolder(View itemView) {
			super(itemView);
			push_sname = (TextView) itemView.findViewById(R.id.push_sname);
			push_switch_overflow = (KSwitchViewYesNo) itemView.findViewById(R.id.push_switch_overflow);
		}
	}
}
