// Part of a stand-in for the host engine: text alignments.
package com.xj.anylogic.engine.presentation;

public enum TextAlignment {
	ALIGNMENT_LEFT, ALIGNMENT_RIGHT, ALIGNMENT_CENTER
}
