// Part of a stand-in for the host engine: an oval (a holder; nothing is drawn).
package com.xj.anylogic.engine.presentation;

import java.awt.Paint;

public class ShapeOval extends ShapeLineFill {
	private final double radiusX, radiusY, zHeight;

	public ShapeOval(ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation,
			Paint lineColor, Paint fillColor, double radiusX, double radiusY, double zHeight, double lineWidth, LineStyle lineStyle) {
		super(drawMode, isPublic, x, y, z, rotation, lineColor, fillColor, lineWidth, lineStyle);
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		this.zHeight = zHeight;
	}
}
