/*
 * Keeps one process record per token PAN in HCE_PROCESS by deleting that PAN's existing rows and
 * inserting the new row in a single transaction, so a failed insert leaves the old record in
 * place.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.hb.hce.util.Logger;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class ProcessRecordDao {

    /**
     * token_pan is left out when null or empty, so that column takes whatever the table supplies.
     * processDate is stored as its Date.toString() text, and a null date throws here, which
     * saveProcessRecord's outer catch turns into false.
     */
    private static ContentValues buildProcessValues(
            String proof_url,
            String tokenPan,
            String processType,
            String processExt,
            Date processDate,
            int processCount) {

        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(tokenPan)) {
            values.put("token_pan", tokenPan);
        }
        values.put("proof_url", proof_url);
        values.put("process_type", processType);
        values.put("process_extra", processExt);
        values.put("process_date", processDate.toString());
        values.put("process_count", processCount);

        return values;
    }

    public static boolean saveProcessRecord(Context ctx,
                                            String proof_url,
                                            String tokenPan,
                                            String processType,
                                            String processExt,
                                            Date processDate,
                                            int processCount) {
        boolean result = false;
        try {
            DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = openCloseHelper.openDB(ctx);

            ContentValues values = buildProcessValues(proof_url, tokenPan, processType, processExt, processDate, processCount);


            try {
                // The delete count is never negative, so deleting zero rows still counts as
                // success; the outcome rests on insert returning a positive row id. If the insert
                // fails, the transaction is not marked successful and the earlier delete is rolled
                // back.
                db.beginTransaction();
                boolean deleteOK;
                boolean insertOK;

                int deleteRet = db.delete("HCE_PROCESS", "token_pan=?", new String[]{tokenPan});
                deleteOK = deleteRet >= 0;

                long insertRet = db.insert("HCE_PROCESS", null, values);
                insertOK = insertRet > 0;

                if (deleteOK && insertOK) {
                    result = true;
                    db.setTransactionSuccessful();
                } else {
                    result = false;
                }
            } catch (Exception ex) {
                result = false;
                Logger.logException(ex);
            } finally {
                db.endTransaction();
            }

            openCloseHelper.closeDB();
            if (result == false) {
                Logger.log("处理完成后通知确认地址的插入失败");
                return false;
            }

            return true;

        } catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }

    }

}
