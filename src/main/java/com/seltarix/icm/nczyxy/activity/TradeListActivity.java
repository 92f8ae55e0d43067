/*
 * Shows a paged list of transactions for the card passed in the intent, fetched from a server as
 * JSON. init derives the query category from the card and wallet types, requests page 1, and
 * builds the list with a spinner footer; the list view's load-more callback, OnLoadingMore,
 * requests the next page through getNextTradeList after a one-second delay. Both fetch paths hand
 * the reply to checkVerifyResult. It turns each record into a string map of display fields,
 * choosing a label and a signed amount by transaction type, and appends it to list, which the
 * adapter and item taps share. pageNo and isLoading together keep one load-more request queued at
 * a time and advance the page after each reply.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.TradeListNewAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.TradeListHeadersListView;
import com.seltarix.icm.nczyxy.entity.req.TradeInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.TradeInfoRsp;
import com.seltarix.icm.nczyxy.entity.resp.TradeQueryRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.DateUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName TradeListActivity
 * @Description 交易明细列表
 */
@SuppressLint("InflateParams")
public class TradeListActivity extends BaseActivity implements
		TradeListHeadersListView.OnHeaderClickListener, AdapterView.OnItemClickListener,
		TradeListHeadersListView.OnLoadingMoreLinstener {
	/**卡号**/
	private String CARDNO;
	/**帐户id**/
	private String ACCID;
	/**卡类型**/
	private String CARDTYPE;
	/**帐户类型**/
	private String ACCTTYPE;
	/**钱包类型**/
	private String ACCTOLTYPE;
	/**tradecate**/
	private String TRCATE;

	/** 返回布局 **/
	private ImageView btn_back;
	/**
	 * Set when a load-more request is queued and cleared in loadingFinished; while it is true,
	 * further OnLoadingMore calls only show the spinner and send nothing.
	 */
	private boolean isLoading = false;// 是否正在加载更多
	/**
	 * Lives in the footer inflated by init; its background must be an AnimationDrawable, because
	 * init casts it to one.
	 */
	private View progressBarView;// 进度条
	private TextView progressBarTextView;// 进度条的文本显示控件
	private AnimationDrawable loadingAnimation;// 动画

	/**
	 * The list view holding the footer and adapter; it calls back into this activity for item
	 * taps, header taps and load-more.
	 */
	TradeListHeadersListView stickyLV;
	TradeListNewAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Rows shown by the adapter, one string map per record; checkVerifyResult appends to it and
	 * never clears it, so it grows page by page, and onItemClick indexes into it by position.
	 */
	ArrayList<HashMap<String, String>> list;
	private RelativeLayout moredata;
	
	/**
	 * Holds the records of the latest reply only; checkVerifyResult replaces its contents each
	 * time before converting them into rows.
	 */
	private List<TradeInfoRsp> tradeList = new ArrayList<TradeInfoRsp>();
	private CardInfo cardInfo;
	/**
	 * Next page number to request, starting at 1. init raises it to 2 after sending page 1,
	 * loadingFinished raises it once per load-more reply, and a failed load-more lowers it first
	 * so the same page is asked for again.
	 */
	private int pageNo = 1;
	/**
	 * Records requested per page, sent to the server as a string.
	 */
	private int pageSize = 10;
	
	/**
	 * Created while the activity is constructed, so tasks posted to it run on that thread's
	 * looper; onDestroy drops any that are still pending.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView(R.layout.activity_trade);
		((TextView) findViewById(R.id.header_white_title)).setText(R.string.lable_card_detial);
		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any exception from init, such as a missing "cardInfo" extra leaving cardInfo null, is
		// only printed, and the screen keeps whatever init set up before the throw.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Runs once from onCreate; OnLoadingMore and the reply handler rely on the fields, list,
	 * adapter and footer views that it sets.
	 */
	public void init() {
		// The caller must pass a Serializable CardInfo under the key "cardInfo"; every later field
		// comes from it or from HBApplication.
		cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
		CARDNO = cardInfo.getCARDNO();
		ACCID = HBApplication.getAccId();
		CARDTYPE = cardInfo.getCARDTYPE();
		ACCTTYPE = cardInfo.getACCTTYPE();
		ACCTOLTYPE = cardInfo.getACCTOLTYPE();
		// Picks the query category TRCATE. Wallet type 06 or 07 gives "1" and keeps the wallet
		// type; otherwise card type 0 or 2 gives "0"; any other combination gives "1" and forces
		// the wallet type to "00". Example: CARDTYPE "2" with ACCTOLTYPE "01" gives TRCATE "0" and
		// keeps "01".
		if ("06".equals(ACCTOLTYPE) || 
				"07".equals(ACCTOLTYPE)) {
			TRCATE = "1";
		} else if ("0".equals(CARDTYPE) || 
				"2".equals(CARDTYPE)) {
			TRCATE = "0";
		} else {
			TRCATE = "1";
			ACCTOLTYPE = "00";
		}
		// Created before the request is sent, because checkVerifyResult appends rows to it when
		// the reply is handled.
		list = new ArrayList<HashMap<String, String>>();
		TradeInfoReq mTradInfoReq = new TradeInfoReq();
		// Only accounts of type "0" send the card number; for other types the request carries no
		// CARDNO.
		if ("0".equals(ACCTTYPE)) {
			mTradInfoReq.setCARDNO(CARDNO);
		}
		mTradInfoReq.setACCID(ACCID);
		mTradInfoReq.setTRCATE(TRCATE);
		// The request's ACCTTYPE field carries the wallet type as adjusted above, not this
		// activity's ACCTTYPE.
		mTradInfoReq.setACCTTYPE(ACCTOLTYPE);
		mTradInfoReq.setORGID(HBApplication.getOrgId());
		mTradInfoReq.setCURRENTPAGENO(String.valueOf(pageNo));
		mTradInfoReq.setPAGESIZE(String.valueOf(pageSize));
		getTradeList(mTradInfoReq);
		// Page 1 has now been requested, so the first load-more asks for page 2.
		pageNo += 1;
		
		// The adapter is built after the request is sent; the reply handler re-initialises it with
		// list and notifies it for each record.
		adapter = new TradeListNewAdapter();
		list.clear();
		adapter.init(this, list);
		
		inflater = LayoutInflater.from(this);
		// Inflated with no parent, which is why the class suppresses InflateParams, and then added
		// as the list footer holding the load-more spinner and its text.
		moredata = (RelativeLayout) inflater.inflate(R.layout.trade_list_foot, null);
		stickyLV = (TradeListHeadersListView) findViewById(R.id.stickyList);
		progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView = (TextView) moredata.findViewById(R.id.loadmore_foot_text);
		loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
		moredata.setClickable(false);
		moredata.setEnabled(false);// 设置不可用(点击无反应)
		stickyLV.addFooterView(moredata);
		stickyLV.setAdapter(adapter);
		stickyLV.setOnItemClickListener(this);
		stickyLV.setOnHeaderClickListener(this);
		// Registers this activity as the load-more callback, so OnLoadingMore fetches page pageNo.
		stickyLV.setLoadingMoreListener(this);
	}
	
	/**
	 * Header taps do nothing; the empty body only satisfies OnHeaderClickListener.
	 */
	@Override
	public void onHeaderClick(TradeListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
	}
	
	@Override
	public void onDestroy() {
		// Removes any load-more fetch still waiting out its one-second delay, so it does not run
		// after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 加载完成
	 */
	public void loadingFinished() {
		// The check skips stop when the animation is missing or not running.
		if(loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		progressBarView.setVisibility(View.INVISIBLE);
		progressBarTextView.setVisibility(View.INVISIBLE);
		// Clearing isLoading lets the next OnLoadingMore call send a request again.
		isLoading = false;
		// Advances the page after every load-more reply. On failure getNextTradeList has already
		// lowered pageNo by one, so the net change is zero. Example: pageNo 2 and a failed reply
		// give 1, then 2 again.
		pageNo += 1;
	}
	
	/**
	 * 加载更多时，调用此方法,加载下一页数据
	 */
	@Override
	public void OnLoadingMore() {
		// The spinner is shown on every call, even when a request is already pending and nothing
		// new is sent.
		progressBarView.setVisibility(View.VISIBLE);
		progressBarTextView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		// With this guard, repeated load-more callbacks while a page is queued or in flight send
		// only one request.
		if (!isLoading) {
			isLoading = true;
			final TradeInfoReq tradeReq = new TradeInfoReq();
			// Built the same way as the page-1 request in init, but with the current pageNo.
			if ("0".equals(ACCTTYPE)) {
				tradeReq.setCARDNO(CARDNO);
			}
			tradeReq.setACCID(ACCID);
			tradeReq.setTRCATE(TRCATE);
			tradeReq.setACCTTYPE(ACCTOLTYPE);
			tradeReq.setORGID(HBApplication.getOrgId());
			tradeReq.setCURRENTPAGENO(String.valueOf(pageNo));
			tradeReq.setPAGESIZE(String.valueOf(pageSize));
			// The Thread object serves only as a Runnable: the handler calls its run method on the
			// handler's thread after 1000 ms, and the thread itself is never started.
			mHandler.postDelayed(new Thread(){
				@Override
				public void run() {
					// loadingFinished runs when the reply arrives, in getNextTradeList.
					getNextTradeList(tradeReq);
				}
			}, 1000);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(TradeListActivity.this, TradeDetailActivity.class);
			// position indexes list directly; an out-of-range position throws
			// IndexOutOfBoundsException, which the catch below prints.
			intent.putExtra("map", list.get(position));
			intent.putExtra("ACCTTYPE", ACCTTYPE);
			// ACCTOLTYPE may be the "00" set in init rather than the card's own wallet type.
			intent.putExtra("ACCTOLTYPE", ACCTOLTYPE);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取交易明细
	 */
	public void getTradeList(TradeInfoReq tradeInfoReq) {
		// Posts the request as a JSON body to REQURL plus the "getTrade_url" entry from the app's
		// config properties, and passes the typed reply to checkVerifyResult.
		Gson gson = new Gson();
		String json = gson.toJson(tradeInfoReq);
		AsyncHttpHelper mHttpHelper = AsyncHttpHelper.getInstance();
		String reqUrl = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "getTrade_url");
		mHttpHelper.post(this, reqUrl, json, new HttpCallBack<TradeQueryRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, TradeQueryRsp bean) {
				checkVerifyResult(bean);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					TradeQueryRsp bean) {
				// A failed first page leaves pageNo at 2 and adds no rows; only the base
				// callback's handling runs.
				super.onFailure(statusCode, headers, throwable, responseString, bean);
			}

		});
	}

	/**
	 * Handles a reply from either fetch path. For code "AAAAAAA" it converts each record of the
	 * page into a row map and appends it to list; for any other non-empty code it shows the
	 * message stored for that code.
	 */
	private void checkVerifyResult(TradeQueryRsp response) {
		String REFCODE = response.getRETCODE();

		if ("AAAAAAA".equals(REFCODE)) {
			List<TradeInfoRsp> resList = response.getRESLIST();
			// An empty or missing page shows a toast and adds no rows; list keeps its earlier
			// pages.
			if (resList != null && resList.size() > 0) {
				// Cleared so that tradeList holds only this reply's records before they are
				// converted.
				tradeList.clear();
				tradeList.addAll(response.getRESLIST());
			} else {
				ToastUtil.showToast(TradeListActivity.this, R.string.null_get_trade, Toast.LENGTH_SHORT);
				return;
			}
			TradeInfoRsp tradeInfo = null;
			if (tradeList != null && tradeList.size() > 0) {
				for (int i = 0; i < tradeList.size(); i++) {
					tradeInfo = tradeList.get(i);
					// Each row starts with the raw fields and with date parts split from TRDATE;
					// the switch below may overwrite remark and merchantN and adds amount.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("week", DateUtil.date2Week(TradeListActivity.this, tradeInfo.getTRDATE()));
					map.put("date", DateUtil.date2MonthDay(tradeInfo.getTRDATE()));
					map.put("time", DateUtil.date2Time(tradeInfo.getTRDATE()));
					map.put("cardNo", tradeInfo.getCARDNO());
					map.put("dateTime", tradeInfo.getTRDATE());
					map.put("enterDate", tradeInfo.getENTERDATE());
					map.put("merchantN", tradeInfo.getMERCHANTNAME());
					// remark defaults to the server's TRREMARK and keeps that value for any type
					// the switch does not list.
					map.put("remark", tradeInfo.getTRREMARK());
					map.put("termName", tradeInfo.getTERMNAME());
					map.put("opCustname", tradeInfo.getOPCUSTNAME());
					
					map.put("tramountori", tradeInfo.getTRAMOUNTORI());
					map.put("tramount", tradeInfo.getTRAMOUNT());
					map.put("TRTYPE", tradeInfo.getTRTYPE());
					// Category "0" and all other categories use separate type tables. TRTYPE must
					// hold a decimal integer, since Integer.valueOf throws on anything else.
					if ("0".equals(TRCATE)) {
						switch (Integer.valueOf(tradeInfo.getTRTYPE())) {
						case 0:
							// For type 0 the shown sign is the opposite of the server's: "-5"
							// becomes "+" before the lable_coin text for convertString("5"), and
							// "5" becomes "-" before the same text.
							String tramount = tradeInfo.getTRAMOUNT();
							if (tramount.contains("-")) {
								map.put("remark", getString(R.string.string_60));
								map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tramount.replace("-", ""))));
							} else {
								map.put("remark", getString(R.string.string_60));
								map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							}
							break;
						// Type 2 always gets a "+", with any minus removed from the amount.
						case 2:
							map.put("remark", getString(R.string.string_60));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT().replace("-", ""))));
							break;
						case 3:
							map.put("remark", getString(R.string.string_61));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 11:
							// Types 11 and 21 keep the server's sign, but pick a different label
							// for negative and positive amounts.
							if (tradeInfo.getTRAMOUNT().contains("-")) {
								map.put("remark", getString(R.string.string_62));
								map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT().replace("-", ""))));
							} else {
								map.put("remark", getString(R.string.string_63));
								map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							}
							break;
						case 12:
							map.put("remark", getString(R.string.string_64));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 13:
							map.put("remark", getString(R.string.string_65));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 21:
							if (tradeInfo.getTRAMOUNT().contains("-")) {
								map.put("remark", getString(R.string.string_66));
								map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT().replace("-", ""))));
							} else {
								map.put("remark", getString(R.string.string_67));
								map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							}
							break;
						// Types that set no amount, here 22 and the label-only cases below, get
						// the income icon in the step after the switch.
						case 22:
							map.put("remark", getString(R.string.string_67));
							break;
						case 31:
							map.put("remark", getString(R.string.string_68));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 41:
							map.put("remark", getString(R.string.string_69));
							break;
						case 42:
							map.put("remark", getString(R.string.string_70));
							break;
						case 43:
							map.put("remark", getString(R.string.string_71));
							break;
						case 44:
							map.put("remark", getString(R.string.string_72));
							break;
						case 45:
							map.put("remark", getString(R.string.string_73));
							break;
						case 51:
							map.put("remark", getString(R.string.string_74));
							break;
						case 52:
							map.put("remark", getString(R.string.string_75));
							// Type 52 gets no sign prefix, so its icon is the expense one only if
							// the converted text itself begins with "-".
							map.put("amount", getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 61:
							map.put("remark", getString(R.string.string_76));
							break;
						case 62:
							map.put("remark", getString(R.string.string_77));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 63:
							map.put("remark", getString(R.string.string_78));
							break;
						case 64:
							map.put("remark", getString(R.string.string_79));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT().replace("-", ""))));
							break;
						case 65:
							map.put("remark", getString(R.string.string_80));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT().replace("-", ""))));
							break;
						case 66:
							map.put("remark", getString(R.string.string_81));
							break;
						case 67:
							map.put("remark", getString(R.string.string_82));
							break;
						case 71:
							map.put("remark", getString(R.string.string_83));
							break;
						case 72:
							map.put("remark", getString(R.string.string_84));
							break;
						case 73:
							map.put("remark", getString(R.string.string_85));
							break;
						case 74:
							map.put("remark", getString(R.string.string_86));
							break;
						case 75:
							map.put("remark", getString(R.string.string_87));
							break;
						case 78:
							map.put("remark", getString(R.string.string_88));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 81:
							map.put("remark", getString(R.string.string_89));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 82:
							map.put("remark", getString(R.string.string_90));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						}
					} else {
						// Type table for every category other than "0".
						switch (Integer.valueOf(tradeInfo.getTRTYPE())) {
						case 0:
							map.put("remark", getString(R.string.string_91));
							String tramount = tradeInfo.getTRAMOUNT();
							// A negative amount is passed through with its minus and no extra
							// sign; any other amount gets a "+".
							if (tramount.contains("-")) {
								map.put("amount", getResources().getString(R.string.lable_coin, StringUtil.convertString(tramount)));
							} else {
								map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tramount)));
							}
							break;
						case 1:
							map.put("remark", getString(R.string.string_92));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 2:
							map.put("remark", getString(R.string.string_93));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 3:
							map.put("remark", getString(R.string.string_94));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						// Here a negative server amount is shown with "+" and its minus removed,
						// and a positive one with "-"; the label also depends on the sign.
						case 10:
							if (tradeInfo.getTRAMOUNT().contains("-")) {
								map.put("remark", getString(R.string.string_95));
								map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT().replace("-", ""))));
							} else {
								map.put("remark", getString(R.string.string_96));
								map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							}
							break;
						case 11:
							if (tradeInfo.getTRAMOUNT().contains("-")) {
								map.put("remark", getString(R.string.string_97));
								map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT().replace("-", ""))));
							} else {
								map.put("remark", getString(R.string.string_98));
								map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							}
							break;
						// Types 12 to 14 share one label and use a literal " 元" suffix instead of
						// the lable_coin resource.
						case 12:
							map.put("remark", getString(R.string.lable_utility_type));
							map.put("amount", "-" + StringUtil.convertString(tradeInfo.getTRAMOUNT()) + " 元");
							break;
						case 13:
							map.put("remark", getString(R.string.lable_utility_type));
							map.put("amount", "-" + StringUtil.convertString(tradeInfo.getTRAMOUNT()) + " 元");
							break;
						case 14:
							map.put("remark", getString(R.string.lable_utility_type));
							map.put("amount", "-" + StringUtil.convertString(tradeInfo.getTRAMOUNT()) + " 元");
							break;
						case 20:
							map.put("remark", getString(R.string.string_99));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 21:
							map.put("remark", getString(R.string.string_100));
							String tramounts = tradeInfo.getTRAMOUNT();
							if (tramounts.contains("-")) {
								map.put("amount", getResources().getString(R.string.lable_coin, StringUtil.convertString(tramounts)));
							} else {
								map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tramounts)));
							}
							break;
						case 30:
							map.put("remark", getString(R.string.string_101));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 40:
							map.put("remark", getString(R.string.string_102));
							break;
						case 51:
							map.put("remark", getString(R.string.string_103));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							// Types 51 and 52 replace merchantN with OPCUSTNAME.
							map.put("merchantN", tradeInfo.getOPCUSTNAME());
							break;
						case 52:
							map.put("remark", getString(R.string.string_104));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							map.put("merchantN", tradeInfo.getOPCUSTNAME());
							break;
						case 60:
							map.put("remark", getString(R.string.string_105));
							break;
						case 61:
							map.put("remark", getString(R.string.string_106));
							break;
						case 78:
							map.put("remark", getString(R.string.string_107));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 81:
							map.put("remark", getString(R.string.string_108));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 82:
							map.put("remark", getString(R.string.string_109));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 90:
							map.put("remark", getString(R.string.string_110));
							map.put("amount", "-" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						case 91:
							map.put("remark", getString(R.string.string_111));
							map.put("amount", "+" + getResources().getString(R.string.lable_coin, StringUtil.convertString(tradeInfo.getTRAMOUNT())));
							break;
						}
					}
					// A row whose amount text starts with "-" gets the expense icon; every other
					// row, including one with no amount, gets the income icon. The drawable id is
					// stored as a string because the row map holds only strings.
					if (map.get("amount") != null && map.get("amount").startsWith("-")) {
						map.put("icon", String.valueOf(R.drawable.ico_trade_expense));
					}else{
						map.put("icon", String.valueOf(R.drawable.ico_trade_income));
					}
					// 帐户类型为"0"时只显示交易类型10和11 (the account category's purchase and load; a card's own category lists all)
					if ("0".equals(ACCTTYPE) && "1".equals(TRCATE)) {
						// Rows of other types are built in full and then dropped here.
						String TRTYEP = tradeInfo.getTRTYPE();
						if (Integer.valueOf(TRTYEP) == 10 || Integer.valueOf(TRTYEP) == 11) {
							list.add(map);
						}
					} else {
						list.add(map);
					}
					// The adapter is re-pointed at list and notified after every record, including
					// dropped ones, rather than once per page.
					adapter.init(TradeListActivity.this, list);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						stickyLV.setAdapter(adapter);
					}
				}
			}
		} else if (!TextUtils.isEmpty(REFCODE)) {
			// Error codes map to messages kept in shared preferences; an unknown code shows
			// nothing, and so does a null or empty RETCODE, which skips this branch.
			String errorInfo = SharedPreferencesUtil.getErrorCode(REFCODE);

			if (!TextUtils.isEmpty(errorInfo)) {
				ToastUtil.showToast(TradeListActivity.this, errorInfo, Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Load-more version of getTradeList: it uses the same URL and JSON body, but also ends the
	 * loading state and adjusts pageNo on each reply.
	 */
	public void getNextTradeList(TradeInfoReq tradeInfoReq) {
		Gson gson = new Gson();
		String json = gson.toJson(tradeInfoReq);
		AsyncHttpHelper mHttpHelper = AsyncHttpHelper.getInstance();
		final RequestParams params = new RequestParams();
		params.put("PARAM", json);
		String reqUrl = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "getTrade_url");
		mHttpHelper.post(this, reqUrl, json, new HttpCallBack<TradeQueryRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, TradeQueryRsp bean) {
				// loadingFinished runs before the rows are added, so pageNo advances even when the
				// reply turns out empty or carries an error code.
				loadingFinished();
				checkVerifyResult(bean);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					TradeQueryRsp bean) {
				super.onFailure(statusCode, headers, throwable, responseString, bean);
				// Lowered before loadingFinished raises it again, so a failed page is requested
				// again on the next load-more.
				pageNo -= 1;
				loadingFinished();
			}

		});
	}

}
