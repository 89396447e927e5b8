/*
 * Lists candidate locations with a name and description, and marks at most one of them with the
 * select_map icon. isSelecte holds the marked index, and notifyChange sets it together with the
 * list before rebinding all rows. A click only forwards the select_map view and the row position
 * to the listener. The adapter never changes the selection itself, so the caller has to call
 * notifyChange with the new index to move the marker.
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
import com.dallalix.kdmoa.bean.attendance.Location;

import java.util.List;

public class LocatiobMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Location> mdatas;
    private LocatiobMapAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * Starts at -2, which matches no position, so no row is marked until notifyChange supplies an
     * index.
     */
    private int isSelecte = -2;

    public LocatiobMapAdapter(List<Location> mdatas) {
        this.mdatas = mdatas;

    }

    /**
     * Any post outside 0..size-1 leaves every marker hidden; for example, with 3 locations and
     * post 1, only the second row shows the icon.
     */
    public void notifyChange(int post,List<Location> newdata) {
        this.isSelecte=post;
        this.mdatas = newdata;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(LocatiobMapAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location__baidu_map__select_item, parent, false);
        return new LocationMapHolder(view);

    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Always true, since onCreateViewHolder creates only LocationMapHolder.
        if (holder instanceof LocationMapHolder) {
            ((LocationMapHolder) holder).locationName.setText(mdatas.get(position).getLocationName());
            ((LocationMapHolder) holder).locationDesc.setText(mdatas.get(position).getLocationDesc());
            // Both branches are needed because holders are recycled: a row that showed the marker
            // must have it hidden again. INVISIBLE keeps the icon's space, so rows don't shift
            // when the selection moves.
            if(isSelecte==position){
                ((LocationMapHolder) holder).selectmap.setVisibility(View.VISIBLE);
            }else if(isSelecte!=position){
                ((LocationMapHolder) holder).selectmap.setVisibility(View.INVISIBLE);
            }


            // Only rows bound after a listener is set respond to clicks.
            if (mOnItemClickListener != null) {
                ((LocationMapHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reports the bind-time position; the marker only moves after the caller
                        // calls notifyChange.
                        mOnItemClickListener.onItemClick(((LocationMapHolder) holder).selectmap, position);

                    }
                });
            }

        }
    }


    @Override
    public int getItemCount() {
        return mdatas.size();
    }


    /**
     * location map holder
     */
    public class LocationMapHolder extends RecyclerView.ViewHolder {
        private TextView locationName;
        private TextView locationDesc;
        private ImageView selectmap;
        public LocationMapHolder(View itemView) {
            super(itemView);
            locationName = (TextView) itemView.findViewById(R.id.loaction_name);
            locationDesc=(TextView)itemView.findViewById(R.id.loaction_desc);
            selectmap=(ImageView)itemView.findViewById(R.id.select_map);
        }
    }

}
