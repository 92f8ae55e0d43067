/*
 * Reads and writes string settings as name/value rows in the HCE_CONFIG table of the shared
 * database. Typed wrappers cover fixed names such as the user id, default card number and payment
 * mode. Each public method opens the database through DBOpenCloseHelper and calls closeDB once its
 * queries finish. Writes replace a setting by deleting every row with that name and inserting a
 * fresh one. saveRegistration writes eight registration values in a transaction and commits only
 * if those writes and SecretKeyDao's certificate save all report success.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.hb.hce.bean.InitializeResponse;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.util.Logger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Hce配置信息数据访问类
 */
public class HceConfigStore {

    /**
     * 获取HCE库id
     */
    public static final String getHceLibId(Context context){
        return getConfig(context, "hceLibId");
    }

    /**
     * 获取HCE库配置
     */
    public static String getConfig(Context context,String key){
        try{
            DBManager.DBOpenCloseHelper h = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = h.openDB(context);
            
            String s = null;
            // Only the first matching row is read; when the name has no row, s stays null and null
            // is returned.
            Cursor c = db.rawQuery("select config_value from HCE_CONFIG where config_name=?", new String[]{key});
            if(c.moveToNext())
                s = c.getString(0);
            c.close();                    
            h.closeDB();
            
            return s;
        }catch(Exception e){
            // Any exception is logged and yields null, so a failed read looks the same to callers
            // as an absent key.
            Logger.error(e);
        }
        
        return null;
    }

    /**
     * 保存HCE应用注册信息
     */
    public static final boolean saveRegistration(Context context,InitializeResponse initResponse,
            byte[] clientHttpsCert,byte[] clientHttpsPrivateKey,byte[] serverApplicationCert){
        try{
            DBManager.DBOpenCloseHelper h = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = h.openDB(context);

            // setTransactionSuccessful is reached only when both the config writes and the
            // certificate save succeed; otherwise endTransaction rolls the config rows back.
            db.beginTransaction();
            boolean ok = false;
            try {
                boolean configsOK = saveRegistrationConfigs(db, initResponse);
                boolean certsOK = SecretKeyDao.saveHttpsCertificates(context, clientHttpsCert, clientHttpsPrivateKey, serverApplicationCert);

                ok = configsOK && certsOK;
                if (ok) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                // endTransaction runs in finally so the transaction ends even when a write throws;
                // such an exception leaves ok false.
                db.endTransaction();
            }

            h.closeDB();

            if (!ok) {
                Logger.error("将hce库注册的返回数据存入到数据库中出错");
                return false;
            }
            return true;
        }catch(Exception e){
            Logger.error(e);
        }
        
        return false;
    }

    /**
     * 内部方法：保存公共的注册信息
     */
    private static boolean saveRegistrationConfigs(SQLiteDatabase db,InitializeResponse initResponse){
        // One ContentValues is reused, and each pair of puts overwrites both keys, so each
        // replaceConfig call inserts only the current name and value.
        ContentValues values = new ContentValues();
        
        values.put("config_name", "hceLibId");
        // The nested hceClientRegistration, clientCredentials and unionpay objects are read
        // directly; a null among them throws, which saveRegistration catches and reports as false.
        values.put("config_value", initResponse.hceClientRegistration.hceLibId);
        long k1 = replaceConfig(db, "hceLibId", values);
        
        values.put("config_name", "cer_messageEncryptionKey");
        values.put("config_value", initResponse.hceClientRegistration.clientCredentials.messageEncryptionKey);
        long k2 = replaceConfig(db, "cer_messageEncryptionKey", values);
        
        values.put("config_name", "cer_messageMacKey");
        values.put("config_value", initResponse.hceClientRegistration.clientCredentials.messageMacKey);
        long k3 = replaceConfig(db, "cer_messageMacKey", values);
        
        values.put("config_name", "unionpay_CMS_ID");
        values.put("config_value", initResponse.hceClientRegistration.unionpay.CMS_ID);
        long k4 = replaceConfig(db, "unionpay_CMS_ID", values);
        
        values.put("config_name", "unionpay_cardRequestUrl");
        values.put("config_value", initResponse.hceClientRegistration.unionpay.cardRequestUrl);
        long k5 = replaceConfig(db, "unionpay_cardRequestUrl", values);
        
        values.put("config_name", "unionpay_remoteManagementUrl");
        values.put("config_value", initResponse.hceClientRegistration.unionpay.remoteManagementUrl);
        long k6 = replaceConfig(db, "unionpay_remoteManagementUrl", values);
        
        values.put("config_name", "unionpay_mobileKeyConf");
        values.put("config_value", initResponse.hceClientRegistration.unionpay.mobileKeyConf);
        long k7 = replaceConfig(db, "unionpay_mobileKeyConf", values);
        
        values.put("config_name", "unionpay_mobileKeyMac");
        values.put("config_value", initResponse.hceClientRegistration.unionpay.mobileKeyMac);
        long k8 = replaceConfig(db, "unionpay_mobileKeyMac", values);
        
        // replaceConfig returns -1 when a write fails, so any single failed write makes the whole
        // result false.
        return k1!=-1 && k2!=-1 && k3!=-1 && k4!=-1 && k5!=-1 && k6!=-1 && k7!=-1 && k8!=-1;
    }

    /**
     * 查询云推送ID
     */
    public static final String getCloudPushId(Context context){
        return getConfig(context, "cloudPushId");
    }

    /**
     * 删除HCE配置信息
     */
    public static boolean removeConfig(Context context,String key){
        DBManager.DBOpenCloseHelper h = new DBManager.DBOpenCloseHelper();
        SQLiteDatabase db = h.openDB(context);
        
        boolean ok = true;
        long r = db.delete("HCE_CONFIG", "config_name=?", new String[]{key});
        // Removing a key that has no row counts as a failure: zero deleted rows returns false.
        if(r<=0){
            Logger.error("删除HceConfig失败");
            ok = false;
        }
        h.closeDB();
        return ok;
    }

    /**
     * 设置HCE配置
     */
    public static boolean setConfig(Context context,String key,String value){
        try{
            DBManager.DBOpenCloseHelper h = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = h.openDB(context);
            
            // Existing rows for the key are removed first, so a successful insert leaves one row
            // for that name.
            db.delete("HCE_CONFIG", "config_name=?", new String[]{key});
            
            ContentValues cv = new ContentValues();
            cv.put("config_name", key);
            cv.put("config_value", value);
            long r = db.insert("HCE_CONFIG", null, cv);
            
            h.closeDB();
            // insert returns the new row id, or -1 on failure; r<=0 treats both -1 and 0 as
            // failure.
            if(r<=0){
                Logger.error("HceConfig存储失败");
                return false;
            }else{
                return true;
            }
        }catch(Exception e){
            Logger.error(e);
        }
        
        return false;
    }

    /**
     * 内部方法：替换配置信息
     */
    private static long replaceConfig(SQLiteDatabase db,String key,ContentValues cv){
        int i = db.delete("HCE_CONFIG", "config_name=?", new String[]{key});
        // delete returns the number of removed rows, zero included, so a key with no earlier row
        // still goes on to the insert.
        if(i>=0){
            return db.insert("HCE_CONFIG", null, cv);
        }
        
        return -1;
    }

    /**
     * 查询用户id
     */
    public static final String getUserId(Context context){
        return getConfig(context, "userId");
    }

    /**
     * 保存用户id
     */
    public static final boolean setUserId(Context context,String userId){
        return setConfig(context, "userId", userId);
    }

    /**
     * 获取unionpay_mobileKeyConf配置
     */
    public static final String getMobileKeyConf(Context context){
        return getConfig(context, "unionpay_mobileKeyConf");
    }

    /**
     * 设置默认卡号
     */
    public static final boolean setDefaultPaycardNo(Context context,String cardNo){
        return setConfig(context, "hceCard_defaultPaycardNo", cardNo);
    }

    /**
     * 获取默认卡号
     */
    public static final String getDefaultPaycardNo(Context context){
        return getConfig(context, "hceCard_defaultPaycardNo");
    }

    /**
     * 保存支付模式
     */
    public static final boolean savePaymentMode(Context context, HCEClient.HCEPaymentMode paymentMode){
        // A null mode is stored as PAYMODE_SCREEN_UNLOCK, the same default that getPaymentMode
        // returns.
        if(paymentMode==null)
            paymentMode = HCEClient.HCEPaymentMode.PAYMODE_SCREEN_UNLOCK;
        
        // The mode is stored as its toString text, which getPaymentMode turns back into a constant
        // with valueOf.
        return setConfig(context, "hceCard_paymentMode", paymentMode.toString());
    }

    /**
     * 获取支付模式
     */
    public static final HCEClient.HCEPaymentMode getPaymentMode(Context context){
        String pmString = getConfig(context, "hceCard_paymentMode");
        // A missing, empty or unrecognised value falls back to PAYMODE_SCREEN_UNLOCK, because
        // valueOf failures are silently ignored.
        if(!TextUtils.isEmpty(pmString)){
            try{
                return HCEClient.HCEPaymentMode.valueOf(pmString);
            }catch(Exception e){}
        }
        
        return HCEClient.HCEPaymentMode.PAYMODE_SCREEN_UNLOCK;
    }
}
