// Part of a stand-in for the host engine: the drawing panel; inspection windows are left out.
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Agent;

public class Panel {
	/**
	 * Nothing is shown here, unlike AnyLogic, where this opens an inspection window for the
	 * agent's field.
	 */
	public void addInspect(double x, double y, Agent agent, String fieldName) {
	}
}
