// Part of a stand-in for the host engine: a track as a polyline in pixels, with its length and
// positions along it. No drawing.
package com.xj.anylogic.engine.markup;

import com.xj.anylogic.engine.Position;

public class RailwayTrack {
	private final RailwayNetwork network;
	private final String name;
	private final double[] xy;
	private final double length;

	/** xy: the points x0, y0, x1, y1, ... in pixels (at least two). */
	public RailwayTrack(RailwayNetwork network, String name, double... xy) {
		this.network = network;
		this.name = name;
		this.xy = xy.clone();
		double sum = 0;
		for (int i = 2; i < xy.length; i += 2)
			sum += segment(i);
		length = sum;
		network.tracks.add(this);
	}

	/** Length of the segment ending at point i / 2. */
	private double segment(int i) {
		return Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]);
	}

	public String getName() {
		return name;
	}

	public RailwayNetwork getRailYard() {
		return network;
	}

	/** Length in pixels. */
	public double getLength() {
		return length;
	}

	/** Fills out (a new Position if null) with the point at offset pixels from the start (clamped to the track) and the heading there. */
	public Position getPositionAtOffset(double offset, Position out) {
		if (out == null)
			out = new Position();
		double rest = Math.max(0, Math.min(offset, length));
		int i = 2;
		for (; i < xy.length - 2 && rest > segment(i); i += 2)
			rest -= segment(i);
		double dx = xy[i] - xy[i - 2], dy = xy[i + 1] - xy[i - 1], seg = segment(i);
		double f = seg > 0 ? Math.min(rest / seg, 1) : 0;
		out.x = xy[i - 2] + f * dx;
		out.y = xy[i - 1] + f * dy;
		out.z = 0;
		out.rotation = Math.atan2(dy, dx);
		out.verticalRotation = 0;
		return out;
	}

	/** Whether the first (atEnd false) or last point lies within 1e-6 of (x, y). */
	boolean endsAt(boolean atEnd, double x, double y) {
		int i = atEnd ? xy.length - 2 : 0;
		return Math.hypot(xy[i] - x, xy[i + 1] - y) <= 1e-6;
	}

	double endX(boolean atEnd) {
		return xy[atEnd ? xy.length - 2 : 0];
	}

	double endY(boolean atEnd) {
		return xy[atEnd ? xy.length - 1 : 1];
	}

	@Override
	public String toString() {
		return name;
	}
}
