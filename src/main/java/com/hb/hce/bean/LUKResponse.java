/*
 * Holds a limited-use-key response and validates it top-down. The wrapper needs a non-null key
 * set, the key set needs a non-empty tokenPan and a non-null list, and every key in the list must
 * pass its own check.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

import java.util.List;

public class LUKResponse extends Response {
    public UnionpayCardLimitedUseKeys unionpayCardLimitedUseKeys;

    public boolean validateData() {
        return unionpayCardLimitedUseKeys != null&&unionpayCardLimitedUseKeys.validateData();
    }

    public static final class UnionpayCardLimitedUseKeys {
        public String                tokenPan;
        public String                activationProofURL;
        public List<Q_UICC_LUK>      qUICC_LUKs;

        public boolean validateData() {
            // An empty qUICC_LUKs list is accepted, since the loop below has nothing to reject.
            if (TextUtils.isEmpty(tokenPan) || qUICC_LUKs == null)
                return false;

            // 所有LUK都必须有效
            for (Q_UICC_LUK luk : qUICC_LUKs) {
                if (!luk.validateData())
                    return false;
            }

            return true;
        }

        public static final class Q_UICC_LUK {
            public String                LUK_ID;
            public String                LUK;

            public boolean validateData() {
                // LUK_ID must be exactly 54 characters long; a null or empty id fails at isEmpty
                // before length() is reached.
                return !TextUtils.isEmpty(LUK_ID) &&!TextUtils.isEmpty(LUK)&& LUK_ID.length()==54;
            }
        }
    }
}
