/*
 * Shows the text on the RailSettings icon. Before each update of its dynamic properties, it lets
 * the owning block rewrite that text with the current car count.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.TextAlignment;

import java.awt.Font;
import java.awt.Paint;

/**
 * Text of the RailSettings icon; the owner replaces it with the car count on each update.
 */
final class CarCountText extends ShapeText {
	private static final long serialVersionUID = 1l;

	private RailSettings owner;

	CarCountText(RailSettings owner, ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation, Paint color, String text,
			Font font, TextAlignment alignment) {
		super(drawMode, isPublic, x, y, z, rotation, color, text, font, alignment);
		this.owner = owner;
	}

	@Override
	public final void updateDynamicProperties(boolean vectorChanged) {
		// The owner rewrites the text before the shape's own update runs, so the update shows the
		// current count.
		owner.updateCarCountText(this);
		super.updateDynamicProperties(vectorChanged);
	}
}
