package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwayTrack;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * One track of a rail yard as the cars and the route search see it: lengths and offsets in
 * meters, offset 0 at the start of the track, the switch at each end (null at a dead end) and the
 * cars that stand on it.
 */
final class RailRouteNode implements Serializable {

	private static final long serialVersionUID = 1l;

	private final RailwayTrack track;
	private final RailYard_xjal yard;
	private final double length;
	/**
	 * Index 0 is the switch at the start of the track, index 1 the switch at its end.
	 */
	final RailSearchContext[] switches = new RailSearchContext[2];
	private final List<Agent> cars = new LinkedList<Agent>();
	private boolean highlighted;

	RailRouteNode(RailwayTrack track, RailYard_xjal yard) {
		this.track = track;
		this.yard = yard;
		// Converted from pixels once. At 2 pixels per meter, an 800-pixel track is 400 m long.
		this.length = track.getRailYard().pixelsToMeters(track.getLength());
	}

	RailwayTrack getTrack() {
		return track;
	}

	String getName() {
		return track.getName();
	}

	String getLabel() {
		return getName();
	}

	double getLength() {
		return length;
	}

	RailYard_xjal getYard() {
		return yard;
	}

	RailSearchContext getSwitch(boolean atEnd) {
		return switches[atEnd ? 1 : 0];
	}

	/**
	 * The switch reached when moving toward increasing (true) or decreasing (false) offset.
	 */
	RailSearchContext getConnection(boolean forward) {
		return getSwitch(forward);
	}

	/**
	 * Finds the nearest end of another car lying on this track ahead of offset, in the given
	 * direction, and fills the probe with that car, the gap and the end.
	 */
	Agent findNeighbor(double offset, boolean forward, RailCarExtension.NeighborProbe probe, Agent self) {
		Agent nearest = null;
		// Only ends that lie on this track count, so a car across a switch is seen by its end on
		// this track. When no end lies ahead, the result is null and the probe is left as it was.
		for (Agent car : cars) {
			if (car == self) {
				continue;
			}
			RailCarExtension ext = CarExtensions.getExtension(car);
			for (int end = 0; end < 2; end++) {
				if (ext.getEndTrack(end == 0) != this) {
					continue;
				}
				double o = ext.getEndOffset(end);
				// Forward from 50 with an end at 80 gives a gap of 30. Backward from there gives
				// -30, which is skipped. A gap of 0 counts, and on a tie the first end found is
				// kept.
				double gap = forward ? o - offset : offset - o;
				if (gap >= 0.0 && (nearest == null || gap < probe.gap)) {
					nearest = car;
					probe.neighborCar = car;
					probe.gap = gap;
					probe.neighborEnd = end;
				}
			}
		}
		return nearest;
	}

	void placeCar(Agent car, double frontOffset, boolean orientation, double carLength) {
		// No duplicate check here, unlike enterCar.
		cars.add(car);
	}

	void enterCar(Agent car, boolean atStart) {
		if (!cars.contains(car)) {
			cars.add(car);
		}
	}

	void removeCar(Agent car) {
		cars.remove(car);
	}

	Collection<Agent> getCars() {
		// The live list: changes through it or through the node show on both sides.
		return cars;
	}

	/**
	 * The offset in meters of a position on this track; negative for a position on another track.
	 */
	double getIntersectionOffset(PositionOnTrack position) {
		if (position.getTrack() != track) {
			// Callers test for a negative value; any real offset is 0 or more.
			return -1.0;
		}
		return track.getRailYard().pixelsToMeters(position.getOffset());
	}

	void highlight() {
		highlighted = true;
	}
}
