/*
 * Wraps a header-aware trade adapter in a plain BaseAdapter whose rows stack a header view above
 * the item view whenever the item's header id differs from the previous item's, and reports taps
 * on those headers to the header click listener. The scroll listener set in the constructor asks
 * the load-more listener for more once scrolling stops with the last row visible. Changes
 * announced by the trade adapter reach the wrapper through a data set observer, which setAdapter
 * keeps so it can unregister it on the next call.
 */
package com.seltarix.icm.nczyxy.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.seltarix.icm.nczyxy.adapter.TradeListHeadersAdapter;

/**
 * A trade list whose rows are grouped under headers (a header above each row whose header id differs
 * from the row before); a click on a header is reported; scrolling to the end asks for more rows.
 */
public class TradeListHeadersListView extends ListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(TradeListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
	}

	public interface OnLoadingMoreLinstener {
		void OnLoadingMore();
	}

	private OnHeaderClickListener headerClickListener;
	private OnLoadingMoreLinstener loadingMoreListener;
	private TradeListHeadersAdapter observedAdapter;
	private DataSetObserver adapterObserver;

	public TradeListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when a scroll settles, so one fling ends in at most one request.
				if (scrollState == SCROLL_STATE_IDLE && loadingMoreListener != null
						&& getLastVisiblePosition() >= getCount() - 1) {
					loadingMoreListener.OnLoadingMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		headerClickListener = listener;
	}

	public void setLoadingMoreListener(OnLoadingMoreLinstener listener) {
		loadingMoreListener = listener;
	}

	public void setAdapter(final TradeListHeadersAdapter adapter) {
		// Drops the observer on the previously wrapped adapter, so a replaced adapter no longer
		// refreshes this list.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(adapterObserver);
			observedAdapter = null;
			adapterObserver = null;
		}
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			{
				// Runs when the wrapper is built: each change in the trade adapter makes the
				// wrapper notify the list.
				DataSetObserver observer = new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}
				};
				adapter.registerDataSetObserver(observer);
				observedAdapter = adapter;
				adapterObserver = observer;
			}

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A fresh row is built on each call, and the header and item views are asked for
				// with no view to recycle.
				LinearLayout row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
				final long headerId = adapter.getHeaderId(position);
				// Example: header ids 7, 7, 9 give headers above rows 0 and 2 only.
				if (position == 0 || adapter.getHeaderId(position - 1) != headerId) {
					final View header = adapter.getHeaderView(position, null, row);
					header.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (headerClickListener != null) {
								// currentlySticky is always false here.
								headerClickListener.onHeaderClick(TradeListHeadersListView.this, header, position, headerId, false);
							}
						}
					});
					row.addView(header);
				}
				row.addView(adapter.getView(position, null, row));
				return row;
			}
		});
	}
}
