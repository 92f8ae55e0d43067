/*
 * Keeps a static nesting depth for transactions, with every access guarded by the class lock, and
 * labels an array transient or persistent by asking TransientMemory whether it created that array.
 */
package com.hb.hce.trade;

/**
 * 持久数据写入的事务：记录嵌套深度。数据直接写入内存，没有持久存储需要回滚。
 */
public final class TransactionSystem {

    /** 持久数组 */
    public static final byte NOT_A_TRANSIENT_OBJECT = 0;
    /** 由 TransientMemory 创建的临时数组 */
    public static final byte CLEAR_ON_DESELECT = 2;

    private static byte depth;

    public static byte getTransientType(Object array) {
        return TransientMemory.isTransient(array) ? CLEAR_ON_DESELECT : NOT_A_TRANSIENT_OBJECT;
    }

    public static synchronized byte getTransactionDepth() {
        return depth;
    }

    public static synchronized void beginTransaction() {
        depth++;
    }

    public static synchronized void commitTransaction() {
        // A commit with no open transaction leaves depth at zero instead of making it negative.
        if (depth > 0) {
            depth--;
        }
    }

    public static synchronized void abortTransaction() {
        commitTransaction();
    }
}
