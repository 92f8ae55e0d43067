/*
 * Builds TLV byte sequences, and also serves as a serializable holder for a parsed element's tag,
 * data length, data offset and data bytes through plain getters and setters. convertTLVData joins
 * the tag bytes, a length field whose size depends on the value length, and the value bytes. The
 * tag array is copied as given, so its length sets where L and V start.
 */
package com.hb.hce.bean;

import java.io.Serializable;

/**
 * TLV数据对象
 */
public class TLVObject implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * tag 种类
     */
    private String tag;
    /**
     * data的长度  长度
     */
    private int length;
    /**
     *  data的偏移量 
     */
    private int offset;
    /**
     * data  值
     */
    private byte[] data;

    /**
     * 数据TLV转换
     * @param tag Tag标签数据
     * @param data 需要转换数据
     * @return byte[] TLV数据格式的byte[]
     */
    public static final byte[] convertTLVData(byte[] tag, byte[] data) {
        // Null or empty values give an empty array rather than a tag with a zero length; values
        // over 65535 bytes also give an empty array in the last branch.
        if(data == null || data.length==0) {
            return new byte[0];
        }
        byte[] contactlesplainTextCredentials;
        // Up to 127 bytes the length fits in one byte with the high bit clear. For example, a
        // 2-byte tag with a 20-byte value gives 2 + 1 + 20 = 23 bytes.
        if(data.length<=127) {
            contactlesplainTextCredentials = new byte[tag.length + 1 + data.length];
            // 拷贝TLV Tag
            System.arraycopy(tag, 0, contactlesplainTextCredentials, 0, tag.length);
            // L ： V长度占1个字节
            contactlesplainTextCredentials[tag.length] = (byte) (data.length & 0xff);
            // V 填入值
            System.arraycopy(data, 0, contactlesplainTextCredentials,tag.length + 1, data.length);
            return contactlesplainTextCredentials;
        }else if(data.length <= 255) {
            // From 128 to 255 bytes the BER long form is used: 0x81 says one length byte follows.
            // For example, a 200-byte value gets the length bytes 81 C8.
            contactlesplainTextCredentials = new byte[tag.length + 2 + data.length];
            // 拷贝TLV Tag
            System.arraycopy(tag, 0, contactlesplainTextCredentials, 0, tag.length);
            // L ： V长度占2个字节
            contactlesplainTextCredentials[tag.length] = (byte) 0x81;
            contactlesplainTextCredentials[tag.length + 1] = (byte) (data.length & 0xff);
            // V 填入值
            System.arraycopy(data, 0, contactlesplainTextCredentials,tag.length + 2, data.length);
            return contactlesplainTextCredentials;
        }else if(data.length <= 65535) {
            // From 256 to 65535 bytes, 0x82 is followed by the length in two big-endian bytes. For
            // example, 300 (0x012C) gives 82 01 2C.
            contactlesplainTextCredentials = new byte[tag.length + 3 + data.length];
            // 拷贝TLV Tag
            System.arraycopy(tag, 0, contactlesplainTextCredentials, 0, tag.length);
            // L ： V长度占3个字节
            contactlesplainTextCredentials[tag.length] = (byte) 0x82;
            contactlesplainTextCredentials[tag.length+1] = (byte) ((data.length >> 8) & 0xff);
            contactlesplainTextCredentials[tag.length+2] = (byte) (data.length & 0xff);
            // V 填入值
            System.arraycopy(data, 0, contactlesplainTextCredentials,tag.length + 3, data.length);
            return contactlesplainTextCredentials;
        }else {
            return new byte[0];
        }
    }


    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    public String getTag() {
        return tag;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
