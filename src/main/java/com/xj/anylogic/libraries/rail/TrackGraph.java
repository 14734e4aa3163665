/*
 * Static graph helpers in which route nodes are tracks, each reaching at most two switches through
 * getSwitch(true) and getSwitch(false), and search contexts are switches that reach their tracks
 * by index. The helpers find the switch two tracks share and list the switches along a track
 * sequence. They step from a switch across a track to the switch at its other end and choose the
 * tracks a train may go on to at a switch. They also turn RailwayTrack arrays into route nodes and
 * measure or split tracks. The class holds no state.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.RailwayTrack;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TrackGraph {
	/**
	 * Throwing here stops even reflective construction of this static-only class.
	 */
	private TrackGraph() {
		throw new UnsupportedOperationException();
	}

	static RailSearchContext findSharedSwitch(RailRouteNode t1, RailRouteNode t2) {
		// t1's true-side switch is tried first, so when two tracks join the same pair of switches
		// that one is returned. A missing switch on t1 never counts as shared.
		if ((t1.getSwitch(true) != null) && ((t1.getSwitch(true) == t2.getSwitch(true)) || (t1.getSwitch(true) == t2.getSwitch(false)))) {
			return t1.getSwitch(true);
		} else if ((t1.getSwitch(false) != null) && ((t1.getSwitch(false) == t2.getSwitch(true)) || (t1.getSwitch(false) == t2.getSwitch(false)))) {
			return t1.getSwitch(false);
		} else {
			return null;
		}
	}

	static RailSearchContext[] switchesAlong(RailRouteNode[] tracks) {
		// tracks must hold at least one element: three tracks give two switches, and one track
		// gives an empty array.
		RailSearchContext[] result = new RailSearchContext[tracks.length - 1];

		for (int i = 0; i < (tracks.length - 1); i++) {
			RailSearchContext sharedSwitch = findSharedSwitch(tracks[i], tracks[i + 1]);

			// A single gap makes the whole result null, not a partial array.
			if (sharedSwitch == null) {
				return null;
			} else {
				result[i] = sharedSwitch;
			}
		}

		return result;
	}

	static List<RailSearchContext> switchesAlongTracks(List<RailRouteNode> tracks) {
		List<RailSearchContext> result = new LinkedList<RailSearchContext>();
		Iterator<RailRouteNode> firstIter = tracks.iterator();
		Iterator<RailRouteNode> secondIter = tracks.iterator();

		// An empty or one-track list gives an empty result.
		if (secondIter.hasNext()) {
			secondIter.next();
		} else {
			return result;
		}

		while (secondIter.hasNext()) {
			RailSearchContext sharedSwitch = findSharedSwitch(firstIter.next(), secondIter.next());

			// A gap between any earlier pair returns null, but a gap between the last two tracks
			// is kept as a trailing null. For A, B, C where only B and C share no switch, the
			// result is [switch of A and B, null].
			if ((sharedSwitch == null) && (secondIter.hasNext())) {
				return null;
			} else {
				result.add(sharedSwitch);
			}
		}

		return result;
	}

	private static List<RailSearchContext> adjacentSwitches(RailRouteNode t) {
		List<RailSearchContext> result = new LinkedList<RailSearchContext>();
		RailSearchContext s = t.getSwitch(true);

		if (s != null) {
			result.add(s);
		}

		s = t.getSwitch(false);

		if (s != null) {
			result.add(s);
		}

		return result;
	}

	private static RailRouteNode trackBetween(RailSearchContext startSwitch, RailSearchContext endSwitch) {
		// Tries track slots 0, 1 and 2 in order and returns the first whose far switch is
		// endSwitch, or null.
		for (int ti = 0; ti < 3; ti++) {
			RailRouteNode t = startSwitch.getTrack(ti);
			RailSearchContext nextSwitch = nextSwitch(startSwitch, t);

			if (nextSwitch == endSwitch) {
				return t;
			}
		}

		return null;
	}

	static RailSearchContext nextSwitch(RailSearchContext switchRef, RailRouteNode t) {
		// The switch on the opposite side from switchRef is returned: getSwitch(true) when
		// switchRef sits at the track's start, else getSwitch(false).
		if (switchRef.isAtStart(t)) {
			return t.getSwitch(true);
		} else {
			return t.getSwitch(false);
		}
	}

	static Set<RailRouteNode> neighbouringTracks(RailSearchContext curSwitch, RailRouteNode t) {
		Set<RailRouteNode> result = new HashSet<RailRouteNode>();

		// Arriving on the facing side gives only track 0. From the other side it gives track 1,
		// plus track 2 unless getTrackCount() is 1.
		if (curSwitch.isFacing(t)) {
			result.add(curSwitch.getTrack(0));
		} else if (curSwitch.getTrackCount() == 1) {
			result.add(curSwitch.getTrack(1));
		} else {
			result.add(curSwitch.getTrack(1));
			result.add(curSwitch.getTrack(2));
		}

		return result;
	}

	static Set<RailRouteNode> tracksToSegments(RailSettings settings, RailwayTrack[] unusable) {
		Set<RailRouteNode> result = new HashSet<RailRouteNode>();

		// A null array yields an empty set, so the result can go straight into a search as its
		// unusable segments.
		if (unusable == null) {
			return result;
		}

		for (RailwayTrack u : unusable) {
			result.add(settings.getTrackShapes(u));
		}

		return result;
	}

	/**
	 * Plain sum of getLength(); an empty array gives 0.
	 */
	static double totalLength(RailRouteNode[] tracks) {
		double d = 0;

		for (RailRouteNode t : tracks) {
			d += t.getLength();
		}

		return d;
	}

	static List<RailRouteNode> trainSegments(Agent train, boolean sameOrientation) {
		List<RailRouteNode> result = new LinkedList<RailRouteNode>();
		TrainExtension trainExt = TrainExtensions.getTrainExtension(train);

		// Each car adds its true-end then false-end track, skipping tracks already listed, so a
		// track under several cars appears once, at its first position.
		for (int j = 0; j < trainExt.size(); j++) {
			Agent car = trainExt.getCar(j);
			RailCarExtension carExt = CarExtensions.getExtension(car);
			RailRouteNode endTrack = carExt.getEndTrack(true);

			if (!result.contains(endTrack)) {
				result.add(endTrack);
			}

			endTrack = carExt.getEndTrack(false);

			if (!result.contains(endTrack)) {
				result.add(endTrack);
			}
		}

		if (!sameOrientation) {
			Collections.reverse(result);
		}

		return result;
	}

	static Map<RailSearchContext, Double> splitAtOffset(RailRouteNode crossTrack, double offset) {
		Map<RailSearchContext, Double> result = new HashMap<RailSearchContext, Double>();
		RailSearchContext sw = crossTrack.getSwitch(false);

		if (sw != null) {
			result.put(sw, offset);
		}

		sw = crossTrack.getSwitch(true);

		if (sw != null) {
			// Distances from each end switch: for length 100 and offset 30, getSwitch(false) maps
			// to 30 and getSwitch(true) to 70. If both are the same switch, the later put leaves
			// 70.
			result.put(sw, crossTrack.getLength() - offset);
		}

		return result;
	}
}
