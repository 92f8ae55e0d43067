/*
 * Maps a touch point on a custom soft keyboard to a key's position in that layout's flat key list,
 * using only the touch coordinates and the keyboard's pixel size. getKeyIndex picks a routine by
 * FinalKeyboardType. Each routine splits the area below topKeyBoardHeight into equal rows with
 * getRow, finds a column with getCol or by dividing by an average key width, and adds the key
 * counts of the rows above. Second-set layouts treat the strip above topKeyBoardHeight as two
 * extra keys at 0 and 1 and shift every other index up by 2. First-set layouts reject touches
 * there; -1 means no key.
 */
package com.lorvatix.mobile.utils;

import android.view.MotionEvent;

import com.lorvatix.mobile.sipkeyboard.FinalKeyboardType;

public class KeyUtils {

	/**
	 * 数字键盘行数
	 */
	private static final int NUMBER_KEYBOARD_ROWNUM = 4;
	/**
	 * 数字键盘每行按键数
	 */
	private static final int NUMBER_KEYBOARD_ROWKEYNUM = 3;
	/**
	 * 字母符号键盘行数
	 */
	private static final int SYMBOL_KEYBOARD_ROWNUM = 4;
	/**
	 * 字母符号键盘第一行数量
	 */
	private static final int SYMBOL_KEYBOARD_FIRSTROWKEYNUMBER = 10;
	/**
	 * 字母符号键盘第二行数量
	 */
	private static final int SYMBOL_KEYBOARD_SECONDROWKEYNUMBER = 10;
	/**
	 * 字母符号键盘第三行数量
	 */
	private static final int SYMBOL_KEYBOARD_THIRDROWKEYNUMBER = 9;
	/**
	 * 字母符号键盘第四行数量
	 */
	private static final int SYMBOL_KEYBOARD_FOURTHROWKEYNUMBER = 6;

	/**
	 * 字母数字键盘行数
	 */
	private static final int QWERT_KEYBOARD_ROWNUM = 4;
	/**
	 * 字母数字键盘第一行数量
	 */
	private static final int QWERT_KEYBOARD_FIRSTROWKEYNUMBER = 10;
	/**
	 * 字母数字键盘第二行数量
	 */
	private static final int QWERT_KEYBOARD_SECONDROWKEYNUMBER = 9;
	/**
	 * 字母数字键盘第三行数量
	 */
	private static final int QWERT_KEYBOARD_THIRDROWKEYNUMBER = 9;
	/**
	 * 字母数字键盘第四行数量
	 */
	private static final int QWERT_KEYBOARD_FOURTHROWKEYNUMBER = 3;

	/*********************************************
	 * 以下是第二组键盘
	 ******************************************/
	/**
	 * 数字键盘每行按键数
	 */
	private static final int NUMBER_KEYBOARD2_ROWKEYNUM = 3;
	/**
	 * 数字键盘顶部行按键数
	 */
	private static final int NUMBER_KEYBOARD2_ZEROROWKEYNUM = 2;

	/**
	 * 字母数字键盘第一行数量
	 */
	private static final int QWERT_KEYBOARD2_FIRSTROWKEYNUMBER = 10;
	/**
	 * 字母数字键盘第二行数量
	 */
	private static final int QWERT_KEYBOARD2_SECONDROWKEYNUMBER = 10;
	/**
	 * 字母数字键盘第三行数量
	 */
	private static final int QWERT_KEYBOARD2_THIRDROWKEYNUMBER = 10;
	/**
	 * 字母数字键盘第四行数量
	 */
	private static final int QWERT_KEYBOARD2_FOURTHROWKEYNUMBER = 9;

	/**
	 * 字母符号键盘第一行数量
	 */
	private static final int SYMBOL_KEYBOARD2_FIRSTROWKEYNUMBER = 10;
	/**
	 * 字母符号键盘第二行数量
	 */
	private static final int SYMBOL_KEYBOARD2_SECONDROWKEYNUMBER = 10;
	/**
	 * 字母符号键盘第三行数量
	 */
	private static final int SYMBOL_KEYBOARD2_THIRDROWKEYNUMBER = 10;
	/**
	 * 字母符号键盘第四行数量
	 */
	private static final int SYMBOL_KEYBOARD2_FOURTHROWKEYNUMBER = 4;
	/**
	 * 字母符号键盘顶部行按键数
	 */
	private static final int SYMBOL_KEYBOARD2_ZEROROWKEYNUM = 2;

	/**
	 * COMPLETE_KEYBOARD1_NUMBER and NUMBER_KEYBOARD share one grid; any other type yields -1.
	 */
	public static int getKeyIndex(MotionEvent event, FinalKeyboardType type,
			int keyboardWidth, int keyboardHeight, int topKeyBoardHeight) {
		switch (type) {
		case COMPLETE_KEYBOARD1_LETTER:
			return getQwertKeyIndex(event, keyboardWidth, keyboardHeight,
					topKeyBoardHeight);
		case COMPLETE_KEYBOARD1_NUMBER:
		case NUMBER_KEYBOARD:
			return getNumberKeyIndex(event, keyboardWidth, keyboardHeight,
					topKeyBoardHeight);
		case COMPLETE_KEYBOARD1_SYMBOL:
			return getSymbolKeyIndex(event, keyboardWidth, keyboardHeight,
					topKeyBoardHeight);
		case COMPLETE_KEYBOARD2_LETTER:
			return getQwertKeyIndex2(event, keyboardWidth, keyboardHeight,
					topKeyBoardHeight);
		case COMPLETE_KEYBOARD2_NUMBER:
			return getNumberKeyIndex2(event, keyboardWidth, keyboardHeight,
					topKeyBoardHeight);
		case COMPLETE_KEYBOARD2_SYMBOL:
			return getSymbolKeyIndex2(event, keyboardWidth, keyboardHeight,
					topKeyBoardHeight);
		default:
			break;
		}
		return -1;

	}

	/**
	 * 获得按键在键盘数组中的坐标
	 * 
	 * 
	 * @param event
	 * @param keyboardWidth
	 * @param keyboardHeight
	 * @return 在键盘数组中手指点击的按键的位置
	 * 
	 * 
	 */
	private static int getQwertKeyIndex(MotionEvent event, int keyboardWidth,
			int keyboardHeight, int topKeyBoardHeight) {

		// Indices run 0–9 in row 0, 10–18 in row 1, 19–27 in row 2 and 28–30 in row 3; a row past
		// the fourth falls out of the switch as -1.
		float y = event.getY();
		if (y < topKeyBoardHeight) {
			return -1;
		}
		// 计算每个按键的平均宽度
		int singleKeyWidth = keyboardWidth / QWERT_KEYBOARD_FIRSTROWKEYNUMBER;
		// 得到手指点击的按键的行数
		int row = getRow(QWERT_KEYBOARD_ROWNUM, keyboardHeight, event,
				topKeyBoardHeight);

		switch (row) { // 手指点击的位置在第几行
		case 0:
			if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 9) {
				return 9;
			}
			return getCol(singleKeyWidth, 0, keyboardWidth, event);
		case 1:
			if (event.getX() < keyboardWidth * 0.05) {
				return -1;
			}

			if (event.getX() > keyboardWidth * 0.95) {
				return -1;
			}
			// Row 1 is shifted half a key right: with width 1000 (key 100), x = 520 gives (520 -
			// 50) / 100 = 4, so index 14.
			int intget = getCol(singleKeyWidth, singleKeyWidth / 2,
					keyboardWidth, event);
			if (intget > 8) {
				intget = 8;
			}
			return intget + 10;
		case 2:
			if (event.getX() < keyboardWidth * 0.15) {
				return 19;
			}
			if (event.getX() > keyboardWidth * 0.85) {
				return 27;
			}
			// The middle of row 2 starts one and a half keys in: x = 400 at width 1000 gives (400
			// - 150) / 100 = 2, so 19 + 2 + 1 = 22, capped at 26.
			if (getCol(singleKeyWidth, 3 * singleKeyWidth / 2, keyboardWidth,
					event) > 6) {
				return 19 + 6 + 1;
			}
			return 19
					+ getCol(singleKeyWidth, 3 * singleKeyWidth / 2,
							keyboardWidth, event) + 1;
		case 3:
			float x = event.getX();
			// Row 3 has a left and a right key, each 2.5 key widths wide, and everything between
			// maps to 29.
			if (x < 5 * singleKeyWidth / 2) {
				return 28;
			}
			if (event.getX() > (keyboardWidth - 5 * singleKeyWidth / 2)) {
				return 30;
			}
			return 29;
		}
		return -1;
	}

	/**
	 * 第二组字母键盘
	 * @param event
	 * @param keyboardWidth
	 * @param keyboardHeight
	 * @param topKeyBoardHeight
	 * @return
	 */
	private static int getQwertKeyIndex2(MotionEvent event, int keyboardWidth,
			int keyboardHeight, int topKeyBoardHeight) {
		// Inclusive at both ends, whereas the first-set routines count y == topKeyBoardHeight as
		// row 0.
		if (event.getY() <= topKeyBoardHeight && event.getY() >= 0.0f) {
			// 是第一行
			return getTopKeyIndex(event, keyboardWidth, keyboardHeight,
					topKeyBoardHeight);
		} else {
			// 计算每个按键的平均宽度
			int singleKeyWidth = keyboardWidth
					/ QWERT_KEYBOARD2_FIRSTROWKEYNUMBER;
			// 得到手指点击的按键的行数
			int row = getRow(QWERT_KEYBOARD_ROWNUM, keyboardHeight, event,
					topKeyBoardHeight);
			switch (row) { // 手指点击的位置在第几行
			case 0:
				// Rows 0 to 2 each hold ten keys starting at 2, 12 and 22, with the column capped
				// at 9.
				if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 9) {
					return 9 + 2;
				}
				return 2 + getCol(singleKeyWidth, 0, keyboardWidth, event);
			case 1:
				if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 9) {
					return 10 + 9 + 2;
				}
				return 10 + 2 + getCol(singleKeyWidth, 0, keyboardWidth, event);
			case 2:
				if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 9) {
					return 20 + 9 + 2;
				}
				return 20 + 2 + getCol(singleKeyWidth, 0, keyboardWidth, event);
			case 3:
				float x = event.getX();
				// Row 3 holds nine keys, 32 to 40: 32 within 1.5 key widths of the left edge, 40
				// within 1.5 of the right, and 33–39 between; at width 1000, x = 500 gives 33 +
				// (500 - 150) / 100 = 36.
				if (x < 3 * singleKeyWidth / 2) {
					return 30 + 2;
				}
				if (event.getX() < (keyboardWidth - 3 * singleKeyWidth / 2)) {
					return 30 + 1 + 2
							+ getCol(singleKeyWidth, 3 * singleKeyWidth / 2,
									keyboardWidth, event);
				}
				return 30 + QWERT_KEYBOARD2_FOURTHROWKEYNUMBER + 1;
			}
		}
		return -1;
	}

	/**
	 * 得到数字键盘按键的索引
	 * 
	 * @param event
	 * @param keyboardWidth
	 * @param keyboardHeight
	 * @return
	 */
	private static int getNumberKeyIndex(MotionEvent event, int keyboardWidth,
			int keyboardHeight, int topKeyBoardHeight) {
		if (event.getY() < topKeyBoardHeight) { // 点击的事第一行
			return -1;
		} else {
			// 平均按键宽度
			int singleKeyWidth = keyboardWidth / NUMBER_KEYBOARD_ROWKEYNUM;
			// 获得点击位置的列，一共3列
			int collum = Math.min((int) (event.getX() / singleKeyWidth),
					NUMBER_KEYBOARD_ROWKEYNUM - 1);
			// Columns are x over a third of the width, capped at 2 so the right edge stays in
			// column 2; index is row * 3 + column. At width 900, x = 650 in row 1 gives 2, so
			// index 5.
			int row = getRow(NUMBER_KEYBOARD_ROWNUM, keyboardHeight, event,
					topKeyBoardHeight);
			// A touch at or below the bottom edge gives row 4 or more and is rejected.
			if (row >= NUMBER_KEYBOARD_ROWNUM) {
				return -1;
			}
			// 获得点击的按键在数组中位置
			int keyIndex = row * NUMBER_KEYBOARD_ROWKEYNUM
					+ collum;
			return keyIndex;
		}

	}

	/**
	 * 得到第二组数字键盘按键的索引
	 * 
	 * @param event
	 * @param keyboardWidth
	 * @param keyboardHeight
	 * @return
	 */
	private static int getNumberKeyIndex2(MotionEvent event, int keyboardWidth,
			int keyboardHeight, int topKeyBoardHeight) {
		if (event.getY() <= topKeyBoardHeight && event.getY() >= 0.0f) {
			// 是第一行
			return getTopKeyIndex(event, keyboardWidth, keyboardHeight,
					topKeyBoardHeight);
		} else {
			// 平均按键宽度
			int singleKeyWidth = keyboardWidth / NUMBER_KEYBOARD2_ROWKEYNUM;
			// Same three-column grid as the first set, offset by the two top-strip keys, so
			// indices run 2 to 13.
			int row = getRow(NUMBER_KEYBOARD_ROWNUM, keyboardHeight, event,
					topKeyBoardHeight);
			if (row >= NUMBER_KEYBOARD_ROWNUM) {
				return -1;
			}
			// 获得点击的按键在数组中位置
			int keyIndex = row
					* NUMBER_KEYBOARD2_ROWKEYNUM
					+ NUMBER_KEYBOARD2_ZEROROWKEYNUM
					+ Math.min((int) (event.getX() / singleKeyWidth),
							NUMBER_KEYBOARD2_ROWKEYNUM - 1);
			return keyIndex;
		}

	}

	/**
	 * 得到字母符号键盘按键的索引
	 * 
	 * @param event
	 * @param keyboardWidth
	 * @param keyboardHeight
	 * @return
	 */
	private static int getSymbolKeyIndex(MotionEvent event, int keyboardWidth,
			int keyboardHeight, int topKeyBoardHeight) {
		if (event.getY() < topKeyBoardHeight) {
			return -1;
		} else {
			int singleKeyWidth = keyboardWidth
					/ SYMBOL_KEYBOARD_FIRSTROWKEYNUMBER;
			// Indices run 0–9, 10–19, 20–28 and 29–34 across the four rows.
			int row = getRow(SYMBOL_KEYBOARD_ROWNUM, keyboardHeight, event,
					topKeyBoardHeight);
			switch (row) {
			// 第一行
			case 0:
				if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 9) {
					return 9;
				}
				return getCol(singleKeyWidth, 0, keyboardWidth, event);
			case 1:
				// 因为在一开始没有留边距，所以这里直接算第一个键
				if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 9) {
					return 19;
				}
				return getCol(singleKeyWidth, 0, keyboardWidth, event) + 10;
			case 2:
				// The right 20% of row 2 is one wide key, 28; the eight keys to its left are
				// 20–27.
				if (event.getX() > keyboardWidth * 0.8) {
					return 28;
				}

				if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 7) {
					return 20 + 7;
				}
				return 20 + getCol(singleKeyWidth, 0, singleKeyWidth * 8, event);
			case 3:
				// At width 1000, x in (650, 800] gives 33 and x past 800 gives 34; otherwise
				// columns 0–3 give 29–32, and x from 400 to 650 (columns 4–6) returns -1.
				if (event.getX() > (13 * singleKeyWidth / 2)
						&& event.getX() <= (16 * singleKeyWidth / 2)) {
					return 10 + 10 + 9 + 3 + 1;
				}
				if (event.getX() > 16 * singleKeyWidth / 2) {
					return 10 + 10 + 9 + 3 + 2;
				}
				int key = getCol(singleKeyWidth, 0, keyboardWidth, event);
				if (key <= 3) {
					return 10 + 10 + 9 + key;
				}
				return -1;
			}
		}
		return -1;
	}

	/**
	 * 得到字母符号键盘按键的索引
	 * 
	 * @param event
	 * @param keyboardWidth
	 * @param keyboardHeight
	 * @return
	 */
	private static int getSymbolKeyIndex2(MotionEvent event, int keyboardWidth,
			int keyboardHeight, int topKeyBoardHeight) {
		if (event.getY() <= topKeyBoardHeight && event.getY() >= 0.0f) {
			// 是第一行
			return getTopKeyIndex(event, keyboardWidth, keyboardHeight,
					topKeyBoardHeight);
		} else {
			int singleKeyWidth = keyboardWidth
					/ SYMBOL_KEYBOARD2_FIRSTROWKEYNUMBER;
			// Rows 0 to 2 hold ten keys each from 2, 12 and 22, as in the second letter layout.
			int row = getRow(SYMBOL_KEYBOARD_ROWNUM, keyboardHeight, event,
					topKeyBoardHeight);
			switch (row) {
			// 第一行
			case 0:
				if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 9) {
					return 9 + 2;
				}
				return 2 + getCol(singleKeyWidth, 0, keyboardWidth, event);
			case 1:
				if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 9) {
					return 10 + 9 + 2;
				}
				return 10 + 2 + getCol(singleKeyWidth, 0, keyboardWidth, event);
			case 2:
				if (getCol(singleKeyWidth, 0, keyboardWidth, event) > 9) {
					return 20 + 9 + 2;
				}
				return 20 + 2 + getCol(singleKeyWidth, 0, keyboardWidth, event);
			case 3:
				// Row 3 holds four keys: under 2 key widths gives 32 or 33 by column, under 8.43
				// widths gives 34, else 35; at width 1000, x = 150 gives 33 and x = 600 gives 34.
				if ((event.getX() < (2 * singleKeyWidth))) {
					return 30 + 2 + getCol(singleKeyWidth, 0, keyboardWidth, event);
				}
				if (event.getX()<(8.43F * singleKeyWidth)) {
					return 30 + 2 + 2;
				}
				return 30+2+3;
			}
		}
		return -1;
	}

	/**
	 * 
	 * @param numberOfRow
	 * @param keyboardHeight
	 * @param event
	 * @param topKeybrardHeight
	 * @return
	 */
	private static int getRow(int numberOfRow, int keyboardHeight,
			MotionEvent event, int topKeybrardHeight) {
		// 获得每行按键平均高度
		int keyHeight = (keyboardHeight - topKeybrardHeight) / numberOfRow;
		// 获得点击位置的行数
		int row = (int) ((event.getY() - topKeybrardHeight) / keyHeight);
		// Row height is the integer share of the area below the top strip. With keyboardHeight
		// 500, topKeybrardHeight 100 and 4 rows, each row is 100 high, and y = 350 gives 2.5,
		// truncated to 2. A y at or past keyboardHeight gives 4 or more.
		return row;
	}

	/**
	 * @param singleKeyWidth
	 *            平均宽度
	 * @param margin
	 *            在中间的一些键第一个点击位置的有效坐标
	 * @param keyboardWidth
	 *            键盘宽度
	 * @param event
	 *            事件
	 * @return 第几个按键
	 */
	private static int getCol(int singleKeyWidth, int margin,
			int keyboardWidth, MotionEvent event) {
		// Returns -1 inside either margin, otherwise the truncated count of key widths from the
		// left margin, with no upper cap, so callers clamp it; with key width 100, margin 50 and
		// width 1000, x = 980 is past 950 and gives -1.
		int col = -1;
		// 1、2行 点击位置在边缘时不会进入按键，所以要放弃掉这些点击
		if ((int) event.getX() < margin) {
			col = -1;
		} else if (((int) event.getX()) > (keyboardWidth - margin)) {
			col = -1;
		} else {
			col = (int) ((event.getX() - margin) / singleKeyWidth);
		}
		return col;
	}

	/**
	 * 得到第一行的按键序列
	 * 
	 * @param event
	 * @param keyboardWidth
	 * @param keyboardHeight
	 * @param topKeyBoardHeight
	 * @return
	 */
	private static int getTopKeyIndex(MotionEvent event, int keyboardWidth,
			int keyboardHeight, int topKeyBoardHeight) {

		// Each top-strip key is 0.1387 of the keyboard width, truncated to whole pixels; the first
		// two widths map to 0 and 1, anything further right to -1. At width 1000 the key is 138
		// wide, so x = 200 gives 1 and x = 300 gives -1.
		float param = 0.1387f;
		float ImgFirstButtonwidth = (int) (param * keyboardWidth);

		if (((int) (event.getX() / ImgFirstButtonwidth)) < 2) {
			return (int) (event.getX() / ImgFirstButtonwidth);
		}
		return -1;
	}
}
