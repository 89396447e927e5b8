/*
 * Shows a flat list of AppGrid items as a sectioned grid. Items whose path is "LISTTITLE" become
 * title rows, and every other item becomes a cell with an icon and a name. getItemViewType picks
 * the row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it,
 * using GridImageShow for the icon. When the RecyclerView uses a GridLayoutManager, a span lookup
 * makes each title take a whole row.
 */
package com.dallalix.kdmoa.activity.TwoLevelAdapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.AppGrid;

import java.util.List;

public class MyRecyclerCardviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list passed to the constructor is stored as-is, not copied. Since the field is public,
     * outside code can edit or replace the data this adapter reads.
     */
    public List<AppGrid> mdatas;
    /**
     * Null until setOnItemClickListener is called. The listener is checked at bind time, so a
     * listener set after rows are bound reaches them only when they are bound again.
     */
    private OnItemClickListener mOnItemClickListener;

    public MyRecyclerCardviewAdapter(List<AppGrid> datas){
        this.mdatas=datas;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a viewType other than the two enum ordinals, and getItemViewType
        // returns only those.
        RecyclerView.ViewHolder holder = null;
        // View types are enum ordinals (Theme 0, Grid 1). Both this method and getItemViewType use
        // ordinal(), so they stay consistent if the enum is reordered.
        if (viewType == ITEM_TYPE.ITEM_TYPE_Theme.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.classtitlemenu, parent, false);
            holder= new ThemeVideoHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_Grid.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.twolevel_content_grid, parent, false);
            holder= new VideoViewHolder(view);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ThemeVideoHolder){
            ((ThemeVideoHolder) holder).themeTitle.setText(mdatas.get(position).getClassTitle());
        }else if(holder instanceof VideoViewHolder){
            GridImageShow.gridImageShow(((VideoViewHolder) holder).iconSrc,mdatas.get(position));
            ((VideoViewHolder) holder).gridName.setText(mdatas.get(position).getGridName());
            if (mOnItemClickListener != null) {
                ((VideoViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the icon ImageView, not the whole cell, and the
                        // position captured when this row was bound.
                        mOnItemClickListener.onItemClick(((VideoViewHolder) holder).iconSrc, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a title exactly when its path equals "LISTTITLE". A null path counts as a grid
        // cell because the literal is compared first.
        String status = mdatas.get(position).getPath();
        return "LISTTITLE".equals(status)?
                ITEM_TYPE.ITEM_TYPE_Theme.ordinal() : ITEM_TYPE.ITEM_TYPE_Grid.ordinal();
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_Theme,
        ITEM_TYPE_Grid
    }
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconSrc;
        public TextView gridName;
        public VideoViewHolder(View itemView) {
            super(itemView);
            iconSrc = (ImageView) itemView.findViewById(R.id.gridicon);
            gridName = (TextView) itemView.findViewById(R.id.gridname);
        }
    }
    public class ThemeVideoHolder extends RecyclerView.ViewHolder {
        private TextView themeTitle;
        public ThemeVideoHolder(View itemView) {
            super(itemView);
            themeTitle = (TextView) itemView.findViewById(R.id.hometab1_theme_title);
        }
    }
    @Override
    public int getItemCount() {
        return mdatas.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
        // With any other layout manager no span lookup is installed, and every item takes its
        // default size.
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager= ((GridLayoutManager) manager);
            // title rows span the full width of the grid
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each call goes through getItemViewType, so it follows the current list. For
                    // example, with a span count of 4 a title returns 4 and fills its row, while
                    // each cell returns 1, so four cells share a row.
                    return getItemViewType(position)== ITEM_TYPE.ITEM_TYPE_Theme.ordinal() ? gridManager.getSpanCount() : 1;
                }
            });
        }

    }
}
