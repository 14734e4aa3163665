package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import java.awt.Paint;

/**
 * Rectangle bar shape whose dynamic properties are refreshed through its owning TrainCouple.
 */
final class CoupleBar extends ShapeRectangle {
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 2930158400959820481l;

    private TrainCouple couple;

    CoupleBar(TrainCouple couple, ShapeDrawMode drawMode,
            boolean initLineStyleFromTheme, double lineWidth, double lineStyle, double x, double y,
            Paint color, Paint lineColor, double sizeX, double sizeY, double angle, double opacity,
            LineStyle line
             ) {
        // Assigned before super(...) so an overridden method called from the superclass
        // constructor already sees the couple.
        this.couple = couple;

        // Starts at 0,0 with no fill, and opacity is fixed at 1 whatever opacity is given.
        super(drawMode, true, lineWidth, lineStyle
          , 0
          , 0
          , null
          , lineColor
          , sizeX, sizeY, angle, 1, line);
    }

    @Override
    public final void updateDynamicProperties(boolean recursive) {
        // Runs before the superclass update so the values it sets are the ones applied.
        couple.updateFillForIn2(this);
        super.updateDynamicProperties(recursive);
    }
}
