/*
 * Looks each id up on the row with findViewById once, then serves it from the SparseArray on later
 * binds of the same recycled row. setTextView returns the holder so calls can chain.
 */
package com.jalvino.libraries.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Caches the views of one row by id; CommonAdapter keeps it in the row's tag.
 */
public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // A missing id caches null, so later calls search the row again.
            views.put(id, view);
        }
        return (V) view;
    }

    public ViewHolder setTextView(int id, String text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }
}
