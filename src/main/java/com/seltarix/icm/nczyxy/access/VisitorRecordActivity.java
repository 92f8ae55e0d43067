/*
 * Shows two paginated lists on one screen, visitor records and car records, each fetched as
 * Gson-built JSON from a server endpoint and grown page by page. The intent extras CARPOWER and
 * visitorPower decide what appears: when both are "1" a radio toggle switches between the lists,
 * and when only one is "1" that list shows under a plain title. Each list owns an ArrayList that
 * its adapter reads directly, so a callback appends rows and then calls notifyDataSetChanged. The
 * next request's offset is the list's current size, so clearing a list before a fetch restarts
 * paging at zero. flag and flagCar separate first loads from pull actions, and one progress dialog
 * field serves both lists.
 */
package com.seltarix.icm.nczyxy.access;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.control.scrollview.LoadingMoreListView;
import com.seltarix.icm.nczyxy.entity.req.CarRecordReq;
import com.seltarix.icm.nczyxy.entity.req.VistorRecordInfoRep;
import com.seltarix.icm.nczyxy.entity.req.VistorRecordRep;
import com.seltarix.icm.nczyxy.entity.req.VistorRecordReq;
import com.seltarix.icm.nczyxy.entity.resp.RecordCarRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 访客记录
 */
public class VisitorRecordActivity extends BaseActivity implements LoadingMoreListView.IXListViewListener {
	/**
	 * Placeholder headers, one per list; they start GONE and are made visible only after a first
	 * load (flag or flagCar still true) returns rows.
	 */
	private View mHeaderView, mHeaderViewCar;
	private LoadingMoreListView myListView, listview_car_record;
	private ImageView btnBack;
	private RecordVisitorAdapter adapter;
	private RecordCarAdapter recordCarAdapter;
	/**
	 * Post pull-to-refresh and load-more work after a 2000 ms delay, one handler per list.
	 */
	private Handler mHandler, mCarHandler;
	private RadioGroup radiogroup_parent;
	private RadioButton radio_person_invite, radio_car_invite;
	private RelativeLayout rl_visitor, rl_car;
	private ICMProgressDialog m_pDialog;
	/**
	 * Sent as the page size and also used as the end-of-data threshold: a page with fewer rows
	 * than this sets the footer to its no-more-data state.
	 */
	private int pageSize = 10; // 加载数量
	/**
	 * Backing lists shared by reference with the adapters; each list's size is the start offset of
	 * its next request.
	 */
	private ArrayList<VistorRecordInfoRep> data = new ArrayList<VistorRecordInfoRep>();
	private ArrayList<RecordCarRsp> dataCar = new ArrayList<RecordCarRsp>();
	private TextView tv_nodata, tv_car_nodata, header_white_title;
	/**
	 * True until the first refresh or load-more on the visitor list. While true, requests show the
	 * progress dialog, reveal the header and set the footer from the total row count; afterwards
	 * the footer follows the size of each page. The shown code never sets it back to true, and
	 * flagCar does the same for the car list.
	 */
	private boolean flag = true;
	private boolean flagCar = true;
	/**
	 * Raw intent extras, null when absent; the "1".equals checks below treat null as not granted.
	 */
	private String CARPOWER = "";
	private String visitorPower = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_record);
		// On API 19 and later the status bar is made translucent and tinted with color_bg_blue.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);
		}
		CARPOWER = getIntent().getStringExtra("CARPOWER");
		visitorPower = getIntent().getStringExtra("visitorPower");
		mHeaderView = View.inflate(this, R.layout.header_view_visitor_record, null);
		mHeaderView.setVisibility(View.GONE); // 设置为空白（占位作用）
		mHeaderViewCar = View.inflate(this, R.layout.header_view_visitor_record, null);
		mHeaderViewCar.setVisibility(View.GONE); // 设置为空白（占位作用）
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		radiogroup_parent = (RadioGroup) findViewById(R.id.radiogroup_parent);
		radio_person_invite = (RadioButton) findViewById(R.id.radio_person_invite);
		radio_car_invite = (RadioButton) findViewById(R.id.radio_car_invite);
		rl_visitor = (RelativeLayout) findViewById(R.id.rl_visitor);
		rl_car = (RelativeLayout) findViewById(R.id.rl_car);
		tv_car_nodata = (TextView) findViewById(R.id.tv_car_nodata);
		header_white_title = (TextView) findViewById(R.id.header_white_title);
		// init must run before any fetch below, because it binds the list views and creates the
		// adapters that the callbacks and radio listeners use.
		init();
		// 小区车辆记录、访客记录：值为"1"时展示
		if ("1".equals(CARPOWER) && "1".equals(visitorPower)) {
			// Both granted: the radio group replaces the title and the visitor list is shown and
			// fetched first; the car list is fetched only when its radio button is tapped.
			radio_person_invite.setText(getResources().getString(R.string.string_visitor_record));
			radio_car_invite.setText(getResources().getString(R.string.string_car_record));
			
			header_white_title.setVisibility(View.GONE);
			radiogroup_parent.setVisibility(View.VISIBLE);
			rl_visitor.setVisibility(View.VISIBLE);
			getVisitorRecord();
		} else {
			// At most one extra is "1" in this branch, and each sets the title and fetches its own
			// list; when neither is "1", nothing is fetched.
			radiogroup_parent.setVisibility(View.GONE);
			header_white_title.setVisibility(View.VISIBLE);
			if ("1".equals(CARPOWER)) {
				header_white_title.setText(getResources().getString(R.string.string_car_record));
				rl_car.setVisibility(View.VISIBLE);
				rl_visitor.setVisibility(View.GONE);
				getCarRecord();
			}
			if ("1".equals(visitorPower)) {
				header_white_title.setText(getResources().getString(R.string.string_visitor_record));
				rl_car.setVisibility(View.GONE);
				getVisitorRecord();
			}
		}
		// Created on the main thread and used only by onRefresh and onLoadMore.
		mHandler = new Handler();
		mCarHandler = new Handler();
		// 返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 访客记录
		radio_person_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing before the fetch makes the offset "0", so switching tabs reloads the
				// first page instead of appending it again to the rows already held.
				data.clear();
				adapter.notifyDataSetChanged();
				rl_car.setVisibility(View.GONE);
				rl_visitor.setVisibility(View.VISIBLE);
				// The selected tab gets color_d31625 and the other color_cfcfcf.
				radio_person_invite.setTextColor(getResources().getColor(R.color.color_d31625));
				radio_car_invite.setTextColor(getResources().getColor(R.color.color_cfcfcf));
				getVisitorRecord();
			}
		});
		// 车辆记录
		radio_car_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataCar.clear();
				recordCarAdapter.notifyDataSetChanged();
				rl_car.setVisibility(View.VISIBLE);
				rl_visitor.setVisibility(View.GONE);
				radio_person_invite.setTextColor(getResources().getColor(R.color.color_cfcfcf));
				radio_car_invite.setTextColor(getResources().getColor(R.color.color_d31625));
				getCarRecord();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Dismissed here so the dialog is not still showing while the activity is destroyed.
		if (m_pDialog != null) {
			m_pDialog.dismiss();
		}
		super.onDestroy();
	}

	private void init() {
		myListView = (LoadingMoreListView) findViewById(R.id.listview_visitor_record);
		listview_car_record = (LoadingMoreListView) findViewById(R.id.listview_car_record);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_car_nodata = (TextView) findViewById(R.id.tv_car_nodata);
		// Headers are added before setAdapter below, an order older ListView versions require.
		myListView.addHeaderView(mHeaderView);
		myListView.setPullLoadEnable(true);
		myListView.setPullRefreshEnable(true);
		// Both lists report to this activity; onRefresh and onLoadMore pick a list by which
		// container is visible.
		myListView.setXListViewListener(this);
		listview_car_record.addHeaderView(mHeaderViewCar);
		listview_car_record.setPullLoadEnable(true);
		listview_car_record.setPullRefreshEnable(true);
		listview_car_record.setXListViewListener(this);
		// 设置Item单击监听
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 屏蔽掉HeaderView
				if (position > 1) {
					// 列表前有两个头部条目，因此需要-2和数据对应
					RecordVisitorAdapter heardAdapter = (RecordVisitorAdapter) ((HeaderViewListAdapter) myListView
							.getAdapter()).getWrappedAdapter();
					int count = heardAdapter.getCount();
					position = position - 2;
					if (position < count) {
						VistorRecordInfoRep bean = (VistorRecordInfoRep) heardAdapter.getItem(position);
						Intent intent = new Intent(VisitorRecordActivity.this, RecordDetailActivity.class);
						Bundle bundle = new Bundle();
						// The record travels as a Serializable inside a Bundle stored under
						// "bundle", and the detail screen reads those same keys.
						bundle.putSerializable("VistorRecordInfoRep", bean);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}
		});
		// 设置Item单击监听
		listview_car_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 屏蔽掉HeaderView
				if (position > 1) {
					// 列表前有两个头部条目，因此需要-2和数据对应
					RecordCarAdapter heardAdapter = (RecordCarAdapter) ((HeaderViewListAdapter) listview_car_record
							.getAdapter()).getWrappedAdapter();
					int count = heardAdapter.getCount();
					position = position - 2;
					if (position < count) {
						RecordCarRsp bean = (RecordCarRsp) heardAdapter.getItem(position);
						Intent intent = new Intent(VisitorRecordActivity.this, CarRecordDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("RecordCarRsp", bean);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}

		});
		// The adapters get the same ArrayList instances, so later addAll and clear calls on data
		// and dataCar are exactly what they display.
		adapter = new RecordVisitorAdapter(VisitorRecordActivity.this, data);
		myListView.setAdapter(adapter);
		recordCarAdapter = new RecordCarAdapter(VisitorRecordActivity.this, dataCar);
		listview_car_record.setAdapter(recordCarAdapter);
	}

	/**
	 * 获取访客记录
	 */
	public void getVisitorRecord() {
		VistorRecordReq vistorRecordReq = new VistorRecordReq();
		// The request carries the account and org IDs, the page size and offset as strings, and
		// QRCTYPE "1".
		vistorRecordReq.setACCID(HBApplication.getAccId());
		vistorRecordReq.setORGID(HBApplication.getOrgId());
		vistorRecordReq.setPAGESIZE(pageSize + "");
		// The offset is the count of rows already held: after two full pages data.size() is 20, so
		// the next request starts at 20.
		if (data != null) {
			vistorRecordReq.setSTARTNO(data.size() + "");
		}
		vistorRecordReq.setQRCTYPE("1");
		// Only first-load requests show the dialog, and any dialog still open is dismissed first
		// because the field keeps only one.
		if (flag) {
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			m_pDialog = new ICMProgressDialog(VisitorRecordActivity.this, getString(R.string.lable_loading));
			m_pDialog.setCancelable(true);
			m_pDialog.show();
		}
		// The JSON body is posted to REQURL plus the path looked up under the key "visitorRecord".
		String checkcodeRspString = new Gson().toJson(vistorRecordReq);
		AsyncHttpHelper.getInstance().post(
				VisitorRecordActivity.this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(VisitorRecordActivity.this, "visitorRecord"),
				checkcodeRspString, new HttpCallBack<VistorRecordRep>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, VistorRecordRep checkcodeRsp) {
						if (flag) {
							// m_pDialog is shared by both lists. It is dismissed only under the same
							// flag that showed it.
							m_pDialog.dismiss();
						}
						// A null parsed response changes nothing beyond the dialog handling above.
						if (checkcodeRsp != null) {
							// Rows are taken only when RETCODE matches this literal; any other
							// code is shown to the user as a toast of RETMSG and the list stays as
							// it was.
							if (checkcodeRsp.getRETCODE().equals("AAAAAAA")) {
								List<VistorRecordInfoRep> list = checkcodeRsp.getLIST();
								if (list != null && list.size() > 0) {
									// On a first load with rows, the header is revealed and the
									// footer is set after notify from the total count; on later
									// loads it is set from this page, so 4 rows back on load-more
									// marks the end.
									if (flag) {
										mHeaderView.setVisibility(View.VISIBLE);
									} else {
										if (list != null && list.size() < pageSize) {
											myListView.setFooterData(true);
										} else {
											myListView.setFooterData(false);
										}
									}
									data.addAll(checkcodeRsp.getLIST());
									myListView.setVisibility(View.VISIBLE);
									tv_nodata.setVisibility(View.GONE);
								} else {
									// An empty first result hides the list and shows the no-data
									// text; an empty later page only marks the footer as ended.
									if (flag) {
										myListView.setVisibility(View.GONE);
										tv_nodata.setVisibility(View.VISIBLE);
									} else {// 再次加载
										myListView.setFooterData(true);
									}
								}
							} else {
								ToastUtil.showToast(VisitorRecordActivity.this, checkcodeRsp.getRETMSG());
							}
							// Runs for both matching and non-matching codes, so any clear done
							// before the request is redrawn.
							adapter.notifyDataSetChanged();
							if (flag) {
								// For example, a first load of 7 rows marks the end, while 10 rows
								// leaves loading enabled.
								if (data != null && data.size() < pageSize) {
									// 每次只加载10条，若小于10条，置为true，表示没有更多数据
									myListView.setFooterData(true);
								} else {
									myListView.setFooterData(false);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, VistorRecordRep errorResponse) {
						super.onFailure(statusCode, headers, throwable, responseString, errorResponse);
						if (flag) {
							m_pDialog.dismiss();
						}
						if (throwable != null) {
							ToastUtil.showToast(VisitorRecordActivity.this, throwable.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * Binds each visitor record to item_visitor_record, showing name, phone and APPLYTIME split
	 * into a date and a time.
	 */
	public class RecordVisitorAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<VistorRecordInfoRep> data;

		public RecordVisitorAdapter(Context context, ArrayList<VistorRecordInfoRep> data) {
			this.mContext = context;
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
			// The row position doubles as its ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in the view's tag instead of inflating
			// again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_record, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (data.get(position) != null) {
				final VistorRecordInfoRep vistorRecordInfoRep = data.get(position);
				holder.tv_name.setText(vistorRecordInfoRep.getVISITORNAME());
				holder.tv_phone.setText(vistorRecordInfoRep.getVISITORPHONE());
				// The detail button opens the same screen with the same extras as tapping the row
				// itself.
				holder.btn_record_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(VisitorRecordActivity.this, RecordDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("VistorRecordInfoRep", vistorRecordInfoRep);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
				try {
					String strApplytime = vistorRecordInfoRep.getAPPLYTIME();
					// The first 8 characters are taken as the date and the rest as the time:
					// "12345678901234" becomes "1234-56-78" and "90:12:34"; values that are empty
					// or 8 characters or fewer leave both time views unset.
					if (!TextUtils.isEmpty(strApplytime) && strApplytime.length() > 8) {
						// 分割日期和时间
						String strDate = strApplytime.substring(0, 8);
						String strTime = strApplytime.substring(strDate.length(), strApplytime.length());
						StringBuilder sbdDate = new StringBuilder(strDate);
						StringBuilder sbdTime = new StringBuilder(strTime);
						// The second insert index counts the first dash: after insert(4) the text
						// is one longer, so index 7 falls after the sixth digit.
						sbdDate.insert(4, "-").insert(7, "-");
						sbdTime.insert(2, ":").insert(5, ":");
						holder.tv_time1.setText(sbdDate.toString());
						holder.tv_time2.setText(sbdTime.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		/**
		 * Caches the row's subviews so a recycled row skips the findViewById lookups.
		 */
		public class ViewHolder {
			public View itemView;
			public TextView tv_time1;
			public TextView tv_name;
			public TextView tv_phone;
			public Button btn_record_detail;
			public TextView tv_time2;

			public ViewHolder(View itemView) {
				this.itemView = itemView;
				tv_time1 = (TextView) itemView.findViewById(R.id.tv_time1);
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
				btn_record_detail = (Button) itemView.findViewById(R.id.btn_record_detail);
				tv_time2 = (TextView) itemView.findViewById(R.id.tv_time2);
			}
		}
	}

	/**
	 * 获取车辆记录列表
	 */
	public void getCarRecord() {
		// The car request carries the account as ApplyCustId plus the page size and offset, with
		// no org ID or QRCTYPE.
		CarRecordReq carRecordReq = new CarRecordReq();
		carRecordReq.setApplyCustId(HBApplication.getAccId());
		carRecordReq.setPageSize(pageSize + "");
		if (dataCar != null) {
			carRecordReq.setStartNo(dataCar.size() + "");
		}
		// Same dialog rule as the visitor fetch, keyed on flagCar and sharing the one m_pDialog
		// field.
		if (flagCar) {
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			m_pDialog = new ICMProgressDialog(VisitorRecordActivity.this, getString(R.string.lable_loading));
			m_pDialog.setCancelable(true);
			m_pDialog.show();
		}
		// Posted to REQURL plus the path looked up under the key "carRecordList".
		String checkcodeRspString = new Gson().toJson(carRecordReq);
		AsyncHttpHelper.getInstance().post(
				VisitorRecordActivity.this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(VisitorRecordActivity.this, "carRecordList"),
				checkcodeRspString, new HttpCallBack<VistorRecordRep>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, VistorRecordRep checkcodeRsp) {
						if (flagCar) {
							m_pDialog.dismiss();
						}
						if (checkcodeRsp != null) {
							if (checkcodeRsp.getRETCODE().equals("AAAAAAA")) {
								// The response is parsed as VistorRecordRep, and car rows come
								// from getRESLIST rather than getLIST.
								List<RecordCarRsp> list = checkcodeRsp.getRESLIST();
								if (list != null && list.size() > 0) {
									if (flagCar) {
										mHeaderViewCar.setVisibility(View.VISIBLE);
									} else {
										// On later loads the footer follows this page's size, for
										// example 3 rows back marks the end.
										if (list != null && list.size() < pageSize) {
											listview_car_record.setFooterData(true);
										} else {
											listview_car_record.setFooterData(false);
										}
									}
									dataCar.addAll(checkcodeRsp.getRESLIST());
									listview_car_record.setVisibility(View.VISIBLE);
									tv_car_nodata.setVisibility(View.GONE);
								} else {
									if (flagCar) {
										listview_car_record.setVisibility(View.GONE);
										tv_car_nodata.setVisibility(View.VISIBLE);
									} else {// 再次加载
										listview_car_record.setFooterData(true);
									}
								}
							} else {
								ToastUtil.showToast(VisitorRecordActivity.this, checkcodeRsp.getRETMSG());
							}
							// Runs for both matching and non-matching codes, so a list cleared
							// before the request is redrawn.
							recordCarAdapter.notifyDataSetChanged();
							if (flagCar) {
								if (dataCar != null && dataCar.size() < pageSize) {
									// 每次只加载10条，若小于10条，置为true，表示没有更多数据
									listview_car_record.setFooterData(true);
								} else {
									listview_car_record.setFooterData(false);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, VistorRecordRep errorResponse) {
						super.onFailure(statusCode, headers, throwable, responseString, errorResponse);
						if (flagCar) {
							m_pDialog.dismiss();
						}
						if (throwable != null) {
							ToastUtil.showToast(VisitorRecordActivity.this, throwable.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * Binds each car record to the same item_visitor_record layout, showing visit name, phone and
	 * CreateTime split into a date and a time.
	 */
	public class RecordCarAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<RecordCarRsp> data;

		public RecordCarAdapter(Context context, ArrayList<RecordCarRsp> data) {
			this.mContext = context;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_record, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (data.get(position) != null) {
				final RecordCarRsp rsp = data.get(position);
				holder.tv_name.setText(rsp.getVisitName());
				holder.tv_phone.setText(rsp.getVisitPhone());
				holder.btn_record_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(VisitorRecordActivity.this, CarRecordDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("RecordCarRsp", rsp);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
				try {
					String strApplytime = rsp.getCreateTime();
					// CreateTime is split and formatted exactly like APPLYTIME in the visitor
					// adapter, with the same 8-character and exception handling.
					if (!TextUtils.isEmpty(strApplytime) && strApplytime.length() > 8) {
						// 分割日期和时间
						String strDate = strApplytime.substring(0, 8);
						String strTime = strApplytime.substring(strDate.length(), strApplytime.length());
						StringBuilder sbdDate = new StringBuilder(strDate);
						StringBuilder sbdTime = new StringBuilder(strTime);
						sbdDate.insert(4, "-").insert(7, "-");
						sbdTime.insert(2, ":").insert(5, ":");
						holder.tv_time1.setText(sbdDate.toString());
						holder.tv_time2.setText(sbdTime.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public View itemView;
			public TextView tv_time1;
			public TextView tv_name;
			public TextView tv_phone;
			public Button btn_record_detail;
			public TextView tv_time2;

			public ViewHolder(View itemView) {
				this.itemView = itemView;
				tv_time1 = (TextView) itemView.findViewById(R.id.tv_time1);
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
				btn_record_detail = (Button) itemView.findViewById(R.id.btn_record_detail);
				tv_time2 = (TextView) itemView.findViewById(R.id.tv_time2);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Refresh acts on whichever container is visible, with the visitor one checked first; if
		// neither is visible nothing happens.
		if(rl_visitor.getVisibility() == View.VISIBLE){
			// After 2000 ms the list is marked past its first load, cleared and refetched from
			// offset 0.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flag = false;
					data.clear();
					adapter.notifyDataSetChanged();
					getVisitorRecord();
					// onLoad runs right after the request is issued, so the refresh indicator
					// stops before the response arrives.
					onLoad();
				}
			}, 2000);
		}else if(rl_car.getVisibility() == View.VISIBLE){
			mCarHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flagCar = false;
					dataCar.clear();
					recordCarAdapter.notifyDataSetChanged();
					getCarRecord();
					onLoadCar();
				}
			}, 2000);
		}
		
	}

	@Override
	public void onLoadMore() {
		// Load-more requests the next page from the current offset and appends it.
		if(rl_visitor.getVisibility() == View.VISIBLE){
			// No clear here, so the offset is the current size: with 10 rows held the request
			// starts at "10" and the page is appended.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flag = false;
					getVisitorRecord();
					onLoad();
				}
			}, 2000);
		}else if(rl_car.getVisibility() == View.VISIBLE){
			// Same delayed next-page request for the car list, offset taken from dataCar's size.
			mCarHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flagCar = false;
					getCarRecord();
					onLoadCar();
				}
			}, 2000);
		}
		
	}

	/**
	 * 访客列表
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Ends both the refresh and the load-more states and stamps the header with the current
		// local time.
		myListView.stopRefresh();
		myListView.stopLoadMore();
		myListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
	
	/**
	 * 车辆列表
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoadCar() {
		// Same reset and timestamp for the car list.
		listview_car_record.stopRefresh();
		listview_car_record.stopLoadMore();
		listview_car_record.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
	
}
