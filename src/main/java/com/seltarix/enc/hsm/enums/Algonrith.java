package com.seltarix.enc.hsm.enums;

/**
 * @description: 对称密钥算法
 **/
public enum Algonrith {
    DES('D'),
    DES_EDE_2KEY('2'),
    DES_EDE_3KEY('3'),
    AES_128('A'),
    AES_192('B'),
    AES_256('C');

    /**
     * The code the HSM writes as the first byte of a key it wraps (see KeyAlgonrithUtil.getKeyAlg).
     */
    public Integer value;

    private Algonrith(char code) {
        value = (int) code;
    }
}
