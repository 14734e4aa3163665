// Part of a stand-in for the host engine: the model clock and the event queue (one time unit is
// one second). No real-time mode, pausing or multiple runs.
package com.xj.anylogic.engine;

import java.util.Comparator;
import java.util.PriorityQueue;

public class Engine {
	private final PriorityQueue<DynamicEvent> queue = new PriorityQueue<>(
		Comparator.comparingDouble((DynamicEvent e) -> e.at).thenComparingLong(e -> e.seq));
	private double time;
	private long scheduled;

	public Engine() {
	}

	public double time() {
		return time;
	}

	/** Runs every event due at or before t, in time order (equal times in scheduling order), then sets the clock to t. */
	public void runUntil(double t) {
		while (due(t))
			step();
		time = Math.max(time, t);
	}

	/** Runs events until none is left (an event at infinite time never occurs). */
	public void run() {
		while (due(Double.MAX_VALUE))
			step();
	}

	private boolean due(double t) {
		DynamicEvent e = queue.peek();
		return e != null && e.at <= t && e.at != Double.POSITIVE_INFINITY;
	}

	private void step() {
		DynamicEvent e = queue.poll();
		time = e.at;
		e.occur();
	}

	void schedule(DynamicEvent e, double at) {
		e.at = at;
		e.seq = scheduled++;
		queue.add(e);
	}

	void cancel(DynamicEvent e) {
		queue.remove(e);
	}
}
