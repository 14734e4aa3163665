// Part of a stand-in for the host engine: the entity behaviour an agent answers from
// (movement and animation position).
package com.xj.anylogic.engine;

import java.awt.Color;

public interface ExtEntity extends AgentExtension {
	Color getColor();

	boolean isMoving();

	double getVelocity();

	double getAnimationX();

	double getAnimationY();

	double getAnimationZ();

	Position getAnimationPosition(Position out);

	void updatePosition();

	void setLength(double length);
}
