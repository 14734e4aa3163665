// Part of a stand-in for the host engine: a rectangle (a holder; nothing is drawn).
package com.xj.anylogic.engine.presentation;

import java.awt.Paint;

public class ShapeRectangle extends ShapeLineFill {
	private final double width, height, zHeight;

	public ShapeRectangle(ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation,
			Paint lineColor, Paint fillColor, double width, double height, double zHeight, double lineWidth, LineStyle lineStyle) {
		super(drawMode, isPublic, x, y, z, rotation, lineColor, fillColor, lineWidth, lineStyle);
		this.width = width;
		this.height = height;
		this.zHeight = zHeight;
	}
}
