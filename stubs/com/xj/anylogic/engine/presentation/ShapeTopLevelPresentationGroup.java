// Part of a stand-in for the host engine: an agent's presentation or icon group (a holder of its
// shapes and shape ids; nothing is drawn).
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Agent;

public class ShapeTopLevelPresentationGroup extends ShapeGroup {
	public ShapeTopLevelPresentationGroup(Agent owner, boolean isPublic, double x, double y, double z, double rotation, Object[] contents) {
		super(owner, ShapeDrawMode.SHAPE_DRAW_2D3D, isPublic, x, y, z, rotation, contents);
	}

	/** Stores the group's contents: shapes, and Integer ids of shapes the owner answers for. */
	public void initialize_xjal(boolean isPublic, boolean isIcon, Object[] contents) {
		this.contents = contents;
	}
}
