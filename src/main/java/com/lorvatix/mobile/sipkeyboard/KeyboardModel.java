/*
 * One concrete keyboard built from a KeyboardKeysFactory. It holds the keys in layout order, the
 * character keys with their original labels, and the two top-bar views. Shuffling and the font
 * setters change the Key objects in place, so anything holding those keys sees the change. Two
 * setters write static fields of KeyboardParameters, so their values reach every keyboard.
 */
package com.lorvatix.mobile.sipkeyboard;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个具体键盘：按 KeyUtils 下标排序的按键、顶部标志与完成按钮，以及显示选项
 */
public class KeyboardModel {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final FinalKeyboardType finalKeyboardType;
    public final int occupiedWidth;
    public final int occupiedHeight;
    public boolean doneKeyDisplay = true;
    public boolean keyWithAnimation;
    private final List<Key> sortedKeys;
    /**
     * Parallel to originalCharacters: index i in both lists refers to the same key, in layout
     * order.
     */
    private final List<Key> characterKeys = new ArrayList<Key>();
    private final List<String> originalCharacters = new ArrayList<String>();
    private final TopView logo;
    private final TopView hideKeyboardView;

    public KeyboardModel(FinalKeyboardType finalKeyboardType, int width, int height, boolean keyWithAnimation,
            KeyboardKeysFactory factory) {
        this.finalKeyboardType = finalKeyboardType;
        this.occupiedWidth = width;
        this.occupiedHeight = height;
        this.keyWithAnimation = keyWithAnimation;
        this.sortedKeys = factory.createKeys();
        this.logo = factory.getLogo();
        this.hideKeyboardView = factory.getHideKeyboardView();
        for (Key key : sortedKeys) {
            if (key.getCode() >= 0) {
                characterKeys.add(key);
                originalCharacters.add(key.getLabel());
            }
        }
    }

    public FinalKeyboardType getFinalKeyboardType() {
        return finalKeyboardType;
    }

    public boolean isCompleteKeyboard2() {
        return finalKeyboardType == FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER
                || finalKeyboardType == FinalKeyboardType.COMPLETE_KEYBOARD2_SYMBOL
                || finalKeyboardType == FinalKeyboardType.COMPLETE_KEYBOARD2_NUMBER;
    }

    public TopView getLogo() {
        return logo;
    }

    public TopView getHideKeyboardView() {
        return hideKeyboardView;
    }

    public List<Key> getSortedKeys() {
        return sortedKeys;
    }

    public boolean hasKey(Key key) {
        // Key does not override equals, so this matches only the same Key object.
        return sortedKeys.contains(key);
    }

    public Key getKey(int code) {
        for (Key key : sortedKeys) {
            // Character codes move with shuffling, so this finds the key that currently shows that
            // character.
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    public void setKeyWithAnimation(boolean keyWithAnimation) {
        this.keyWithAnimation = keyWithAnimation;
    }

    public void setDoneKeyDisplay(boolean doneKeyDisplay) {
        this.doneKeyDisplay = doneKeyDisplay;
    }

    /**
     * disorder 为 true 时字符键在同类（数字、字母、符号）之间随机换位，为 false 时恢复原来的顺序
     */
    public void shuffleKeys(boolean disorder) {
        // Each call starts again from the original labels, so shuffles never build on each other
        // and passing false restores the original order.
        List<String> characters = new ArrayList<String>(originalCharacters);
        if (disorder) {
            for (int kind = 0; kind < 3; kind++) {
                List<Integer> positions = new ArrayList<Integer>();
                List<String> group = new ArrayList<String>();
                for (int i = 0; i < characters.size(); i++) {
                    // Only characters of the same kind trade places. On the second-level letter
                    // keyboard the digit row is shuffled separately from the letters, and symbols
                    // move only among symbols.
                    if (kindOf(characters.get(i)) == kind) {
                        positions.add(i);
                        group.add(characters.get(i));
                    }
                }
                Collections.shuffle(group, RANDOM);
                for (int i = 0; i < positions.size(); i++) {
                    // Each shuffled character goes back into a slot that held the same kind. Every
                    // key keeps its rectangle; only its label and code change.
                    characters.set(positions.get(i), group.get(i));
                }
            }
        }
        for (int i = 0; i < characterKeys.size(); i++) {
            characterKeys.get(i).setCharacter(characters.get(i));
        }
    }

    private static int kindOf(String character) {
        char c = character.charAt(0);
        // Digits are kind 0, letters kind 1 and everything else kind 2.
        return Character.isDigit(c) ? 0 : Character.isLetter(c) ? 1 : 2;
    }

    public void setSpaceKeyIcon(String base64Data) {
        // Only the first-level space key (-9) changes; the second-level space key (-13) does not.
        Key space = getKey(-9);
        if (space != null) {
            space.setIcon(base64Data);
        }
    }

    public void setSymbolSwitchKeyAttribute(int fontSize) {
        // Codes -10, -11 and -12 exist only on second-level keyboards, so this setter and the two
        // below change nothing on first-level ones.
        setKeyTextSize(-10, fontSize);
    }

    public void setLetterSwitchKeyAttribute(int fontSize) {
        setKeyTextSize(-12, fontSize);
    }

    public void setNumberSwitchKeyAttribute(int fontSize) {
        setKeyTextSize(-11, fontSize);
    }

    /** 二级键盘完成按钮的字号 */
    public void setDoneKeyAttribute(int fontSize) {
        // This is a static field, so the size applies to every keyboard, not just this model.
        KeyboardParameters.KEY_TEXT_ENTER2_SIZE = fontSize;
    }

    /** 二级键盘标题的字号与文字 */
    public void setTitleAttribute(int fontSize, String title) {
        // A size of 0 or less keeps the current title size, and a null title keeps the current
        // text.
        if (fontSize > 0) {
            KeyboardParameters.KEY_TEXT_LOGO2_SIZE = fontSize;
        }
        if (title != null) {
            logo.setIcon(title);
        }
    }

    public void setNormalKeyTextSize(int fontSize) {
        // Only character keys change; function keys keep their sizes.
        for (Key key : characterKeys) {
            key.setKeyTextSize(fontSize);
        }
    }

    private void setKeyTextSize(int code, int fontSize) {
        Key key = getKey(code);
        if (key != null) {
            key.setKeyTextSize(fontSize);
        }
    }
}
