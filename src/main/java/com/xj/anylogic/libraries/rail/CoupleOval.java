/*
 * Draws an oval whose look is recomputed by its owning TrainCouple. On every
 * updateDynamicProperties call, the oval passes itself to couple.updateErrorOval and then runs the
 * base update. With no colours passed to the superclass, the oval shows only what the couple sets
 * on it. The isPublic argument is not passed on; true is given instead.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeOval;

import java.awt.Paint;

final class CoupleOval extends ShapeOval {
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 2930158681487456133l;

    /**
     * Set once in the constructor and never checked for null.
     */
    private TrainCouple couple;

    CoupleOval(TrainCouple couple, ShapeDrawMode drawMode,
            boolean isPublic, double x, double y, double z, double rotation,
            Paint lineColor, Paint fillColor, double width, double height, double zHeight, double lineWidth,
            LineStyle lineStyle
             ) {
        this.couple = couple;

        // Always at z 0 and rotation 0 with no line or fill colour; the z, rotation, lineColor
        // and fillColor arguments are not passed on.
        super(drawMode, true, x, y
          , 0
          , 0
          , null
          , null
          , width, height, zHeight, lineWidth, lineStyle);
    }

    @Override
    public final void updateDynamicProperties(boolean recursive) {
        // Runs before the superclass update, so the couple's changes are in place when the base
        // refresh runs.
        couple.updateErrorOval(this);
        super.updateDynamicProperties(recursive);
    }
}
