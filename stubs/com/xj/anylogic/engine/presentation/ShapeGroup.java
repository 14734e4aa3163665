// Part of a stand-in for the host engine: a group of shapes (a holder; nothing is drawn).
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Agent;

public class ShapeGroup extends Shape {
	private final Agent owner;
	Object[] contents;

	public ShapeGroup(Agent owner, ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation, Object[] contents) {
		super(drawMode, isPublic, x, y, z, rotation);
		this.owner = owner;
		this.contents = contents;
	}
}
