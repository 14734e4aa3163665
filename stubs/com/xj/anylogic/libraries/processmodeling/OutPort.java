// Part of a stand-in for the host engine: the port through which agents leave a block. No
// drawing.
package com.xj.anylogic.libraries.processmodeling;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Port;

import java.util.function.Consumer;

public class OutPort<T> extends Port<T, T> {
	private long count;
	private boolean error;

	OutPort(Agent owner) {
		super(owner, true);
	}

	/** Number of agents that left. */
	public long count() {
		return count;
	}

	/** True once an agent found nowhere to go from this port. */
	public boolean isError() {
		return error;
	}

	/** The agent passes this port (counted), then onExit (if any) runs, then it is delivered downstream. */
	void send(T agent, Consumer<T> onExit) {
		count++;
		if (onExit != null)
			onExit.accept(agent);
		if (!pass((Agent) agent)) {
			error = true;
			throw getOwner().error("An agent leaving " + getOwner().getFullName() + " has nowhere to go: the port is not connected");
		}
	}
}
