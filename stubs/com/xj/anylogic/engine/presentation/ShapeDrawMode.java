// Part of a stand-in for the host engine: whether a shape is drawn in 2D only or in 2D and 3D.
package com.xj.anylogic.engine.presentation;

public enum ShapeDrawMode {
	SHAPE_DRAW_2D, SHAPE_DRAW_2D3D
}
