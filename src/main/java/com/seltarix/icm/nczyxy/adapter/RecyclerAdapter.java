/*
 * RecyclerView adapter for MessageModel rows showing a title, a time, content text and a picture.
 * addItems supplies the backing list, which removeData and addItem then edit in place while
 * sending item-level change notifications.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.MessageModel;

import java.util.ArrayList;
import java.util.Random;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private ArrayList<MessageModel> mSortedList;

    /**
     * The context argument is not stored.
     */
    public RecyclerAdapter(Context context) {
    }

    /**
     * The caller's list becomes the backing list itself, and a full refresh follows; mSortedList
     * stays null until this is called, while getItemCount reads its size.
     */
    public void addItems(ArrayList<MessageModel> listItems) {
        mSortedList = listItems;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewSample;
        private final TextView time;
        private final TextView content;
        private final ImageView newsPic;

        public ViewHolder(View view) {
            super(view);
            textViewSample = (TextView) view.findViewById(R.id.textViewSample);

            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
            newsPic = (ImageView) view.findViewById(R.id.newsPic);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent and attachToRoot false lets the row's layout params come from
        // the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_basic_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // 视图:标题	时间	内容
        MessageModel model = mSortedList.get(position);

        viewHolder.textViewSample.setText(model.getSampleText());
        viewHolder.time.setText(model.getTime());
        viewHolder.content.setText(model.getContent());
        // The model's pic value is parsed as an integer and used as a drawable resource id.
        viewHolder.newsPic.setImageResource(Integer.valueOf(model.getPic()));
    }

    @Override
    public int getItemCount() {
        return mSortedList.size();
    }

    public void removeData(int position) {
        // The list must shrink before notifyItemRemoved so the item count matches when the
        // RecyclerView updates that one row.
        mSortedList.remove(position);//删除数据源,移除集合中当前下标的数据
        notifyItemRemoved(position);//刷新被删除的地方
    }

    public void addItem(int position) {
        // Two separate Random draws, each 0 to 9999, supply the new model's number and the number
        // in its formatted title, so the two usually differ.
        mSortedList.add(position, new MessageModel(new Random().nextInt(10000),
                String.format(HBApplication.mContext.getResources().getString(R.string.string_list_num), new Random().nextInt(10000))));
        notifyItemInserted(position);//刷新被添加的地方
    }

}
