/*
 * Static helpers that find the TrainExtension on a train agent and pass each call through to it,
 * in the same way as the car helpers do for cars. The calls cover the train's cars and length and
 * its speed settings. They also cover the position at the head or tail end, the target and route,
 * and the yard and settings. Further calls deliver events to the train, such as reaching a switch,
 * entering or leaving a track, leaving the yard and arriving, and drive the move-to controller and
 * staged speed changes. The train must already carry a TrainExtension.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwayTrack;

final class TrainExtensions {
	/**
	 * Every other method here resolves the extension through this call, keyed by the
	 * TrainExtension class object.
	 */
	static TrainExtension getTrainExtension(Agent train) {
		return train.<TrainExtension>ext(TrainExtension.class);
	}

	private static void removeExtension(Agent train) {
		train.removeExt_xjal(getTrainExtension(train));
	}

	private static int getCarCount(Agent train) {
		// The car count comes from the extension's size().
		return getTrainExtension(train).size();
	}

	private static double getLength(Agent train) {
		return getTrainExtension(train).getLength();
	}

	private static boolean isEmpty(Agent train) {
		return getTrainExtension(train).isEmpty();
	}

	/**
	 * getFirstCar and getLastCar call getFirst and getLast, while getHeadCar and getTailCar below
	 * call separate methods. Nothing shown makes the two pairs agree, so one pair can't stand in
	 * for the other.
	 */
	private static Agent getFirstCar(Agent train) {
		return getTrainExtension(train).getFirst();
	}

	private static Agent getLastCar(Agent train) {
		return getTrainExtension(train).getLast();
	}

	/**
	 * The index is passed unchanged, so its range is whatever the extension's getCar accepts.
	 */
	private static Agent getCar(Agent train, int i) {
		return getTrainExtension(train).getCar(i);
	}

	private static void setCruiseSpeed(Agent train, double cruiseSpeed) {
		getTrainExtension(train).setCruiseSpeed(cruiseSpeed);
	}

	private static double getCruiseSpeed(Agent train) {
		return getTrainExtension(train).getCruiseSpeed();
	}

	private static void setAcceleration(Agent train, double acceleration) {
		getTrainExtension(train).setAcceleration(acceleration);
	}

	private static double getAcceleration(Agent train) {
		return getTrainExtension(train).getAcceleration();
	}

	private static void setDeceleration(Agent train, double deceleration) {
		getTrainExtension(train).setDeceleration(deceleration);
	}

	private static double getDeceleration(Agent train) {
		return getTrainExtension(train).getDeceleration();
	}

	private static boolean isMoving(Agent train) {
		return getTrainExtension(train).isMoving();
	}

	static Agent getHeadCar(Agent train) {
		return getTrainExtension(train).getHeadCar();
	}

	static Agent getTailCar(Agent train) {
		return getTrainExtension(train).getTailCar();
	}

	private static void setVelocity(Agent train, double velocity) {
		getTrainExtension(train).setVelocity(velocity);
	}

	private static double getVelocity(Agent train) {
		return getTrainExtension(train).getVelocity();
	}

	private static void accelerateTo(Agent train, double velocity) {
		getTrainExtension(train).accelerateTo(velocity);
	}

	private static boolean getDirection(Agent train) {
		return getTrainExtension(train).getDirection();
	}

	private static double getDistanceDriven(Agent train) {
		return getTrainExtension(train).getDistanceDriven();
	}

	private static void resetDistanceDriven(Agent train) {
		getTrainExtension(train).resetDistanceDriven();
	}

	/**
	 * The boolean picks the head or the tail end of the train and is forwarded as given. It works
	 * the same way for offset, orientation and forward checks.
	 */
	private static RailwayTrack getTrack(Agent train, boolean head) {
		return getTrainExtension(train).getTrack(head);
	}

	private static double getOffset(Agent train, boolean head) {
		return getTrainExtension(train).getOffset(head);
	}

	private static boolean getOrientation(Agent train, boolean head) {
		return getTrainExtension(train).getOrientation(head);
	}

	private static boolean isForwardOnTrack(Agent train, boolean head) {
		return getTrainExtension(train).isForwardOnTrack(head);
	}

	private static RailwayTrack getTargetTrack(Agent train) {
		return getTrainExtension(train).getTargetTrack();
	}

	private static double getTargetOffset(Agent train) {
		return getTrainExtension(train).getTargetOffset();
	}

	private static double getDistanceToTarget(Agent train) {
		return getTrainExtension(train).getDistanceToTarget();
	}

	private static Route getRoute(Agent train) {
		return getTrainExtension(train).getRoute();
	}

	private static RailwayNetwork getRailYard(Agent train) {
		return getTrainExtension(train).getRailYard();
	}

	/**
	 * Reads the yard through getYardExtension, unlike getRailYard above, which returns the
	 * RailwayNetwork.
	 */
	private static RailYard_xjal getYard(Agent train) {
		return getTrainExtension(train).getYardExtension();
	}

	private static RailSettings getSettings(Agent train) {
		return getTrainExtension(train).getSettings();
	}

	private static void highlight(Agent train, boolean highlighted) {
		getTrainExtension(train).highlight(highlighted);
	}

	/**
	 * The switch event, like the track enter and exit events below, passes both the route node and
	 * the switch context, so callers must supply the pair that belongs together.
	 */
	static void onSwitch(Agent train, RailRouteNode node, RailSearchContext switchContext) {
		getTrainExtension(train).onSwitch(node, switchContext);
	}

	static void enterTrack(Agent train, RailRouteNode node, RailSearchContext switchContext) {
		getTrainExtension(train).enterTrack(node, switchContext);
	}

	static void exitTrack(Agent train, RailRouteNode node, RailSearchContext switchContext) {
		getTrainExtension(train).exitTrack(node, switchContext);
	}

	/**
	 * Takes the track through which the train leaves the yard.
	 */
	static void exitYard(Agent train, RailRouteNode exitTrack) {
		getTrainExtension(train).exitYard(exitTrack);
	}

	static void exitHit(Agent train) {
		getTrainExtension(train).exitHit();
	}

	static void arrivedAtTarget(Agent train) {
		getTrainExtension(train).arrivedAtTarget();
	}

	static TrainMoveTo getMoveToController(Agent train) {
		return getTrainExtension(train).getMoveToController();
	}

	static void resetController(Agent train) {
		getTrainExtension(train).resetController();
	}

	/**
	 * Starts a change toward the given speed. The stages of that change are then set through
	 * adjustSpeedStage.
	 */
	static void startSpeedChange(Agent train, double targetSpeed) {
		getTrainExtension(train).startSpeedChange(targetSpeed);
	}

	/**
	 * Stage, velocity change, time and final speed are forwarded in this order. Three of them are
	 * doubles, so passing them in a swapped order still compiles.
	 */
	static void adjustSpeedStage(Agent train, int speedChangeStage, double velocityDelta, double time, double finalSpeed) {
		getTrainExtension(train).adjustSpeedStage(speedChangeStage, velocityDelta, time, finalSpeed);
	}
}
