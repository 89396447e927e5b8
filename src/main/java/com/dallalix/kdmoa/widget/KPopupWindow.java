/*
 * Shows a list of strings in a focusable popup that closes when touched outside, and reports which
 * row was picked. Every constructor funnels into initView, which inflates the given layout and
 * sizes the window from dip values. It also wires the ListView with id listview to an ArrayAdapter
 * backed by the shared list. Callers fill rows through setDatas and receive taps through
 * OnPopupWindowClickListener, and the popup dismisses itself before notifying.
 */
package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.seldavel.util.Util4Density;
import com.dallalix.kdmoa.R;

import java.util.ArrayList;
import java.util.List;

public class KPopupWindow extends PopupWindow {

    /**
     * Default width and height in dip; initView converts them to pixels for the current screen
     * density.
     */
    public static final int WIDTH_DEFAULT = 200;
    public static final int HEIGHT_DEFAULT = 200;

    private Context mContext;

    private ArrayAdapter<String> adapter;
    /**
     * Backing store for the adapter; setDatas appends here, so rows accumulate across calls rather
     * than being replaced.
     */
    private List<String> list = new ArrayList<String>();

    private OnPopupWindowClickListener listener;


    public KPopupWindow(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        initView(WIDTH_DEFAULT, HEIGHT_DEFAULT, R.layout.common_poplist_right_arrow);
    }

    public KPopupWindow(Context mContext, int layoutResource) {
        super(mContext);
        this.mContext = mContext;
        initView(WIDTH_DEFAULT, HEIGHT_DEFAULT, layoutResource);
    }

    public KPopupWindow(Context mContext, int width, int height) {
        super(mContext);
        this.mContext = mContext;
        initView(width, height, R.layout.common_poplist_right_arrow);
    }

    /**
     * -1 means no custom row layout. Field initializers run right after super(), so this value is
     * already set when the other constructors reach initView, and the five-argument constructor
     * overwrites it before calling initView.
     */
    private int itemResource = -1;

    public KPopupWindow(Context mContext, int width, int height, int layoutResource,int itemResource) {
        super(mContext);
        this.mContext = mContext;
        this.itemResource = itemResource;
        initView(width, height, layoutResource);
    }

    private void initView(int width, int height, int layoutResource) {
        View contentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResource, null);
        setContentView(contentView);
        setWidth(Util4Density.dip2px(mContext, width));
        setHeight(Util4Density.dip2px(mContext, height));

        setAnimationStyle(R.style.AnimationTranslate);
        setFocusable(true);

        // A transparent background drawable together with outside touchability lets a touch
        // outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);

        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        // Either row layout must contain a TextView with id content, which the adapter fills from
        // each string.
        if (itemResource != -1) {
            adapter = new ArrayAdapter<String>(mContext, itemResource, R.id.content, list);
        } else {
            adapter = new ArrayAdapter<String>(mContext, R.layout.common_poplist_item_single_textview, R.id.content, list);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onPopupWindowItemClick(position);
                }
            }
        });
    }

    public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
        this.listener = listener;
    }

    public void setDatas(List<String> list) {
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }


    public interface OnPopupWindowClickListener {
        void onPopupWindowItemClick(int position);
    }
}
