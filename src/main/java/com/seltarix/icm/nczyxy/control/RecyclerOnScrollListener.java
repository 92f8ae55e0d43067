package com.seltarix.icm.nczyxy.control;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Calls onLoadNextPage(recyclerView) when a scroll comes to rest with the list's last item (the
 * footer, when there is one) on screen. Subclasses override onLoadNextPage to fetch the next page.
 */
public class RecyclerOnScrollListener extends RecyclerView.OnScrollListener implements OnListLoadNextPageListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager == null
                || layoutManager.getChildCount() == 0) {
            return;
        }
        View lastChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        if (layoutManager.getPosition(lastChild) >= layoutManager.getItemCount() - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    @Override
    public void onLoadNextPage(View view) {
    }
}
