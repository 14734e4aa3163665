// Part of a stand-in for the host engine: a polyline (a holder; nothing is drawn).
package com.xj.anylogic.engine.presentation;

import java.awt.Paint;

public class ShapePolyLine extends ShapeLineFill {
	private final int nPoints;
	private final double[] dx, dy, dz;
	private final boolean closed;
	private final double zHeight;

	public ShapePolyLine(ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, Paint lineColor, Paint fillColor,
			int nPoints, double[] dx, double[] dy, double[] dz, boolean closed, double zHeight, double lineWidth, LineStyle lineStyle) {
		super(drawMode, isPublic, x, y, z, 0, lineColor, fillColor, lineWidth, lineStyle);
		this.nPoints = nPoints;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.closed = closed;
		this.zHeight = zHeight;
	}
}
