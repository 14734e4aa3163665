// Part of a stand-in for the host engine: a 2D rounded rectangle (a holder; nothing is drawn).
package com.xj.anylogic.engine.presentation;

import java.awt.Paint;

public class ShapeRoundedRectangle extends ShapeLineFill {
	private final double width, height, radius;

	public ShapeRoundedRectangle(boolean isPublic, double x, double y, double z, Paint lineColor, Paint fillColor,
			double width, double height, double radius, double lineWidth, LineStyle lineStyle) {
		super(ShapeDrawMode.SHAPE_DRAW_2D, isPublic, x, y, z, 0, lineColor, fillColor, lineWidth, lineStyle);
		this.width = width;
		this.height = height;
		this.radius = radius;
	}
}
