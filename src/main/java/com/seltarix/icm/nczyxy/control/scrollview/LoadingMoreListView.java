package com.seltarix.icm.nczyxy.control.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;

/**
 * A ListView with pull-down refresh and load-more. It adds one header row of its own (the refresh
 * row, 0 px high until pulled) before any header the screen adds, so the screen's rows start one
 * position later; and one footer row that loads the next page when tapped or when a scroll stops
 * at the end of the list. The listener is told through onRefresh and onLoadMore; the screen ends
 * them with stopRefresh and stopLoadMore, and says with setFooterData whether more pages exist.
 */
public class LoadingMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A pull is damped: the header grows by the finger's travel divided by this. */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;
    private final LinearLayout headerBox;
    private final View headerProgress;
    private final TextView headerHint;
    private final TextView headerTime;
    private final int headerContentHeight;
    private final View footerContent;
    private final View footerProgress;
    private final TextView footerText;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private float lastY = -1;

    public LoadingMoreListView(Context context) {
        this(context, null);
    }

    public LoadingMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View headerContent = inflater.inflate(R.layout.xlistview_header, this, false);
        headerProgress = headerContent.findViewById(R.id.xlistview_header_progress);
        headerHint = (TextView) headerContent.findViewById(R.id.xlistview_header_hint);
        headerTime = (TextView) headerContent.findViewById(R.id.xlistview_header_time);
        headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerContentHeight = headerContent.getMeasuredHeight();
        // ListView measures a row of height 0 as unbounded, so the height that a pull changes is
        // that of a box inside the row. The box clips its content from the top.
        headerBox = new LinearLayout(context);
        headerBox.setGravity(Gravity.BOTTOM);
        headerBox.addView(headerContent, ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight);
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.addView(headerBox, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        addHeaderView(headerRow, null, false);

        // A list row can't be GONE, so the footer row stays and only its content is hidden.
        footerContent = inflater.inflate(R.layout.loading_footer, this, false);
        footerProgress = footerContent.findViewById(R.id.loading_progress);
        footerText = (TextView) footerContent.findViewById(R.id.loading_text);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        FrameLayout footerView = new FrameLayout(context);
        footerView.addView(footerContent);
        addFooterView(footerView, null, false);
        setPullLoadEnable(false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        updateFooter();
    }

    /** noMore true: the footer says there is no more data and loads nothing more. */
    public void setFooterData(boolean noMore) {
        this.noMore = noMore;
        updateFooter();
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(GONE);
            headerHint.setText(R.string.widget_pull_to_refresh);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            updateFooter();
        }
    }

    private void updateFooter() {
        footerProgress.setVisibility(loadingMore ? VISIBLE : GONE);
        footerText.setText(loadingMore ? R.string.widget_loading
                : noMore ? R.string.widget_no_more : R.string.widget_load_more);
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loadingMore || refreshing || noMore || listener == null) {
            return;
        }
        loadingMore = true;
        updateFooter();
        listener.onLoadMore();
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerContentHeight);
        headerProgress.setVisibility(VISIBLE);
        headerHint.setText(R.string.widget_refreshing);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private int getHeaderHeight() {
        return headerBox.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerBox.getLayoutParams();
        params.height = Math.max(0, height);
        headerBox.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    headerHint.setText(getHeaderHeight() > headerContentHeight
                            ? R.string.widget_release_to_refresh : R.string.widget_pull_to_refresh);
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing) {
                    if (pullRefreshEnabled && getHeaderHeight() > headerContentHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
