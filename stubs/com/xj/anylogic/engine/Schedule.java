// Part of a stand-in for the host engine: a list of (time, value) pairs; times are relative to the
// start of the block that uses the schedule. No calendar or repetition.
package com.xj.anylogic.engine;

public class Schedule<V> {
	private final double[] times;
	private final V[] values;

	public Schedule(double[] times, V[] values) {
		if (times.length != values.length)
			throw new IllegalArgumentException("A schedule needs one value per time");
		this.times = times.clone();
		this.values = values.clone();
	}

	public int size() {
		return times.length;
	}

	public double getTime(int index) {
		return times[index];
	}

	public V getValue(int index) {
		return values[index];
	}
}
