/*
 * Shows a message list filled with locally generated sample items, paged ten at a time up to 120
 * items, with a footer that reports loading, end-of-list or network-error state. onCreate builds
 * the first ten items into the static recylerList and wraps the list adapter in a
 * header-and-footer adapter. When the scroll listener reaches the bottom, requestData builds the
 * next page on a background thread, appends it to recylerList and sends message -1 to
 * PreviewHandler. The handler runs on the main thread: it passes the list to the adapter, updates
 * mCurrentCounter and resets the footer to Normal.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.seltarix.icm.nczyxy.adapter.RecyclerAdapter;
import com.seltarix.icm.nczyxy.bean.MessageModel;
import com.seltarix.icm.nczyxy.control.RecyclerOnScrollListener;
import com.seltarix.icm.nczyxy.util.RecyclerViewStateUtils;
import com.seltarix.icm.nczyxy.util.weight.LoadingFooter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NoticesInfoActivity extends BaseActivity {


    private ImageView btnBack;

    private static final int REQUEST_COUNT = 10;//每次请求的条数
    /**
     * 12 pages of 10 items, so loading stops once 120 items exist.
     */
    private static final int TOTAL_COUNTER = REQUEST_COUNT*12;//模拟数据一共12页

    /**
     * Number of items loaded so far. It is the start id of the next generated page and is compared
     * with TOTAL_COUNTER to decide whether more pages exist.
     */
    private int mCurrentCounter = 0;

    private RecyclerView recyclerView = null;


    /**
     * Created while the activity is constructed on the main thread, so messages sent from
     * requestData's worker thread are handled on the main thread.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);

    /**
     * Static, so it outlives this activity and is shared by every instance; onCreate clears it
     * before filling the first page.
     */
    private static ArrayList<MessageModel> recylerList = new ArrayList<>();
    private RecyclerAdapter sampleRecyclerAdapter = null;//普通列表使用的适配器
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;//添加头部和底部的适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices_info);
        TextView titleNotice = (TextView) findViewById(R.id.header_white_title);
        titleNotice.setText("消息");
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        recylerList.clear();
        ArrayList<MessageModel> items = new ArrayList<>();
        for (int i = 0; i < REQUEST_COUNT; i++) {
            MessageModel item = new MessageModel();
            // Ids start at mCurrentCounter, which is 0 here, so the first page has ids 0 to 9.
            item.setId((long) mCurrentCounter + i);
            item.setSampleText("新的列表项" + item.id);
            item.setTime("2016-05-08");
            item.setContent("内容是什么：\n 你是XXXXX"+item.id);
            item.setPic(String.valueOf(R.drawable.pic));
            items.add(item);
        }
        recylerList.addAll(items);
        // Becomes 10 after the first page, so the next requestData starts at id 10.
        mCurrentCounter = recylerList.size();
        sampleRecyclerAdapter = new RecyclerAdapter(this);
        sampleRecyclerAdapter.addItems(recylerList);
        recyclerView.setAdapter(sampleRecyclerAdapter);
        //有头部底部时代码如下：
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(sampleRecyclerAdapter);
        // The wrapping adapter replaces the plain one as the view's adapter, while new items are
        // still added to sampleRecyclerAdapter underneath it.
        recyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        //使用默认的点击底部才出发加载更多数据的方式
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnScrollListener(mOnScrollListener);
    }

    //滑动底部自动更新的监听器
    private RecyclerOnScrollListener mOnScrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            //底部就是 FooterView
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
            // Ignores reaching the bottom while a page is already being generated, so two requests
            // are not started for the same page.
            if(state == LoadingFooter.State.Loading) {
                Log.d("zzg", "the state is Loading, just wait..");
                return;
            }

            // Once 120 items are loaded, the footer switches to TheEnd and no request is made.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(NoticesInfoActivity.this, recyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                requestData();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(NoticesInfoActivity.this, recyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };


    //底部点击主动加载的监听
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Serves as the footer's tap action in the network-error state set by message -3, so
            // tapping retries the load.
            RecyclerViewStateUtils.setFooterViewState(NoticesInfoActivity.this, recyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
            requestData();
        }
    };


    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<MessageModel> list) {
        sampleRecyclerAdapter.addItems(list);//有头部和底部的适配器时
        // Receives the whole recylerList from the handler, so this becomes the total item count,
        // for example 20 after the second page.
        mCurrentCounter = list.size();
    }


    /**
     * Static with a weak reference, so queued messages do not keep a closed activity alive.
     * Messages that arrive after the activity is gone or finishing are dropped.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<NoticesInfoActivity> ref;

        PreviewHandler(NoticesInfoActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NoticesInfoActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }

            // -1 follows a generated page and returns the footer to Normal so the next
            // bottom-reach can load again. -2 only refreshes the wrapping adapter. -3 shows the
            // network-error footer with a tap-to-retry action.
            switch (msg.what) {
                case -1:
                    activity.addItems(recylerList);
                    RecyclerViewStateUtils.setFooterViewState(activity.recyclerView, LoadingFooter.State.Normal);
                    break;
                case -2:
                    activity.notifyDataSetChanged();
                    break;
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.recyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    break;
                default:
                    break;
            }
        }
    }

    private void requestData()
    {
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                try {

                    Thread.sleep(1000);
                    int start = mCurrentCounter;
                    ArrayList<MessageModel> items = new ArrayList<>();
                    // Stops at 10 items or when the total would reach 120. For example, starting
                    // at 110 gives ids 110 to 119, and the next bottom-reach shows TheEnd.
                    for (int i = 0; i < REQUEST_COUNT && (items.size()+start) <  TOTAL_COUNTER; i++) {
                        MessageModel item = new MessageModel();
                        item.setId((long) start + i);
                        item.setSampleText("新的列表项" + item.id);
                        item.setTime("2016-05-08");
                        item.setContent("内容是什么：\n 你是谁"+item.id);
                        item.setPic(String.valueOf(R.drawable.pic));
                        items.add(item);
                    }
                    recylerList.addAll(items);
                    // Passes the result to the main thread, where the adapter and footer are
                    // changed.
                    mHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    // An interrupted sleep or other exception only prints the stack trace; no
                    // message is sent, so the footer is not reset.
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
