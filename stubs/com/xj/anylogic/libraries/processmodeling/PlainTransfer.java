// Part of a stand-in for the host engine: passes arriving agents straight on.
package com.xj.anylogic.libraries.processmodeling;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;

public class PlainTransfer<T extends Agent> extends Agent implements ResourceCompatibleBlock {
	public final InPort<T> in = new InPort<>(this, this::transfer);
	public final OutPort<T> out = new OutPort<>(this);

	public PlainTransfer(Engine engine, Agent owner, AgentList<? extends Agent> population) {
		super(engine, owner, population);
	}

	public void onEnter(T agent) {
	}

	private void transfer(T agent) {
		onEnter(agent);
		out.send(agent, null);
	}

	@Override
	public InPort<T> getInPort(Port<?, ?> port) {
		return port == in || port == out ? in : null;
	}
}
