/*
 * Keeps named binary secrets in the HCE_SECRET_KEY table, keyed by secret_name: the HTTPS
 * mutual-authentication client certificate, the client private key and the server app certificate.
 * saveHttpsCertificates writes all three through upsertSecret in one transaction and commits only
 * if each write succeeds. The getters read a value back by name through getSecretValue.
 */
package com.hb.hce.db;

import android.content.ContentValues;
import android.content.Context;

import com.hb.hce.util.Logger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SecretKeyDao {

    public static final boolean saveHttpsCertificates(
            Context ctx,
            byte[] clientCertificate,
            byte[] clientPrivateKey,
            byte[] hceServerAppCertificate) {

        boolean result = false;
        try {

            DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = openCloseHelper.openDB(ctx);
            try {
                // If any of the three writes reports no row affected, or throws, the transaction
                // is not marked successful, so endTransaction rolls back all three.
                db.beginTransaction();

                boolean operateCertificate = upsertSecret(db, "clientCertificate", clientCertificate);
                boolean operatePrivateKey = upsertSecret(db, "clientPrivateKey", clientPrivateKey);
                boolean operateHceServerAppCertificate = upsertSecret(db, "hceServerAppCertificate", hceServerAppCertificate);

                if (operateCertificate && operatePrivateKey && operateHceServerAppCertificate) {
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
                Logger.log("向数据库插入https的双向认证证书失败");
                return false;
            }

            return true;

        } catch (Exception ex) {
            Logger.logException(ex);
            return false;
        }
    }


    /**
     * Updates every row carrying this name if one exists, otherwise inserts a new row, and returns
     * whether a row was written. It opens no transaction of its own and runs inside the caller's.
     */
    private static boolean upsertSecret(SQLiteDatabase db, String secret_name, byte[] secret_value) {

        boolean operate = false;
        ContentValues values = new ContentValues();
        values.put("secret_name", secret_name);
        values.put("secret_value", secret_value);

        long returnId = -1l;
        Cursor cursor = db.rawQuery("select _id from HCE_SECRET_KEY where secret_name=?", new String[]{secret_name});

        if (cursor.moveToNext()) {
            int ret = db.update("HCE_SECRET_KEY", values, "secret_name=?", new String[]{secret_name});
            if (ret > 0) {
                operate = true;
            } else {
                operate = false;
            }
        } else {
            returnId = db.insert("HCE_SECRET_KEY", null, values);

            if (returnId > 0) {
                operate = true;
            } else {
                operate = false;
            }
        }
        cursor.close();

        return operate;

    }


    public final static byte[] getServerAppCertificate(Context ctx) {
        return getSecretValue(ctx, "hceServerAppCertificate");
    }


    /**
     * Returns the blob of the first matching row, or null when no row matches or reading fails, so
     * callers cannot tell a missing secret from an error.
     */
    public final static byte[] getSecretValue(Context ctx, String secret_name) {
        byte[] result = null;
        try {

            DBManager.DBOpenCloseHelper openCloseHelper = new DBManager.DBOpenCloseHelper();
            SQLiteDatabase db = openCloseHelper.openDB(ctx);


            Cursor cursor = db.rawQuery("select secret_value from HCE_SECRET_KEY where secret_name=?", new String[]{secret_name});

            while (cursor.moveToNext()) {
                result = cursor.getBlob(0);
                break;
            }

            cursor.close();

            openCloseHelper.closeDB();
        } catch (Exception ex) {
            result = null;
            Logger.logException(ex);
        }
        return result;

    }

    public final static byte[] getClientCertificate(Context ctx) {
        return getSecretValue(ctx, "clientCertificate");
    }

    public final static byte[] getClientPrivateKey(Context ctx) {
        return getSecretValue(ctx, "clientPrivateKey");
    }
}
