package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.RailwaySwitch;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * One switch of a rail yard: it joins track 0 (the trunk) with one or two branch tracks, and is
 * set for one branch at a time. A car coming from the trunk goes on to the branch it is set for; a
 * car coming from a branch goes on to the trunk.
 */
final class RailSearchContext implements Serializable {

	private static final long serialVersionUID = 1l;

	private final RailwaySwitch railSwitch;
	/**
	 * Index 0 is the trunk, 1 and 2 the branches.
	 */
	private final RailRouteNode[] tracks;
	private RailRouteNode setFor;
	/**
	 * A set, so a car is held once, however often it is added.
	 */
	private final Set<Agent> cars = new HashSet<Agent>();

	RailSearchContext(RailwaySwitch railSwitch, RailRouteNode[] tracks) {
		this.railSwitch = railSwitch;
		this.tracks = tracks;
		// A new switch is set for branch 1.
		this.setFor = tracks[1];
	}

	RailwaySwitch getSwitch() {
		return railSwitch;
	}

	String getLabel() {
		return railSwitch.getName();
	}

	RailRouteNode getTrack(int i) {
		return i < tracks.length ? tracks[i] : null;
	}

	/**
	 * The number of branch tracks, 1 or 2.
	 */
	int getTrackCount() {
		// tracks holds the trunk plus 1 or 2 branches, so its length is 2 or 3.
		return tracks.length - 1;
	}

	boolean isFacing(RailRouteNode track) {
		// True for every branch, and for any track this switch does not join.
		return track != tracks[0];
	}

	boolean isAtStart(RailRouteNode track) {
		return track.getSwitch(false) == this;
	}

	boolean entersAtStart(RailRouteNode next) {
		return isAtStart(next);
	}

	RailRouteNode getNextTrack(RailRouteNode from) {
		// From a branch the car goes to the trunk, whatever the setting; from the trunk it goes to
		// the branch the switch is set for.
		return isFacing(from) ? tracks[0] : setFor;
	}

	/**
	 * True for a car coming from a branch the switch is not set for: it throws the points.
	 */
	boolean shouldToggle(RailRouteNode from) {
		// For a switch set for branch 1: a car from branch 2 gives true; a car from branch 1 or
		// from the trunk gives false.
		return isFacing(from) && from != setFor;
	}

	void toggle(RailRouteNode from) {
		setFor = from;
	}

	boolean isSwitchedFor(RailRouteNode track) {
		return track == setFor;
	}

	void switchTo(RailRouteNode track) {
		// The trunk is never a setting, so it leaves the switch as it was.
		if (isFacing(track)) {
			setFor = track;
		}
	}

	void addCar(Agent car) {
		cars.add(car);
	}

	void removeCar(Agent car) {
		cars.remove(car);
	}
}
