package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;
import com.xj.anylogic.libraries.processmodeling.Delay;

/**
 * Moves a train that stands in a rail yard to a target: along the route the yard finds to the
 * target track, setting the switches on the way, and stops its leading end at the target offset.
 * With no target track the train runs through the switches as they are set. The train leaves
 * through out when it stops at the target, when it hits a car, or, with no cars left, when it has
 * left the yard at a dead end.
 */
public class TrainMoveTo<T extends Agent> extends RailBlock_xjal {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 1l;

	/**
	 * Reasons passed to exitTrain.
	 */
	static final int EXIT_AT_TARGET = 0;
	static final int EXIT_YARD = 1;
	static final int EXIT_HIT = 2;

	public static final RailConstants.LocationType LOCATION_TRACK_OFFSET = RailConstants.LocationType.TRACK_OFFSET;
	public static final RailConstants.LocationType LOCATION_POSITION_ON_TRACK = RailConstants.LocationType.POSITION_ON_TRACK;

	/**
	 * Whether the target is given as a track and an offset or as a position on a track.
	 */
	public RailConstants.LocationType locationType;

	@AnyLogicInternalCodegenAPI
	public RailConstants.LocationType _locationType_DefaultValue_xjal() {
		return LOCATION_TRACK_OFFSET;
	}

	public void set_locationType(RailConstants.LocationType value) {
		// Setting the same value again does nothing and does not call onChange.
		if (value == locationType) {
			return;
		}
		locationType = value;
		onChange();
	}

	/**
	 * The target track; with none the train runs until it hits a car or leaves the yard.
	 */
	public RailwayTrack track() {
		// By default there is no target, so moveTrain lets the train run through the switches as
		// they are set.
		return null;
	}

	/**
	 * The target offset (in meters) on a track of the given length.
	 */
	public double offset(double length) {
		// On a 100 m track this puts the target at 90 m.
		return length - 10.0;
	}

	public PositionOnTrack positionOnTrack() {
		// A null position also means no target track.
		return null;
	}

	/**
	 * true: the train moves with its first car leading; false: with its last car leading.
	 */
	public boolean direction;

	@AnyLogicInternalCodegenAPI
	public boolean _direction_DefaultValue_xjal() {
		return true;
	}

	public void set_direction(boolean value) {
		if (value == direction) {
			return;
		}
		direction = value;
		onChange();
	}

	/**
	 * Whether the train accelerates from its current speed to its cruise speed.
	 */
	public boolean startAccelerating;

	@AnyLogicInternalCodegenAPI
	public boolean _startAccelerating_DefaultValue_xjal() {
		return true;
	}

	public void set_startAccelerating(boolean value) {
		if (value == startAccelerating) {
			return;
		}
		startAccelerating = value;
		onChange();
	}

	/**
	 * Whether the train brakes to stop at the target.
	 */
	public boolean finalDecelerate;

	@AnyLogicInternalCodegenAPI
	public boolean _finalDecelerate_DefaultValue_xjal() {
		return true;
	}

	public void set_finalDecelerate(boolean value) {
		if (value == finalDecelerate) {
			return;
		}
		finalDecelerate = value;
		onChange();
	}

	public void onAtSwitch(T train, RailwayTrack track, RailwaySwitch railSwitch) {
	}

	public void onEnterTrack(T train, RailwayTrack track, RailwaySwitch railSwitch) {
	}

	public void onExitTrack(T train, RailwayTrack track, RailwaySwitch railSwitch) {
	}

	public void onExitYard(T train, RailwayTrack track) {
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		locationType = _locationType_DefaultValue_xjal();
		direction = _direction_DefaultValue_xjal();
		startAccelerating = _startAccelerating_DefaultValue_xjal();
		finalDecelerate = _finalDecelerate_DefaultValue_xjal();
	}

	/**
	 * Starts an entering train: this block becomes its controller, gives it the route to the
	 * target and the target itself, on the car that leads in the block's direction.
	 */
	void moveTrain(T train) {
		TrainExtension trainExt = TrainExtensions.getTrainExtension(train);
		// The checks run in this order, so an empty train is reported before a train outside a
		// yard.
		if (trainExt.isEmpty()) {
			error("The train is empty! Probably it has exited the yard but was not disposed");
		}
		if (trainExt.getSettings() == null) {
			error("The train is not in a rail yard");
		}
		if (trainExt.isMoving()) {
			// The train is highlighted before the error so it can be found in the animation.
			trainExt.highlight(true);
			error("A moving train cannot be sent to a target");
		}
		PositionOnTrack pos = null;
		RailwayTrack targetTrack;
		if (locationType == RailConstants.LocationType.POSITION_ON_TRACK) {
			pos = positionOnTrack();
			targetTrack = pos == null ? null : pos.getTrack();
		} else {
			targetTrack = track();
		}
		if (targetTrack == null) {
			// With no target the block still becomes the controller, and the train runs without
			// final braking because it has no stop point.
			trainExt.setMoveToController(this);
			trainExt.go(direction, startAccelerating, false);
			return;
		}
		RailRouteNode target = getSettings().getTrackShapes(targetTrack);
		if (target == null) {
			error("There is no such track in the rail yard: " + targetTrack.getName());
		}
		// Track mode calls offset(...) with the target's length in meters. Position mode converts
		// pixels with the yard's scale: 40 px at 2 px/m is 20 m.
		double targetOffset = pos == null ? offset(target.getLength()) : targetTrack.getRailYard().pixelsToMeters(pos.getOffset());
		// The route starts at the end of the train that leads in the block's direction.
		RailRouteNode start = getSettings().getTrackShapes(trainExt.getTrack(direction));
		double offset = trainExt.getOffset(direction);
		// forward means the leading end moves toward increasing offset on its track, as
		// Route.distanceToTarget expects.
		boolean forward = trainExt.getOrientation(direction) == direction;
		Route route;
		// A target ahead on the same track needs no search: the route is that one track with no
		// switches. An equal or lower offset goes to findRoute.
		if (start == target && (forward ? targetOffset > offset : targetOffset < offset)) {
			route = new Route(new RailRouteNode[] {start}, new RailSearchContext[0]);
		} else {
			RouteCache.RouteCacheValue found = start.getYard().findRoute(start, forward, target, targetOffset, null);
			if (found == null) {
				trainExt.highlight(true);
				error("There is no route from the track " + start.getLabel() + " to the target track " + target.getLabel());
			}
			route = new Route(found.getTracks(), found.getSwitches());
		}
		// The controller, route and target are all set before go, which starts the train with
		// them.
		trainExt.setMoveToController(this);
		trainExt.setRoute(route);
		trainExt.setTarget(direction, target, targetOffset);
		trainExt.go(direction, startAccelerating, finalDecelerate);
	}

	/**
	 * Releases the train and lets it leave through out: stopped at the target, stopped by a hit,
	 * or, with no cars left, gone from the yard.
	 */
	@SuppressWarnings("unchecked")
	void exitTrain(Agent train, int reason) {
		// The controller is reset at once; only the release from the delay waits.
		TrainExtensions.resetController(train);
		// It leaves once the car event that ended its run is over: that event still uses the cars.
		new DynamicEvent(this, 0) {
			@Override
			public void execute() {
				// stopDelay ends the manual delay, so the train leaves processBlock.out, which
				// this block's out maps to.
				processBlock.stopDelay((T) train);
			}
		};
	}

	TrainChangesSpeed create_TrainChangesSpeed(double delay, Agent train, int stage, double velocityDelta, double stageSeconds, double finalSpeed) {
		return new TrainChangesSpeed(this, delay, train, stage, velocityDelta, stageSeconds, finalSpeed);
	}

	TrainFinalDeceleration create_TrainFinalDeceleration(double delay, Agent train) {
		return new TrainFinalDeceleration(this, delay, train);
	}

	TrainAtTarget create_TrainAtTarget(double delay, Agent car) {
		return new TrainAtTarget(this, delay, car);
	}

	/**
	 * The next of the speed stages of a train that accelerates or decelerates.
	 */
	static class TrainChangesSpeed extends DynamicEvent {
		private static final long serialVersionUID = 1l;
		private final Agent train;
		private final int stage;
		private final double velocityDelta;
		private final double stageSeconds;
		private final double finalSpeed;

		TrainChangesSpeed(TrainMoveTo owner, double timeout, Agent train, int stage, double velocityDelta, double stageSeconds, double finalSpeed) {
			super(owner, timeout);
			this.train = train;
			this.stage = stage;
			this.velocityDelta = velocityDelta;
			this.stageSeconds = stageSeconds;
			this.finalSpeed = finalSpeed;
		}

		@Override
		public void execute() {
			super.execute();
			TrainExtensions.adjustSpeedStage(train, stage, velocityDelta, stageSeconds, finalSpeed);
		}
	}

	/**
	 * The train starts braking to stop at its target.
	 */
	static class TrainFinalDeceleration extends DynamicEvent {
		private static final long serialVersionUID = 1l;
		private final Agent train;

		TrainFinalDeceleration(TrainMoveTo owner, double timeout, Agent train) {
			super(owner, timeout);
			this.train = train;
		}

		@Override
		public void execute() {
			super.execute();
			// A target speed of 0 brakes the train to a standstill.
			TrainExtensions.startSpeedChange(train, 0.0);
		}
	}

	/**
	 * The leading end of the car that carries the target reaches it.
	 */
	static class TrainAtTarget extends DynamicEvent {
		private static final long serialVersionUID = 1l;
		private final Agent car;

		TrainAtTarget(TrainMoveTo owner, double timeout, Agent car) {
			super(owner, timeout);
			this.car = car;
		}

		@Override
		public void execute() {
			super.execute();
			CarExtensions.clearTrainTarget(car);
		}
	}

	@Override
	public String toString() {
		return getFullName() + ": TrainMoveTo\nTrains entered: " + in + "\n";
	}

	public TrainMoveTo(Engine engine, Agent owner, AgentList<? extends TrainMoveTo> population) {
		super(engine, owner, population);
		in = new Port<Object, Object>(this);
		out = new Port<Object, Object>(this);
		if (isTopLevelClass_xjal(TrainMoveTo.class)) {
			instantiateBaseStructure_xjal();
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// The inner delay gets a null population.
		processBlock = new TrainMoveToDelay(this, getEngine(), this, null);
	}

	@SuppressWarnings("unchecked")
	@AnyLogicInternalCodegenAPI
	@Override
	public void create() {
		super.create();
		// The delay holds each train until exitTrain releases it.
		processBlock.type = Delay.MANUAL;
		// Capacity is unbounded, so any number of trains can move under this block at once.
		processBlock.maximumCapacity = true;
		processBlock.create();
		// Trains entering in go straight into processBlock, and the trains it releases leave
		// through out.
		in.map((Port) processBlock.in);
		out.map((Port) processBlock.out);
		setupInitialConditions_xjal(TrainMoveTo.class);
		if (isTopLevelClass_xjal(TrainMoveTo.class)) {
			onCreate();
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void start() {
		super.start();
		processBlock.start();
		if (isTopLevelClass_xjal(TrainMoveTo.class)) {
			onStartup();
		}
	}

	/**
	 * The inner delay every train stays in while it moves.
	 */
	public Delay<T> processBlock;
	public Port<Object, Object> in;
	public Port<Object, Object> out;
}
