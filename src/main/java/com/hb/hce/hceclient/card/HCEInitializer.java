/*
 * Starts HCE library initialization on a background thread and delivers failure callbacks on the
 * Android main thread, and also provides RSA decryption helpers. startInitialize hands the
 * callback and the push registration URL to an InitializeTask on a new thread.
 * notifyInitializeError logs the error and posts it to the callback through a Handler bound to the
 * main looper. Both decode methods decrypt with RSA using PKCS#1 v1.5 padding under a PKCS#8
 * private key and return null on any failure.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.net.ApiUrls;
import com.hb.hce.util.Logger;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;

public class HCEInitializer {
    /**
     * Bound to the main looper when the class loads, so posted callbacks run on the UI thread
     * whichever thread reports the error.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final void startInitialize(Context context, String mobileNo, HCEClient.ClientCallback cb) {
        // Returns at once; the task and any reporting of its outcome happen on the new thread.
        new Thread(new InitializeTask(context, cb, ApiUrls.pushRegisterUrl)).start();
    }

    static final void notifyInitializeError(HCEClient.ClientCallback initializeCallback, HCEError errorCode, String errorMessage) {
        Logger.error("[initialize]error=" + errorCode.toString());
        Logger.error("[initialize]errorMessage=" + errorMessage);
        // With a null callback the error is only logged.
        if (initializeCallback != null) {
            mainHandler.post(new InitializeErrorCallback(initializeCallback, errorCode, errorMessage));
        }
    }

    /**
     * Any failure in key parsing or decryption, such as input that is not exactly one ciphertext
     * block for the key size, is logged and yields null, so callers must check for null.
     */
    static final byte[] decodeRsaByDefaultPrivateKey(byte[] encryData) {
        try {
            // PKCS#8 格式的 RSA 私钥 (base64)
            String content = "PKCS8_PRIVATE_KEY_BASE64_PLACEHOLDER";
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec2 = new PKCS8EncodedKeySpec(Base64.decode(content));
            KeyFactory keyFactory2 = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory2.generatePrivate(pkcs8EncodedKeySpec2);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decodedData = cipher.doFinal(encryData);
            return decodedData;
        } catch (Exception e) {
            Logger.error("[decodeRsaByDefaultPrivateKey]异常", e);
        }
        return null;
    }

    static final byte[] decodeRsaByHcePrivateKey(byte[] encryData, byte[] privateKey) {
        try {
            // privateKey must be raw PKCS#8 DER bytes; unlike the default-key variant, no Base64
            // decoding is applied.
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec2 = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFactory2 = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory2.generatePrivate(pkcs8EncodedKeySpec2);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decodedData = cipher.doFinal(encryData);
            return decodedData;
        } catch (Exception e) {
            Logger.error("[decodeRsaByHcePrivateKey]异常", e);
        }
        return null;
    }
}
