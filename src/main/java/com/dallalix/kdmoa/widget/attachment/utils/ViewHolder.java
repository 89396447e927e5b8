package com.dallalix.kdmoa.widget.attachment.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.kdmoa.widget.attachment.Attachment;

/**
 * Row holder of {@link CommonAdapter}: inflates the row once, keeps it in the row's tag and caches
 * the child views looked up by id.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private final Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    /** The holder of a recycled row, or a new one with a freshly inflated row. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** Loads the attachment's local image into the ImageView; a null attachment clears it. */
    public ViewHolder setImageByUrl(int viewId, Attachment attachment) {
        ImageView view = getView(viewId);
        if (attachment == null || attachment.getUrl() == null) {
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO, context).cancel(view);
            view.setImageDrawable(null);
        } else {
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO, context).loadImage(attachment.getUrl(), view);
        }
        return this;
    }
}
