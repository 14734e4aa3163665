// Part of a stand-in for the host engine: base of entity extensions. Constructing one installs it
// on the agent, so the agent's ext(), isMoving() and getVelocity() answer from the subclass.
package com.xj.anylogic.engine;

import java.awt.Color;

public class ExtEntityDelegate<E> implements ExtEntity {
	private final Agent agent;

	/**
	 * Installs this object as the agent's extension under extClass and under its own class, and
	 * under ExtDefaultAnimationProvider if it is one.
	 */
	public ExtEntityDelegate(Agent agent, Class<E> extClass) {
		this.agent = agent;
		agent.addExt_xjal(extClass, this);
		agent.addExt_xjal(getClass(), this);
		if (this instanceof ExtDefaultAnimationProvider)
			agent.addExt_xjal(ExtDefaultAnimationProvider.class, this);
	}

	public Agent getAgent() {
		return agent;
	}

	@Override
	public Color getColor() {
		return agent.getColor();
	}

	@Override
	public boolean isMoving() {
		return false;
	}

	@Override
	public double getVelocity() {
		return 0;
	}

	@Override
	public double getAnimationX() {
		return agent.position.x;
	}

	@Override
	public double getAnimationY() {
		return agent.position.y;
	}

	@Override
	public double getAnimationZ() {
		return agent.position.z;
	}

	/** Fills out (a new Position if null) with the agent's stored position and returns it. */
	@Override
	public Position getAnimationPosition(Position out) {
		if (out == null)
			out = new Position();
		out.x = agent.position.x;
		out.y = agent.position.y;
		out.z = agent.position.z;
		out.rotation = agent.position.rotation;
		out.verticalRotation = agent.position.verticalRotation;
		return out;
	}

	@Override
	public void updatePosition() {
	}

	@Override
	public void setLength(double length) {
	}
}
