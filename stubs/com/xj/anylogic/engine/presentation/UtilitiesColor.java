// Part of a stand-in for the host engine: named colours and a colour spectrum.
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

public class UtilitiesColor {
	public static final Color maroon = new Color(128, 0, 0);
	public static final Color red = new Color(255, 0, 0);
	public static final Color gold = new Color(255, 215, 0);
	public static final Color white = new Color(255, 255, 255);
	public static final Color royalBlue = new Color(65, 105, 225);
	public static final Color black = new Color(0, 0, 0);
	public static final Color gray = new Color(128, 128, 128);
	public static final Color green = new Color(0, 128, 0);

	/** Colour number (index mod n) of n colours spread over the hue circle. */
	public static Color spectrumColor(int index, int n) {
		return Color.getHSBColor((float) Math.floorMod(index, n) / n, 1f, 1f);
	}
}
