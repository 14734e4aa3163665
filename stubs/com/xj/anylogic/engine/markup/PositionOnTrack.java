// Part of a stand-in for the host engine: a named point on a track. No drawing.
package com.xj.anylogic.engine.markup;

public class PositionOnTrack {
	private final String name;
	private final RailwayTrack track;
	private final double offset;

	public PositionOnTrack(String name, RailwayTrack track, double offsetPixels) {
		this.name = name;
		this.track = track;
		this.offset = offsetPixels;
	}

	public String getName() {
		return name;
	}

	public RailwayTrack getTrack() {
		return track;
	}

	/** Offset from the start of the track, in pixels. */
	public double getOffset() {
		return offset;
	}
}
