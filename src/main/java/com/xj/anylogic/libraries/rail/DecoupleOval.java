package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeOval;

import java.awt.Paint;

/**
 * Oval shape whose dynamic properties are refreshed through its owning TrainDecouple on every
 * update.
 */
final class DecoupleOval extends ShapeOval {
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 723542336242756062l;

    private TrainDecouple decouple;

    DecoupleOval(TrainDecouple decouple, ShapeDrawMode drawMode,
            boolean initLineStyleFromTheme, double lineWidth, double lineStyle, double x, double y,
            Paint color, Paint lineColor, double sizeX, double sizeY, double angle, double opacity,
            LineStyle line
             ) {
        // Assigned before super(...) so an overridden method called from the superclass
        // constructor already sees a non-null decouple.
        this.decouple = decouple;

        // Always starts at 0,0 with no fill or line colour; the x, y, color and lineColor
        // arguments are not passed on.
        super(drawMode, true, lineWidth, lineStyle
          , 0
          , 0
          , null
          , null
          , sizeX, sizeY, angle, opacity, line);
    }

    @Override
    public final void updateDynamicProperties(boolean recursive) {
        // Runs before the superclass update so the values it sets are the ones applied.
        decouple.updateProcessPortError(this);
        super.updateDynamicProperties(recursive);
    }
}
