/*
 * Stores and queries limited-use key records for cloud cards in the encrypted HCE_LUK table, each
 * row tied to a token PAN. insertLukByLukResponse unpacks a server response into LukRecord rows,
 * decrypting each session key with the mobile key from HceConfigStore, then replaces all rows of
 * that token PAN in one transaction. Lookups match rows by ATC compared as a hex number, and
 * getValidLuk also checks the effective and expiry window. Each method opens its own connection
 * through DBManager.DBOpenCloseHelper and reports failure by logging and returning false or null
 * rather than throwing.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;

import com.selvarel.AesCipher;
import com.hb.hce.bean.LUKResponse;
import com.hb.hce.trade.bean.PBOCData;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.bouncycastle.util.encoders.Base64;

public class LukDao {

    /**
     * Maps every column except _id, which the database assigns on insert; byte-array fields go in
     * as blobs and the rest as text.
     */
    private static ContentValues toContentValues(LukRecord lukRecord) {
        ContentValues values = new ContentValues();
        values.put("token_pan", lukRecord.getTokenPan());
        values.put("luk_id", lukRecord.getLukId());
        values.put("atc", lukRecord.getAtc());
        values.put("effect_date", lukRecord.getEffectDate());
        values.put("expiry_date", lukRecord.getExpiryDate());
        values.put("luk_info", lukRecord.getLukInfo());
        values.put("rfu", lukRecord.getRfu());
        values.put("cryptogram_version_no", lukRecord.getCryptogramVersionNo());
        values.put("derivation_key_index", lukRecord.getDerivationKeyIndex());
        values.put("session_key", lukRecord.getSessionKey());
        values.put("luk_dispersion_param", lukRecord.getLukDispersionParam());
        values.put("mac", lukRecord.getMac());
        values.put("status", lukRecord.getStatus());
        values.put("reason", lukRecord.getReason());
        return values;
    }

    /**
     * Reads by column position, not name, so it depends on a select * over HCE_LUK returning _id
     * followed by these fourteen columns in exactly this order; adding or reordering table columns
     * shifts every index here.
     */
    private static LukRecord fromCursor(Cursor cursor) {
        LukRecord lukRecord = new LukRecord();
        lukRecord.setId(Long.valueOf(cursor.getInt(0)));
        lukRecord.setTokenPan(cursor.getString(1));
        lukRecord.setLukId(cursor.getString(2));
        lukRecord.setAtc(cursor.getString(3));
        lukRecord.setEffectDate(cursor.getString(4));
        lukRecord.setExpiryDate(cursor.getString(5));
        lukRecord.setLukInfo(cursor.getBlob(6));
        lukRecord.setRfu(cursor.getBlob(7));
        lukRecord.setCryptogramVersionNo(cursor.getBlob(8));
        lukRecord.setDerivationKeyIndex(cursor.getBlob(9));
        lukRecord.setSessionKey(cursor.getBlob(10));
        lukRecord.setLukDispersionParam(cursor.getBlob(11));
        lukRecord.setMac(cursor.getBlob(12));
        lukRecord.setStatus(cursor.getString(13));
        lukRecord.setReason(cursor.getString(14));
        return lukRecord;
    }

    /**
     * Returns true only when exactly one row is updated. If no row has that _id, the update is
     * skipped and the result stays true. A null reason stores the CONSUMED status name instead.
     */
    public static final boolean setLukReason(Context context, long _id, PBOCData.LukReason pboclukReason) {
        boolean result = true;
        try {
            DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = openCloseHelper.openDB(context);
            // The query only decides whether to update; the cursor's contents are not read.
            Cursor cursor = db.rawQuery("select * from HCE_LUK where _id=?", new String[]{String.valueOf(_id)});
            if (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                if (pboclukReason != null) {
                    values.put("reason", pboclukReason.toString());
                } else {
                    values.put("reason", PBOCData.LukStatus.CONSUMED.toString());
                }
                int r = db.update("HCE_LUK", values, "_id=?", new String[]{String.valueOf(_id)});
                if (r != 1) {
                    result = false;
                }
            }
            cursor.close();

            openCloseHelper.closeDB();

        } catch (Exception ex) {
            result = false;
            Logger.logException(ex);
        }

        return result;
    }

    /**
     * Updates without a prior lookup, so an unknown _id gives zero updated rows and a false
     * result. A null status is stored as CONSUMED.
     */
    public static final boolean setLukStatusById(Context context, long _id, PBOCData.LukStatus pboclukStatus) {
        boolean result = true;
        try {
            DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = openCloseHelper.openDB(context);
            ContentValues values = new ContentValues();
            if (pboclukStatus != null) {
                values.put("status", pboclukStatus.toString());
            } else {
                values.put("status", PBOCData.LukStatus.CONSUMED.toString());
            }
            int result_count = db.update("HCE_LUK", values, "_id=?", new String[]{String.valueOf(_id)});

            Logger.log("[setLukStatusById] 更新数据条数: " + result_count);
            if (result_count == 0) {
                result = false;
            }
            openCloseHelper.closeDB();
        } catch (Exception ex) {
            result = false;
            Logger.logException(ex);
        }


        return result;
    }


    /**
     * Returns false before touching the database when the response fails validation, a LUK_ID is
     * too short, a LUK does not decode to 44 bytes, or a session key fails to decrypt, so one bad
     * entry rejects the whole batch. If the LUK list is empty, the transaction still deletes every
     * row for the token PAN and returns true.
     */
    public static final boolean insertLukByLukResponse(Context context, LUKResponse lukResponse) {
        try {
            if (lukResponse == null || !lukResponse.validateData()) {
                Logger.log("[insertLukByLukResponse]lukResponse存在空值，不能插入");
                return false;
            }

            // The key is kept as a hex string; its bytes decrypt each encrypted session key below.
            String termLukMaterialKey = HceConfigStore.getMobileKeyConf(context);

            byte[] termLukMaterialKeyBytes = HandleData.HexString2Bytes(termLukMaterialKey);

            byte[] LUKInfo;
            byte[] Rfu;
            byte[] CryptoVersion;
            byte[] DerivKeyIndex;
            byte[] SessionKeyTrunc;
            byte[] LukDispersParam;
            byte[] Mac;

            ArrayList<LukRecord> luks = new ArrayList<LukRecord>();

            for (LUKResponse.UnionpayCardLimitedUseKeys.Q_UICC_LUK qUICC_LUK :
                    lukResponse.unionpayCardLimitedUseKeys.qUICC_LUKs) {

                String LUK_ID = qUICC_LUK.LUK_ID;
                String LUKString = qUICC_LUK.LUK;

                LUK_ID.substring(0, 34);
                // LUK_ID layout: characters 34 to 37 are the 4-hex-digit ATC, 38 to 45 the
                // effective date, and 46 to 53 the expiry date, both yyMMddHH as getValidLuk
                // parses them. An ID shorter than 54 characters makes substring throw, and the
                // outer catch returns false.
                String ATC = LUK_ID.substring(34, 38);
                String EffectDate = LUK_ID.substring(38, 46);
                String ExpireDate = LUK_ID.substring(46, 54);


                byte[] LUKBytes = Base64.decode(LUKString);

                Logger.log("[insertLukByLukResponse]download ATC : " + ATC);
                Logger.log("[insertLukByLukResponse]download LUK length : " + (LUKBytes == null ? 0 : LUKBytes.length));

                // Checking the length first keeps the fixed-offset copies below in bounds.
                if (LUKBytes == null || LUKBytes.length != 44) {

                    Logger.log("[insertLukByLukResponse]luk解码后长度不符合，应该是44字节");

                    return false;

                } else {
                    // The 44 bytes are laid out as one byte each for info, RFU, cryptogram version
                    // and derivation key index, then 16 bytes of encrypted session key, 16 of
                    // dispersion parameter and an 8-byte MAC: 4 + 16 + 16 + 8 = 44.
                    LUKInfo = new byte[]{LUKBytes[0]};

                    Rfu = new byte[]{LUKBytes[1]};

                    CryptoVersion = new byte[]{LUKBytes[2]};

                    DerivKeyIndex = new byte[]{LUKBytes[3]};

                    SessionKeyTrunc = Arrays.copyOfRange(LUKBytes, 4, 20);

                    LukDispersParam = Arrays.copyOfRange(LUKBytes, 20, 36);

                    Mac = Arrays.copyOfRange(LUKBytes, 36, 44);

                    //解密会话密钥
                    byte[] SessionKey = AesCipher.decryptEcb128(SessionKeyTrunc, termLukMaterialKeyBytes);

                    // Only the decrypted session key is stored; the encrypted bytes are discarded.
                    if (SessionKey == null) {
                        Logger.log("[insertLukByLukResponse]session_key解密失败");
                        return false;
                    }

                    LukRecord luk = new LukRecord();
                    luk.setTokenPan(lukResponse.unionpayCardLimitedUseKeys.tokenPan);
                    luk.setLukId(LUK_ID);
                    luk.setAtc(ATC);
                    luk.setEffectDate(EffectDate);
                    luk.setExpiryDate(ExpireDate);
                    luk.setLukInfo(LUKInfo);
                    luk.setRfu(Rfu);
                    luk.setCryptogramVersionNo(CryptoVersion);
                    luk.setDerivationKeyIndex(DerivKeyIndex);
                    luk.setSessionKey(SessionKey);//解密之后的会话密钥
                    luk.setLukDispersionParam(LukDispersParam);
                    luk.setMac(Mac);
                    // New keys start as READY with a null reason; setLukStatusById and
                    // setLukReason later overwrite these.
                    luk.setStatus(PBOCData.LukStatus.READY.toString());

                    luk.setReason((String) null);
                    luks.add(luk);
                }
            }

            Logger.log("[insertLukByLukResponse] test luks===========");

            for (LukRecord lukRecord :
                    luks) {

                Logger.log("token pan=" + lukRecord.getTokenPan());
                Logger.log("atc=" + lukRecord.getAtc());
                Logger.log("Effect_date=" + lukRecord.getEffectDate());
                Logger.log("Expiry_date=" + lukRecord.getExpiryDate());
                Logger.log("Luk_info=" + HandleData.bytesToHexString1(lukRecord.getLukInfo()));

                Logger.log("----------------------------");
            }

            Logger.log("[insertLukByLukResponse] test luks===========");


            // The database is opened only after every LUK has been parsed and decrypted, so a
            // parse or decryption failure leaves no partial changes.
            DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = openCloseHelper.openDB(context);
            // The delete and the inserts share one transaction. Unless setTransactionSuccessful is
            // reached, endTransaction rolls back and the card keeps its previous LUKs.
            db.beginTransaction();

            int deleteRet;
            boolean insertRet = true;
            boolean replaceRet = false;

            try {
                //删除该云卡所有的luk
                deleteRet = db.delete("HCE_LUK", "token_pan=?", new String[]{String.valueOf(lukResponse.unionpayCardLimitedUseKeys.tokenPan)});

                Logger.log("[insertLukByLukResponse]已删除luk的条数：" + deleteRet);

                long ret;
                for (LukRecord lukRecord :
                        luks) {
                    ret = db.insert("HCE_LUK", null, toContentValues(lukRecord));
                    // insert returns the new row id, or -1 on failure. The first failure stops the
                    // loop and leaves the transaction uncommitted.
                    if (ret <= 0) {
                        insertRet = false;
                        break;
                    }
                }

                if (insertRet) {
                    db.setTransactionSuccessful();
                    replaceRet = true;
                }
            } catch (Exception ex) {
                replaceRet = false;
                Logger.logException(ex);
            } finally {
                db.endTransaction();
            }

            openCloseHelper.closeDB();

            // insertRet alone is not enough: an exception after the inserts leaves it true while
            // replaceRet is false.
            if (insertRet && replaceRet) {
                return true;
            }

            Logger.log("根据LUKResponse来插入LUK失败");
            return false;
        } catch (Exception ex) {
            Logger.logError("[insertLukByLukResponse]插入异常", ex);
        }


        return false;
    }


    /**
     * Returns true when a stored row for the token PAN has the same ATC, compared as hex integers,
     * so leading zeros do not matter: "000A" matches a stored "0A", since both are 10. No rows
     * gives false, and so does any error, such as an ATC that is not valid hex.
     */
    public final static boolean isLukIndexUsed(Context context, String token_pan, String ATC) {
        boolean result = true;

        ArrayList<String> ATCs = new ArrayList<String>();

        try {

            DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = openCloseHelper.openDB(context);

            Cursor cursor = db.rawQuery("select * from HCE_LUK where token_pan=?", new String[]{token_pan});

            while (cursor.moveToNext()) {
                // Column 3 is atc, in the column order fromCursor relies on.
                ATCs.add(cursor.getString(3));
            }

            if (ATCs != null) {


                result = false;


                int luk_atc_int = Integer.parseInt(ATC, 16);

                for (String curATC :
                        ATCs) {
                    int cur_atc_int = Integer.parseInt(curATC, 16);
                    if (luk_atc_int == cur_atc_int) {
                        result = true;//luk已经使用过了
                        break;
                    }
                }
            }
            cursor.close();
            openCloseHelper.closeDB();

        } catch (Exception ex) {
            result = false;
            Logger.logException(ex);
        }


        return result;

    }

    /**
     * Deletes the rows for each listed luk_id in one transaction. Each ID must remove at least one
     * row; otherwise everything is rolled back and false is returned. A repeated ID therefore
     * fails, because its second delete finds nothing. An empty list returns true without opening
     * the database, and a null context or list returns false.
     */
    public static final boolean deleteLukByIds(Context ctx, List<String> luk_ids) {

        int detelteRet;
        boolean result = true;


        if (ctx != null && luk_ids != null) {

            if (luk_ids.size() == 0) {
                return result;
            }

            try {

                DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
                SQLiteDatabase db = dbHelper.openDB(ctx);

                db.beginTransaction();

                boolean replaceRet = false;

                try {

                    for(String luk_id : luk_ids){

                        detelteRet = db.delete("HCE_LUK", "luk_id=?", new String[]{luk_id});

                        if (detelteRet > 0) {
                            result = true;
                        } else {
                            result = false;
                            break;
                        }
                    }

                    if (result) {
                        db.setTransactionSuccessful();

                        replaceRet = true;
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                    replaceRet = false;
                } finally {
                    db.endTransaction();
                }

                dbHelper.closeDB();

                // An exception mid-loop can leave result true from an earlier ID, so replaceRet
                // decides whether the commit was reached.
                result = result && replaceRet;

                if (!result) {
                    Logger.log("根据LUK_ID的列表删除LUK数据失败");
                }
            } catch (Exception ex) {
                result = false;
                Logger.logException(ex);
            }

        } else {
            result = false;
            Logger.log("[deleteLUKByLUK_IDs]入参有误");
        }
        return result;
    }

    /**
     * Removes all LUK rows of each listed token PAN in one transaction. Delete counts are not
     * checked, so a PAN with no rows still succeeds. Only an exception, including one from a null
     * array, rolls back and returns false.
     */
    public static boolean deleteLukByTokenPans(Context context, String[] tokenPans) {
        try {

            DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = openCloseHelper.openDB(context);

            boolean replaceRet = false;


            db.beginTransaction();
            try {
                for (String token_pan :
                        tokenPans) {
                    db.delete("HCE_LUK", "token_pan=?", new String[]{token_pan});

                }
                db.setTransactionSuccessful();

                replaceRet = true;

            } catch (Exception ex) {
                replaceRet = false;
                Logger.logException(ex);
            } finally {
                db.endTransaction();
            }

            openCloseHelper.closeDB();

            if (replaceRet == false) {
                Logger.log("CPS库批量删除指定云卡对应的LUK失败");
                return false;
            }

            return true;

        } catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }

    }

    /**
     * Returns the row for this token PAN whose ATC equals the given one as a hex number and whose
     * yyMMddHH effective and expiry times strictly enclose the current time. Returns null when
     * none qualifies or on any error.
     */
    public static final LukRecord getValidLuk(Context context, String token_pan, String ATC) {
        LukRecord result = null;

        try {

            DBManager.DBOpenCloseHelper dbHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = dbHelper.openDB(context);

            Cursor cursor = db.rawQuery("select * from HCE_LUK where token_pan=?", new String[]{token_pan});

            int luk_atc_int = Integer.parseInt(ATC, 16);

            // The loop does not stop at a match, so when several rows qualify, the last one read
            // is returned.
            while (cursor.moveToNext()) {

                int cur_atc_int = Integer.parseInt(cursor.getString(3), 16);

                if (luk_atc_int == cur_atc_int) {

                    LukRecord luk = LukDao.fromCursor(cursor);

                    // Both bounds are exclusive: at exactly the effective or the expiry instant,
                    // the row is not returned.
                    long effectTime = HandleData.date2time(luk.getEffectDate(), "yyMMddHH");
                    long expireTime = HandleData.date2time(luk.getExpiryDate(), "yyMMddHH");

                    long currentTime = System.currentTimeMillis();

                    // 只保留当前时间处于有效期内的记录
                    if (currentTime > effectTime && currentTime < expireTime) {
                        result = luk;
                    }
                }
            }

            cursor.close();
            dbHelper.closeDB();

        } catch (Exception ex) {
            result = null;
            Logger.logException(ex);
        }


        return result;
    }
}
