/*
 * Records the arrays created here in a weakly keyed set so that TransactionSystem can tell them
 * apart from other arrays; an entry disappears once its array is no longer referenced.
 */
package com.hb.hce.trade;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 交易过程中使用的临时数组
 */
final class TransientMemory {

    /** 由本类创建的临时数组及其清除时机 */
    private static final Set<Object> TRANSIENT = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

    static byte[] makeTransientByteArray(short length, byte event) {
        byte[] array = new byte[length];
        // Arrays compare by identity, so only this exact array counts as transient, and an equal
        // copy does not.
        TRANSIENT.add(array);
        return array;
    }

    static boolean isTransient(Object array) {
        return TRANSIENT.contains(array);
    }
}
