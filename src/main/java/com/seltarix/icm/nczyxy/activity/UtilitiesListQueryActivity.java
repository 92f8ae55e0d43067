/*
 * Lists a room's utilities usage history page by page in a pull-to-refresh list. onCreate reads
 * the card record and title from the "bundle" extra, sets the column headings, attaches
 * QueryAdapter to the shared dataUtlityList and requests page 1. getPaidRecord posts the room id,
 * page size and page number as JSON and appends the returned rows. onRefresh and onLoadMore wait
 * two seconds, adjust paidCurrentPage and flagPaid, then call it again. flagPaid decides how an
 * empty or short answer is shown.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.control.scrollview.LoadingMoreListView;
import com.seltarix.icm.nczyxy.entity.req.UtilitiesRecordReq;
import com.seltarix.icm.nczyxy.entity.resp.UtilitiesInfo;
import com.seltarix.icm.nczyxy.entity.resp.UtilitiesRecordRep;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史查询
 * 
 * 
 */
public class UtilitiesListQueryActivity extends BaseActivity implements
		View.OnClickListener, LoadingMoreListView.IXListViewListener {
	private ImageView btnBack;
	/**
	 * Rows requested per page. The footer checks in getPaidRecord compare against the literal 10,
	 * which matches this value.
	 */
	private int pageSize = 10;
	/**
	 * Page number sent as PAGENO. onCreate sets it to 1, refresh resets it to 1 and load-more adds
	 * 1. A failed or rejected paging request takes that 1 back.
	 */
	private int paidCurrentPage = 0; // 已缴费交费返回数据当前页数
	/**
	 * The adapter holds this same list by reference, so appending or clearing here and then
	 * calling notifyDataSetChanged is what updates the view.
	 */
	private ArrayList<UtilitiesInfo> dataUtlityList = new ArrayList<UtilitiesInfo>();

	private Handler mCarHandler;
	private LoadingMoreListView queryList;
	private TextView tv_car_nodata;// 无数据提示
	private QueryAdapter paidAdapter;
	/**
	 * True only for the initial request. Refresh and load-more set it to false, after which an
	 * empty answer only passes true to setFooterData instead of showing the no-data view.
	 */
	private boolean flagPaid = true;

	private View top;

	private CardInfo utilitiesInfo;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utilities_list_query);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);// 通知栏所需颜色
		}
		paidCurrentPage = 1;

		Bundle databundle = this.getIntent().getBundleExtra("bundle");
		// The value stored under "UtilitiesInfo" is cast to CardInfo. getPaidRecord later needs
		// its ROOMID.
		utilitiesInfo = (CardInfo) databundle.getSerializable("UtilitiesInfo");

		String title = getIntent().getBundleExtra("bundle").getString("title");

		TextView header_white_title = (TextView) findViewById(R.id.header_white_title);
		queryList = (LoadingMoreListView) findViewById(R.id.listview_paid);
		tv_car_nodata = (TextView) findViewById(R.id.tv_car_nodata);
		top = findViewById(R.id.top);
		header_white_title.setText(title);

		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCarHandler = new Handler();

		TextView tvDate = (TextView) findViewById(R.id.tvDate);
		TextView tvType = (TextView) findViewById(R.id.tvType);
		TextView tvMount = (TextView) findViewById(R.id.tvMount);
		tvDate.setText(getResources().getString(R.string.string_utility_title1));
		tvType.setText(getResources().getString(R.string.string_utility_title2));
		tvMount.setText(getResources().getString(R.string.string_utility_title3));


		queryList.setPullLoadEnable(true);
		queryList.setPullRefreshEnable(true);
		queryList.setXListViewListener(this);

		paidAdapter = new QueryAdapter(this, dataUtlityList);
		// 设置adapter
		queryList.setAdapter(paidAdapter);

		getPaidRecord();// 进条请求
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 查询所有已经缴费历史记录
	 */
	public void getPaidRecord() {
		String roomid = utilitiesInfo.getROOMID();
		UtilitiesRecordReq utilitiesRecordReq = new UtilitiesRecordReq();

		utilitiesRecordReq.setROOMID(roomid);
		// Page size and number are sent as strings, so the first call posts PAGESIZE "10" and
		// PAGENO "1".
		utilitiesRecordReq.setPAGESIZE("" + pageSize);
		utilitiesRecordReq.setPAGENO(paidCurrentPage + "");
		String postContent = new Gson().toJson(utilitiesRecordReq);
		AsyncHttpHelper.getInstance().post(
				this,
				HBApplication.REQURL
						+ ConfigUtil.getPropertiesURL(this,
								"queryHdUsedDetail"), postContent,
				new HttpCallBack<UtilitiesRecordRep>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString,
							UtilitiesRecordRep utilitiesRecordRsp) {
						if (utilitiesRecordRsp != null) {
							if (utilitiesRecordRsp.getRETCODE().equals(
									"AAAAAAA")) {
								List<UtilitiesInfo> utlityList = utilitiesRecordRsp
										.getRESLIST();
								if (utlityList != null && utlityList.size() > 0) {

									// On a paging request, a page shorter than 10 rows passes true
									// to setFooterData and a full page passes false. For example,
									// 4 rows returned for page 2 give true.
									if (!flagPaid) {
										if (utlityList != null
												&& utlityList.size() < 10) {
											queryList.setFooterData(true);
										} else {
											queryList.setFooterData(false);
										}
									}
									dataUtlityList.addAll(utilitiesRecordRsp
											.getRESLIST());
									queryList.setVisibility(View.VISIBLE);
									tv_car_nodata.setVisibility(View.GONE);
								} else {
									// An empty first page hides the list and the heading row and
									// shows the no-data text. onRefresh and onLoadMore then do
									// nothing, since both require the list to be visible.
									if (flagPaid) {
										queryList.setVisibility(View.GONE);
										tv_car_nodata.setVisibility(View.VISIBLE);
										top.setVisibility(View.GONE);
									} else {
										queryList.setFooterData(true);
									}
								}
							} else {
								// A rejected paging request undoes the page increment, so the next
								// load-more asks for the same page again: page 3 falls back to 2.
								// Page 1 is never lowered.
								if (!flagPaid && paidCurrentPage > 1) {
									paidCurrentPage = paidCurrentPage - 1;
								}
								ToastUtil.showToast(
										UtilitiesListQueryActivity.this,
										utilitiesRecordRsp.getRETMSG());
							}
							if (paidAdapter != null) {
								paidAdapter.notifyDataSetChanged();
							} else {
								paidAdapter = new QueryAdapter(
										UtilitiesListQueryActivity.this,
										dataUtlityList);
								queryList.setAdapter(paidAdapter);
							}
							// For the first request the decision uses the total row count: 7 rows
							// give true to setFooterData, and 10 give false.
							if (flagPaid) {
								if (dataUtlityList != null
										&& dataUtlityList.size() < 10) {
									queryList.setFooterData(true);
								} else {
									queryList.setFooterData(false);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable exception, String responseString,
							UtilitiesRecordRep utilitiesRecordRspStatusFaile) {
						super.onFailure(statusCode, headers, exception,
								responseString, utilitiesRecordRspStatusFaile);
						// Uses the same page rollback as a rejected response, so a failed
						// load-more is retried on the same page.
						if (!flagPaid && paidCurrentPage > 1) {
							paidCurrentPage = paidCurrentPage - 1;
						}
						if (InternetUtil.isNetWorking(UtilitiesListQueryActivity.this)) {

							ToastUtil.showToast(
									UtilitiesListQueryActivity.this,
									getResources().getString(
											R.string.string_server_error));
						} else {
							ToastUtil.showToast(
									UtilitiesListQueryActivity.this,
									getResources().getString(
											R.string.error_server_error));
						}
					}

				});

	}

	@Override
	public void onRefresh() {

		// Acts only while the list is shown. After a two-second delay it restarts from page 1 with
		// an emptied list.
		if (queryList.getVisibility() == View.VISIBLE) {

			mCarHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flagPaid = false;
					paidCurrentPage = 1;
					dataUtlityList.clear();
					paidAdapter.notifyDataSetChanged();
					getPaidRecord();
					// onLoadCar runs right after the request is sent, not when it answers. The
					// pull indicators therefore close and the refresh time updates before the new
					// rows arrive.
					onLoadCar();
				}
			}, 2000);
		}
	}

	@Override
	public void onLoadMore() {

		if (queryList.getVisibility() == View.VISIBLE) {

			mCarHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					paidCurrentPage = paidCurrentPage + 1;
					flagPaid = false;
					getPaidRecord();
					onLoadCar();
				}
			}, 2000);
		}

	}

	/**
	 * Ends both pull indicators and stamps the refresh header with the current local time in
	 * yyyy-MM-dd HH:mm:ss form.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoadCar() {
		queryList.stopRefresh();
		queryList.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		queryList.setRefreshTime(sdf.format(new Date()));

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	/**
	 * Adapts the activity's row list to item_list_query views, reusing recycled views through a
	 * ViewHolder kept in the view tag.
	 */
	public class QueryAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<UtilitiesInfo> data;

		public QueryAdapter(Context mContext, ArrayList<UtilitiesInfo> utilitiesList) {
			this.mContext = mContext;
			this.data = utilitiesList;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A view is inflated and its holder stored in the tag only when no recycled view is
			// offered. Otherwise the stored holder is reused, so findViewById is not repeated for
			// every row.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_list_query, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (data.get(position) != null) {

				UtilitiesInfo utilitiesInfo = data.get(position);

				// Both the total and the current-use values get the record's unit appended: CURSUM
				// "120" with USEUNIT "kWh" shows "120kWh".
				vh.tv_type.setText(utilitiesInfo.getCURSUM()
						+ utilitiesInfo.getUSEUNIT());
				vh.tv_name.setText(utilitiesInfo.getCURUSED()
						+ utilitiesInfo.getUSEUNIT());
				vh.tv_time_top.setText(utilitiesInfo.getUSEDATE());

			}

			return convertView;
		}

		public class ViewHolder {
			public View itemView;

			public TextView tv_type;
			public TextView tv_name;
			public TextView tv_time_top;

			public ViewHolder(View rootView) {
				itemView = rootView;
				tv_time_top = (TextView) rootView
						.findViewById(R.id.tv_time_top);
				tv_type = (TextView) rootView.findViewById(R.id.tv_type);
				tv_name = (TextView) rootView.findViewById(R.id.tv_name);
			}
		}
	}

}
