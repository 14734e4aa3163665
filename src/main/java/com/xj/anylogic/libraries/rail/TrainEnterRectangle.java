/*
 * Rectangle shape drawn for a TrainEnter; each dynamic-property update first passes it to the
 * owner's colorInIndicator and then performs the normal ShapeRectangle update.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import java.awt.Paint;

final class TrainEnterRectangle extends ShapeRectangle {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6734533686348064561L;

	private TrainEnter owner;

	TrainEnterRectangle(TrainEnter owner, ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation, Paint lineColor, Paint fillColor,
						double width, double height, double zHeight, double lineWidth, LineStyle lineStyle) {
		// Of the paint arguments only fillColor is kept: no line paint, z and rotation 0, always
		// public, and line width fixed at 1 whatever lineWidth is given.
		super(drawMode, true, x, y, 0, 0, null, fillColor, width, height, zHeight, 1, lineStyle);
		this.owner = owner;
	}

	@Override
	public final void updateDynamicProperties(boolean vectorChanged) {
		// Called before the superclass update so that update sees the owner's changes.
		owner.colorInIndicator(this);
		super.updateDynamicProperties(vectorChanged);
	}
}
