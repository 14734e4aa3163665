package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeOval;

import java.awt.Paint;

/**
 * The ring of the switch drawn on the RailSettings icon; clicks on it are consumed by the block.
 */
final class SwitchRingShape extends ShapeOval {
	private static final long serialVersionUID = 1l;

	SwitchRingShape(RailSettings owner, ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation, Paint lineColor, Paint fillColor,
			double radiusX, double radiusY, double zHeight, double lineWidth, LineStyle lineStyle) {
		// The owner is neither passed on nor kept, so the shape holds no reference to the block.
		super(drawMode, isPublic, x, y, z, rotation, lineColor, fillColor, radiusX, radiusY, zHeight, lineWidth, lineStyle);
	}
}
