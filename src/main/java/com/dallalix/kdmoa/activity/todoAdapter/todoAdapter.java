/*
 * Adapts a list of strings for a RecyclerView, inflating one grid button per string with the
 * string as its label, and reports taps to an optional listener by adapter position. The list is
 * held by reference, so the item count and labels follow whatever the list holds at bind time.
 */
package com.dallalix.kdmoa.activity.todoAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.kdmoa.R;

import java.util.List;

public class todoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<String> mdatas;
    private OnItemClickListener mOnItemClickListener;
    public todoAdapter(List<String> mdatas) {
        this.mdatas = mdatas;
    }
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.todo_grid_button, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((VideoViewHolder) holder).gridName.setText(mdatas.get(position));
        // The listener is read at bind time, so rows bound before setOnItemClickListener is called
        // get no click handler until they are bound again.
        if (mOnItemClickListener != null) {
            ((VideoViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    mOnItemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public interface  OnItemClickListener {
        void onItemClick(int position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView gridName;
        public VideoViewHolder(View itemView) {
            super(itemView);
            gridName = (TextView)itemView.findViewById(R.id.todo_gridname);
        }
    }
}
