package com.seltarix.icm.nczyxy.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltarix.icm.nczyxy.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.seltarix.icm.nczyxy.util.weight.LoadingFooter;

/**
 * Reads and sets the LoadingFooter row of a RecyclerView whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter. With any other adapter nothing is changed and the state
 * reads Normal.
 */
public class RecyclerViewStateUtils {

    private static LoadingFooter getFooter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            View footer = ((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterView();
            if (footer instanceof LoadingFooter) {
                return (LoadingFooter) footer;
            }
        }
        return null;
    }

    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        LoadingFooter footer = getFooter(recyclerView);
        return footer == null ? LoadingFooter.State.Normal : footer.getState();
    }

    /**
     * Shows state in the list's footer, adding the footer first if there is none, and scrolls to
     * it. A list holding fewer than pageSize items has no next page and gets no footer. The
     * listener is the footer's tap action in the NetWorkError state (a retry); other states ignore it.
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        if (instance == null || instance.isFinishing()
                || !(recyclerView.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter();
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        LoadingFooter footer = getFooter(recyclerView);
        if (footer == null) {
            footer = new LoadingFooter(instance);
            adapter.addFooterView(footer);
        }
        footer.setState(state);
        footer.setOnClickListener(state == LoadingFooter.State.NetWorkError ? errorListener : null);
        footer.setClickable(state == LoadingFooter.State.NetWorkError && errorListener != null);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /** Sets the state of an existing footer; a list without one is left alone. */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        LoadingFooter footer = getFooter(recyclerView);
        if (footer != null) {
            footer.setState(state);
        }
    }
}
