/*
 * Lists the operations a model can call on a train: car access, speed and acceleration settings,
 * position at either end, target, route and rail yard. In the example model, describe uses size,
 * isEmpty, getRailYard and getTrack(true).
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwayTrack;

/**
 * What a model can ask of a train: its cars, speed settings, position and target.
 */
public interface ITrain {
	int size();
	boolean isEmpty();
	Agent getFirst();
	Agent getLast();
	Agent getCar(int i);
	void setCruiseSpeed(double speed);
	double getCruiseSpeed();
	void setAcceleration(double acceleration);
	double getAcceleration();
	void setDeceleration(double deceleration);
	double getDeceleration();
	Agent getHeadCar();
	Agent getTailCar();
	void accelerateTo(double speed);
	boolean getDirection();
	double getDistanceDriven();
	void resetDistanceDriven();
	RailwayTrack getTrack(boolean head);
	double getOffset(boolean head);
	boolean getOrientation(boolean head);
	boolean isForwardOnTrack(boolean head);
	RailwayTrack getTargetTrack();
	double getTargetOffset();
	double getDistanceToTarget();
	Route getRoute();
	RailwayNetwork getRailYard();
	RailSettings getSettings();
	void highlight(boolean display);
}
