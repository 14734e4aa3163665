// Part of a stand-in for the host engine: puts existing agents into a flowchart.
package com.xj.anylogic.libraries.processmodeling;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

public class Enter<T extends Agent> extends Agent {
	public boolean addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
	public boolean pushProtocol = _pushProtocol_DefaultValue_xjal();

	public final OutPort<T> out = new OutPort<>(this);

	public Enter(Engine engine, Agent owner, AgentList<? extends Agent> population) {
		super(engine, owner, population);
	}

	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}

	/** onEnter, then the agent leaves through out. */
	public void take(T agent) {
		onEnter(agent);
		out.send(agent, null);
	}

	public void onEnter(T agent) {
	}
}
