package com.hb.hce.util.pbocutil;

import java.util.Arrays;

import com.hb.hce.trade.TransactionSystem;

public class ByteArrayUtil {
    /**
     * 匹配指定字节
     *
     * @param src    源
     * @param srcOff 源偏移
     * @param dst    目标
     * @param dstOff 目标偏移量
     * @param len    长度
     * @return 相同返回 0，否则返回 -1
     */
    public static final byte matchBytes(byte[] src, short srcOff, byte[] dst, short dstOff, short len) {
        if (src.length - srcOff >= (short) 0 && dst.length - dstOff >= (short) 0) {
            for (int i = 0; i < len; i++)
                if (src[srcOff + i] != dst[dstOff + i])
                    return (byte) -1;
            return (byte) 0;
        }
        return (byte) -1;

    }

    /**
     * 读取短整型数组
     *
     * @param data   数据
     * @param offset 偏移量
     * @return short
     */
    public static final short readShort(byte[] data, short offset) {
        return (short) ((data[offset] << 8) | (data[(short) (offset + 1)] & 255));

    }

    /**
     * 写短整型数组
     *
     * @param data  数据
     * @param o     偏移量
     * @param value 值
     * @return 写入后的偏移量
     */
    public static final short writeShort(byte[] data, short o, short value) {
        if (TransactionSystem.getTransientType(data) == (byte) 0) {
            boolean isAtomic = (TransactionSystem.getTransactionDepth() == (byte) 0);
            try {
                if (isAtomic)
                    TransactionSystem.beginTransaction();
                data[o] = (byte) (value >> 8);
                data[(short) (o + 1)] = (byte) value;
                if (isAtomic)
                    TransactionSystem.commitTransaction();
            } catch (RuntimeException e) {
                if (isAtomic)
                    TransactionSystem.abortTransaction();
                throw e;
            }
        } else {
            data[o] = (byte) (value >> 8);
            data[(short) (o + 1)] = (byte) value;
        }

        return (short) (o + 2);
    }

    /**
     * 常填充字节数组
     *
     * @param data   数据
     * @param offset 偏移量
     * @param length 长度
     * @param value  值
     * @return short
     */
    public static final short fillBytes(byte[] data, short offset, short length, byte value) {
        Arrays.fill(data, offset, offset + length, value);
        return length;
    }

    /**
     * 常拷贝字节
     *
     * @param src     源
     * @param srcOff  源偏移
     * @param dest    目标
     * @param destOff 目标偏移量
     * @param len     长度
     * @return byte[]
     */
    public static final byte[] copyBytes(byte[] src, short srcOff, byte[] dest, short destOff, short len) {
        if (src == null || dest == null)
            return null;
        System.arraycopy(src, srcOff, dest, destOff, (len > dest.length - destOff) ? (short) (dest.length - destOff) : len);
        return dest;
    }
}
