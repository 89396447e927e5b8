/*
 * Feeds a RecyclerView with field attendance records, each row showing name with code, department
 * and a status text forced to red. notifyChange replaces the public list and rebinds everything,
 * and the click listener is consulted when each row binds. It uses the same row layout and holder
 * fields as FieldCardNormalAdapter and differs only in recolouring the status text.
 */
package com.dallalix.kdmoa.activity.attendanceAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.attendance.AttendanceWQVO;

import java.util.List;

public class FieldCardNormalAbsenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only needed to resolve the red_show colour resource while binding.
     */
    private Context context;
    public List<AttendanceWQVO.DataBean.AttWQVOBean> mdatas;
    private OnItemClickListener mOnItemClickListener;

    public FieldCardNormalAbsenceAdapter(Context context, List<AttendanceWQVO.DataBean.AttWQVOBean> mdatas) {
        this.context = context;
        this.mdatas = mdatas;
    }

    public void notifyChange(List<AttendanceWQVO.DataBean.AttWQVOBean> newdata) {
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
        // This layout is shared with FieldCardNormalAdapter, so it must keep the name_kd,
        // dept_show and style_show ids that the holder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.field_normal_absence_list_item, parent, false);
        return new StatistiscHolder(view);
    }

    /**
     * Each bind rewrites all three texts and the colour, so a recycled row never keeps values from
     * the record it showed before.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((StatistiscHolder) holder).name_kd.setText(mdatas.get(position).getEmpName() + "(" + mdatas.get(position).getEmpCode() + ")");
        ((StatistiscHolder) holder).dept_show.setText(mdatas.get(position).getDeptName());
        ((StatistiscHolder) holder).style_show.setTextColor(context.getResources().getColor(R.color.red_show));
        ((StatistiscHolder) holder).style_show.setText(mdatas.get(position).getStatus());
        // Rows bound before a listener is set get no click handler. The callback receives the name
        // view and the bind-time position.
        if (mOnItemClickListener != null) {
            ((StatistiscHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(((StatistiscHolder) holder).name_kd, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list from the constructor or from notifyChange makes this throw.
        return mdatas.size();
    }

    /**
     * Caches the three TextViews found in the inflated row so that binding does not repeat
     * findViewById.
     */
    public class StatistiscHolder extends RecyclerView.ViewHolder {
        TextView name_kd;
        TextView dept_show;
        TextView style_show;

        public StatistiscHolder(View itemView) {
            super(itemView);
            name_kd = (TextView) itemView.findViewById(R.id.name_kd);
            dept_show = (TextView) itemView.findViewById(R.id.dept_show);
            style_show = (TextView) itemView.findViewById(R.id.style_show);
        }
    }
}
