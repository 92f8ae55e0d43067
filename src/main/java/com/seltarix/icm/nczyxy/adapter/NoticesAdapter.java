/*
 * Binds a list of NoteListItem beans to list rows, one row per element. The adapter holds the
 * caller's list by reference, not a copy, so rows reflect later changes to that list whenever the
 * list view asks for them again.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.NoteListItem;

import java.util.ArrayList;

/** The notice list's rows: 【type】 subject and the start date (yyyyMMdd shown as yyyy-MM-dd). */
public class NoticesAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<NoteListItem> data;

    public NoticesAdapter(Context context, ArrayList<NoteListItem> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its two texts are rewritten. A new row is inflated
        // without attaching it to parent, since the list view attaches it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notices_list_item, parent, false);
        }
        NoteListItem item = data.get(position);
        ((TextView) convertView.findViewById(R.id.notice_title)).setText("【" + item.getINFOTYPE() + "】 " + item.getINFOSUBJECT());
        String date = item.getSTARTDATE();
        ((TextView) convertView.findViewById(R.id.notice_date)).setText(date != null && date.length() >= 8
                ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) : date);
        return convertView;
    }
}
