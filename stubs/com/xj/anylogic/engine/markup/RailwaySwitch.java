// Part of a stand-in for the host engine: a switch joining one end of a trunk track (track 0) and
// of one or two branches, found from the geometry. No switch state, no drawing.
package com.xj.anylogic.engine.markup;

public class RailwaySwitch {
	private final RailwayNetwork network;
	private final String name;
	private final RailwayTrack[] tracks;
	private final boolean[] atEnd;

	public RailwaySwitch(RailwayNetwork network, String name, RailwayTrack... tracks) {
		this.network = network;
		this.name = name;
		this.tracks = tracks.clone();
		this.atEnd = new boolean[tracks.length];
		if (!join(true) && !join(false))
			throw new IllegalArgumentException("The tracks of switch " + name + " share no end point");
		network.switches.add(this);
	}

	/** Tries the joint at one end of the trunk: every branch must have an end there. */
	private boolean join(boolean trunkEnd) {
		double x = tracks[0].endX(trunkEnd), y = tracks[0].endY(trunkEnd);
		atEnd[0] = trunkEnd;
		for (int i = 1; i < tracks.length; i++) {
			if (tracks[i].endsAt(false, x, y))
				atEnd[i] = false;
			else if (tracks[i].endsAt(true, x, y))
				atEnd[i] = true;
			else
				return false;
		}
		return true;
	}

	public String getName() {
		return name;
	}

	public RailwayNetwork getRailYard() {
		return network;
	}

	public int getNTracks() {
		return tracks.length;
	}

	/** Track i (0: the trunk), or null past the last. */
	public RailwayTrack getTrack(int i) {
		return i >= 0 && i < tracks.length ? tracks[i] : null;
	}

	/** True when the switch is at the last point of track i, false at its first point. */
	public boolean isAtTrackEnd(int i) {
		return atEnd[i];
	}

	@Override
	public String toString() {
		return name;
	}
}
