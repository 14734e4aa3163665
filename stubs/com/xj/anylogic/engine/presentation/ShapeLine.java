// Part of a stand-in for the host engine: a straight line (a holder; nothing is drawn).
package com.xj.anylogic.engine.presentation;

import java.awt.Paint;

public class ShapeLine extends Shape {
	private final Paint color;
	private final double dx, dy, dz, lineWidth, zHeight;
	private final LineStyle lineStyle;

	public ShapeLine(ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, Paint color,
			double dx, double dy, double dz, double lineWidth, double zHeight, LineStyle lineStyle) {
		super(drawMode, isPublic, x, y, z, 0);
		this.color = color;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.lineWidth = lineWidth;
		this.zHeight = zHeight;
		this.lineStyle = lineStyle;
	}
}
