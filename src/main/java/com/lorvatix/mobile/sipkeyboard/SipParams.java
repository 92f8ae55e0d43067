/*
 * Settings that SipEditText creates and hands to SipKeyboard; the field initializers are the
 * defaults. It starts on the number keyboard, with encryption, key animation, the done key,
 * dismissal on an outside tap, showing the last character and shuffling all on. Click sound is
 * off, the cipher is AES, output is hex, and lengths run from 0 to 20. Only some fields have
 * setters; the others always keep their defaults.
 */
package com.lorvatix.mobile.sipkeyboard;

import com.lorvatix.mobile.sipcryptor.SipCryptor;

/**
 * SipKeyboard 的参数。字号为 0 表示不改（只用于二级全功能键盘）。
 */
public class SipParams {

    private FinalKeyboardType finalKeyboardType = FinalKeyboardType.NUMBER_KEYBOARD;
    private boolean encrypt = true;
    private boolean withKeyAnimation = true;
    private boolean doneKeyDisplay = true;
    private boolean hasKeyClickedSound = false;
    private boolean outsideDisappear = true;
    private boolean lastCharacterShown = true;
    private int cipherType = SipCryptor.KEY_ALG_TYPE_AES;
    /**
     * Null until it is set, as are the two regex fields and the image field below.
     */
    private String serverRandom;
    private String matchRegex;
    private String inputRegex;
    private String imageDataFromBase64;
    /**
     * setMaxLength stores the value as given; SipEditText.setPasswordMaxLength calls it.
     */
    private int maxLength = 20;
    private int minLength = 0;
    private int outputValueType = SipCryptor.OUTPUT_VALUE_TYPE_HEX;
    private boolean numberDisorder = true;
    /**
     * These eight sizes start at 0 and the title starts as null.
     */
    private int switchSymbolFontSize;
    private int switchLetterFontSize;
    private int switchNumberFontSize;
    private int doneKeyFontSize;
    private int titleFontSize;
    private int symbolKeyboardFontSize;
    private int letterKeyboardFontSize;
    private int numberKeyboardFontSize;
    private String titleContent;

    public FinalKeyboardType getFinalKeyboardType() {
        return finalKeyboardType;
    }

    public void setFinalKeyboardType(FinalKeyboardType finalKeyboardType) {
        this.finalKeyboardType = finalKeyboardType;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isWithKeyAnimation() {
        return withKeyAnimation;
    }

    public boolean isDoneKeyDisplay() {
        return doneKeyDisplay;
    }

    public boolean isHasKeyClickedSound() {
        return hasKeyClickedSound;
    }

    public boolean isOutsideDisappear() {
        return outsideDisappear;
    }

    public boolean isLastCharacterShown() {
        return lastCharacterShown;
    }

    public int getCipherType() {
        return cipherType;
    }

    public String getServerRandom() {
        return serverRandom;
    }

    public void setServerRandom(String serverRandom) {
        this.serverRandom = serverRandom;
    }

    public String getMatchRegex() {
        return matchRegex;
    }

    public void setMatchRegex(String matchRegex) {
        this.matchRegex = matchRegex;
    }

    public String getInputRegex() {
        return inputRegex;
    }

    public String getImageDataFromBase64() {
        return imageDataFromBase64;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getOutputValueType() {
        return outputValueType;
    }

    /** 显示键盘时是否打乱字符键 */
    public boolean getNumberDisorder() {
        return numberDisorder;
    }

    public int getSwitchSymbolFontSize() {
        return switchSymbolFontSize;
    }

    public int getSwitchLetterFontSize() {
        return switchLetterFontSize;
    }

    public int getSwitchNumberFontSize() {
        return switchNumberFontSize;
    }

    public int getDoneKeyFontSize() {
        return doneKeyFontSize;
    }

    public int getTitleFontSize() {
        return titleFontSize;
    }

    public int getSymbolKeyboardFontSize() {
        return symbolKeyboardFontSize;
    }

    public int getLetterKeyboardFontSize() {
        return letterKeyboardFontSize;
    }

    public int getNumberKeyboardFontSize() {
        return numberKeyboardFontSize;
    }

    public String getTitleContent() {
        return titleContent;
    }
}
