// Part of a stand-in for the host engine: the few static helpers the library uses.
package com.xj.anylogic.engine;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utilities {
	/** Integral values without decimals ("3"), others with up to 3 decimals, trailing zeros dropped. */
	public static String format(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	public static double limitMin(double min, double value) {
		return Math.max(min, value);
	}
}
