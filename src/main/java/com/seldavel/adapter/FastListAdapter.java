package com.seldavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldavel.util.Util4View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 快速列表适配器: inflates one item layout per row and fills it from the row's item.
 * Every view in the row whose tag is "fast:&lt;property&gt;" (the BaseActivity.httpSuccess
 * convention) is a bound view: {@link #bingHolder} gives it the item's property (getter
 * getXxx()/isXxx(), else the field; a Map item by key) through Util4View.setValueToView
 * (text for a TextView, an image URL for an ImageView). The bound views of a row are found once
 * and handed to bingHolder as viewHolder; subclasses override bingHolder (calling super to keep
 * the default binding) or getView.
 */
public class FastListAdapter extends BaseAdapter {

    private static final String TAG_PREFIX = "fast:";

    private final LayoutInflater inflater;
    private final int layoutId;
    private final Class<?> itemType;
    private List<?> datas;

    /** Bound views of each row view, and the property each of them shows. */
    private final Map<View, List<View>> holders = new WeakHashMap<View, List<View>>();
    private final Map<View, String> keys = new WeakHashMap<View, String>();

    public FastListAdapter(Context context, List<?> datas, int layoutId) {
        this(context, datas, layoutId, null);
    }

    public FastListAdapter(Context context, int layoutId, Class<?> itemType) {
        this(context, null, layoutId, itemType);
    }

    /**
     * @param itemType the items' class, used to find the getters; null means each item's own class
     */
    public FastListAdapter(Context context, List<?> datas, int layoutId, Class<?> itemType) {
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
        this.layoutId = layoutId;
        this.itemType = itemType;
    }

    /** Replaces the list (null means empty); call notifyDataSetChanged to redraw. */
    public void setDatas(List<?> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getLayoutId() {
        return layoutId;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        List<View> viewHolder = holders.get(convertView);
        if (viewHolder == null) {
            viewHolder = new ArrayList<View>();
            collect(convertView, viewHolder);
            holders.put(convertView, viewHolder);
        }
        bingHolder(convertView, position, viewHolder);
        return convertView;
    }

    /**
     * Default binding: each bound view gets the item's property named by its "fast:" tag.
     */
    public void bingHolder(View convertView, int position, List<View> viewHolder) {
        Object item = getItem(position);
        for (View view : viewHolder) {
            Util4View.setValueToView(readProperty(item, keys.get(view)), view);
        }
    }

    private void collect(View view, List<View> out) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
            out.add(view);
            keys.put(view, ((String) tag).substring(TAG_PREFIX.length()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private Object readProperty(Object item, String name) {
        if (item == null || name == null || name.length() == 0) {
            return null;
        }
        if (item instanceof Map) {
            return ((Map<?, ?>) item).get(name);
        }
        Class<?> cls = itemType != null && itemType.isInstance(item) ? itemType : item.getClass();
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            Method getter = findMethod(cls, "get" + cap);
            if (getter == null) {
                getter = findMethod(cls, "is" + cap);
            }
            if (getter != null) {
                return getter.invoke(item);
            }
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(item);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + cls.getName() + "." + name, e);
        }
        return null;
    }

    private static Method findMethod(Class<?> cls, String name) {
        try {
            return cls.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
