/*
 * Turns a KeyboardLayout's cells into Key objects in the same order. Each key's text size,
 * background color and icon come from its cell's code and from whether the layout is second-level.
 * The factory also passes the layout's logo and done views through to the model.
 */
package com.lorvatix.mobile.sipkeyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * 按布局的格子生成按键：按键码决定图标、底色与字号
 */
public class KeyboardKeysFactory {

    private final KeyboardLayout layout;

    public KeyboardKeysFactory(KeyboardLayout layout) {
        this.layout = layout;
    }

    List<Key> createKeys() {
        List<Key> keys = new ArrayList<Key>();
        for (KeyboardLayout.Cell cell : layout.cells) {
            boolean character = cell.code >= 0;
            // Function keys use 16 sp. Character keys use 20 sp on second-level keyboards and 22
            // sp otherwise.
            float textSize = !character ? KeyboardParameters.KEY_FUNCTION_TEXT_SIZE
                    : layout.completeKeyboard2 ? KeyboardParameters.KEY_TEXT2_SIZE : KeyboardParameters.KEY_TEXT_SIZE;
            // Only function keys on first-level keyboards get the darker function color. Key still
            // drops the background for codes -1, -9, -10, -11 and -12 whatever is passed here.
            int background = character || layout.completeKeyboard2 ? KeyboardParameters.KEY_NORMAL_COLOR
                    : KeyboardParameters.KEY_FUNCTION_COLOR;
            keys.add(new Key(cell.code, cell.label, iconOf(cell.code), cell.rect, KeyboardParameters.KEY_GAP,
                    textSize, KeyboardParameters.KEY_TEXT_COLOR, background));
        }
        return keys;
    }

    TopView getLogo() {
        return layout.logo;
    }

    TopView getHideKeyboardView() {
        return layout.hideKeyboardView;
    }

    private static String iconOf(int code) {
        switch (code) {
        case -1:
            return KeyboardParameters.ICON_LOGO;
        case -4:
        case -5:
            return KeyboardParameters.ICON_DELETE;
        case -9:
        case -13:
            return KeyboardParameters.ICON_SPACE;
        default:
            return null; // 大小写键的图标由 Key.selectIcon 按大小写选取
        }
    }
}
