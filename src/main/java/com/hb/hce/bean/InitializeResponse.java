/*
 * Registration reply that brings the library id, key material, client credentials and UnionPay
 * settings. validateData walks down from hceClientRegistration, calls the two nested checks and
 * stops at the first null or empty value.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * cloudAccount/appRegister 应答
 */
public class InitializeResponse extends Response {
    public HceClientRegistration hceClientRegistration;

    public boolean validateData() {
        HceClientRegistration r = hceClientRegistration;
        // The null tests on clientCredentials and unionpay come before their validateData calls,
        // so a missing part gives false instead of throwing NullPointerException.
        return r != null && !TextUtils.isEmpty(r.hceLibId) && !TextUtils.isEmpty(r.messageKeyEncryptionKey)
                && r.clientCredentials != null && r.clientCredentials.validateData()
                && r.unionpay != null && r.unionpay.validateData();
    }

    public static final class HceClientRegistration {
        public String hceLibId;
        public String messageKeyEncryptionKey;
        public ClientCredentials clientCredentials;
        public Unionpay unionpay;
    }

    public static final class ClientCredentials {
        public String messageEncryptionKey;
        public String messageMacKey;
        public String clientCertificate;
        public String clientPrivateKey;
        public String hceServerAppCertificate;

        /**
         * messageEncryptionKey and messageMacKey are not checked, so a reply with only the three
         * certificate and key fields passes.
         */
        boolean validateData() {
            return !TextUtils.isEmpty(clientCertificate) && !TextUtils.isEmpty(clientPrivateKey)
                    && !TextUtils.isEmpty(hceServerAppCertificate);
        }
    }

    public static final class Unionpay {
        public String CMS_ID;
        public String cardRequestUrl;
        public String remoteManagementUrl;
        public String mobileKeyConf;
        public String mobileKeyMac;

        /**
         * CMS_ID is the only Unionpay field left unchecked.
         */
        boolean validateData() {
            return !TextUtils.isEmpty(cardRequestUrl) && !TextUtils.isEmpty(remoteManagementUrl)
                    && !TextUtils.isEmpty(mobileKeyConf) && !TextUtils.isEmpty(mobileKeyMac);
        }
    }
}
