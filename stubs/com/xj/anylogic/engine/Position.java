// Part of a stand-in for the host engine: a mutable point with heading.
package com.xj.anylogic.engine;

public class Position {
	public double x, y, z, rotation, verticalRotation;
}
