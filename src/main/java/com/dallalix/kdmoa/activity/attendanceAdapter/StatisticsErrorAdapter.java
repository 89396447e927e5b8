/*
 * Lists employees in an attendance-error statistics view. Each row draws a circle showing the
 * first character of the employee name in the hint colour, beside the full name. Data is swapped
 * with notifyChange, and row clicks go to an optional OnItemClickListener.
 */
package com.dallalix.kdmoa.activity.attendanceAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.attendance.CircleWithTest;
import com.dallalix.kdmoa.bean.attendance.AttendanceStatisticsVO;

import java.util.List;

public class StatisticsErrorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Held by reference and sized directly by getItemCount, so it must not be null.
     */
    public List<AttendanceStatisticsVO.DataBean.AttWQVOBean> mdatas;

    public StatisticsErrorAdapter(Context context, List<AttendanceStatisticsVO.DataBean.AttWQVOBean> mdatas) {
        this.context = context;
        this.mdatas = mdatas;
    }

    /**
     * Replaces the list and forces a full redraw of all rows.
     */
    public void notifyChange(List<AttendanceStatisticsVO.DataBean.AttWQVOBean> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistics_normal_show_item, parent, false);
        return new StatisticsErrorAdapter.StatistiscHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((StatistiscHolder)holder).circle_with_test.setTextShow(mdatas.get(position).getEmpName().substring(0,1),context.getResources().getColor(R.color.textcolor_hint));
        ((StatistiscHolder)holder).name_show.setText(mdatas.get(position).getEmpName());
        // The click handler is attached only when a listener already exists at bind time, so the
        // listener should be set before data is shown.
        if (mOnItemClickListener != null) {
            ((StatistiscHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the name TextView and the position fixed when this row was bound.
                    mOnItemClickListener.onItemClick(((StatistiscHolder)holder).name_show, position);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Holds the badge and name views found once per inflated row.
     */
    public class StatistiscHolder extends RecyclerView.ViewHolder {

        CircleWithTest circle_with_test;
        TextView name_show;
        public StatistiscHolder(View v) {
            super(v);
            circle_with_test = (CircleWithTest) v.findViewById(R.id.circle_with_test);
            name_show = (TextView) v.findViewById(R.id.name_show);
        }
    }

}
