/*
 * Shows a user's field clock-in records as detail cards. Each card has the sign time, the address
 * and a detailed address, a small Baidu map with a marker at the clock-in coordinates, a
 * scrollable remark, and a photo that opens ImagePreviewActivity when tapped. Each bind resets the
 * map of a recycled holder and re-centres it on the new point. The remark TextView takes touch
 * events away from the list so it can scroll inside a scrolling row.
 */
package com.dallalix.kdmoa.activity.attendanceAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.attendance.ImagePreviewActivity;
import com.dallalix.kdmoa.activity.widget.CustomRoundAngleImageView;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarListVO;
import com.dallalix.kdmoa.common.ImageLoaderUtils;

import java.util.List;

public class WQCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Held by reference, and its size is the item count, so it must be non-null.
     */
    public List<MyAttendanceCalendarListVO.DataBean> mdatas;

    public WQCardListAdapter(Context context, List<MyAttendanceCalendarListVO.DataBean> mdatas) {
        this.context = context;
        this.mdatas = mdatas;
    }

    /**
     * Replaces the list and rebinds every row.
     */
    public void notifyChange(List<MyAttendanceCalendarListVO.DataBean> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wq_card_list_item, parent, false);
        return new StatistiscHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ((StatistiscHolder) holder).field_detail_time.setText(mdatas.get(position).getSignDate());
        ((StatistiscHolder) holder).field_detail_addres.setText(mdatas.get(position).getSignAddress());
        ((StatistiscHolder) holder).field_detail_desc.setText(mdatas.get(position).getDetailAddress());

        // Each holder owns its own TextureMapView, so its map state survives recycling.
        com.baidu.mapapi.map.BaiduMap mBaiduMap = ((StatistiscHolder) holder).field_detail_map.getMap();
        // Clearing first removes the marker left by whatever record this recycled holder showed
        // before, so only one marker appears per card.
        mBaiduMap.clear();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        ((StatistiscHolder) holder).field_detail_map.showZoomControls(false);
        // 禁用地图的所有手势
        mUiSettings.setAllGesturesEnabled(false);

        //打卡位置坐标
        LatLng point = new LatLng(Double.valueOf(mdatas.get(position).getSignLatitude()), Double.valueOf(mdatas.get(position).getSignLongitude()));
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom 18 is a close street-level view centred on the clock-in point. animateMapStatus
        // moves there from wherever the recycled map was.
        builder.target(point).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        ((StatistiscHolder) holder).field_detail_remark.setText(mdatas.get(position).getRemark());

        // The photo falls back to the attendance__default_40 drawable.
        ImageLoaderUtils.displayImage(mdatas.get(position).getPicPath(), ((StatistiscHolder) holder).field_detail_pic, R.drawable.attendance__default_40, true);

        ((StatistiscHolder) holder).field_detail_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A path that contains the noneAttachment.png placeholder name means no photo was
                // taken, so a "no photo" toast is shown instead of opening the preview.
                if (!mdatas.get(position).getPicPath().contains("noneAttachment.png")) {
                    Intent intent = new Intent();
                    // The preview activity receives the image path under the "PicPath" extra.
                    intent.putExtra("PicPath", mdatas.get(position).getPicPath());
                    intent.setClass(context, ImagePreviewActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context,"没有照片！",Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    /**
     * Stored by setOnItemClickListener; onBindViewHolder here never attaches it to any view.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public class StatistiscHolder extends RecyclerView.ViewHolder {

        TextView field_detail_time;
        TextView field_detail_addres;
        TextView field_detail_desc;
        TextureMapView field_detail_map;
        TextView field_detail_remark;
        CustomRoundAngleImageView field_detail_pic;

        public StatistiscHolder(View v) {
            super(v);
            field_detail_time = (TextView) v.findViewById(R.id.field_detail_time);
            field_detail_addres = (TextView) v.findViewById(R.id.field_detail_addres);
            field_detail_desc = (TextView) v.findViewById(R.id.field_detail_desc);
            field_detail_map = (TextureMapView) v.findViewById(R.id.field_detail_map);
            field_detail_remark = (TextView) v.findViewById(R.id.field_detail_remark);
            field_detail_pic = (CustomRoundAngleImageView) v.findViewById(R.id.field_detail_pic);

            // ScrollingMovementMethod lets a long remark scroll inside its fixed-height TextView.
            field_detail_remark.setMovementMethod(ScrollingMovementMethod.getInstance());
            // While a finger is down or moving on the remark, the parent is told not to intercept,
            // so the list does not scroll instead of the text. On ACTION_UP the parent regains
            // interception.
            field_detail_remark.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Returning false leaves the event unconsumed, so the TextView's own scrolling
                    // still receives it.
                    return false;
                }
            });

        }
    }

}
