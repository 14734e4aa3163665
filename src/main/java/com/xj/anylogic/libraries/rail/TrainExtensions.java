package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwayTrack;

/**
 * Static facade over the TrainExtension attached to a train agent. Each call resolves the
 * extension again, so every method needs an agent carrying TrainExtension, which
 * TrainExtensionFactory supplies.
 */
final class TrainExtensions {
	static TrainExtension getTrainExtension(Agent train) {
		return train.<TrainExtension>ext(TrainExtension.class);
	}

	private static void removeExtension(Agent train) {
		train.removeExt_xjal(getTrainExtension(train));
	}

	private static int getCarCount(Agent train) {
		return getTrainExtension(train).size();
	}

	private static double getLength2(Agent train) {
		return getTrainExtension(train).getLength();
	}

	private static boolean isEmpty2(Agent train) {
		return getTrainExtension(train).isEmpty();
	}

	private static Agent getFirstCar(Agent train) {
		return getTrainExtension(train).getFirst();
	}

	private static Agent getLastCar(Agent train) {
		return getTrainExtension(train).getLast();
	}

	private static Agent getCar2(Agent train, int i) {
		return getTrainExtension(train).getCar(i);
	}

	private static void setCruiseSpeed2(Agent train, double cruiseSpeed) {
		getTrainExtension(train).setCruiseSpeed(cruiseSpeed);
	}

	private static double getCruiseSpeed2(Agent train) {
		return getTrainExtension(train).getCruiseSpeed();
	}

	private static void setAcceleration2(Agent train, double acceleration) {
		getTrainExtension(train).setAcceleration(acceleration);
	}

	private static double getAcceleration2(Agent train) {
		return getTrainExtension(train).getAcceleration();
	}

	private static void setDeceleration2(Agent train, double deceleration) {
		getTrainExtension(train).setDeceleration(deceleration);
	}

	private static double getDeceleration2(Agent train) {
		return getTrainExtension(train).getDeceleration();
	}

	private static boolean isMoving3(Agent train) {
		return getTrainExtension(train).isMoving();
	}

	static Agent getHeadCar2(Agent train) {
		return getTrainExtension(train).getHeadCar();
	}

	static Agent getTailCar2(Agent train) {
		return getTrainExtension(train).getTailCar();
	}

	private static void setVelocity3(Agent train, double velocity) {
		getTrainExtension(train).setVelocity(velocity);
	}

	private static double getVelocity3(Agent train) {
		return getTrainExtension(train).getVelocity();
	}

	private static void accelerateTo2(Agent train, double velocity) {
		getTrainExtension(train).accelerateTo(velocity);
	}

	private static boolean getDirection3(Agent train) {
		return getTrainExtension(train).getDirection();
	}

	private static double getDistanceDriven3(Agent train) {
		return getTrainExtension(train).getDistanceDriven();
	}

	private static void resetDistanceDriven3(Agent train) {
		getTrainExtension(train).resetDistanceDriven();
	}

	private static RailwayTrack getTrack3(Agent train, boolean front) {
		return getTrainExtension(train).getTrack(front);
	}

	private static double getOffset3(Agent train, boolean front) {
		return getTrainExtension(train).getOffset(front);
	}

	private static boolean getOrientation3(Agent train, boolean start) {
		return getTrainExtension(train).getOrientation(start);
	}

	private static boolean isForwardOnTrack3(Agent train, boolean front) {
		return getTrainExtension(train).isForwardOnTrack(front);
	}

	private static RailwayTrack getTargetTrack2(Agent train) {
		return getTrainExtension(train).getTargetTrack();
	}

	private static double getTargetOffset2(Agent train) {
		return getTrainExtension(train).getTargetOffset();
	}

	private static double getDistanceToTarget2(Agent train) {
		return getTrainExtension(train).getDistanceToTarget();
	}

	private static Route getRoute2(Agent train) {
		return getTrainExtension(train).getRoute();
	}

	private static RailwayNetwork getRailYard3(Agent train) {
		return getTrainExtension(train).getRailYard();
	}

	/**
	 * Despite the parameter name, this expects a train agent, because it resolves TrainExtension.
	 */
	private static RailYard_xjal getYard(Agent car) {
		return getTrainExtension(car).getYardExtension();
	}

	private static RailSettings getSettings3(Agent train) {
		return getTrainExtension(train).getSettings();
	}

	private static void highlight3(Agent train, boolean highlighted) {
		getTrainExtension(train).highlight(highlighted);
	}

	static void startRoute(Agent train, RailRouteNode nextSwitch, RailSearchContext switchRef) {
		// Both arguments reach onSwitch in the same order.
		getTrainExtension(train).onSwitch(nextSwitch, switchRef);
	}

	static void extendRoute(Agent train, RailRouteNode t1, RailSearchContext lastSwitch) {
		// Forwards to enterTrack with the track first and the switch second.
		getTrainExtension(train).enterTrack(t1, lastSwitch);
	}

	static void replaceRoute(Agent train, RailRouteNode rearTrack, RailSearchContext rearSwitch) {
		// Forwards to exitTrack with the rear track and rear switch in that order.
		getTrainExtension(train).exitTrack(rearTrack, rearSwitch);
	}

	static void setTarget(Agent train, RailRouteNode target) {
		// The target track is handed to exitYard.
		getTrainExtension(train).exitYard(target);
	}

	static void refreshRoute(Agent train, RailRouteNode refreshTracks) {
		// refreshTracks is not used. Only exitHit is called, with no arguments.
		getTrainExtension(train).exitHit();
	}

	static void stop(Agent train) {
		// The effect is arrivedAtTarget on the extension.
		getTrainExtension(train).arrivedAtTarget();
	}

	static TrainMoveTo getMoveTo(Agent train) {
		// Returns the extension's own controller. Callers share that instance rather than a copy
		// made here.
		return getTrainExtension(train).getMoveToController();
	}

	static void startMoving(Agent train) {
		// The effect is resetController; nothing else is started here.
		getTrainExtension(train).resetController();
	}

	static void halt(Agent train, double remainingDistance) {
		// remainingDistance is not used. The speed change always targets 0.0, whatever the
		// distance.
		getTrainExtension(train).startSpeedChange(0.0);
	}

	static void planMotion(Agent train, int sign, double distance, double cruiseSpeed, double endVelocity) {
		// sign, distance, cruise speed and end velocity reach adjustSpeedStage unchanged and in
		// the same order.
		getTrainExtension(train).adjustSpeedStage(sign, distance, cruiseSpeed, endVelocity);
	}
}
