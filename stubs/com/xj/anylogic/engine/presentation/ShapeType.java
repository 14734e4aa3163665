// Part of a stand-in for the host engine: shape kinds (only those the library names).
package com.xj.anylogic.engine.presentation;

public enum ShapeType {
	SHAPE_OVAL, SHAPE_TEXT, SHAPE_LINE, SHAPE_ROUNDED_RECTANGLE, SHAPE_POLYLINE
}
