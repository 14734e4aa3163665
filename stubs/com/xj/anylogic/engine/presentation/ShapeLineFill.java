// Part of a stand-in for the host engine: a shape with line and fill (a holder; nothing is drawn).
package com.xj.anylogic.engine.presentation;

import java.awt.Paint;

public abstract class ShapeLineFill extends Shape {
	private Paint lineColor, fillColor;
	private final double lineWidth;
	private final LineStyle lineStyle;

	protected ShapeLineFill(ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation,
			Paint lineColor, Paint fillColor, double lineWidth, LineStyle lineStyle) {
		super(drawMode, isPublic, x, y, z, rotation);
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.lineWidth = lineWidth;
		this.lineStyle = lineStyle;
	}

	public void setLineColor(Paint lineColor) {
		this.lineColor = lineColor;
	}

	public void setFillColor(Paint fillColor) {
		this.fillColor = fillColor;
	}

	public Paint getFillColor() {
		return fillColor;
	}
}
