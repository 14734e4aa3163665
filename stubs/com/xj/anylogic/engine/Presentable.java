// Part of a stand-in for the host engine: the presentation constants inherited by every agent.
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;

public interface Presentable {
	LineStyle LINE_STYLE_SOLID = LineStyle.LINE_STYLE_SOLID;
	ShapeDrawMode SHAPE_DRAW_2D = ShapeDrawMode.SHAPE_DRAW_2D;
	ShapeType SHAPE_OVAL = ShapeType.SHAPE_OVAL;
	ShapeType SHAPE_TEXT = ShapeType.SHAPE_TEXT;
	ShapeType SHAPE_LINE = ShapeType.SHAPE_LINE;
	ShapeType SHAPE_ROUNDED_RECTANGLE = ShapeType.SHAPE_ROUNDED_RECTANGLE;
	ShapeType SHAPE_POLYLINE = ShapeType.SHAPE_POLYLINE;
	TextAlignment ALIGNMENT_LEFT = TextAlignment.ALIGNMENT_LEFT;
	TextAlignment ALIGNMENT_RIGHT = TextAlignment.ALIGNMENT_RIGHT;
	TextAlignment ALIGNMENT_CENTER = TextAlignment.ALIGNMENT_CENTER;
}
