/*
 * Shows one user's attendance history as a mixed list: error and title header rows, paired
 * start/end station clock-in cards, and field clock-in cards with a photo. getItemViewType reads
 * each record's phoneDesc string, onCreateViewHolder inflates the matching layout for that type's
 * ordinal, and onBindViewHolder fills the holder according to its class. When attached to a grid,
 * the header rows span the full width. The caller swaps data with notifyChange and should set the
 * click listener before rows are bound.
 */
package com.dallalix.kdmoa.activity.attendanceAdapter;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.attendance.AttendanceBaseFragment;
import com.dallalix.kdmoa.activity.widget.CustomRoundAngleImageView;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarDataVO;
import com.dallalix.kdmoa.common.ImageLoaderUtils;

import java.util.List;

public class MyHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backs every row and is held by reference, so getItemCount needs it non-null and any change
     * to it needs a notify call before the view reflects it.
     */
    public List<MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean> mdatas;

    /**
     * The ordinals of these constants are the view type ids that getItemViewType returns and
     * onCreateViewHolder compares against, so both sides stay consistent only through this shared
     * enum.
     */
    public enum ITEM_TYPE {
        ITEM_ERROR_TEEME,
        ITEM_TEEME,
        ITEM_TYPE_STATION,
        ITEM_TYPE_FIELD
    }

    public MyHistoryAdapter(List<MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean> mdatas) {
        this.mdatas = mdatas;
    }

    /**
     * Replaces the whole list and rebinds every visible row, with no item-level animation.
     */
    public void notifyChange(List<MyAttendanceCalendarDataVO.DataBean.AttSignVOListBean> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE.ITEM_ERROR_TEEME.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_history_error_title_item, parent, false);
            holder = new ThemeErrorTitleHolder(v);
        } else if (viewType == ITEM_TYPE.ITEM_TEEME.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_history_title_item, parent, false);
            holder = new ThemeTitleHolder(v);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_STATION.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_field_station_card_item, parent, false);
            holder = new StationCardHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_station_carding_item, parent, false);
            holder = new FieldCardHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Error header rows show only the record's remark text.
        if (holder instanceof ThemeErrorTitleHolder) {
            ((ThemeErrorTitleHolder) holder).history_error_text.setText(mdatas.get(position).getRemark());

        }

        // Title rows are left as inflated; no record data is bound into them.
        if (holder instanceof ThemeTitleHolder) {

        }

        if (holder instanceof StationCardHolder) {

            ((StationCardHolder) holder).station_card_item_card_time.setText(mdatas.get(position).getBeginTime());

            // The mac field marks the card as the first (TOP) or second (BOTTOM) half of a station
            // pair. TOP hides the upper connector and shows the lower one plus the line, and shows
            // the begin time. BOTTOM does the opposite, hides the line and shows the end time. For
            // any other mac value, the raw, unformatted begin time set just above stays and the
            // connector views keep whatever a previous binding left.
            if ("TOP".equals(mdatas.get(position).getMac())) {
                ((StationCardHolder) holder).station_card_item_top_view.setVisibility(View.INVISIBLE);
                ((StationCardHolder) holder).station_card_item_bottom_view.setVisibility(View.VISIBLE);
                ((StationCardHolder) holder).station_card_item_line_view.setVisibility(View.VISIBLE);
                ((StationCardHolder) holder).station_card_item_card_time.setText(AttendanceBaseFragment.StrToData(mdatas.get(position).getBeginTime()));
                // An empty or null sign date means no clock-in happened, so the label is drawn in
                // grey (#afafaf) as a "not clocked in for start of work" text. Otherwise it is
                // drawn in black with the formatted sign time appended.
                if(mdatas.get(position).getSignDate()==null||TextUtils.isEmpty(mdatas.get(position).getSignDate())){
                    ((StationCardHolder) holder).station_card_item_time_show.setTextColor(Color.parseColor("#afafaf"));
                    ((StationCardHolder) holder).station_card_item_time_show.setText("上班未打卡");
                }else{
                    ((StationCardHolder) holder).station_card_item_time_show.setTextColor(Color.parseColor("#ff000000"));
                    ((StationCardHolder) holder).station_card_item_time_show.setText("上班打卡 "+AttendanceBaseFragment.StrToData(mdatas.get(position).getSignDate()));
                }

                // The address row is hidden with GONE rather than INVISIBLE, so its space
                // collapses when no address was recorded.
                if (mdatas.get(position).getSignAddress() != null && !TextUtils.isEmpty(mdatas.get(position).getSignAddress())) {
                    ((StationCardHolder) holder).station_card_item_location.setVisibility(View.VISIBLE);
                    ((StationCardHolder) holder).station_card_item_location.setText(mdatas.get(position).getSignAddress());
                } else {
                    ((StationCardHolder) holder).station_card_item_location.setVisibility(View.GONE);
                }
            } else if ("BOTTOM".equals(mdatas.get(position).getMac())) {
                ((StationCardHolder) holder).station_card_item_bottom_view.setVisibility(View.INVISIBLE);
                ((StationCardHolder) holder).station_card_item_top_view.setVisibility(View.VISIBLE);
                ((StationCardHolder) holder).station_card_item_line_view.setVisibility(View.GONE);
                ((StationCardHolder) holder).station_card_item_card_time.setText(AttendanceBaseFragment.StrToData(mdatas.get(position).getEndTime()));
                // Same check as the start card, but with the end-of-work labels.
                if(mdatas.get(position).getSignDate()==null||TextUtils.isEmpty(mdatas.get(position).getSignDate())){
                    ((StationCardHolder) holder).station_card_item_time_show.setTextColor(Color.parseColor("#afafaf"));
                    ((StationCardHolder) holder).station_card_item_time_show.setText("下班未打卡");
                }else{
                    ((StationCardHolder) holder).station_card_item_time_show.setTextColor(Color.parseColor("#ff000000"));
                    ((StationCardHolder) holder).station_card_item_time_show.setText("下班打卡 "+AttendanceBaseFragment.StrToData(mdatas.get(position).getSignDate()));
                }
                // Each branch sets visibility both ways, because a recycled holder may still carry
                // the state of a different record.
                if (mdatas.get(position).getSignAddress() != null && !TextUtils.isEmpty(mdatas.get(position).getSignAddress())) {
                    ((StationCardHolder) holder).station_card_item_location.setVisibility(View.VISIBLE);
                    ((StationCardHolder) holder).station_card_item_location.setText(mdatas.get(position).getSignAddress());
                } else {
                    ((StationCardHolder) holder).station_card_item_location.setVisibility(View.GONE);
                }
            }
        }

        if (holder instanceof FieldCardHolder) {

            // Loads the photo from picPath, with attendance__default_40 as the fallback drawable.
            ImageLoaderUtils.displayImage(mdatas.get(position).getPicPath(), ((FieldCardHolder) holder).picPath, R.drawable.attendance__default_40, true);
            ((FieldCardHolder) holder).signDate.setText(AttendanceBaseFragment.StrToData(mdatas.get(position).getSignDate()));
            ((FieldCardHolder) holder).signAddress.setText(mdatas.get(position).getSignAddress());

            // The click handler is attached only if a listener exists when the row binds, so
            // setOnItemClickListener must be called before data is shown for field cards to
            // respond.
            if (mOnItemClickListener != null) {
                ((FieldCardHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the checkInfo image view rather than the clicked row, along with
                        // the position captured when the row was bound.
                        mOnItemClickListener.onItemClick(((FieldCardHolder) holder).checkInfo, position);
                    }
                });
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // phoneDesc doubles as the row-kind marker for this list.
        String status = mdatas.get(position).getPhoneDesc();
        // Null-safe string comparison, so a null or unknown phoneDesc falls through to the field
        // type. For example, "IS_STATION" gives ordinal 2 and "IS_TEEME" gives ordinal 1.
        return "IS_ERROR_TEEME".equals(status) ? ITEM_TYPE.ITEM_ERROR_TEEME.ordinal() : "IS_TEEME".equals(status) ? ITEM_TYPE.ITEM_TEEME.ordinal() : "IS_STATION".equals(status) ? ITEM_TYPE.ITEM_TYPE_STATION.ordinal() : ITEM_TYPE.ITEM_TYPE_FIELD.ordinal();
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public class ThemeTitleHolder extends RecyclerView.ViewHolder {
        private TextView themeTitle;

        public ThemeTitleHolder(View v) {
            super(v);
        }

    }

    public class ThemeErrorTitleHolder extends RecyclerView.ViewHolder {
        private TextView history_error_text;

        public ThemeErrorTitleHolder(View v) {
            super(v);
            history_error_text = (TextView) v.findViewById(R.id.history_error_text);
        }

    }

    public class StationCardHolder extends RecyclerView.ViewHolder {
        private View station_card_item_top_view;
        private TextView station_card_item_card_time;
        private View station_card_item_bottom_view;
        private TextView station_card_item_time_show;
        private TextView station_card_item_location;
        private View station_card_item_line_view;

        public StationCardHolder(View v) {
            super(v);
            station_card_item_top_view = v.findViewById(R.id.station_card_item_top_view);
            station_card_item_card_time = (TextView) v.findViewById(R.id.station_card_item_card_time);
            station_card_item_bottom_view = v.findViewById(R.id.station_card_item_bottom_view);
            station_card_item_time_show = (TextView) v.findViewById(R.id.station_card_item_time_show);
            station_card_item_location = (TextView) v.findViewById(R.id.station_card_item_location);
            station_card_item_line_view = v.findViewById(R.id.station_card_item_line_view);
        }
    }

    public class FieldCardHolder extends RecyclerView.ViewHolder {
        CustomRoundAngleImageView picPath;
        TextView signDate;
        TextView signAddress;
        ImageView checkInfo;

        public FieldCardHolder(View v) {
            super(v);
            picPath = (CustomRoundAngleImageView) v.findViewById(R.id.picPath);
            signDate = (TextView) v.findViewById(R.id.signDate);
            signAddress = (TextView) v.findViewById(R.id.signAddress);
            checkInfo = (ImageView) v.findViewById(R.id.checkInfo);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    /**
     * Stays null until set, and null suppresses click handling entirely.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Span sizing applies only under a GridLayoutManager; other layout managers keep their
        // default one-row-per-item layout.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Header rows take the whole row. With a span count of 3, an error or title
                    // row spans 3 cells, while each station or field card takes 1, so three cards
                    // sit side by side.
                    return (getItemViewType(position) == ITEM_TYPE.ITEM_ERROR_TEEME.ordinal() || getItemViewType(position) == ITEM_TYPE.ITEM_TEEME.ordinal()) ? gridManager
                            .getSpanCount() : 1;
                }
            });
        }
    }
}
