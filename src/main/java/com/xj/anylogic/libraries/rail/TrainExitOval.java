/*
 * Oval shape drawn for a TrainExit; each dynamic-property update first hands it to the owner's
 * updateOvalLine and then runs the normal ShapeOval update.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeOval;

import java.awt.Paint;

final class TrainExitOval  extends ShapeOval {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -9211935003578352107L;

	TrainExitOval(TrainExit owner, ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation, Paint lineColor, Paint fillColor,
				  double width, double height, double zHeight, double lineWidth, LineStyle lineStyle) {
		// The isPublic, z, rotation and paint arguments are not passed on: the oval is always
		// public, at z 0 with no rotation, and starts with no line or fill paint.
		super(drawMode, true, x, y, 0, 0, null, null, width, height, zHeight, lineWidth, lineStyle);
		this.owner = owner;
	}
	
	@Override
	public final void updateDynamicProperties(boolean vectorChanged) {
		// Called before the superclass update so that update works on the owner's changes.
		owner.updateOvalLine(this);
		super.updateDynamicProperties(vectorChanged);
	}

	private TrainExit owner;

}
