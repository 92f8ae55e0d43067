/*
 * Shows a card account's transaction history in a sticky-header list that loads further pages from
 * a footer. init reads the CardInfo extra, requests page 1, builds TradeListAdapter over the list
 * of row maps and attaches the footer with its loading animation. OnLoadingMore sends the next
 * page request after a one-second delay, and getTradeList posts each request as JSON.
 * checkVerifyResult turns each returned record into a map of display strings appended to list.
 * pageNo and isLoading are shared across these steps.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.TradeListAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.TradeListHeadersListView;
import com.seltarix.icm.nczyxy.entity.req.TradeInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.TradeInfoRsp;
import com.seltarix.icm.nczyxy.entity.resp.TradeQueryRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.DateUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交易历史
 */
public class WalletTradeListActivity extends BaseActivity implements TradeListHeadersListView.OnHeaderClickListener,
		AdapterView.OnItemClickListener, TradeListHeadersListView.OnLoadingMoreLinstener {
	TradeListHeadersListView wallet_trade_list_view;
	/**
	 * Row data handed to TradeListAdapter. Each map holds the display strings for one trade, and
	 * rows from every page accumulate here.
	 */
	ArrayList<HashMap<String, String>> list;
	TradeListAdapter adapter;
	/**
	 * Set when a load-more request is scheduled and cleared in loadingFinished, so repeated footer
	 * triggers in between start no second request.
	 */
	private boolean isLoading = false;
	private TextView progressBarTextView;
	private View progressBarView;
	private RelativeLayout moredata;
	private LayoutInflater inflater;
	private AnimationDrawable loadingAnimation;
	/**
	 * Holds only the records of the most recent page, because checkVerifyResult clears it before
	 * copying each response in.
	 */
	private List<TradeInfoRsp> tradeList = new ArrayList<TradeInfoRsp>();
	/**
	 * Starts at 1. A failure steps it back before loadingFinished moves it forward, so a failed
	 * load-more leaves it unchanged.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private String ACCID;
	private String TRCATE;
	private String CARDNO;
	private Handler mHandler = new Handler();
	private ImageView btn_back;
	private CardInfo cardInfo;
	private String CONSUMEMODEL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_trade);

		TextView tv_title = (TextView) findViewById(R.id.header_white_title);
		tv_title.setText(R.string.trade_list);
		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}

	@SuppressLint("InflateParams")
	public void init() {
		// The caller must supply a serializable CardInfo under "cardInfo". Its CONSUMEMODEL
		// decides how amounts are shown, and its ACCTOLTYPE sets the account type queried.
		cardInfo = (CardInfo) this.getIntent().getSerializableExtra("cardInfo");

		ACCID = HBApplication.getAccId();
		CONSUMEMODEL = cardInfo.getCONSUMEMODEL();
		// TRCATE stays "1" for every request this screen sends.
		TRCATE = "1";
		list = new ArrayList<HashMap<String, String>>();
		TradeInfoReq tradeReq = new TradeInfoReq();
		tradeReq.setCARDNO("");
		tradeReq.setACCID(ACCID);
		tradeReq.setTRCATE(TRCATE);
		tradeReq.setACCTTYPE(cardInfo.getACCTOLTYPE());
		tradeReq.setORGID(HBApplication.getOrgId());
		tradeReq.setCURRENTPAGENO(String.valueOf(pageNo));
		tradeReq.setPAGESIZE(String.valueOf(pageSize));
		// The first page is requested with loadingMore false, so its answer fills rows without
		// calling loadingFinished. The increment that follows moves paging to page 2.
		getTradeList(tradeReq);
		pageNo++;
		adapter = new TradeListAdapter();
		adapter.init(this, list);

		inflater = LayoutInflater.from(this);
		// The footer is added before setAdapter. Its progress view's background is the
		// AnimationDrawable that loading starts and stops.
		moredata = (RelativeLayout) inflater.inflate(R.layout.trade_list_foot, null);
		wallet_trade_list_view = (TradeListHeadersListView) findViewById(R.id.wallet_trade_list_view);
		progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView = (TextView) moredata.findViewById(R.id.loadmore_foot_text);
		loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
		wallet_trade_list_view.addFooterView(moredata);
		wallet_trade_list_view.setAdapter(adapter);
		wallet_trade_list_view.setOnItemClickListener(this);
		wallet_trade_list_view.setOnHeaderClickListener(this);
		wallet_trade_list_view.setLoadingMoreListener(this);
	}

	@Override
	public void onDestroy() {
		// Drops any load-more request still waiting in its one-second delay, so it cannot run
		// after the screen is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * This runs once the load-more response or failure arrives. It also advances
	 * pageNo. For example, init asks for page 1 and moves to 2, and the first load-more asks for
	 * page 2 and moves to 3.
	 */
	public void loadingFinished() {
		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		progressBarView.setVisibility(View.INVISIBLE);
		progressBarTextView.setVisibility(View.INVISIBLE);
		isLoading = false;
		adapter.notifyDataSetChanged();
		pageNo++;
	}

	@Override
	public void OnLoadingMore() {
		// The footer progress is shown on every trigger, but a request is built only when none is
		// pending. That request reuses the shared filter fields with the current pageNo.
		progressBarView.setVisibility(View.VISIBLE);
		progressBarTextView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		if (!isLoading) {
			isLoading = true;
			final TradeInfoReq tradeReq = new TradeInfoReq();
			tradeReq.setCARDNO(CARDNO);
			tradeReq.setACCID(ACCID);
			tradeReq.setTRCATE(TRCATE);
			tradeReq.setACCTTYPE(cardInfo.getACCTOLTYPE());
			tradeReq.setORGID(HBApplication.getOrgId());
			tradeReq.setCURRENTPAGENO(String.valueOf(pageNo));
			tradeReq.setPAGESIZE(String.valueOf(pageSize));
			// The Thread subclass is never started. postDelayed only calls its run method on the
			// handler's thread after 1000 ms.
			mHandler.postDelayed(new Thread() {
				@Override
				public void run() {
					getTradeList(tradeReq, true);
				}
			}, 1000);
		}
	}

	public void getTradeList(TradeInfoReq tradeReq) {
		getTradeList(tradeReq, false);
	}

	private void getTradeList(TradeInfoReq tradeReq, final boolean loadingMore) {
		String postContent = new Gson().toJson(tradeReq);

		AsyncHttpHelper.getInstance().post(this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(WalletTradeListActivity.this, "getTrade_url"),
				postContent, new HttpCallBack<TradeQueryRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, TradeQueryRsp rsp) {
						// For a load-more answer, loadingFinished runs before the rows are parsed,
						// so pageNo already points past the page being added.
						if (loadingMore) {
							loadingFinished();
						}
						checkVerifyResult(rsp);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable exception, String responseString,
							TradeQueryRsp rsp) {
						super.onFailure(statusCode, headers, exception, responseString, rsp);
						if (loadingMore) {
							// Stepping back first cancels the increment in loadingFinished: a
							// failed request for page 3 leaves pageNo at 3, so the next load-more
							// retries it.
							pageNo--;
							loadingFinished();
						}
					}
				});
	}

	private void checkVerifyResult(TradeQueryRsp rsp) {
		String retCode = rsp.getRETCODE();
		// Only the success code produces rows. An empty success list gives a no-records toast, and
		// codes CAM0101 and CAM0102 give an error toast. Any other code is ignored.
		if (retCode.equals("AAAAAAA")) {
			List<TradeInfoRsp> recordList = rsp.getRESLIST();
			if (recordList != null && recordList.size() > 0) {
				tradeList.clear();
				tradeList.addAll(rsp.getRESLIST());
				if (tradeList != null && tradeList.size() > 0) {
					for (int i = 0; i < tradeList.size(); i++) {
						TradeInfoRsp trade = tradeList.get(i);
						HashMap<String, String> temp_map = new HashMap<String, String>();
						temp_map.put("week", DateUtil.date2Week(WalletTradeListActivity.this, trade.getTRDATE()));
						temp_map.put("date", DateUtil.date2MonthDay(trade.getTRDATE()));
						temp_map.put("time", DateUtil.date2Time(trade.getTRDATE()));
						temp_map.put("cardNo", trade.getCARDNO());
						temp_map.put("dateTime", trade.getTRDATE());
						// TRTYPE selects the label: 1 and 2 are consumptions with a minus sign,
						// and 0 is a top-up with a plus sign. Any other type sets no remark or
						// amount. CONSUMEMODEL "0" shows amounts as counts; other values show
						// currency through lable_coin.
						switch (Integer.valueOf(trade.getTRTYPE())) {
						case 1: // 消费(-)
							if(CONSUMEMODEL.equals("0")){
								temp_map.put("remark", getString(R.string.lable_card_consume));
								temp_map.put("amount",   "-" + trade.getTRAMOUNT() + " 次");
							}else{
								temp_map.put("remark", getString(R.string.lable_card_consume));
								temp_map.put("amount",   "-" + getString(R.string.lable_coin, StringUtil.convertString(trade.getTRAMOUNT())));
							}

							break;
						case 0: // 充值（POS）(+)
							if(CONSUMEMODEL.equals("0")){
								temp_map.put("remark", getString(R.string.lable_card_charge));
								temp_map.put("amount",  "+" + trade.getTRAMOUNT() +getString(R.string.lable_card_consume_time));
							}else{
								temp_map.put("remark", getString(R.string.lable_card_charge));
								temp_map.put("amount",  "+" + getString(R.string.lable_coin, StringUtil.convertString(trade.getTRAMOUNT())));
							}

							break;
						case 2: // 消费(卡支付)(-)(二维码)
							if(CONSUMEMODEL.equals("0")){
							temp_map.put("remark", getString(R.string.lable_card_consume_0));
							temp_map.put("amount",   "-" + trade.getTRAMOUNT() + " 次");
						}else{
							temp_map.put("remark", getString(R.string.lable_card_consume_0));
							temp_map.put("amount",   "-" + getString(R.string.lable_coin, StringUtil.convertString(trade.getTRAMOUNT())));
						}
							break;
						}
						// The icon follows the amount's sign: "-5" gives the expense icon, while
						// "+5" or a missing amount gives the income icon. The drawable id is
						// stored as a string.
						if (temp_map.get("amount") != null && temp_map.get("amount").startsWith("-"))
							temp_map.put("icon", R.drawable.ico_trade_expense + "");
						else
							temp_map.put("icon", R.drawable.ico_trade_income + "");// 根据符号判断是收入还是支出
						list.add(temp_map);
					}
				}
			} else {
				ToastUtil.showToast(this, R.string.null_get_trade, 0);
			}
		}else if(retCode.equals("CAM0101") || retCode.equals("CAM0102")){
			ToastUtil.showToast(this, R.string.error_get_trade, 0);
		}
	}

	@Override
	public void onHeaderClick(TradeListHeadersListView l, View header, int itemPosition, long headerId,
			boolean currentlySticky) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
       
	}

}
