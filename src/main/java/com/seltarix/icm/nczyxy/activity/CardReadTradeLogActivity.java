/*
 * Lists a card's trade records in a sticky-header list. Callers build the launch intent with
 * getIntent, which copies the records into an ArrayList under the TRADELOG extra and returns null
 * when there are none. onCreate reads that extra back, and initView turns each record into a map
 * of display strings for TradeListAdapter. Any exception while reading the extra or building the
 * rows ends the screen with a toast.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.TradeListAdapter;
import com.seltarix.icm.nczyxy.bean.TradeLog;
import com.seltarix.icm.nczyxy.control.TradeListHeadersListView;
import com.seltarix.icm.nczyxy.util.DateUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.ToolKits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Description：交易记录列表界面
 */
public class CardReadTradeLogActivity extends BaseActivity {
	
	private TradeListHeadersListView stickyLV;	//绘制用户交易列表界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade);
		stickyLV = (TradeListHeadersListView) findViewById(R.id.stickyList);
		((TextView) findViewById(R.id.header_white_title)).setText(R.string.trade_list);

		ImageView mImageView = (ImageView) findViewById(R.id.header_white_btn_back);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Catching every exception covers the unchecked cast of the extra and any failure while
		// formatting the rows; the user sees a toast and the screen closes.
		try {
			Intent intent = getIntent();
			//图形方式显示交易记录
			@SuppressWarnings("unchecked")
			ArrayList<TradeLog> tradeLogs = (ArrayList<TradeLog>) intent
					.getSerializableExtra(CardReadTradeLogActivity.TRADELOG);
			initView(tradeLogs);
		} catch (Exception e) {
			e.printStackTrace();
			ToolKits.showCommonTosat(this, false,
					ToolKits.getStringbyId(this, R.string.null_get_trade), 0);
			finish();
		}
	}
	
	/**
	 * 交易明细界面调用入口
	 * @param context	上下文
	 * @param tradeLogs	交易列表实体
	 * @return 跳转用的 Intent，交易列表为空时返回 null
	 */
	public static Intent getIntent(Context context,
			List<TradeLog> tradeLogs) {
		Intent intent = new Intent(context, CardReadTradeLogActivity.class);
		// The records are copied into an ArrayList because that is the Serializable type that
		// onCreate casts the extra back to.
		ArrayList<TradeLog> mlogs = new ArrayList<TradeLog>();
		// For a null or empty list the method returns null, so callers must check before passing
		// the result to startActivity.
		if (tradeLogs != null && tradeLogs.size() > 0) {
			Iterator<TradeLog> it = tradeLogs.iterator();
			while (it.hasNext()) {
				mlogs.add(it.next());
			}
			intent.putExtra(TRADELOG, mlogs);
			return intent;
		} else
			return null;
	}

	/**
	 * This key is shared by getIntent, which writes the extra, and onCreate, which reads it.
	 */
	private final static String TRADELOG = "TRADELOG";
	@SuppressWarnings("unchecked")
	private void initView(ArrayList<TradeLog> tradeLogs) {
		TradeListAdapter adapterTrade = new TradeListAdapter();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// The extra is null when the activity was started without it; the screen then shows the
		// empty-card message and closes.
		if (tradeLogs == null) {
			ToastUtil.showToast(this, getString(R.string.lable_card_empty), 0);
			finish();
			return;
		}
		Iterator<TradeLog> it = tradeLogs.iterator();
		while (it.hasNext()) {
			TradeLog tradeLog = it.next();
			HashMap<String, String> map = new HashMap<String, String>();
			// The week, date and time columns are all derived from the same trade date, and the
			// remark is the raw trade type.
			map.put("week", DateUtil.date2Week(this, tradeLog.getTradeDate()));
			map.put("date", (DateUtil.getMonthDate(tradeLog.getTradeDate())));
			map.put("time", DateUtil.date2Time(tradeLog.getTradeDate()));
			map.put("remark", tradeLog.getTradeType());
			// Only records whose type equals the charge label count as income and get "+". All
			// others get "-"; for example, a money value of 12.00 becomes "-" and the lable_coin
			// format of "12.00".
			if (tradeLog.getTradeType().equals(getString(R.string.lable_card_charge))) {
				map.put("icon", String.valueOf(R.drawable.ico_trade_income));
				map.put("amount", "+"+getString(R.string.lable_coin, tradeLog.getTradeMoney()));
			} else {
				map.put("icon", String.valueOf(R.drawable.ico_trade_expense));
				map.put("amount", "-"+getString(R.string.lable_coin, tradeLog.getTradeMoney()));
			}
			// Rows keep the order of the incoming records.
			list.add(map);
		}
		adapterTrade.init(this, list);
		stickyLV.setAdapter(adapterTrade);
	}
	

	
}
