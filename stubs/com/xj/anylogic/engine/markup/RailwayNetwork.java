// Part of a stand-in for the host engine: a rail network with its scale; tracks and switches join
// it when constructed. No drawing, no editing.
package com.xj.anylogic.engine.markup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RailwayNetwork {
	private final double pixelsPerMeter;
	final List<RailwayTrack> tracks = new ArrayList<>();
	final List<RailwaySwitch> switches = new ArrayList<>();

	public RailwayNetwork(double pixelsPerMeter) {
		if (!(pixelsPerMeter > 0))
			throw new IllegalArgumentException("The scale must be positive: " + pixelsPerMeter);
		this.pixelsPerMeter = pixelsPerMeter;
	}

	public double metersToPixels(double meters) {
		return meters * pixelsPerMeter;
	}

	public double pixelsToMeters(double pixels) {
		return pixels / pixelsPerMeter;
	}

	public List<RailwayTrack> getTracks() {
		return Collections.unmodifiableList(tracks);
	}

	public List<RailwaySwitch> getSwitches() {
		return Collections.unmodifiableList(switches);
	}
}
