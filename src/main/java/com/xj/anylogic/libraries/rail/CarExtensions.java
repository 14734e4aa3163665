package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwayTrack;

/**
 * Static facade over the RailCarExtension attached to a car. Each call resolves the extension
 * again, so no helper holds a stale reference after the extension is removed or replaced.
 */
final class CarExtensions {
	static RailCarExtension getExtension(Agent car) {
		// The lookup is keyed by class, so the car must carry an extension registered under
		// RailCarExtension.class.
		return car.<RailCarExtension>ext(RailCarExtension.class);
	}

	private static void removeExtension(Agent car) {
		// The extension is resolved first, and that same instance is then detached.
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

	private static boolean isHighlighted2(Agent car) {
		return getExtension(car).isHighlighted();
	}

	static void highlight2(Agent car, boolean highlighted) {
		getExtension(car).highlight(highlighted);
	}

	static Agent getCoupledCar2(Agent car, boolean front) {
		return getExtension(car).getCoupledCar(front);
	}

	private static boolean getDirection2(Agent car) {
		return getExtension(car).getDirection();
	}

	private static Agent getTrain2(Agent car) {
		return getExtension(car).getTrain();
	}

	private static boolean isFirst2(Agent car) {
		return getExtension(car).isFirst();
	}

	private static boolean isLast2(Agent car) {
		return getExtension(car).isLast();
	}

	private static double getVelocity2(Agent car) {
		return getExtension(car).getVelocity();
	}

	private static RailwayTrack getTrack2(Agent car, boolean front) {
		return getExtension(car).getTrack(front);
	}

	private static RailRouteNode getSegment(Agent car, boolean start) {
		return getExtension(car).getEndTrack(start);
	}

	private static double getOffset2(Agent car, boolean front) {
		return getExtension(car).getOffset(front);
	}

	private static boolean getOrientation2(Agent car, boolean start) {
		return getExtension(car).getOrientation(start);
	}

	private static boolean isForwardOnTrack2(Agent car, boolean front) {
		return getExtension(car).isForwardOnTrack(front);
	}

	private static boolean isMoving2(Agent car) {
		return getExtension(car).isMoving();
	}

	private static double getDistanceDriven2(Agent car) {
		return getExtension(car).getDistanceDriven();
	}

	private static void resetDistanceDriven2(Agent car) {
		getExtension(car).resetDistanceDriven();
	}

	private static double getX2(Agent car, boolean front) {
		return getExtension(car).getX(front);
	}

	private static double getY2(Agent car, boolean front) {
		return getExtension(car).getY(front);
	}

	private static RailwayNetwork getRailYard2(Agent car) {
		return getExtension(car).getRailYard();
	}

	static RailYard_xjal getYard(Agent car) {
		return getExtension(car).getYard();
	}

	static RailSettings getSettings2(Agent car) {
		return getExtension(car).getSettings();
	}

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

	static void placeOnSegment(Agent car, RailRouteNode t, double direction) {
		// Forwards to setTrainTarget with the direction value passed through unchanged.
		getExtension(car).setTrainTarget(t, direction);
	}

	private static void dispose2(Agent car) {
		getExtension(car).dispose();
	}

	private static void stopCar2(Agent car) {
		getExtension(car).stopCar();
	}

	private static void go3(Agent car, boolean reverse) {
		getExtension(car).go(reverse);
	}

	private static void couple2(Agent car, boolean front) {
		getExtension(car).couple(front);
	}

	private static void decouple2(Agent car, boolean front) {
		getExtension(car).decouple(front);
	}

	private static void setVelocity2(Agent car, double velocity) {
		getExtension(car).setVelocity(velocity);
	}

	static void updateState(Agent car) {
		// This helper's effect is the extension's leaveTrain; the name suggests otherwise.
		getExtension(car).leaveTrain();
	}

	static void setDirection(Agent car, boolean sameOrientation) {
		// The flag goes to halt as its argument.
		getExtension(car).halt(sameOrientation);
	}

	static void moveBy(Agent car, double length) {
		// length is handed to applyVelocity as its argument.
		getExtension(car).applyVelocity(length);
	}

	static void refresh(Agent car) {
		// Triggers checkCollisionAhead on the extension.
		getExtension(car).checkCollisionAhead();
	}

	static void setLocked(Agent car, boolean locked) {
		// locked is passed to startMoving as its argument.
		getExtension(car).startMoving(locked);
	}

	static void setCarIndex(Agent car, int i) {
		// i goes to leaveTrack as its argument.
		getExtension(car).leaveTrack(i);
	}

	static void coupleTo(Agent car, int i, Agent train, int index) {
		// Arguments reach collideWith in the same order: index, train, index.
		getExtension(car).collideWith(i, train, index);
	}

	static void activate(Agent car) {
		// Triggers onCallbackReached on the extension.
		getExtension(car).onCallbackReached();
	}

	static void deactivate(Agent car) {
		// Clears the train target on the extension.
		getExtension(car).clearTrainTarget();
	}
}
