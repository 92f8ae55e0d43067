/*
 * Displays the result of reading an NFC card. onCreate either leaves at once when no default
 * account id is stored, or passes the intent's tag to readCardInfo, which connects through the
 * shared HBApplication.mIcmLib on a worker thread. The connection callback reads the balance,
 * holder info, state and trade records for the stored AID into fields, then posts code 35, 41 or
 * 48 to mHandler. mHandler fills the views on the main thread, or shows a toast and leaves. The
 * callback must set those fields before it sends the message, because the handler reads them.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.DeviceInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;
import com.seltarix.icm.nczyxy.nfc.NfcDataConstant;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.ToolKits;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Description：读卡结果
 */
public class CardReadResultQuickActivity extends BaseActivity implements
		View.OnClickListener, NfcDataConstant{

	private ImageView header_white_btn_back;
	private TextView header_white_title;
	private RelativeLayout trade_log_view;
	private TextView tv_cardName;
    private TextView tv_balance1;

    private TextView tv_type1; // 卡状态
    /**
     * Set by the callback. "00" is shown as normal ("正常"); any other value, including an empty
     * string, is shown as cancelled ("销卡").
     */
    private String cardState;

    private TextView tv_certNo;
    private TextView tv_certType;

    private String certType;

	/**
	 * Filled by the callback on the worker thread and read by onClick. It stays empty until a read
	 * gets past the null checks, so clicking the trade log view before then only shows a toast.
	 */
	private ArrayList<TradeLog> cardTradeLog = new ArrayList<TradeLog>();
    LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
	private CardHolderInfo cardHolderInfo;
	private ReadCardOperator readCard;
	private SharedPreferences preferences;
    private Context mContext;

    /**
     * The balance formatted with two decimals, for example a float of 12.5 becomes "12.50".
     */
    private String cardBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_data);
		header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		header_white_title = (TextView) findViewById(R.id.header_white_title);
		trade_log_view = (RelativeLayout) findViewById(R.id.trade_log_view);
		tv_cardName = (TextView) findViewById(R.id.tv_cardName);
        tv_balance1 = (TextView) findViewById(R.id.tv_balance1);
        tv_type1 = (TextView)findViewById(R.id.tv_type1);
        tv_certNo = (TextView)findViewById(R.id.tv_cert_no);
        tv_certType = (TextView)findViewById(R.id.tv_cert_type);

		header_white_title.setText("读卡详情");
		header_white_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // This calls the overridden getTaskId below, so -1 means no running task has a
                // base activity from this package. The app's task is brought forward if one is
                // found, otherwise LaunchActivity is started; in both cases this screen finishes.
                if (getTaskId() != -1) {
                    ActivityManager am = (ActivityManager) CardReadResultQuickActivity.this
                            .getSystemService(CardReadResultQuickActivity.this.ACTIVITY_SERVICE);
                    am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                } else {
                    Intent intent = new Intent(mContext, LaunchActivity.class);
                    startActivity(intent);
                }
				finish();
			}
		});
		trade_log_view.setOnClickListener(this);

        // This must be assigned before ReadCardOperatorImpl and readCardInfo receive it. The back
        // listener above only reads it when clicked, so assigning it after registration is fine.
        mContext = this;

        // 读卡核心操作
        readCard = new ReadCardOperatorImpl(mContext);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String AccId = preferences.getString("DEFAULT_ACCID", "");///注意赋值的键要对应
        Intent intent = getIntent();
        // An empty DEFAULT_ACCID means no account is stored. No card is read; the app's task or
        // LaunchActivity is surfaced instead and this screen closes.
        if (AccId.equals("")) {  //当用户激活成功跳默认转到首页界面

            if (getTaskId() == -1) {
                Intent intentStart = new Intent(mContext, LaunchActivity.class);//不在最上层 就跳launch activity
                startActivity(intentStart);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                ActivityManager am = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);//在最上层 就拉起UI
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            // Returning here keeps readCardInfo from running on an activity that is already
            // finishing.
            return;
        } else {
            readCardInfo(intent);
        }
    }

    //判断查询最近的 taskId
    @Override
    public int getTaskId() {
        ActivityManager Manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 60 running tasks are scanned. The loop never breaks, so when several tasks match,
        // the id of the last one in the list is returned.
        List<ActivityManager.RunningTaskInfo> taskList = Manager.getRunningTasks(60);
        int taskId = -1;
        String packageName = getApplicationContext().getPackageName();
        for (ActivityManager.RunningTaskInfo recentTask : taskList) {
            if (recentTask.baseActivity.getPackageName().contains(packageName)) {
                taskId = recentTask.id;
            }
        }
        return taskId;
    }

    /**
     * Only the first process whose name equals the package is checked; if none matches, the result
     * is false.
     */
    public boolean isAppOnForeground() {

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }

        return false;
    }

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs where the views may be changed. Code 35 means success, 41 a failed read
	 * and 48 a card whose holder does not match the account name.
	 */
	@SuppressLint("HandlerLeak") public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 35: // 读卡成功
                // Each branch disconnects the reader before updating or leaving; onDestroy
                // disconnects again.
                HBApplication.mIcmLib.disConnect();
                tv_cardName.setText(cardHolderInfo.getName());    //卡片持有人姓名
				tv_certNo.setText(cardHolderInfo.getCertNo());    //证件号

                // The two-digit code picks the document label, for example "03" shows "港澳通行证"; any
                // code not listed shows "未定义".
                certType = cardHolderInfo.getCertType();
                if (certType.equals("01")){
                    tv_certType.setText("身份证");
                }else if (certType.equals("02")){
                    tv_certType.setText("护照");
                }else if (certType.equals("03")){
                    tv_certType.setText("港澳通行证");
                }else if (certType.equals("04")){
                    tv_certType.setText("居住证");
                }else if (certType.equals("05")){
                    tv_certType.setText("其他");
                }else {
                    tv_certType.setText("未定义");
                }

                // For example, "12.50" is shown as "12.50 元".
                tv_balance1.setText(cardBalance + " 元");
                // 卡状态判断
                if (cardState.equals("00")) {
                    tv_type1.setText("正常");
                } else {
                    tv_type1.setText("销卡");
                }
				break;
			// A failed read leaves the same way as the back button, after a toast and a
			// disconnect.
			case 41: // 读卡失败
                ToastUtil.showToast(mContext, "读卡失败，请重试", 0);
                HBApplication.mIcmLib.disConnect();
                if (getTaskId() != -1) {
                    ActivityManager am = (ActivityManager) CardReadResultQuickActivity.this
                            .getSystemService(CardReadResultQuickActivity.this.ACTIVITY_SERVICE);
                    am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                } else {
                    Intent intent = new Intent(mContext, LaunchActivity.class);
                    startActivity(intent);
                }
                finish();
				break;
            case 48: // 不是自己的卡
                ToastUtil.showToast(mContext, "读卡失败，请使用正确的卡片", 0);
                HBApplication.mIcmLib.disConnect();
                if (getTaskId() != -1) {
                    ActivityManager am = (ActivityManager) CardReadResultQuickActivity.this
                            .getSystemService(CardReadResultQuickActivity.this.ACTIVITY_SERVICE);
                    am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                } else {
                    Intent intent = new Intent(mContext, LaunchActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
			default:
				break;
			}
		}
	};

	protected void readCardInfo(Intent intent) {

		// The intent must carry a tag; if it is missing, tag.toString() throws before any thread
		// starts.
		final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Log.e("tag;-------", tag.toString());
		// The connection runs off the UI thread. The callback reaches the UI only through
		// runOnUiThread or mHandler, never by touching views directly.
		new Thread() {
			@Override
			public void run() {
                nfcConnectCallback callbackHandler = new nfcConnectCallback();
                int SPI_INTERFACE = 0x00080000;
				HBApplication.mIcmLib.connect(mContext,SPI_INTERFACE,10,tag, callbackHandler);
			}
		}.start();
	}

	/**
	 * NFC 连接回调，读取卡片余额、持卡人信息、卡状态和交易记录
	 */
	public class nfcConnectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

		/**
		 * Neither result nor errInfo is examined, so every call attempts the reads.
		 */
		@Override
		public void onResult(int result, String errInfo) {

			// The card is compared with the stored ACCNAME value, which is a different key from
			// the DEFAULT_ACCID checked in onCreate.
			String AccId = preferences.getString("ACCNAME", "");///注意赋值的键要对应
            Log.e("用户名称:---",AccId);
            String AID = preferences.getString("DEFAULT_ORG_OFF_AID", "");///注意赋值的键要对应
            Log.e("AID:---",AID);
            // Nothing can be read without an AID. The toast and finish are posted to the UI
            // thread, and the disconnect is left to onDestroy.
            if (TextUtils.isEmpty(AID)) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "读卡失败，请重试", 0);
                        finish();
                    }
                });
                return;
            }

            float blanceResult = readCard.getBlanceResult(AID);
            // The "0.00" pattern always gives two decimals, for example 3.456 becomes "3.46" and 7
            // becomes "7.00".
            DecimalFormat df  = new DecimalFormat("0.00");//格式化
            cardBalance = df.format(blanceResult);

            cardHolderInfo = readCard.getCardholderMessage(AID);
            cardState = readCard.getStateResult(AID); //卡状态
            ArrayList<TradeLog> tradeLogs = new ArrayList<TradeLog>();
            tradeLogs = (ArrayList<TradeLog>) readCard.getRecord(AID);

            // If any part of the read came back null, code 41 is sent and the screen closes.
            if (cardBalance == null || cardHolderInfo == null || cardState == null || tradeLogs == null) {
                mHandler.sendEmptyMessage(41);  //卡片异常，读卡失败，请重试
            } else {
                // The records are kept before the holder-name check, so they are collected even
                // when the card is then rejected with 48.
                for (TradeLog record : tradeLogs) {
                    cardTradeLog.add(record);
                }

                
                String holdName = cardHolderInfo.getName();   //卡上持有人姓名

                // An empty account name or holder name counts as a mismatch. The comparison
                // ignores case, so "abc" and "ABC" give 35.
                if(!TextUtils.isEmpty(AccId) && !TextUtils.isEmpty(holdName)) {

                    if(AccId.equalsIgnoreCase(holdName)) {
                        mHandler.sendEmptyMessage(35);
                    }else {
                        mHandler.sendEmptyMessage(48);    //不是自己的卡
                    }
                }else {
                    mHandler.sendEmptyMessage(48);    //不是自己的卡
                }
            }
		}
	};

	/**
	 * This is the disconnect for every exit path, including the missing-AID path that does not
	 * call disConnect itself.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		HBApplication.mIcmLib.disConnect();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trade_log_view:
			// getIntent returns null for an empty list, so this check keeps startActivity from
			// receiving null.
			if (cardTradeLog == null || cardTradeLog.size() == 0) {
				ToolKits.showCommonTosat(mContext, false,
						ToolKits.getStringbyId(getApplicationContext(), R.string.null_get_trade), 0);
				return;
			}
			startActivity(CardReadTradeLogActivity.getIntent(this, cardTradeLog));
			break;
		default:
			break;
		}
	}
}
