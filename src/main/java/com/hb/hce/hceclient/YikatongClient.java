/*
 * Applies card lifecycle events and server JSON replies to the local card store through CardDao,
 * LukDao and HceConfigStore, and asks the system to make PBOCService the default NFC payment
 * service. Listing wraps each stored CardRecord in a PaymentCardWrapper. Personalization opens one
 * database transaction. Inside it, the card-apply reply is parsed and saved first, then the
 * parameter reply, and the transaction is committed only when every step succeeds. setContext and
 * setYikatongInterface fill static fields that other code reads.
 */
package com.hb.hce.hceclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.hce.HceConfig;
import com.hb.hce.bean.HCECardApplyResponse;
import com.hb.hce.bean.HCECardParamResponse;
import com.hb.hce.bean.LUKResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.DBManager;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.db.LukDao;
import com.hb.hce.hceclient.card.PaymentCardWrapper;
import com.hb.hce.service.PBOCService;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class YikatongClient
{
  /**
   * Shared static callback, null until setYikatongInterface is called; a later call replaces it
   * for every caller.
   */
  public static YikatongInterface mYikatongInterface;

  /**
   * Builds one wrapper per stored record, in the order CardDao.getAllCards returns them.
   */
  public static final List<HCEPaymentCard> getPaymentCards(Context context) {
    List<CardRecord> list1 = CardDao.getAllCards(context);
    List<HCEPaymentCard> cardList = new ArrayList<>();
    for (CardRecord cardRecord : list1) {
      PaymentCardWrapper paymentCardWrapper = new PaymentCardWrapper(cardRecord);
      cardList.add(paymentCardWrapper);
    }
    return cardList;
  }

  /**
   * Maps server status codes to local actions: 0 marks the card NORMAL, 1, 3 and 5 delete the card
   * and its related data, and 2 and 4 mark it PAUSE. For example, status 4 pauses the card and
   * returns the DAO's update result.
   */
  public static final boolean hceCardStatusUpdate(Context context, String tokenPan, int status, String validDate)
  {
    String message = MessageFormat.format("[hceCardStatusUpdate] context={0},tokenPan={1},status={2},validDate={3}", new Object[] { context, tokenPan, Integer.valueOf(status), validDate});
    Logger.debug(message);
    // Looks up the card first, so an unknown tokenPan returns false before any update or delete
    // runs.
    if (CardDao.getCardByTokenPan(context, tokenPan) == null) {
      Logger.error("[hceCardStatusUpdate] 不存在这张卡片，直接返回false");
      return false;
    }

    StringBuilder sb;
    boolean updateResult;
    switch (status) {
      case 0:
        updateResult = CardDao.updateCardStatus(context, tokenPan, HCEPaymentCard.CardStatus.NORMAL);
        sb = new StringBuilder();
        sb.append("[hceCardStatusUpdate] 设置卡片为正常状态结果：");
        sb.append(updateResult);
        Logger.debug(sb.toString());
        break;
      case 1:
      case 3:
      case 5:
        // The DAO takes an array of token PANs, so the single PAN is wrapped in a one-element
        // array.
        updateResult = CardDao.deleteAllRelatedByTokenPans(context, new String[] { tokenPan });
        sb = new StringBuilder();
        sb.append("[hceCardStatusUpdate] 删除卡片相关数据结果：");
        sb.append(updateResult);
        Logger.debug(sb.toString());
        break;
      case 2:
      case 4:
        updateResult = CardDao.updateCardStatus(context, tokenPan, HCEPaymentCard.CardStatus.PAUSE);
        sb = new StringBuilder();
        sb.append("[hceCardStatusUpdate] 设置卡片为暂停状态结果：");
        sb.append(updateResult);
        Logger.debug(sb.toString());
        break;
      // Any other code, such as 6 or -1, changes nothing and returns false.
      default:
        return false;
    }
    return updateResult;
  }

  /**
   * Returns true only when the JSON parses, respCode is 100, validateData passes and LukDao stores
   * the reply. Every other path logs the cause and returns false.
   */
  public static final boolean hceLukDownload(Context context, String lukJson)
  {
    boolean updateResult = false;
    String str;
    LUKResponse response;
    try {
      // Gson throws on malformed JSON. A null or empty string yields null instead, which the next
      // check catches.
      response = new Gson().fromJson(lukJson, LUKResponse.class);
    }
    catch (Exception e) {
      Logger.error("[handleLukResponse]解析json异常", e);
      return false;
    }
    if (response == null) {
      Logger.error("[handleLukResponse]解析json异常");
      return false;
    }
    // 100 is the success code; the apply and parameter replies are checked against it too.
    if (response.respCode != 100)
    {
      str = "[handleLukResponse]LUK下载返回状态码错误";
    }
    else if (!response.validateData()) {
      str = "[handleLukResponse]LUK下载返回存在空值";
    }
    else {
      updateResult = LukDao.insertLukByLukResponse(context, response);
      if (updateResult) {
        str = "[handleLukResponse]LUK下载返回数据库操作成功";
      } else {
        str = "[handleLukResponse]LUK下载返回数据库操作失败";
      }
    }
    Logger.debug(str);
    return updateResult;
  }

  /**
   * Both replies must succeed for a true result. applyJson is handled fully before paramJson is
   * even parsed, so a bad param reply still returns false after the apply data was written.
   */
  public static final boolean hcePersonalization(Context context, String applyJson, String paramJson) {
    String str;
    // The database is opened here so the transaction below can wrap every write step.
    SQLiteDatabase db = new DBManager.DBOpenCloseHelper()
            .openDB(context);
    try {
      // Each early return below skips setTransactionSuccessful, so the finally block ends the
      // transaction without marking it successful.
      db.beginTransaction();
      if (TextUtils.isEmpty(applyJson)) {
        str = "[云卡申请]云卡申请返回数据为空";
        Logger.error(str);
        return false;
      }
      HCECardApplyResponse hceCardApplyResp;
      try {
        hceCardApplyResp = new Gson().fromJson(applyJson, HCECardApplyResponse.class);
      } catch (Exception ex) {
        Logger.error("[云卡申请]解析json异常", ex);
        return false;
      }

      if (hceCardApplyResp == null) {
        str = "[云卡申请]解析json异常";
        Logger.error(str);
        return false;
      }
      if (hceCardApplyResp.respCode != 100) {
        str = "[云卡申请]云卡申请返回数据状态码错误，respCode=" + hceCardApplyResp.respCode + "，respReason=" + hceCardApplyResp.respReason;
        Logger.error(str);
        return false;
      }
      if (!hceCardApplyResp.validateData()) {
        str = "[云卡申请]云卡申请返回数据存在空值";
        Logger.error(str);
        return false;
      }
      // The card is always saved as PBOC_DEBIT, whatever the reply contains.
      boolean saveCardRecordResult = CardDao.saveApplyResponse(context, hceCardApplyResp.hceCardResponse, HCEPaymentCard.CardType.PBOC_DEBIT.toString());

      if (!saveCardRecordResult) {
        str = "[云卡申请]云卡申请数据库存储数据失败";
        Logger.error(str);
        return false;
      }
      Logger.error("[云卡申请]云卡申请成功");

      HCECardParamResponse hceCardParamResp;
      try
      {
        // paramJson is not checked for emptiness; an empty or null string makes Gson return null,
        // which the check below rejects.
        hceCardParamResp = new Gson().fromJson(paramJson, HCECardParamResponse.class);
      }
      catch (Exception ex) {
        Logger.error("[handleHceCardParamResponse]解析json异常", ex);
        return false;
      }
      if (hceCardParamResp == null) {
        str = "[handleHceCardParamResponse]解析json异常";
        Logger.error(str);
        return false;
      }
      if (hceCardParamResp.respCode != 100) {
        str = "[handleHceCardParamResponse]请求云卡参数下载返回状态码错误";
        Logger.debug(str);
        return false;
      }
      if (!hceCardParamResp.validateData()) {
        str = "[handleHceCardParamResponse]请求云卡参数下载返回存在空值";
        Logger.debug(str);
        return false;
      }
      boolean hceCardParamSaveResult = CardDao.saveParamResponse(context, hceCardParamResp);

      if (hceCardParamSaveResult) {
        str = "[handleHceCardParamResponse]云卡参数下载数据库操作成功";
        Logger.debug(str);

        // After the parameters are saved, a config entry is also written; if that write fails, the
        // method returns false without committing.
        hceCardParamSaveResult = HceConfigStore.setConfig(context, "unionpay_mobileKeyConf", HandleData.bytesToHexString1("HCEHCEHCEHCEHCEH".getBytes()));

        if (!hceCardParamSaveResult) {
          return false;
        }
        // This is the only place that marks the transaction successful.
        db.setTransactionSuccessful();
        return true;
      }
      str = "[handleHceCardParamResponse]云卡参数下载数据库操作失败";
      Logger.debug(str);
      return false;
    }
    finally {
      db.endTransaction();
    } 
  }

  public static final void setContext(Context context) {
    // Stores the application context rather than the one passed in, so the static field does not
    // keep an Activity alive.
    HceConfig.appContext = context.getApplicationContext();
  }

  public static final void setYikatongInterface(YikatongInterface yikatongInterface) {
    mYikatongInterface = yikatongInterface;
  }

  public static final boolean setDefaultPaymentCard(Context context, String tokenPan) {
    return CardDao.deleteCard(context, tokenPan);
  }

  /**
   * CardEmulation and the change-default action exist from API level 19.
   */
  @TargetApi(19)
  public static final void setDefaultHCEAPP(Activity context) {
    try {
      NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
      // Devices without NFC return no adapter, so the method exits quietly.
      if (adapter == null) {
        return;
      }
      CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(context));
      ComponentName paymentServiceComponent = new ComponentName(context, PBOCService.class.getCanonicalName());
      // If PBOCService is already the default for the payment category, no dialog is shown.
      boolean isDefault = cardEmulation.isDefaultServiceForCategory(paymentServiceComponent, "payment");
      if (isDefault) {
        return;
      }
      // Opens the system dialog that asks the user to make this service the payment default. The
      // outcome goes to the activity's onActivityResult with request code 0.
      Intent intent = new Intent("android.nfc.cardemulation.action.ACTION_CHANGE_DEFAULT");
      intent.putExtra("category", "payment");
      intent.putExtra("component", paymentServiceComponent);
      context.startActivityForResult(intent, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
