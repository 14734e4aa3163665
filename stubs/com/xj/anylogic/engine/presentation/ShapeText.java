// Part of a stand-in for the host engine: a text label (a holder; nothing is drawn).
package com.xj.anylogic.engine.presentation;

import java.awt.Font;
import java.awt.Paint;

public class ShapeText extends Shape {
	private Paint color;
	private String text;
	private final Font font;
	private final TextAlignment alignment;

	public ShapeText(ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation,
			Paint color, String text, Font font, TextAlignment alignment) {
		super(drawMode, isPublic, x, y, z, rotation);
		this.color = color;
		this.text = text;
		this.font = font;
		this.alignment = alignment;
	}

	public void setColor(Paint color) {
		this.color = color;
	}

	/** Shows the value's string form. */
	public void setText(Object value) {
		text = String.valueOf(value);
	}
}
