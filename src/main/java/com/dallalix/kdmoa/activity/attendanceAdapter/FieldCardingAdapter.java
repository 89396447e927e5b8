/*
 * Feeds a RecyclerView with sign-in records from punch clock data. Two view types are declared,
 * but getItemViewType returns the field type for every position, so only FieldCardHolder rows are
 * created and filled. Each row loads the record's picture through ImageLoaderUtils, shows the sign
 * date after it passes through AttendanceBaseFragment.StrToData, and shows the sign address.
 * notifyChange replaces the public list wholesale, and a click reports the checkInfo image and the
 * row position.
 */
package com.dallalix.kdmoa.activity.attendanceAdapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.attendance.AttendanceBaseFragment;
import com.dallalix.kdmoa.activity.widget.CustomRoundAngleImageView;
import com.dallalix.kdmoa.bean.attendance.PunchClockVO;
import com.dallalix.kdmoa.common.ImageLoaderUtils;

import java.util.List;

public class FieldCardingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // RecyclerView的不同布局item类型
    public enum ITEM_TYPE {
        /**
         * View type ints are these constants' ordinal() values, 0 and 1, on both the
         * getItemViewType and onCreateViewHolder sides, so the two stay consistent if the order
         * changes.
         */
        ITEM_TYPE_STATION,
        ITEM_TYPE_FIELD
    }

    /**
     * getItemCount reads its size directly, so a null list throws.
     */
    public List<PunchClockVO.DataBean.AttSignWQVOListBean> mdatas;
    private OnItemClickListener mOnItemClickListener;

    public FieldCardingAdapter(List<PunchClockVO.DataBean.AttSignWQVOListBean> datas) {
        this.mdatas = datas;

    }

    public void notifyChange(List<PunchClockVO.DataBean.AttSignWQVOListBean> newdata) {
        this.mdatas = newdata;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null and is returned as is for a viewType that matches neither ordinal.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE.ITEM_TYPE_STATION.ordinal()) {
            // The station type maps to ThemeVideoHolder, which finds no child views.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_field_station_card_item, parent, false);
            holder = new ThemeVideoHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_FIELD.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_station_carding_item, parent, false);
            // The field type is the only one getItemViewType produces, so this branch handles
            // every row.
            holder = new FieldCardHolder(view);
        }
        return holder;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The instanceof guard means a ThemeVideoHolder row would be left unbound.
        if (holder instanceof FieldCardHolder) {
            // Passes the record's picPath to ImageLoaderUtils with the attendance__default_40
            // drawable and a true flag, targeting the rounded image view.
            ImageLoaderUtils.displayImage(mdatas.get(position).getPicPath(), ((FieldCardHolder) holder).picPath, R.drawable.attendance__default_40, true);
            ((FieldCardHolder) holder).signDate.setText(AttendanceBaseFragment.StrToData(mdatas.get(position).getSignDate()));
            ((FieldCardHolder) holder).signAddress.setText(mdatas.get(position).getSignAddress());
            // A click handler is attached only when a listener exists at bind time. It passes the
            // checkInfo ImageView rather than the whole row, with the position captured at bind
            // time.
            if (mOnItemClickListener != null) {
                ((FieldCardHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(((FieldCardHolder) holder).checkInfo, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same type whatever the position, so the station layout is never inflated.
        return ITEM_TYPE.ITEM_TYPE_FIELD.ordinal();
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    /**
     * station card holder
     */
    public class ThemeVideoHolder extends RecyclerView.ViewHolder {
        private TextView themeTitle;

        public ThemeVideoHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * field card holder
     */
    public class FieldCardHolder extends RecyclerView.ViewHolder {
        CustomRoundAngleImageView picPath;
        TextView signDate;
        TextView signAddress;
        ImageView checkInfo;

        public FieldCardHolder(View itemView) {
            super(itemView);
            picPath = (CustomRoundAngleImageView) itemView.findViewById(R.id.picPath);
            signDate = (TextView) itemView.findViewById(R.id.signDate);
            signAddress = (TextView) itemView.findViewById(R.id.signAddress);
            checkInfo = (ImageView) itemView.findViewById(R.id.checkInfo);
        }
    }

}
