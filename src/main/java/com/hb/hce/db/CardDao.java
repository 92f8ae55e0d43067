/*
 * Reads and writes cloud-payment card data in an encrypted SQLCipher database, mainly the HCE_CARD
 * table, with all methods static and keyed by token_pan. A card starts with saveApplyResponse,
 * which inserts a row in status CLOUD_CARD_REQUESTED. saveParamResponse then fills that same row
 * with the downloaded profile and default tag values and sets it to NORMAL, and later calls change
 * status, ATC or identity fields or delete rows by token. Each database method opens the database
 * through a new DBManager.DBOpenCloseHelper and closes it after its work, and most turn exceptions
 * into a false or null result. Reads map rows by column position in fromCursor, so the table's
 * column order and that method must stay in step.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.hb.hce.bean.HCECardApplyResponse;
import com.hb.hce.bean.HCECardParamResponse;
import com.hb.hce.bean.HCECardUpdateResponse;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * <p>
 * 云闪付卡相关增、删、改、查操作的类
 * <p/>
 */
public class CardDao {

    /**
     * boolean转换成int 1为true、0为false
     */
    private static int booleanToInt(boolean value) {
        // SQLite has no boolean type, so flags are stored as 1 or 0 in an integer column.
        return (value ? 1 : 0);
    }

    /**
     * int转换成boolean 1为true、else为false
     */
    private static boolean intToBoolean(int value) {
        // Only 1 maps to true; 0 and any other stored integer read back as false.
        return (value == 1);
    }

    /**
     * 将CardRecord的属性赋值给ContentValues
     */
    private static ContentValues toContentValues(CardRecord from) {
        // Only the profile columns are filled; token_pan and _id are not put. The result is
        // therefore suited to an update keyed by token_pan, and columns left out keep their stored
        // values. Example: a record with clSupported true yields cl_supported = 1.
        final ContentValues values = new ContentValues();

        values.put("luk_url", from.getLukUrl());
        values.put("profile_version", from.getProfileVersion());
        values.put("dc_id", from.getDcId());
        values.put("cl_supported", booleanToInt(from.getClSupported()));
        values.put("rl_supported", booleanToInt(from.getRlSupported()));
        values.put("status", from.getStatus());
        values.put("aid", from.getAid());
        values.put("ppse_fci", from.getPpseFci());
        values.put("payment_fci", from.getPaymentFci());
        values.put("pan_5a", from.getPan());
        values.put("pan_seq_number_5f34", from.getPanSequenceNumber());
        values.put("cardholder_name_5f20", from.getCardholderName());
        values.put("app_expiry_date_5f24", from.getAppExpiryDate());
        values.put("app_effective_date_5f25", from.getAppEffectiveDate());
        values.put("aip_82", from.getAip());
        values.put("track2_equivalent_data_57", from.getTrack2EquivalentData());
        values.put("app_label_50", from.getAppLabel());
        values.put("app_usage_control_9f07", from.getAppUsageControl());
        values.put("issuer_country_code_5f28", from.getIssuerCountryCode());
        values.put("card_product_info_9f63", from.getCardProductInfo());
        values.put("issuer_data_9f10", from.getIssuerData());
        values.put("cvm_reset_timeout", from.getCvmResetTimeout());
        values.put("cardholder_validators", from.getCardholderValidators());

        return values;
    }

    /**
     * The stored default pay card number is used. When it is empty, this returns null without
     * opening the database.
     */
    public static final CardRecord getDefaultCard(Context context) {
        String tokenPan = HceConfigStore.getDefaultPaycardNo(context);
        if (TextUtils.isEmpty(tokenPan)) {
            Logger.info("没有设置默认支付卡，返回null");
            return null;
        }
        // Returns null as well when no HCE_CARD row carries the stored number.
        return getCardByTokenPan(context, tokenPan);
    }

    /**
     * 按HCE_CARD表的列顺序把当前行读成CardRecord
     */
    private static CardRecord fromCursor(Cursor cursor) {
        // Reads the row by position, not by column name, so it only works with a "select *" on
        // HCE_CARD whose columns are in this exact order (index 0 is _id, 1 is token_pan, and so
        // on up to 42). Adding or reordering a table column shifts every later index.
        CardRecord record = new CardRecord();
        record.setId(Long.valueOf(cursor.getInt(0)));
        record.setTokenPan(cursor.getString(1));
        record.setColumn2(cursor.getString(2));
        record.setColumn3(cursor.getString(3));
        record.setColumn4(cursor.getString(4));
        record.setColumn5(cursor.getString(5));
        record.setColumn6(cursor.getString(6));
        record.setColumn7(cursor.getString(7));
        record.setLukUrl(cursor.getString(8));
        record.setProfileVersion(cursor.getString(9));
        record.setDcId(cursor.getString(10));
        // A stored 1 becomes Boolean.TRUE; anything else becomes FALSE.
        record.setClSupported(Boolean.valueOf(intToBoolean(cursor.getInt(11))));
        record.setRlSupported(Boolean.valueOf(intToBoolean(cursor.getInt(12))));
        record.setStatus(cursor.getString(13));
        record.setColumn14(cursor.getString(14));
        record.setAid(cursor.getString(15));
        record.setPpseFci(cursor.getString(16));
        record.setPaymentFci(cursor.getString(17));
        record.setPan(cursor.getString(18));
        record.setPanSequenceNumber(cursor.getString(19));
        record.setCardholderName(cursor.getString(20));
        record.setAppExpiryDate(cursor.getString(21));
        record.setAppEffectiveDate(cursor.getString(22));
        record.setAip(cursor.getString(23));
        record.setTrack2EquivalentData(cursor.getString(24));
        record.setAppLabel(cursor.getString(25));
        record.setAppUsageControl(cursor.getString(26));
        record.setIssuerCountryCode(cursor.getString(27));
        record.setCardProductInfo(cursor.getString(28));
        record.setIssuerData(cursor.getString(29));
        record.setColumn30(cursor.getString(30));
        record.setColumn31(cursor.getString(31));
        record.setColumn32(cursor.getString(32));
        record.setColumn33(cursor.getString(33));
        record.setColumn34(cursor.getString(34));
        record.setColumn35(cursor.getString(35));
        record.setColumn36(cursor.getString(36));
        record.setColumn37(cursor.getString(37));
        record.setColumn38(cursor.getString(38));
        record.setColumn39(cursor.getString(39));
        record.setColumn40(cursor.getString(40));
        record.setCvmResetTimeout(Integer.valueOf(cursor.getInt(41)));
        record.setCardholderValidators(cursor.getString(42));
        return record;
    }

    /**
     * Held only in memory as a static field, so it is shared by all callers in the process and
     * starts as null in each new process; nothing here persists it.
     */
    private static String defaultCardAid;

    public static final String getDefaultCardAid() {
        return defaultCardAid;
    }

    public static final void setDefaultCardAid(String aid) {
        // This value is kept apart from the default pay card number used by getDefaultCard.
        defaultCardAid = aid;
    }

    /**
     * <p>
     * 【存储云闪付申请接口】<br>
     * 保存云闪付申请接口返回的数据。<br>
     */
    public static boolean saveApplyResponse(Context context, HCECardApplyResponse.HCECardResponse obj, String cardType) {
        // Replaces any earlier row for the same token with a fresh minimal row and records the
        // activation request URL, then reports success only if both parts worked.
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = dbHelper.openDB(context);
            long newId;
            boolean setConfigSuccess;
            /*
             * 在事务中清空老数据、插入卡信息并保存申请激活url
             */
            try {
                // The delete and the insert are grouped in one transaction so that the old row is
                // removed and the new row is added in a single commit.
                db.beginTransaction();
                // 清空数据(先清掉相同token_pan的老数据)
                int count = db.delete("HCE_CARD", "token_pan=?", new String[]{obj.tokenPan});
                if (count < 0) {
                    Logger.error("云卡申请响应数据的存储-", "清空数据失败");
                    dbHelper.closeDB();
                    return false;
                }
                // 第一步：存储云闪付卡信息
                ContentValues values = new ContentValues();
                values.put("token_pan", obj.tokenPan);
                values.put("card_pan", obj.cardPan);
                values.put("valid_date", obj.validDate);
                values.put("expiry_date", obj.expiryDate);
                values.put("card_logo", obj.cardLogo);
                values.put("card_type", cardType);// 标记卡的类型
                values.put("status", HCEPaymentCard.CardStatus.CLOUD_CARD_REQUESTED.toString());
                // SQLiteDatabase.insert returns the new row id, or -1 on failure; the check after
                // the transaction relies on this.
                newId = db.insert("HCE_CARD", null, values);
                // 第二步：存储申请激活url
                setConfigSuccess = HceConfigStore.setConfig(context, obj.tokenPan + "unionpay_activationRequestUrl", obj.activationRequestUrl);
                // The transaction is committed whatever newId and setConfigSuccess hold; the
                // outcome is judged only after the finally block.
                db.setTransactionSuccessful();
            } finally {
                // Runs on every exit from the inner try, including an exception from insert or
                // setConfig, which then reaches the outer catch.
                db.endTransaction();
                dbHelper.closeDB();
            }
            // 第三步根据结果判断状态并返回
            if (newId > 0 && setConfigSuccess) {
                return true;
            } else {
                Logger.error("云卡申请响应数据的存储失败");
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * <p>
     * 【存储云闪付参数下载接口】<br>
     * 保存参数下载接口返回的数据，并初始化交易相关的默认参数。<br>
     */
    public static boolean saveParamResponse(Context context, HCECardParamResponse obj) {
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            // 第一步：
            CardRecord record = new CardRecord();
            // Reads deep into the nested response objects. A null at any level, or an empty
            // validator list entry, throws, and the outer catch turns that into false.
            record.setTokenPan(obj.unionpayCardProfile.tokenPan);
            record.setLukUrl(obj.unionpayCardProfile.lukURL);
            record.setProfileVersion(obj.unionpayCardProfile.profileVersion);
            // QUICC_CP
            HCECardParamResponse.UnionpayCardProfile.QUICC_CP quicc_cp = obj.unionpayCardProfile.qUICC_CP;
            record.setDcId(quicc_cp.DC_ID);
            record.setClSupported(quicc_cp.CL_Supported);
            record.setRlSupported(quicc_cp.RL_Supported);
            // ContactlessPaymentData
            HCECardParamResponse.UnionpayCardProfile.ContactlessPaymentData contactlessPaymentData = quicc_cp.CP_MPP.contactlessPaymentData;
            record.setAid(contactlessPaymentData.AID);
            record.setPpseFci(contactlessPaymentData.PPSE_FCI);
            record.setPaymentFci(contactlessPaymentData.Payment_FCI);
            record.setPan(contactlessPaymentData.PAN);
            record.setPanSequenceNumber(contactlessPaymentData.PAN_SequenceNumber);
            record.setCardholderName(contactlessPaymentData.cardholderName);
            record.setAppExpiryDate(contactlessPaymentData.applicationExpiryDate);
            record.setAppEffectiveDate(contactlessPaymentData.applicationEffectiveDate);
            record.setAip(contactlessPaymentData.AIP);
            record.setTrack2EquivalentData(contactlessPaymentData.track2_equivalentData);
            record.setAppLabel(contactlessPaymentData.applicationLabel);
            record.setAppUsageControl(contactlessPaymentData.applicationUsageControl);
            record.setIssuerCountryCode(contactlessPaymentData.issuerCountryCode);
            record.setCardProductInfo(contactlessPaymentData.cardProductInformation);
            record.setIssuerData(contactlessPaymentData.issuerData);
            // CP_BL
            HCECardParamResponse.UnionpayCardProfile.CP_BLObj cpbl = quicc_cp.CP_BL;
            record.setCvmResetTimeout(Integer.valueOf(cpbl.CVM_ResetTimeout));
            List<HCECardParamResponse.UnionpayCardProfile.CP_BLObj.CardholderValidator> cardholderValidators = cpbl.cardholderValidators;
            // Joins the CVM values with commas and no trailing comma. ["A","B","C"] gives "A,B,C",
            // one item gives "A", and an empty list gives "".
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < cardholderValidators.size(); i++) {
                String cvm = cardholderValidators.get(i).CVM;
                if (i != cardholderValidators.size() - 1) { // 最后一项不加","
                    cvm = cvm + ",";
                }
                buffer.append(cvm);
            }
            record.setCardholderValidators(buffer.toString());
            // 第二步：其他参数进行默认初始化
            record.setStatus(HCEPaymentCard.CardStatus.NORMAL.toString());
            // 第三步：存储数据
            SQLiteDatabase db = dbHelper.openDB(context);
            // The row must already exist, because the data is written with update, not insert.
            // removeDuplicateCards returns false when no row has this token, so parameters for a
            // card that was never applied for are rejected. When several rows match, it trims them
            // to one.
            if (!removeDuplicateCards(db, db.rawQuery("select _id from HCE_CARD where token_pan=?", new String[]{obj.unionpayCardProfile.tokenPan}))) {
                dbHelper.closeDB();
                return false;
            }
            // toContentValues omits token_pan, which is fine here because the update below finds
            // the row by token_pan.
            ContentValues contentValues = toContentValues(record);
            // 额外添加的下载完参数就应该有的数据
            contentValues.put("atc", "0000");
            contentValues.put("app_currency_code_9f51", "0156");
            contentValues.put("available_offspendingamount_9f5d", "000000000000");
            contentValues.put("pdol_9f38", "9F66049F02069F03069F1A0295055F2A029A039C019F3704");
            contentValues.put("cvm_quota_9f6b", "000000000000");
            contentValues.put("card_add_process_9f68", "0010f000");
            contentValues.put("card_trans_quali_9f6c", "C000");
            contentValues.put("seq_counter", "0000");
            contentValues.put("tag_9f19", "01020304050607");
            contentValues.put("tag_9f27", "80");
            contentValues.put("cvm_8e", "000000000000000042031E031F00");
            // After the duplicate removal, this update targets the single remaining row.
            int count = db.update(
                    "HCE_CARD",
                    contentValues,
                    "token_pan=?",
                    new String[]{record.getTokenPan()});

            dbHelper.closeDB();
            // Zero updated rows is treated as failure.
            if (count <= 0) {
                Logger.error("云卡参数存储-", "数据库操作失败");
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * 通过参数更新接口
     */
    public static final boolean updateByUpdateResponse(Context context, HCECardUpdateResponse.HceCardUpdateObj obj) {
        // Rejects a missing object or an empty tokenPan before the database is opened.
        if (obj == null || TextUtils.isEmpty(obj.tokenPan)) {
            Logger.error("[updateByHceCardUpdateResponse] obj为空或者tokenPan为空！");
            return false;
        }
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = dbHelper.openDB(context);
            boolean result = false;
            db.beginTransaction();
            try {
                // 更新HCE_CARD表相关数据
                {
                    // Only non-empty fields are put, so a field absent from the response keeps its
                    // stored value instead of being cleared.
                    ContentValues values = new ContentValues();
                    if (!TextUtils.isEmpty(obj.cardPan)) {
                        values.put("card_pan", obj.cardPan);
                    }
                    if (!TextUtils.isEmpty(obj.tokenPan)) {
                        values.put("token_pan", obj.tokenPan);
                    }
                    if (!TextUtils.isEmpty(obj.validDate)) {
                        values.put("valid_date", obj.validDate);
                    }
                    if (!TextUtils.isEmpty(obj.expiryDate)) {
                        values.put("expiry_date", obj.expiryDate);
                    }
                    if (!TextUtils.isEmpty(obj.cardLogo)) {
                        values.put("card_logo", obj.cardLogo);
                    }

                    // The row is found by oldTokenPan, while token_pan is set to the new tokenPan,
                    // which moves the card to its new token. values always holds at least
                    // token_pan, because the guard above rejected an empty tokenPan.
                    if (!TextUtils.isEmpty(obj.oldTokenPan)) {
                        long count = db.update("HCE_CARD", values, "token_pan=?", new String[]{obj.oldTokenPan});
                        // result is true when at least one row changed. With an empty oldTokenPan
                        // no row is touched, and result stays false at this point.
                        result = (count != 0);// 只要有一行被影响则认为成功
                        Logger.error("[updateByHceCardUpdateResponse] 更新HCE_CARD表相关的数据，结果列：" + count);
                    } else {
                        Logger.error("[updateByHceCardUpdateResponse] oldTokenPan为空，不能更新卡片tokenPan和有效期！");
                    }
                }
                // 更新激活码申请url
                if (!TextUtils.isEmpty(obj.activationRequestURL)) {
                    // result is OR-ed with the config outcome, so the method returns true if
                    // either the row update or the URL save succeeded. For example, 0 rows updated
                    // and the URL saved gives true.
                    result |= HceConfigStore.setConfig(context, obj.tokenPan + "unionpay_activationRequestUrl", obj.activationRequestURL);
                } else {
                    Logger.error("[updateByHceCardUpdateResponse] 激活码申请url为空，不进行更新操作");
                }
                // The transaction commits whatever result holds; result only decides the return
                // value.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            dbHelper.closeDB();
            return result;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    public static final boolean deleteCard(Context context, String tokenPan) {
        // Only stores tokenPan as the default pay card number, which getDefaultCard reads later.
        // No HCE_CARD row is touched.
        return HceConfigStore.setDefaultPaycardNo(context, tokenPan);
    }

    /**
     * 更新云闪付卡的状态
     */
    public static boolean updateCardStatus(Context context, String tokenPan, HCEPaymentCard.CardStatus status) {
        try {
            String logMessage = null;
            // Invalid input and a zero-row update both end at the shared log-and-return-false
            // below.
            if (context == null || TextUtils.isEmpty(tokenPan) || status == null) {
                logMessage = "[updateCardStatus]入参存在无效参数";
            } else {
                DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
                SQLiteDatabase db = dbHelper.openDB(context);
                ContentValues updateValues = new ContentValues();
                // Stores the enum's toString() form, the same form saveApplyResponse and
                // saveParamResponse write, so status strings stay comparable across methods.
                updateValues.put("status", status.toString());
                int count = db.update("HCE_CARD", updateValues, "token_pan=?", new String[]{tokenPan});
                dbHelper.closeDB();
                if (count > 0) {
                    return true;
                } else {
                    logMessage = "更改云卡状态失败";
                }
            }
            Logger.error(logMessage);
            return false;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * 更新云闪付卡的ATC
     */
    public static boolean updateAtc(Context context, String tokenPan, String atc) {
        // Rejects a null context or an empty token or ATC before opening the database.
        if (context == null || TextUtils.isEmpty(tokenPan) || TextUtils.isEmpty(atc)) {
            Logger.error("[updateATC]入参存在无效参数");
            return false;
        }
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = dbHelper.openDB(context);
            ContentValues updateValues = new ContentValues();
            updateValues.put("atc", atc);
            int count = db.update("HCE_CARD", updateValues, "token_pan=?", new String[]{tokenPan});
            dbHelper.closeDB();
            // Only a negative count is treated as failure, so a token with no matching row still
            // returns true.
            if (count < 0) {
                Logger.error("更改云卡状态失败");
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * 根据云闪付卡token删除云闪付卡
     * <p>
     * 操作HCE_CARD表
     */
    public static boolean deleteCardsByTokenPans(Context context, String[] tokenPans) {
        // All or nothing: each token must delete at least one row. The first token that deletes
        // none stops the loop, and the transaction is not marked successful, so earlier deletes in
        // this call are rolled back. For example, ["A","B"] with no row for B leaves A's row in
        // place and returns false. An empty array deletes nothing and returns true.
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = dbHelper.openDB(context);
            boolean deleteSuccess = true, commitSuccess = true;
            try {
                db.beginTransaction();
                for (String tokenPan : tokenPans) {
                    int count = db.delete("HCE_CARD", "token_pan=?", new String[]{tokenPan});
                    if (count <= 0) {
                        deleteSuccess = false;
                        break;
                    }
                }
                if (deleteSuccess) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                commitSuccess = false;
                Logger.error(e);
            } finally {
                db.endTransaction();
            }
            dbHelper.closeDB();
            if (deleteSuccess && commitSuccess) {
                return true;
            } else {
                Logger.error("删除云卡信息的操作失败");
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * 根据云闪付卡token批量更新卡片状态
     * <p>
     * 操作HCE_CARD表
     */
    public static boolean updateStatusByTokenPans(Context context, String[] tokenPans, String status) {
        // Each token must match exactly one row. A token with no row, or one with two duplicate
        // rows (count 2), fails the batch, and the whole batch is rolled back. An empty array
        // returns true.
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = dbHelper.openDB(context);
            boolean updateSuccess = true, commitSuccess = true;
            try {
                db.beginTransaction();
                ContentValues updateValues = new ContentValues();
                updateValues.put("status", status);

                for (String tokenPan : tokenPans) {
                    int count = db.update("HCE_CARD", updateValues, "token_pan=?", new String[]{tokenPan});
                    if (count != 1) {
                        updateSuccess = false;
                        break;
                    }
                }
                if (updateSuccess) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                commitSuccess = false;
                Logger.error(e);
            } finally {
                db.endTransaction();
            }
            dbHelper.closeDB();
            if (updateSuccess && commitSuccess) {
                return true;
            } else {
                Logger.error("CPS库对指定云卡批量进行更新状态失败");
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * <p>
     * This method removes duplicate card entries from HCE_CARD table.
     * Returns false if the cursor holds no card.
     * </p>
     */
    private static boolean removeDuplicateCards(SQLiteDatabase db, Cursor cursor) {
        boolean result = true;
        ArrayList<String> list = new ArrayList<>();
        boolean exists = false;
        // Collects every matching _id and closes the cursor before any delete runs.
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
            exists = true;
        }
        cursor.close();
        if (exists) {
            if (list.size() > 1) {
                int count = list.size();
                // Starting at index 1 keeps the first _id the query returned and deletes the rest.
                // The query has no ORDER BY, so which row survives follows SQLite's return order.
                // The delete counts are not checked.
                for (int i = 1; i < count; i++) {
                    Logger.info("删除多余的数据条目");
                    db.delete("HCE_CARD", "_id=?", new String[]{list.get(i)});
                }
            }
        } else {
            Logger.error("数据库中无卡片数据");
            result = false;
        }
        return result;
    }

    /**
     * 根据卡系统传过来的token获取完整的卡数据 例如：用于支付时获取完整卡信息
     */
    public static final CardRecord getCardByTokenPan(Context context, String tokenPan) {
        // An empty token returns null without opening the database.
        if (TextUtils.isEmpty(tokenPan)) {
            return null;
        }
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            final SQLiteDatabase db = dbHelper.openDB(context);
            Cursor cursor = db.rawQuery("select * from HCE_CARD where token_pan=?",
                    new String[]{tokenPan});
            CardRecord card = null;
            // Only the first matching row is read, even if duplicates exist.
            if (cursor.moveToNext()) {
                card = fromCursor(cursor);
            }
            cursor.close();
            dbHelper.closeDB();
            return card;
        } catch (Exception e) {
            Logger.error(e);
            // An exception returns null, the same value as "not found", so callers cannot tell the
            // two cases apart.
            return null;
        }
    }

    /**
     * 获取所有云闪付卡的完整数据
     */
    public static List<CardRecord> getAllCards(Context context) {
        // An empty table gives an empty list, while an exception gives null. Callers must handle
        // both.
        List<CardRecord> list = new ArrayList<CardRecord>();
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            final SQLiteDatabase db = dbHelper.openDB(context);
            Cursor cursor = db.rawQuery("select * from HCE_CARD", null);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
            cursor.close();
            dbHelper.closeDB();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
        return list;
    }

    /**
     * 根据云闪付卡token删除交易信息
     * <p>
     * 操作HCE_TRANS_VRIFY_LOG表中
     */
    public static boolean deleteTransLogByTokenPans(Context context, String[] tokenPans) {
        // Unlike deleteCardsByTokenPans, a token with no log rows does not fail, because only a
        // negative count stops the loop.
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = dbHelper.openDB(context);
            db.beginTransaction();
            boolean deleteResult = true, commitSuccess = true;
            try {
                for (String tokenPan : tokenPans) {
                    int count = db.delete("HCE_TRANS_VRIFY_LOG", "token_pan=?", new String[]{tokenPan});
                    if (count < 0) {
                        deleteResult = false;
                        break;
                    }
                }
                if (deleteResult) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                commitSuccess = false;
                Logger.error(e);
            } finally {
                db.endTransaction();
            }
            dbHelper.closeDB();
            if (commitSuccess && deleteResult) {
                return true;
            } else {
                Logger.error("删除交易信息的操作失败");
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * 清空所有HCE相关数据库表中的数据
     */
    public static boolean clearAllTables(Context context) {
        // Deletes every row from seven HCE tables in one transaction; a null where clause matches
        // all rows. An exception from any delete skips the commit, so all seven tables keep their
        // rows.
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = dbHelper.openDB(context);
            db.beginTransaction();
            boolean commitSuccess = true;
            try {
                int result1 = 0, result2 = 0, result3 = 0, result4 = 0, result5 = 0, result6 = 0, result7 = 0;
                {
                    result1 = db.delete("HCE_CARD", null, null);
                    result2 = db.delete("HCE_CONFIG", null, null);
                    result3 = db.delete("HCE_LUK", null, null);
                    result4 = db.delete("HCE_PROCESS", null, null);
                    result5 = db.delete("HCE_RISK_PARAM", null, null);
                    result6 = db.delete("HCE_SECRET_KEY", null, null);
                    result7 = db.delete("HCE_TRANS_VRIFY_LOG", null, null);
                }
                if (result1 >= 0 && result2 >= 0 && result3 >= 0 && result4 >= 0 && result5 >= 0 && result6 >= 0 && result7 >= 0) {
                    db.setTransactionSuccessful();
                } else {
                    commitSuccess = false;
                }
            } catch (Exception e) {
                commitSuccess = false;
                Logger.error(e);
            } finally {
                db.endTransaction();
            }
            dbHelper.closeDB();
            if (commitSuccess) {
                return true;
            } else {
                Logger.error("清空数据库表里的所有数据出错");
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Runs the card, LUK and transaction-log deletions in that order, each through its own method,
     * which opens the database and runs its own transaction. The outer transaction opened here
     * surrounds those calls.
     */
    public static final boolean deleteAllRelatedByTokenPans(Context context, String[] tokenPans) {
        try {
            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = dbHelper.openDB(context);
            db.beginTransaction();
            boolean success = true, commitSuccess = true;
            try {
                // &= evaluates every call even after an earlier one returned false. For example,
                // if card deletion fails while the LUK and log deletions succeed, the method
                // returns false, yet the LUK and log rows have already been removed by their own
                // calls.
                success &= deleteCardsByTokenPans(context, tokenPans);// 删除卡
                success &= LukDao.deleteLukByTokenPans(context, tokenPans);// 删除Luk
                success &= deleteTransLogByTokenPans(context, tokenPans);// 删除交易信息
                if (success) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                commitSuccess = false;
                Logger.error(e);
            } finally {
                db.endTransaction();
            }
            dbHelper.closeDB();
            if (success && commitSuccess) {
                return true;
            } else {
                Logger.error("根据tokenPan数组删除数据库中所有相关数据失败");
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }
}
