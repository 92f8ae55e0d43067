/*
 * A null list shows zero rows. getView always passes the made or reused view to initConvertView,
 * and the view it returns is the row shown. Subclasses therefore create, reuse and fill rows in
 * three separate steps.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows are made by noConvertView (no view to reuse) or hasConvertView (a
 * reused view), then filled by initConvertView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected List<T> list;

    public CommonAdapter(Context context, List<T> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // position indexes the list directly, with no bounds or null check of its own.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // noConvertView always receives null as convertView, so it must build a new row.
        View v = convertView == null ? noConvertView(position, null, parent) : hasConvertView(position, convertView, parent);
        return initConvertView(position, v, parent);
    }

    protected abstract View noConvertView(int position, View convertView, ViewGroup parent);

    protected abstract View hasConvertView(int position, View convertView, ViewGroup parent);

    protected abstract View initConvertView(int position, View convertView, ViewGroup parent);
}
