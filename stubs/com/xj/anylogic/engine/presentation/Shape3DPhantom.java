// Part of a stand-in for the host engine: a shape that shows another shape (a holder; nothing is
// drawn).
package com.xj.anylogic.engine.presentation;

public class Shape3DPhantom extends Shape {
	private Shape shape;
	private double scaleZ = 1;

	public Shape3DPhantom() {
		super(ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0, 0);
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public void setScaleZ(double scaleZ) {
		this.scaleZ = scaleZ;
	}
}
