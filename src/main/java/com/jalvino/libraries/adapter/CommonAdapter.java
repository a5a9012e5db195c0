/*
 * Base list adapter that reads counts and items straight from the held list. It inflates a row
 * only when the ListView has none to recycle, and hands the subclass each row's cached ViewHolder
 * through convertView to fill it.
 */
package com.jalvino.libraries.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over the caller's own list (refilled in place by the caller), one layoutId row per item.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutId;
    private LayoutInflater mInflater;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the list view asks for no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a refill the same id can name a different item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries the holder that the ViewHolder constructor put in its
        // tag; only a newly inflated row needs one built.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView(holder, getItem(position), position);
        return convertView;
    }

    public abstract void convertView(ViewHolder viewHolder, T item, int position);
}
