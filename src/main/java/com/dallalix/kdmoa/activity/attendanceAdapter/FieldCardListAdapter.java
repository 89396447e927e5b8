/*
 * Feeds a RecyclerView with attendance absence records: each row shows the employee name with code
 * in parentheses, a status string reformatted from its bracketed form, the first start and second
 * end clock times, and the department. The list sits in a public field, and notifyChange swaps it
 * whole and rebinds every row. Clicks are wired inside onBindViewHolder only when a listener is
 * already set, so setOnItemClickListener must be called before rows bind for them to respond.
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
import com.dallalix.kdmoa.bean.attendance.AttendanceAbsenceVO;

import java.util.List;

public class FieldCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * getItemCount calls size() on this list directly, so it must not be null once the
     * RecyclerView starts asking for items.
     */
    public List<AttendanceAbsenceVO.DataBean> mdatas;
    private FieldCardListAdapter.OnItemClickListener mOnItemClickListener;

    public FieldCardListAdapter(Context context, List<AttendanceAbsenceVO.DataBean> mdatas) {
        this.context = context;
        this.mdatas = mdatas;
    }

    public void notifyChange(List<AttendanceAbsenceVO.DataBean> newdata) {
        this.mdatas = newdata;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(FieldCardListAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.field_card_absence_list_item, parent, false);
        return new FieldCardListAdapter.StatistiscHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((StatistiscHolder) holder).name_kd.setText(mdatas.get(position).getEmpName() + "(" + mdatas.get(position).getEmpCode() + ")");
        ((StatistiscHolder) holder).error_show.setText(InterceptTbmStatus(mdatas.get(position).getTbmStatus()));
        // These placeholders are shown when the matching time is null, meaning that punch was
        // never made.
        String oneBeginTime = "上班未打卡";
        String twoEndTime = "下班未打卡";

        if (mdatas.get(position).getOneBeginTime() != null) {
            // Keeps everything from index 11 onward, so a value shaped like "yyyy-MM-dd HH:mm:ss"
            // becomes "HH:mm:ss"; a non-null string shorter than 11 characters throws
            // StringIndexOutOfBoundsException.
            oneBeginTime=(mdatas.get(position).getOneBeginTime().substring(11, mdatas.get(position).getOneBeginTime().length()));
        }

        if (mdatas.get(position).getTwoEndTime() != null) {
            twoEndTime=(mdatas.get(position).getTwoEndTime().substring(11, mdatas.get(position).getTwoEndTime().length()));
        }
        ((StatistiscHolder) holder).sign_time.setText(oneBeginTime + " - " + twoEndTime);
        ((StatistiscHolder) holder).dept_show.setText(mdatas.get(position).getDeptName());
        // The listener is checked at bind time, so rows bound before it was set stay unclickable
        // until they are rebound. The click reports the name TextView as the view and the position
        // captured at bind time.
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
        return mdatas.size();
    }

    /**
     * Looks up the four TextViews once per inflated row, so rebinding a recycled row only needs to
     * set their text.
     */
    public class StatistiscHolder extends RecyclerView.ViewHolder {
        TextView name_kd;
        TextView error_show;
        TextView sign_time;
        TextView dept_show;

        public StatistiscHolder(View itemView) {
            super(itemView);
            name_kd = (TextView) itemView.findViewById(R.id.name_kd);
            error_show = (TextView) itemView.findViewById(R.id.error_show);
            sign_time = (TextView) itemView.findViewById(R.id.sign_time);
            dept_show = (TextView) itemView.findViewById(R.id.dept_show);
        }
    }

    // turns "[a][b]" into "a | b"
    private String InterceptTbmStatus(String data) {
        // Trace for "[a][b]": the first "[" is at 0 and the last "]" is at 5, so substring(1,5)
        // gives "a][b". Replacing "]" gives "a | [b", and dropping "[" gives "a | b". A null input
        // throws NullPointerException, and input with no "]" gives an end index of -1 and throws
        // StringIndexOutOfBoundsException.
        return data.substring(data.indexOf("[") + 1, data.lastIndexOf("]")).replace("]", " | ").replace("[", "");
    }

}
