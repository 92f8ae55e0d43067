package com.seltarix.icm.nczyxy.util;

import java.math.BigDecimal;

/**
 * Money as the server takes it: yuan to fen.
 */
public class AmountUtil {

	/** "12.5" yuan gives "1250" fen. */
	public static String changeY2F(String yuan) {
		return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
