// Part of a stand-in for the host engine: the port through which agents enter a block; it counts
// them and hands them to the block. No drawing.
package com.xj.anylogic.libraries.processmodeling;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Port;

import java.util.function.Consumer;

public class InPort<T> extends Port<T, T> {
	private final Consumer<T> block;
	private long count;

	InPort(Agent owner, Consumer<T> block) {
		super(owner);
		this.block = block;
	}

	/** Number of agents that arrived. */
	public long count() {
		return count;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean arrive(Agent agent) {
		count++;
		block.accept((T) agent);
		return true;
	}
}
