/*
 * Marks the out port of a TrainSource with an oval. Before each update of its dynamic properties,
 * the owning block sets the oval's line color, so the marker can show an error state as the model
 * runs.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeOval;

import java.awt.Paint;

/**
 * Error marker at the out port of a TrainSource block; the owner sets its line color on each
 * update.
 */
final class ErrorPortOval extends ShapeOval {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 1l;

	private TrainSource owner;

	ErrorPortOval(TrainSource owner, ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation, Paint lineColor, Paint fillColor,
			double width, double height, double zHeight, double lineWidth, LineStyle lineStyle) {
		super(drawMode, isPublic, x, y, z, rotation, lineColor, fillColor, width, height, zHeight, lineWidth, lineStyle);
		this.owner = owner;
	}

	@Override
	public final void updateDynamicProperties(boolean vectorChanged) {
		// The color is set first so that the shape's own update uses the owner's latest choice;
		// owner is set once, in the constructor, and is called on every update.
		owner.updateErrorPortColor(this);
		super.updateDynamicProperties(vectorChanged);
	}
}
