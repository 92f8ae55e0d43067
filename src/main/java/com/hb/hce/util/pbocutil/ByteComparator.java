package com.hb.hce.util.pbocutil;

/**
 * 自定义字节比较
 */
public class ByteComparator {

    /**
     * 比较字节数组（按无符号字节比较）
     *
     * @param src    用于比较的字节数组
     * @param srcOff 偏移地址
     * @param dst    另一个用于比较的字节数组
     * @param dstOff 偏移地址
     * @param len    比较长度
     * @return 相同返回 0，src 较大返回 1，src 较小返回 -1，参数无效或越界返回 2
     */
    public static final byte compareBytes(byte[] src, short srcOff, byte[] dst, short dstOff, short len) {
        short ld = 0, rd = 0;
        if (dst != null && src != null &&
                srcOff <= src.length && dstOff <= dst.length) {
            for (short i = 0; i < len; i += (short) 1) {
                try {
                    ld = (short) (src[(short) (srcOff + i)] & 255);
                    rd = (short) (dst[(short) (dstOff + i)] & 255);
                } catch (Exception e) {
                    return (byte) 2;
                }
                if (ld > rd) {
                    return (byte) 1;
                } else if (ld < rd) {
                    return (byte) -1;
                }
            }
            return (byte) 0;
        }
        return (byte) 2;
    }
}
