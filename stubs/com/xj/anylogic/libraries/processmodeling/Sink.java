// Part of a stand-in for the host engine: disposes of the agents that arrive. No statistics.
package com.xj.anylogic.libraries.processmodeling;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

public class Sink<T extends Agent> extends Agent {
	public final InPort<T> in = new InPort<>(this, this::dispose);

	public Sink(Engine engine, Agent owner, AgentList<? extends Agent> population) {
		super(engine, owner, population);
	}

	public void onEnter(T agent) {
	}

	private void dispose(T agent) {
		onEnter(agent);
		agent.deleteSelf();
	}
}
