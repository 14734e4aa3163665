/*
 * Draws a rectangle whose look is recomputed by its owning TrainCouple on each refresh. On every
 * updateDynamicProperties call, the rectangle passes itself to couple.updateFillForIn1 and then
 * runs the base update. The isPublic, z, rotation, lineColor and lineWidth arguments are not
 * passed on to the superclass.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import java.awt.Paint;

final class CoupleBody extends ShapeRectangle {
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 2930158400959838097l;

    /**
     * Set once in the constructor and never checked for null; a null couple makes each refresh
     * throw NullPointerException.
     */
    private TrainCouple couple;

    CoupleBody(TrainCouple couple, ShapeDrawMode drawMode,
            boolean isPublic, double x, double y, double z, double rotation,
            Paint lineColor, Paint fillColor, double width, double height, double zHeight, double lineWidth,
            LineStyle lineStyle
             ) {
        this.couple = couple;

        // At z 0 and rotation 0 with no line colour, and the line width is fixed at 1 whatever
        // lineWidth is given.
        super(drawMode, true, x, y
          , 0
          , 0
          , null
          , fillColor
          , width, height, zHeight, 1, lineStyle);
    }

    @Override
    public final void updateDynamicProperties(boolean recursive) {
        // Runs before the superclass update, so whatever the couple changes on this shape is
        // already set when the base refresh runs.
        couple.updateFillForIn1(this);
        super.updateDynamicProperties(recursive);
    }
}
