/*
 * Lists AppGrid items as rows in a RecyclerView. Items whose path is "LISTTITLE" get an empty
 * placeholder layout and bind nothing. Every other item gets a row with an icon, a title, a
 * description and a count text. A grid name containing "&" is split into title and description,
 * and the icon comes from GridImageShow. Row kinds, view types and the full-width span lookup work
 * as in MyRecyclerCardviewAdapter, but the click listener receives the whole row view.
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

public class TwoLevelListMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference from the constructor and public, so changes made by the caller show up
     * on the next bind.
     */
    public List<AppGrid> mdatas;
    /**
     * Null until set; rows bound before a listener is set get no click handler until they are
     * bound again.
     */
    private OnItemClickListener mOnItemClickListener;

    public TwoLevelListMenuAdapter(List<AppGrid> datas){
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

        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE.ITEM_TYPE_Theme.ordinal()) {
            // The "LISTTITLE" rows inflate item_two_level_no_content, and all other rows inflate
            // title_two_level_list.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_level_no_content, parent, false);
            holder= new ThemeVideoHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_Grid.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_two_level_list, parent, false);
            holder= new TwoLevelHolder(view);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Placeholder rows hold no child views, so there is nothing to fill.
        if(holder instanceof ThemeVideoHolder){
        }else if(holder instanceof TwoLevelHolder){
            // grid name may hold "title&description"
            if (mdatas.get(position).getGridName().contains("&")){
                // A limit of -1 keeps trailing empty parts, so "Leave&" gives ["Leave", ""]. Index
                // 1 always exists because the name contains "&". For "A&B&C" the title is "A", the
                // description is "B", and "C" is dropped.
                String[] titleDes = mdatas.get(position).getGridName().split("&", -1);
                ((TwoLevelHolder) holder).two_level_title.setText(titleDes[0]);
                ((TwoLevelHolder) holder).two_level_cotent.setText(titleDes[1]);
            }else {
                ((TwoLevelHolder) holder).two_level_title.setText(mdatas.get(position).getGridName());
                ((TwoLevelHolder) holder).two_level_cotent.setText(mdatas.get(position).getGridName());
            }
            GridImageShow.gridImageShow(((TwoLevelHolder) holder).two_level_icon,mdatas.get(position));
            ((TwoLevelHolder) holder).two_level_todoNums.setText(mdatas.get(position).getHavaChildren());
            // The row at adapter position 3 always hides its count, whatever its data. The else
            // branch is needed because holders are recycled: a holder hidden at position 3 and
            // reused elsewhere would otherwise stay invisible.
            if(position==3){
                ((TwoLevelHolder) holder).two_level_todoNums.setVisibility(View.INVISIBLE);
            }else {
                ((TwoLevelHolder) holder).two_level_todoNums.setVisibility(View.VISIBLE);
            }
            if (mOnItemClickListener != null) {
                ((TwoLevelHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the grid adapter, which passes only the icon, this passes the
                        // whole row view together with the position captured at bind time.
                        mOnItemClickListener.onItemClick(((TwoLevelHolder) holder).itemView, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A path of exactly "LISTTITLE" marks a placeholder row; any other value, including null,
        // marks a list row.
        String status = mdatas.get(position).getPath();
        return "LISTTITLE".equals(status)?
                ITEM_TYPE.ITEM_TYPE_Theme.ordinal() : ITEM_TYPE.ITEM_TYPE_Grid.ordinal();
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_Theme,
        ITEM_TYPE_Grid
    }

    /**
     * Looks up the row's child views once when the layout is inflated, so binding a recycled row
     * reuses them instead of searching again.
     */
    public class TwoLevelHolder extends RecyclerView.ViewHolder{
        private ImageView two_level_icon;
        private TextView two_level_title,two_level_cotent,two_level_todoNums;
        private ImageView two_level_intent;
        public TwoLevelHolder(View itemView) {
            super(itemView);
            two_level_icon=(ImageView)itemView.findViewById(R.id.two_level_icon);
            two_level_title=(TextView)itemView.findViewById(R.id.two_level_title);
            two_level_cotent=(TextView)itemView.findViewById(R.id.two_level_cotent);
            two_level_todoNums=(TextView)itemView.findViewById(R.id.two_level_todoNums);
            two_level_intent=(ImageView)itemView.findViewById(R.id.two_level_intent);
        }
    }

    /**
     * Wraps the placeholder layout only; it holds no views because placeholder rows show no data.
     */
    public class ThemeVideoHolder extends RecyclerView.ViewHolder {
        public ThemeVideoHolder(View itemView) {
            super(itemView);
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
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager= ((GridLayoutManager) manager);
            // title rows span the full width of the grid
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with a span count of 3 a placeholder returns 3 and takes a
                    // whole row, while a list row returns 1.
                    return getItemViewType(position)== ITEM_TYPE.ITEM_TYPE_Theme.ordinal() ? gridManager.getSpanCount() : 1;
                }
            });
        }

    }
}
