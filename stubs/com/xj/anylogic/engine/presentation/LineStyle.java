// Part of a stand-in for the host engine: line styles (only the one the library uses).
package com.xj.anylogic.engine.presentation;

public enum LineStyle {
	LINE_STYLE_SOLID
}
