/*
 * Shows promotional images in a ViewPager with one indicator dot per image and flips the page
 * automatically. Once the host activity exists, getAVDdata posts a JSON request for channel "1",
 * position "1". On success, the returned list fills reslist and is cached in shared preferences
 * under "page_main_avds"; on failure, that cache is loaded instead. When the resulting list is
 * non-empty, init builds one clickable ImageView and one dot per ad that has an image path, and
 * startScroll begins the self-repeating runnableNotice chain on refreshHandler. Swipes and
 * automatic flips both keep currPage and the selected dot in step, and view teardown removes the
 * pending chain.
 */
package com.seltarix.icm.nczyxy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.WebviewActivity;
import com.seltarix.icm.nczyxy.bean.AVDInfoRsp;
import com.seltarix.icm.nczyxy.bean.AVDListInfo;
import com.seltarix.icm.nczyxy.bean.AVDListInfoRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * @Description 应用推广位
 */
@SuppressLint("HandlerLeak")
public class AVDFragment extends Fragment {

    private View view;
    ViewPager viewPager;  //用于放置图片的ViewPager
    /**
     * One dot per entry in imageSource, so its indices match pager positions and the children of
     * group.
     */
    ImageView[] imageViews; //保存指示圆点的数组
    MyPagerAdapter adapter;
    DisplayMetrics metrics;

    /**
     * Pager pages: one ImageView per ad with a non-empty advPath, so this list can be shorter than
     * reslist; the adapter reads it directly.
     */
    private List<ImageView> imageSource;

    private ViewGroup group;

    private ScheduledExecutorService scheduled;

    Timer timer;
    TimerTask task;

    boolean isContinue = true;

    /**
     * currPage is the page shown and the base for the next automatic flip; oldPage is the dot to
     * unselect on the next page change. init resets both to 0.
     */
    private int currPage = 0;
    private int oldPage = 0;

    /**
     * Ads from the latest load; this is also what gets written to and restored from the preference
     * cache.
     */
    private List<AVDListInfo> reslist = new ArrayList<AVDListInfo>();

    /**
     * Seconds left before runnableNotice flips the page. It is reset to 5 after each flip but not
     * by startScroll, so a restarted chain resumes the old count.
     */
    int noticeTime = 5;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment; runnableNotice
     * reschedules itself on it.
     */
    Handler refreshHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_avd, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request waits for the activity because both the URL lookup and the callbacks use
        // getActivity().
        getAVDdata();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reslist is empty on a new instance, so this only writes when the same instance already
        // holds ads from an earlier load.
        if (isAdded() && getActivity() != null && reslist.size() > 0) {
            SharedPreferencesUtil.setTabListAVD(getActivity(), reslist, "page_main_avds");
        }
    }

    public void getAVDdata() {
        Gson gson = new Gson();
        final Map<String, String> map = new HashMap<>();

        map.put("advPubCannel", "1");
        map.put("positionId", "1");

        // The request body is this AVDInfoRsp serialized by Gson, with channel and position both
        // "1".
        AVDInfoRsp rsp = new AVDInfoRsp();
        rsp.setAdvPubCannel("1");
        rsp.setPositionId("1");
        String json = gson.toJson(rsp);

        // The full URL is the application base REQURL plus the path configured under "getADVlist".
        AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL + ConfigUtil.getPropertiesURL(getActivity(), "getADVlist"), json, new HttpCallBack<AVDListInfoRsp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, AVDListInfoRsp res) {

                // The response may arrive after the fragment is detached, when getActivity() would
                // be null, so nothing is touched then.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                String rsCode = res.getRsCode();
                // Only the exact code "AAAAAAA" counts as success; any other code shows the raw
                // response body as a toast.
                if ("AAAAAAA".equals(rsCode)) {
                    // Clearing first makes the new list replace the ads from an earlier load
                    // instead of extending them.
                    reslist.clear();
                    List<AVDListInfo> list = res.getList();
                    doADVdata(list);
                } else {
                    ToastUtil.showToast(getActivity(), content, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content, AVDListInfoRsp res) {
                super.onFailure(statusCode, headers, error, content, res);
                // Any pending flip chain is stopped before the cache is loaded, so the restart
                // below does not run alongside an old chain.
                reslist.clear();
                if (refreshHandler != null) {
                    if (runnableNotice != null) {
                        refreshHandler.removeCallbacks(runnableNotice);
                    }
                }

                if (isAdded() && getActivity() != null) {
                    // Nothing is cached until a non-empty list has been stored.
                    List<AVDListInfo> cached = SharedPreferencesUtil.getTabListAVD(getActivity(), "page_main_avds");
                    if (cached != null) {
                        reslist.addAll(cached);
                    }
                }

                // Unlike doADVdata, this path leaves the view's visibility unchanged, and with an
                // empty cache the pager is not rebuilt.
                if (reslist != null && reslist.size() > 0) {
                    init();
                    startScroll();
                }
            }
        });
    }

    public void doADVdata(List<AVDListInfo> list) {
        // A null or empty list leaves the cache untouched, so a later failure still restores the
        // last non-empty set.
        if (list != null && list.size() > 0) {
            reslist.addAll(list);
            if (isAdded() && getActivity() != null) {
                SharedPreferencesUtil.setTabListAVD(getActivity(), reslist, "page_main_avds");
            }
        }

        // With nothing to show, the whole fragment view is hidden, even if an older cached list
        // exists.
        if (reslist != null && reslist.size() > 0) {
            view.setVisibility(View.VISIBLE);
            init();
            startScroll();
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Paging is driven by the runnableNotice chain posted here, with its first tick one second
     * later. Handler posts are not merged, so a second call while a chain is pending runs two
     * chains.
     */
    private void startScroll() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                currPage = (currPage + 1) % reslist.size();
                handler.sendEmptyMessage(currPage);
            }
        };

        refreshHandler.postDelayed(runnableNotice, 1000);
    }

    private void init() {
        metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        viewPager = (ViewPager) view.findViewById(R.id.scroll_pager);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The height is half the screen width; for example, a screen 1080 px wide gives a 540 px
        // pager.
        params.height = metrics.widthPixels / 2;
        viewPager.setLayoutParams(params);

        group = (ViewGroup) view.findViewById(R.id.viewGroup);
        // Removing the old dots lets init run again after a reload without stacking a second set.
        group.removeAllViews();
        imageSource = new ArrayList<>();
        for (int i = 0; i < reslist.size(); i++) {
            final AVDListInfo aVDListInfo = reslist.get(i);
            // Ads without an image path get no page and no dot, so pager position i is not always
            // reslist index i.
            if (!TextUtils.isEmpty(aVDListInfo.getAdvPath())) {
                final ImageView image = new ImageView(getActivity());
                imageSource.add(image);
                // The listener captures this ad, so each page opens its own advLink in
                // WebviewActivity; an empty link makes the tap do nothing.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String advLink = aVDListInfo.getAdvLink();
                        if (!TextUtils.isEmpty(advLink)) {
                            Intent intent = new Intent(getActivity(), WebviewActivity.class);
                            intent.putExtra("url", advLink);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }
        //初始化圆点
        imageViews = new ImageView[imageSource.size()];
        for (int i = 0; i < imageSource.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(5, 5, 10, 5);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(10, 0, 10, 20);
            imageView.setLayoutParams(params1);

            imageViews[i] = imageView;
            // The first dot starts selected to match setCurrentItem(0) below.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.point_selected);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.point_unselected);
            }
            group.addView(imageViews[i]);
        }

        // These are reset so the dots and the automatic flips start from page 0 after a rebuild; a
        // fresh adapter picks up the new imageSource list.
        currPage = 0;
        oldPage = 0;
        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);

        MyPageChangeListener listener = new MyPageChangeListener();
        viewPager.setOnPageChangeListener(listener);

        scheduled = Executors.newSingleThreadScheduledExecutor();
        viewPager.setCurrentItem(0);

        // Returning false leaves the event to the ViewPager, so swipes still work; the listener
        // only records in isContinue whether a finger is down or moving.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        isContinue = true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending ticks must go with the view, because runnableNotice calls
        // viewPager.setCurrentItem.
        if (scheduled != null) {
            scheduled.shutdown();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (refreshHandler != null) {
            if (runnableNotice != null) {
                refreshHandler.removeCallbacks(runnableNotice);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Same cleanup as in onDestroyView; removing callbacks that are already gone has no
        // effect.
        if (timer != null) {
            timer.cancel();
        }
        if (refreshHandler != null) {
            if (runnableNotice != null) {
                refreshHandler.removeCallbacks(runnableNotice);
            }
        }
        super.onDestroy();
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Dot indices equal page indices because init adds one dot per page. Storing position
            // into currPage makes the automatic flips continue from a page the user swiped to.
            group.getChildAt(position).setBackgroundResource(R.drawable.point_selected);
            group.getChildAt(oldPage).setBackgroundResource(R.drawable.point_unselected);
            oldPage = position;
            currPage = position;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores msg.what and moves to whatever currPage holds.
            viewPager.setCurrentItem(currPage);
        }
    };

    // 每秒倒计时一次，计满 5 次后翻到下一页
    Runnable runnableNotice = new Runnable() {
        @Override
        public void run() {
            // Traced from a fresh start, the ticks at 1 to 5 s take noticeTime from 5 down to 0,
            // and the tick at 6 s flips the page and resets it to 5, so pages change every 6
            // seconds.
            if (noticeTime > 0) {
                noticeTime--;
                refreshHandler.postDelayed(this, 1000);
            } else {
                noticeTime = 5;
                refreshHandler.postDelayed(this, 1000);
                // The chain is rescheduled before the flip, so it keeps running even when there
                // are no pages.
                if (imageSource.size() > 0) {
                    // Wraps from the last page to the first; for example, with 3 pages currPage 2
                    // goes to 0. setCurrentItem also triggers onPageSelected, which updates the
                    // dots.
                    if (currPage < imageSource.size() - 1) {
                        int j = currPage + 1;
                        viewPager.setCurrentItem(j);
                        currPage = j;
                    } else {
                        viewPager.setCurrentItem(0);
                        currPage = 0;
                    }
                }
            }

        }
    };

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageSource.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is one long-lived ImageView from imageSource, so pages are detached and
            // re-added rather than recreated.
            container.removeView(imageSource.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageSource.get(position));
            return imageSource.get(position);
        }
    }
}
