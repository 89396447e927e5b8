/*
 * Binds KPushMesClass rows into push_mes_class_grid items with an icon loaded by ImageLoaderUtils,
 * a title, the latest content, a count badge or image marker, and a reminder toggle label. The
 * adapter holds the caller's list by reference, and PushMesClassAdapterChange swaps it and redraws
 * every row. Taps on the row and on the toggle label go to the OnItemClickListener with the bound
 * position. Handlers are attached only when a listener is set, so it must be set before rows are
 * bound.
 */
package com.dallalix.kdmoa.activity.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KPushMesClass;
import com.dallalix.kdmoa.common.ImageLoaderUtils;

import java.util.List;

/**
 * 推送消息分类的适配器
 */
public class PushMesClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Held by reference, not copied; null is allowed and gives zero rows.
	 */
	public List<KPushMesClass> mdatas;
	private OnItemClickListener mOnItemClickListener;
	Context context;

	public PushMesClassAdapter(Context context, List<KPushMesClass> datas) {
		this.context = context;
		this.mdatas = datas;
	}

	/**
	 * Replaces the list and redraws all rows, so every row's click handlers are rebuilt with fresh
	 * positions.
	 */
	public void PushMesClassAdapterChange(List<KPushMesClass> datas) {
		this.mdatas = datas;
		notifyDataSetChanged();
	}

	/**
	 * onDeleteClick receives the toggle label itself, so the caller can change its text
	 * immediately.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);

		void onDeleteClick(TextView view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.push_mes_class_grid, parent, false);
		return new VideoViewHolder(mView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		//传入从网络拿到分类消息图片的路径
		ImageLoaderUtils.displayImage(mdatas.get(position).getSicon(), ((VideoViewHolder) holder).pushClassIcon, R.drawable.home_ecpext_30, true);
		((VideoViewHolder) holder).pushTitle.setText(mdatas.get(position).getSname());
		((VideoViewHolder) holder).lastestCotent.setText(mdatas.get(position).getLatestInfo());
		((VideoViewHolder) holder).pushTodoNums.setVisibility(View.VISIBLE);
		((VideoViewHolder) holder).pushCountImage.setVisibility(View.GONE);
		//当action=1 即设置的是开启提醒  这是在首先判断hommmags数目是否大于0，如果大于0不显示图片显示数字的todo标记
		if (mdatas.get(position).getIssubscrption() == 1) {
			// newsCount is a string parsed with Integer.valueOf, so a non-numeric value throws
			// here. For example, "5" shows 5, and "0" makes the badge INVISIBLE, keeping its
			// space. The badge was set VISIBLE just above because recycled holders can carry GONE
			// or INVISIBLE from an earlier row.
			if (Integer.valueOf(mdatas.get(position).getNewsCount()).intValue() > 0) {
				((VideoViewHolder) holder).pushTodoNums.setText(mdatas.get(position).getNewsCount());
			} else {
				((VideoViewHolder) holder).pushTodoNums.setVisibility(View.INVISIBLE);
			}
		} else {
			//勿打扰时显示图片标志，不显示数目
			((VideoViewHolder) holder).pushTodoNums.setVisibility(View.GONE);
			((VideoViewHolder) holder).pushCountImage.setVisibility(View.VISIBLE);
		}
		// Values other than 1 and 2 leave the toggle label empty.
		String subIsScr = "";
		if (mdatas.get(position).getIssubscrption() == 1) {
			subIsScr = "免打扰";
		} else if (mdatas.get(position).getIssubscrption() == 2) {
			subIsScr = "开启提醒";
		}
		((VideoViewHolder) holder).pushSubChange.setText(subIsScr);
		// The position captured at bind time is used by both handlers; this stays correct because
		// the list only ever changes through a full redraw.
		if (mOnItemClickListener != null) {
			((VideoViewHolder) holder).pushClassLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the icon view, not the tapped row, as the clicked view.
					mOnItemClickListener.onItemClick(((VideoViewHolder) holder).pushClassIcon, position);
				}
			});
			((VideoViewHolder) holder).pushSubChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onDeleteClick(((VideoViewHolder) holder).pushSubChange, position);
				}
			});
		}
	}


	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mdatas == null ? 0 : mdatas.size();
	}

	/**
	 * Looks up each child view once per inflated item, so binding does no view lookups.
	 */
	public class VideoViewHolder extends RecyclerView.ViewHolder {
		public ImageView pushClassIcon, pushCountImage;
		public TextView pushTitle;
		public TextView pushTodoNums;
		public TextView pushSubChange;
		public TextView lastestCotent;
		public LinearLayout pushClassLinear;

		public VideoViewHolder(View itemView) {
			super(itemView);
			pushClassLinear = (LinearLayout) itemView.findViewById(R.id.push_class_linear);
			pushClassIcon = (ImageView) itemView.findViewById(R.id.push_class_icon);
			pushTitle = (TextView) itemView.findViewById(R.id.push_class_title);
			lastestCotent = (TextView) itemView.findViewById(R.id.lastest_cotent);
			pushCountImage = (ImageView) itemView.findViewById(R.id.push_show_count);
			pushTodoNums = (TextView) itemView.findViewById(R.id.push_todoNums);
			pushSubChange = (TextView) itemView.findViewById(R.id.push_sub_change);
		}
	}
}
