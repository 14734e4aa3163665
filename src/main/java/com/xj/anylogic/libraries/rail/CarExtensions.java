/*
 * Static helpers that find the RailCarExtension on a car agent and pass each call through to it,
 * so other code in the package can work with a plain Agent. Each method looks the extension up
 * again on every call and keeps no state of its own. The car must already carry a RailCarExtension
 * before any of them is used. The calls cover queries on size, train membership, motion and
 * position on track, the scheduling of position callbacks, and motion commands such as
 * startMoving, halt, leaveTrack and collideWith.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwayTrack;

final class CarExtensions {
	/**
	 * Every other method in the class goes through this lookup, keyed by the RailCarExtension
	 * class object.
	 */
	static RailCarExtension getExtension(Agent car) {
		return car.<RailCarExtension>ext(RailCarExtension.class);
	}

	private static void removeExtension(Agent car) {
		// Looks the extension up first, so the instance handed to removeExt_xjal is the one now
		// attached to the car.
		car.removeExt_xjal(getExtension(car));
	}

	static double getCarLength(Agent car) {
		return getExtension(car).getCarLength();
	}

	private static void setCarLength(Agent car, double carLength) {
		getExtension(car).setCarLength(carLength);
	}

	private static double getCarWidth(Agent car) {
		return getExtension(car).getWidth();
	}

	private static void setCarWidth(Agent car, double carWidth) {
		getExtension(car).setWidth(carWidth);
	}

	private static boolean isHighlighted(Agent car) {
		return getExtension(car).isHighlighted();
	}

	static void highlight(Agent car, boolean highlighted) {
		getExtension(car).highlight(highlighted);
	}

	/**
	 * The boolean is passed through unchanged and picks which end of the car is asked for its
	 * coupled neighbour.
	 */
	static Agent getCoupledCar(Agent car, boolean front) {
		return getExtension(car).getCoupledCar(front);
	}

	private static boolean getDirection(Agent car) {
		return getExtension(car).getDirection();
	}

	private static Agent getTrain(Agent car) {
		return getExtension(car).getTrain();
	}

	private static boolean isFirst(Agent car) {
		return getExtension(car).isFirst();
	}

	private static boolean isLast(Agent car) {
		return getExtension(car).isLast();
	}

	private static double getVelocity(Agent car) {
		return getExtension(car).getVelocity();
	}

	/**
	 * Every query that takes a front flag, here and below, forwards it as given, so each end of
	 * the car is read on its own.
	 */
	private static RailwayTrack getTrack(Agent car, boolean front) {
		return getExtension(car).getTrack(front);
	}

	private static RailRouteNode getEndTrack(Agent car, boolean front) {
		return getExtension(car).getEndTrack(front);
	}

	private static double getOffset(Agent car, boolean front) {
		return getExtension(car).getOffset(front);
	}

	private static boolean getOrientation(Agent car, boolean front) {
		return getExtension(car).getOrientation(front);
	}

	private static boolean isForwardOnTrack(Agent car, boolean front) {
		return getExtension(car).isForwardOnTrack(front);
	}

	private static boolean isMoving(Agent car) {
		return getExtension(car).isMoving();
	}

	private static double getDistanceDriven(Agent car) {
		return getExtension(car).getDistanceDriven();
	}

	private static void resetDistanceDriven(Agent car) {
		getExtension(car).resetDistanceDriven();
	}

	private static double getX(Agent car, boolean front) {
		return getExtension(car).getX(front);
	}

	private static double getY(Agent car, boolean front) {
		return getExtension(car).getY(front);
	}

	private static RailwayNetwork getRailYard(Agent car) {
		return getExtension(car).getRailYard();
	}

	/**
	 * Returns the yard extension object, while getRailYard above returns the RailwayNetwork; these
	 * are two different accessors on the extension.
	 */
	static RailYard_xjal getYard(Agent car) {
		return getExtension(car).getYard();
	}

	static RailSettings getSettings(Agent car) {
		return getExtension(car).getSettings();
	}

	/**
	 * The four scheduling helpers map onto callbackAt overloads: a plain offset or a
	 * PositionOnTrack on the given track, each with or without an extra object that is passed
	 * through with the request.
	 */
	private static void scheduleCallbackWith(Agent car, RailwayTrack onTrack, double offset, Object paramObject) {
		getExtension(car).callbackAt(onTrack, offset, paramObject);
	}

	private static void scheduleCallback(Agent car, RailwayTrack onTrack, double offset) {
		getExtension(car).callbackAt(onTrack, offset);
	}

	private static void scheduleCallbackAtPositionWith(Agent car, RailwayTrack onTrack, PositionOnTrack pos, Object paramObject) {
		getExtension(car).callbackAt(onTrack, pos, paramObject);
	}

	private static void scheduleCallbackAtPosition(Agent car, RailwayTrack onTrack, PositionOnTrack pos) {
		getExtension(car).callbackAt(onTrack, pos);
	}

	/**
	 * The target is given as a route node and an offset on it, not as a RailwayTrack, so callers
	 * must already hold the route node.
	 */
	static void setTrainTarget(Agent car, RailRouteNode trackNode, double offset) {
		getExtension(car).setTrainTarget(trackNode, offset);
	}

	private static void dispose(Agent car) {
		getExtension(car).dispose();
	}

	private static void stopCar(Agent car) {
		getExtension(car).stopCar();
	}

	private static void go(Agent car, boolean forward) {
		getExtension(car).go(forward);
	}

	private static void couple(Agent car, boolean front) {
		getExtension(car).couple(front);
	}

	private static void decouple(Agent car, boolean front) {
		getExtension(car).decouple(front);
	}

	private static void setVelocity(Agent car, double velocity) {
		getExtension(car).setVelocity(velocity);
	}

	static void leaveTrain(Agent car) {
		getExtension(car).leaveTrain();
	}

	/**
	 * The flag is forwarded so the caller decides whether the train target is cleared as part of
	 * the halt.
	 */
	static void halt(Agent car, boolean clearTrainTarget) {
		getExtension(car).halt(clearTrainTarget);
	}

	static void applyVelocity(Agent car, double velocity) {
		getExtension(car).applyVelocity(velocity);
	}

	static void checkCollisionAhead(Agent car) {
		getExtension(car).checkCollisionAhead();
	}

	static void startMoving(Agent car, boolean forward) {
		getExtension(car).startMoving(forward);
	}

	/**
	 * The end is an int here, while the queries above pick an end with a boolean, so callers must
	 * pass the int encoding that the extension expects.
	 */
	static void leaveTrack(Agent car, int end) {
		getExtension(car).leaveTrack(end);
	}

	/**
	 * Both cars' ends are given as ints, and only this car's extension receives the call.
	 */
	static void collideWith(Agent car, int end, Agent other, int otherEnd) {
		getExtension(car).collideWith(end, other, otherEnd);
	}

	/**
	 * Runs when a callback set up by the scheduling helpers above is reached.
	 */
	static void onCallbackReached(Agent car) {
		getExtension(car).onCallbackReached();
	}

	static void clearTrainTarget(Agent car) {
		getExtension(car).clearTrainTarget();
	}
}
