// Part of a stand-in for the host engine: base of the shapes, which only hold what they are given
// (nothing is drawn).
package com.xj.anylogic.engine.presentation;

public abstract class Shape {
	private final ShapeDrawMode drawMode;
	private final boolean isPublic;
	private final double x, y, z, rotation;
	private boolean visible = true;

	protected Shape(ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation) {
		this.drawMode = drawMode;
		this.isPublic = isPublic;
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotation = rotation;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Called by a renderer before each frame; the base does nothing. */
	public void updateDynamicProperties(boolean recursive) {
	}
}
