package com.seltarix.enc.hsm.util;

/**
 * @ClassName: KeyAlgonrithUtil
 */
public class KeyAlgonrithUtil {

    /**
     * 获取秘钥算法
     * @param keyCipher 秘钥密文
     * @return 返回算法
     */
    public static char getKeyAlg(byte[] keyCipher){
        char code = (char)keyCipher[0];
        return code;
    }
}
