package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rail yard of one railway network: it places cars on its tracks, schedules the car events
 * and finds routes. Its callbacks are empty here; RailYardAgent passes them on to RailSettings.
 */
public class RailYard_xjal<T extends Agent> extends RailBlock_xjal {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 1l;

	/**
	 * Must be set before startBlock, which builds the nodes from its tracks and switches.
	 */
	public RailwayNetwork railYard;

	@AnyLogicInternalCodegenAPI
	public RailwayNetwork _railYard_DefaultValue_xjal() {
		return null;
	}

	private final List<Agent> cars = new ArrayList<Agent>();

	private final RailPathSearch pathSearch = new ShapeIdSet();

	public RailYard_xjal(Engine engine, Agent owner, AgentList<? extends RailYard_xjal> population) {
		super(engine, owner, population);
	}

	/**
	 * Builds the track nodes and switches of the network.
	 */
	@Override
	void startBlock() {
		// Requires the diagram's RailSettings and its shapeManager; every track and switch of
		// railYard gets its node and context here.
		getSettings().shapeManager.addNetwork(this);
	}

	void onEnterYard(Agent car, RailwayTrack prevTrack) {
	}

	void onExitYard(Agent car, RailwayTrack track) {
	}

	void onAtSwitch(Agent car, RailwayTrack track, RailwaySwitch railSwitch) {
	}

	void onEnterTrack(Agent car, RailwayTrack track, RailwaySwitch railSwitch) {
	}

	void onExitTrack(Agent car, RailwayTrack track, RailwaySwitch railSwitch) {
	}

	void onHit(Agent car, boolean front, Agent other, RailwayTrack track) {
	}

	void onAtCallback(Agent car, RailwayTrack track, double offset, Object data) {
	}

	Agent newCar(int index) {
		return new Agent();
	}

	void addCar(Agent car, RailRouteNode node, double startPos, boolean orientation) {
		// The car is placed before it is listed and before onEnterYard, whose prevTrack is null
		// for a car placed directly.
		CarExtensions.getExtension(car).placeOnTrack(this, node, startPos, orientation);
		cars.add(car);
		onEnterYard(car, null);
	}

	/**
	 * Places nCars new cars one behind another from startPos, each coupled to the one before.
	 */
	List<Agent> addTrain(int nCars, RailRouteNode node, double startPos, boolean orientation) {
		List<Agent> train = new ArrayList<Agent>();
		double offset = startPos;
		// nCars of 0 gives an empty list and places nothing.
		for (int i = 0; i < nCars; i++) {
			Agent car = newCar(i);
			// The car is created and started before its extension is placed on the track.
			car.createAndStart(this);
			addCar(car, node, offset, orientation);
			// Each car follows the one before by its own length. With orientation true, start 100
			// and cars of 14 m, the cars stand at 100, 86, 72 and 58.
			offset += orientation ? -CarExtensions.getCarLength(car) : CarExtensions.getCarLength(car);
			if (i > 0) {
				// The first car has nothing ahead to couple to.
				CarExtensions.getExtension(car).coupleAt(true);
			}
			train.add(car);
		}
		return train;
	}

	void removeCar(Agent car) {
		cars.remove(car);
	}

	/**
	 * The shortest route, by the distance from the start track to targetOffset on the target
	 * track, that leaves the start track at its end (forward) or at its start, and uses none of
	 * the unusable tracks; null if there is none.
	 */
	final RouteCache.RouteCacheValue findRoute(RailRouteNode start, boolean forward, RailRouteNode target, double targetOffset, Set<RailRouteNode> unusable) {
		// null stays the result when no end of the target can be reached.
		RouteCache.RouteCacheValue best = null;
		double bestDistance = Double.POSITIVE_INFINITY;
		// Each switch at an end of the target track is tried, with the distance from it to the
		// target offset.
		for (Map.Entry<RailSearchContext, Double> end : TrackGraph.splitAtOffset(target, targetOffset).entrySet()) {
			// A cached route for the same start, target, switch, direction and unusable set skips
			// the search.
			RouteCache.RouteCacheValue route = RailTrackUtil.routes.lookup(start, target, end.getKey(), forward, unusable);
			if (route == null) {
				LinkedList<RailRouteNode> path = pathSearch.findPath(start, end.getKey(), forward, unusable);
				// An empty path means the switch is next to the start track, so start is the last
				// track before it.
				RailRouteNode last = (path == null || path.isEmpty()) ? start : path.getLast();
				// The route must enter the target track at this switch, not pass through it.
				if (path == null || last == target || !TrackGraph.neighbouringTracks(end.getKey(), last).contains(target)) {
					continue;
				}
				// The search returns only the tracks in between, so start and target are added
				// around them.
				path.addFirst(start);
				path.addLast(target);
				RailRouteNode[] tracks = path.toArray(new RailRouteNode[path.size()]);
				route = RailTrackUtil.routes.store(start, target, end.getKey(), forward, unusable, tracks, TrackGraph.switchesAlong(tracks), TrackGraph.totalLength(tracks));
			}
			// Route length includes the whole target track, which is replaced by the part up to
			// the offset. For a 700 m route with a 300 m target and an offset 120 m from this
			// switch: 700 - 300 + 120 = 520.
			double distance = route.getLength() - target.getLength() + end.getValue();
			// Strict comparison: on a tie the switch tried first is kept.
			if (distance < bestDistance) {
				best = route;
				bestDistance = distance;
			}
		}
		return best;
	}

	RailwayTrack[] getShortestPath(RailwayTrack sourceTrack, RailwayTrack destinationTrack, boolean goingDown, double searchLength, RailwayTrack[] trace) {
		RailRouteNode start = getSettings().getTrackShapes(sourceTrack);
		RailRouteNode target = getSettings().getTrackShapes(destinationTrack);
		RailRouteNode[] tracks;
		// A move within one track needs no search but is still held to searchLength.
		if (start == target) {
			tracks = new RailRouteNode[] {start};
		} else {
			// No offset is given on the destination, so its middle ranks both of its ends alike.
			RouteCache.RouteCacheValue route = findRoute(start, goingDown, target, target.getLength() / 2.0, TrackGraph.tracksToSegments(getSettings(), trace));
			if (route == null) {
				return null;
			}
			tracks = route.getTracks();
		}
		// Whole track lengths count, including all of the start track. A route longer than
		// searchLength is reported like no route.
		if (TrackGraph.totalLength(tracks) > searchLength) {
			return null;
		}
		RailwayTrack[] result = new RailwayTrack[tracks.length];
		for (int i = 0; i < tracks.length; i++) {
			result[i] = tracks[i].getTrack();
		}
		return result;
	}

	RailwaySwitch[] getRouteSwitches(RailwayTrack[] route) {
		RailRouteNode[] nodes = new RailRouteNode[route.length];
		for (int i = 0; i < route.length; i++) {
			nodes[i] = getSettings().getTrackShapes(route[i]);
		}
		RailSearchContext[] switches = TrackGraph.switchesAlong(nodes);
		// Tracks that do not follow one another through a switch give no switches and a null
		// result.
		if (switches == null) {
			return null;
		}
		RailwaySwitch[] result = new RailwaySwitch[switches.length];
		for (int i = 0; i < switches.length; i++) {
			result[i] = switches[i].getSwitch();
		}
		return result;
	}

	/**
	 * delay is counted from the current model time. The event belongs to this yard.
	 */
	CarLeavesTrack create_CarLeavesTrack(double delay, Agent car, int end) {
		return new CarLeavesTrack(delay, car, end);
	}

	CarHitsCar create_CarHitsCar(double delay, Agent car, int end, Agent other, int otherEnd) {
		return new CarHitsCar(delay, car, end, other, otherEnd);
	}

	CarAtCallback create_CarAtCallback(double delay, Agent car) {
		return new CarAtCallback(delay, car);
	}

	/**
	 * An end of a car reaches the end of its track.
	 */
	final class CarLeavesTrack extends DynamicEvent {
		private static final long serialVersionUID = 1l;
		private final Agent car;
		private final int end;

		CarLeavesTrack(double timeout, Agent car, int end) {
			super(RailYard_xjal.this, timeout);
			this.car = car;
			this.end = end;
		}

		@Override
		public void execute() {
			super.execute();
			CarExtensions.leaveTrack(car, end);
		}
	}

	/**
	 * An end of a car runs into an end of another car.
	 */
	final class CarHitsCar extends DynamicEvent {
		private static final long serialVersionUID = 1l;
		private final Agent car;
		private final int end;
		private final Agent other;
		private final int otherEnd;

		CarHitsCar(double timeout, Agent car, int end, Agent other, int otherEnd) {
			super(RailYard_xjal.this, timeout);
			this.car = car;
			this.end = end;
			this.other = other;
			this.otherEnd = otherEnd;
		}

		@Override
		public void execute() {
			super.execute();
			CarExtensions.collideWith(car, end, other, otherEnd);
		}
	}

	/**
	 * The leading end of a car reaches the point set with callbackAt.
	 */
	final class CarAtCallback extends DynamicEvent {
		private static final long serialVersionUID = 1l;
		private final Agent car;

		CarAtCallback(double timeout, Agent car) {
			super(RailYard_xjal.this, timeout);
			this.car = car;
		}

		@Override
		public void execute() {
			super.execute();
			CarExtensions.onCallbackReached(car);
		}
	}
}
