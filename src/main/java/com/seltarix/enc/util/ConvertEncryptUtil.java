package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import javax.crypto.Cipher;

/**
 * 算法间加密转换
 * <p>
 */
public class ConvertEncryptUtil {


    /**
     * 密钥、算法、模式、填充、初始向量加密转换
     *
     * @param srcArithmetic 原始数据加密算法
     * @param srcFeedBack   原始数据加密反馈模式
     * @param srcPadding    原始数据加密填充
     * @param srcKey        原始密钥
     * @param srcIv         原始数据加密初始向量
     * @param dstArithmetic 加密后数据对应的算法
     * @param dstFeedBack   加密后数据对应的模式
     * @param dstPadding    加密后数据对应的填充
     * @param dstKey        目标秘钥
     * @param dstIv         加密后数据对应的初始向量
     * @param data          原始数据
     * @return 根据指定算法加密后的数据
     * @throws Exception 加密算法的异常
     */
    public static byte[] convertEncrypt(Arithmetic srcArithmetic, FeedBack srcFeedBack, Padding srcPadding, byte[] srcKey, byte[] srcIv,
                                        Arithmetic dstArithmetic, FeedBack dstFeedBack, Padding dstPadding, byte[] dstKey, byte[] dstIv, byte[] data) throws Exception {


        //结果集
        byte[] result = null;

        //解密
        byte[] decrypt_result = null;
        decrypt_result = CipherUtil.cipher(srcKey, data, Cipher.DECRYPT_MODE, srcArithmetic, srcFeedBack, srcPadding, srcIv);

        //加密
        result = CipherUtil.cipher(dstKey, decrypt_result, Cipher.ENCRYPT_MODE, dstArithmetic, dstFeedBack, dstPadding, dstIv);


        return result;
    }


    /**
     * 密钥、算法、模式、填充、初始向量加密转换
     *
     * @param srcArithmetic 原始数据加密算法
     * @param srcFeedBack   原始数据加密反馈模式
     * @param srcPadding    原始数据加密填充
     * @param srcKeyIndex   原始密钥索引
     * @param srcIv         原始数据加密初始向量
     * @param dstArithmetic 加密后数据对应的算法
     * @param dstFeedBack   加密后数据对应的模式
     * @param dstPadding    加密后数据对应的填充
     * @param dstKeyIndex   目标秘钥索引
     * @param dstIv         加密后数据对应的初始向量
     * @param data          原始数据
     * @return 根据指定算法加密后的数据
     * @throws Exception 加密算法的异常
     */
    public static byte[] convertEncryptWithKeyIndex(Arithmetic srcArithmetic, FeedBack srcFeedBack, Padding srcPadding, String srcKeyIndex, byte[] srcIv,
                                                    Arithmetic dstArithmetic, FeedBack dstFeedBack, Padding dstPadding, String dstKeyIndex, byte[] dstIv, byte[] data) throws Exception {

        return convertEncrypt(srcArithmetic, srcFeedBack, srcPadding, HexBinary.decode(ConfigUtil.getProperties(srcKeyIndex)), srcIv
                , dstArithmetic, dstFeedBack, dstPadding, HexBinary.decode(ConfigUtil.getProperties(dstKeyIndex)), dstIv, data);
    }
}
