/*
 * Turns a payment push into a screen jump, an in-app broadcast or a system notification. The push
 * arrives as a broadcast carrying a serialized QRPaidResult or WPOSPaidResult. A water-control
 * result that comes without a QR result goes straight to notificationWaterControl. Otherwise the
 * QR result's status string and the payType extra choose the path. Status 3 may open a result
 * screen, signal other screens or reach notification; statuses 2 and 99 reopen ScanPayMercActivity
 * only while QRPaymentActivity is in front; status 4 and any other status do nothing. The outcome
 * depends on which activity is in front when the broadcast arrives.
 */
package com.seltarix.icm.nczyxy.qrpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.QRCollectMoneyActivity;
import com.seltarix.icm.nczyxy.activity.QRPaymentActivity;
import com.seltarix.icm.nczyxy.activity.QRTradeResultActivity;
import com.seltarix.icm.nczyxy.activity.ScanPayMercActivity;
import com.seltarix.icm.nczyxy.activity.ScanPayMercResultActivity;
import com.seltarix.icm.nczyxy.activity.WaterControlActivity;
import com.seltarix.icm.nczyxy.lan.LocalManageUtil;
import com.seltarix.icm.nczyxy.qrpay.bean.MercQRData;
import com.seltarix.icm.nczyxy.qrpay.bean.QRPaidResult;
import com.seltarix.icm.nczyxy.qrpay.bean.WPOSPaidResult;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ViewUtils;
import com.seltarix.icm.push.NotificationUtil;

/**
 * Title QRPayBroadcastReceiver.java
 *
 * 1、开锁成功通知；
 * 2、推送《支付成功/收款成功》的消息；
 */
public class QRPayBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * payType values carried in the push intent; onReceive compares the incoming extra with PAY
	 * and TRANSFER, and TRANSFER_PAYED is the value it writes into the broadcast relayed to the
	 * collect screen.
	 */
	public final int PUSH_MSG_ICMAPP_PAY = 3;  //3.支付成功
	public final int PUSH_MSG_ICMAPP_TRANSFER = 4;  //4.转账（收款方）
	public final int PUSH_MSG_ICMAPP_TRANSFER_PAYING = 5;  //5.转账（付款方）--状态为【付款中】
	public final int PUSH_MSG_ICMAPP_TRANSFER_PAYED = 6;  //6.转账（付款方）--状态为【付款成功】
	
	@Override
	public void onReceive(Context context, Intent intent){
		QRPaidResult result = (QRPaidResult) intent.getExtras().getSerializable("paidResult");
		WPOSPaidResult wposResult = (WPOSPaidResult) intent.getExtras().getSerializable("paidResultWater");
		// The water path wins only when the QR result is absent; if both extras are present, the
		// QR path runs.
		if(wposResult!=null && result==null){
			notificationWaterControl(context,wposResult);
			return;
		}
  		// A missing payType reads as 0, which matches no constant, so a status 3 push with no
  		// payType reaches notification and posts nothing.
  		int payType = intent.getExtras().getInt("payType");
		// The literal is compared first, so a null status falls through every branch instead of
		// throwing.
		if("3".equals(result.getStatus())){//支付成功
			// Branch order matters: the payment-screen check comes first, so a discounted payment
			// made there opens ScanPayMercResultActivity rather than QRTradeResultActivity.
			if(ViewUtils.isTopActivity(context, QRPaymentActivity.class) && payType==PUSH_MSG_ICMAPP_PAY){//在被扫界面支付成功
				String tradeMoney = result.getAmount();
				Intent tradeVoucherIntent = new Intent(context,ScanPayMercResultActivity.class);
				// NEW_TASK is needed because a receiver's context is not an activity.
				tradeVoucherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// With an original amount, money shows it and saleMoney shows the amount charged;
				// for example, OriAmount 1000 and amount 800 give money 1000 and saleMoney 800.
				if(!TextUtils.isEmpty(result.getOriAmount()))
					tradeVoucherIntent.putExtra("money", result.getOriAmount());
				else
					tradeVoucherIntent.putExtra("money", tradeMoney);
				tradeVoucherIntent.putExtra("mercName", result.getPayeeName());
				tradeVoucherIntent.putExtra("saleMoney", tradeMoney);
				context.startActivity(tradeVoucherIntent);
				context.sendBroadcast(new Intent("com.seltarix.icm.nczyxy.actin.ACTION_EXIT_ACTIVITY"));
			} else if(!TextUtils.isEmpty(result.getOriAmount()) && payType==PUSH_MSG_ICMAPP_PAY){//非在被扫界面，有优惠金额的，跳转此界面
				Intent tradeVoucherIntent = new Intent(context,QRTradeResultActivity.class);
				tradeVoucherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tradeVoucherIntent.putExtra("type", 1);
				tradeVoucherIntent.putExtra("tradeNo", result.getTradNo());
				tradeVoucherIntent.putExtra("payInfo", result);
				context.startActivity(tradeVoucherIntent);

				//open success
				Intent intentBroadcast = new Intent("com.seltarix.icm.nczyxy.action.ACTION_OPEN_SUCCESS");
				// Lets the broadcast reach apps that are in the stopped state.
				intentBroadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				context.sendBroadcast(intentBroadcast);
			}  else if(ViewUtils.isTopActivity(context, QRCollectMoneyActivity.class) && payType==PUSH_MSG_ICMAPP_TRANSFER) {
				Intent intentBroadcast = new Intent("com.seltarix.icm.nczyxy.actin.ACTION_TRANSFER_PAYED");
				intentBroadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				Bundle bundle = new Bundle();
				bundle.putInt("payType",PUSH_MSG_ICMAPP_TRANSFER_PAYED);
				bundle.putSerializable("paidResult",result);
				intentBroadcast.putExtras(bundle);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);
			}  else{
				// Every other status 3 case ends here; notification itself drops any payType other
				// than PAY and TRANSFER.
				notification(context,result, payType);
			}
		}else if("2".equals(result.getStatus())){//支付失败
			// A failure on the payment screen closes it and reopens the merchant scan screen,
			// prefilled from the result and marked with sweptOrder and the trade number; away from
			// that screen a failure produces nothing.
			if(ViewUtils.isTopActivity(context, QRPaymentActivity.class) && payType==PUSH_MSG_ICMAPP_PAY){//在被扫界面支付失败
				context.sendBroadcast(new Intent("com.seltarix.icm.nczyxy.actin.ACTION_EXIT_ACTIVITY"));
				MercQRData paidResult = new MercQRData();
				paidResult.setMercNo(result.getPayeeId());
				paidResult.setAmount(result.getAmount());
				paidResult.setMercName(result.getPayeeName());
				paidResult.setHasAmount(true);
				Intent jumpIntent = new Intent(context,ScanPayMercActivity.class); 
				jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putBoolean("sweptOrder",true);
				bundle.putString("qrSweptTranNo", result.getTradNo());
				bundle.putSerializable("merchant", paidResult);
				jumpIntent.putExtras(bundle);
				context.startActivity(jumpIntent);
			}
		}  else if("4".equals(result.getStatus())){
			// status 4 needs no action
		}  else if("99".equals(result.getStatus())){//99.处理中
			// Processing (99) takes the same route as failure and builds an identical
			// ScanPayMercActivity jump, so the two blocks must change together.
			if(ViewUtils.isTopActivity(context, QRPaymentActivity.class) && payType==PUSH_MSG_ICMAPP_PAY){//在被扫界面，处理
				context.sendBroadcast(new Intent("com.seltarix.icm.nczyxy.actin.ACTION_EXIT_ACTIVITY"));
				MercQRData paidResult = new MercQRData();
				paidResult.setMercNo(result.getPayeeId());
				paidResult.setAmount(result.getAmount());
				paidResult.setMercName(result.getPayeeName());
				paidResult.setHasAmount(true);
				Intent jumpIntent = new Intent(context,ScanPayMercActivity.class);
				jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putBoolean("sweptOrder",true);
				bundle.putString("qrSweptTranNo", result.getTradNo());
				bundle.putSerializable("merchant", paidResult);
				jumpIntent.putExtras(bundle);
				context.startActivity(jumpIntent);
			}
		}
	}
	
	/**
	 * 自定义提醒
	 * @param context
	 * @param result
	 */
	private void notification(Context context,QRPaidResult result, int payType){
		// Both switches assign content on every path, and the final else returns, so content is
		// always set before showNotification.
		String content;
		Intent jumpIntent = null;
		if(payType==PUSH_MSG_ICMAPP_PAY) { //支出消息提醒
			jumpIntent = new Intent(context, QRTradeResultActivity.class);
			jumpIntent.putExtra("type", 1);
			jumpIntent.putExtra("tradeNo", result.getTradNo());
			jumpIntent.putExtra("payInfo", result);
			// Language setting 1 forces English and 2 forces Chinese; any other value falls back
			// to the locale, where only country CN gets Chinese. For example, setting 0 with
			// country US gives the English text.
			int language = LocalManageUtil.getSetLanguageLocaleInt(context);
			switch (language) {
				case 1:
					content = "You have a payment of " + StringUtil.fenToYuan(result.getAmount()) + ", click here for details.";
					break;
				case 2:
					content = "您有一笔" + StringUtil.fenToYuan(result.getAmount()) + "元的支出，点此查看详情。";
					break;
				default:
					if (!"CN".equals(LocalManageUtil.getLocale().getCountry())) {
						content = "You have a payment of " + StringUtil.fenToYuan(result.getAmount()) + ", click here for details.";
					} else {
						content = "您有一笔" + StringUtil.fenToYuan(result.getAmount()) + "元的支出，点此查看详情。";
					}
					break;
			}
		}else if(payType==PUSH_MSG_ICMAPP_TRANSFER){//收入消息提醒
			jumpIntent = new Intent(context, QRTradeResultActivity.class);
			// type 2 marks income for QRTradeResultActivity; payments use 1.
			jumpIntent.putExtra("type", 2);
			jumpIntent.putExtra("tradeNo", result.getTradNo());
			jumpIntent.putExtra("payInfo", result);
			int language = LocalManageUtil.getSetLanguageLocaleInt(context);
			switch (language) {
				case 1:
					content = "You have an income of " + StringUtil.fenToYuan(result.getAmount()) + ", click here for details.";
					break;
				case 2:
					content = "您有一笔" + StringUtil.fenToYuan(result.getAmount()) + "元的收入，点此查看详情。";
					break;
				default:
					if (!"CN".equals(LocalManageUtil.getLocale().getCountry())) {
						content = "You have an income of " + StringUtil.fenToYuan(result.getAmount()) + ", click here for details.";
					} else {
						content = "您有一笔" + StringUtil.fenToYuan(result.getAmount()) + "元的收入，点此查看详情。";
					}
					break;
			}
		}else{
			// Returning here also keeps the null jumpIntent from being used below.
			return;
		}
		jumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The title starts in English; the default case replaces it only for country CN, following
		// the same rules as the content.
		String title = "Transaction reminder";
		int language = LocalManageUtil.getSetLanguageLocaleInt(context);
		switch (language) {
			case 1:
				title = "Transaction reminder";
				break;
			case 2:
				title = "交易提醒";
				break;
			default:
				if ("CN".equals(LocalManageUtil.getLocale().getCountry())) {
					title = "交易提醒";
				}
				break;
		}
		NotificationUtil.showNotification(context, title, content, jumpIntent);
	}

	/**
	 * 自定义提醒
	 * @param context
	 * @param result
	 */
	private void notificationWaterControl(Context context, WPOSPaidResult result){
		// Tapping the notification opens WaterControlActivity with the WPOSPaidResult in its
		// extras.
		Intent jumpIntent = new Intent(context, WaterControlActivity.class);
		jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putSerializable("paidResult",result);
		jumpIntent.putExtras(bundle);
		// The resource string is formatted with the settled amount after fenToYuan conversion.
		String content = String.format(context.getResources().getString(R.string.string_pay_notice1),
				StringUtil.fenToYuan(result.getSettleAmount()));
		jumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NotificationUtil.showNotification(context,context.getResources().getString(R.string.string_pay_notice), content, jumpIntent);
	}
}
