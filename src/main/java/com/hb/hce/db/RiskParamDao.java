/*
 * Appends one row of LUK update thresholds taken from a server response to HCE_RISK_PARAM. Returns
 * false when the insert fails or any step throws.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;

import com.hb.hce.bean.HCERiskParamsUpdResponse;
import com.hb.hce.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class RiskParamDao {
    public static boolean saveRiskParams(Context ctx, HCERiskParamsUpdResponse msg) {

        try {


            DBManager.DBOpenCloseHelper openCloseHelper=new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = openCloseHelper.openDB(ctx);

            long insertResult;
            try {
                ContentValues values = new ContentValues();

                // Earlier rows are not deleted, so each call adds another row. Any exception here,
                // such as a null msg or a value Integer.valueOf cannot parse, still closes the
                // database through finally before the outer catch returns false.
                values.put("luk_upd_cycle_before_expiry", Integer.valueOf(msg.unionpayCardUpdateParameters.LUKUpdCycleBeforeExpiry));
                values.put("luk_max_threshold", Integer.valueOf(msg.unionpayCardUpdateParameters.LUKMaxThreshold));
                values.put("luk_upd_threshold", Integer.valueOf(msg.unionpayCardUpdateParameters.LUKUpdThreshold));
                values.put("allow_termminated", 1);

                insertResult = db.insert("HCE_RISK_PARAM", null, values);
            } finally {
                openCloseHelper.closeDB();
            }

            if (insertResult <= 0) {
                Logger.log("风险参数更新的时候数据的存储失败");
                return false;
            }
            return true;
        } catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }
    }
}
