// Part of a stand-in for the host engine: a population with the per-element setup hooks.
package com.xj.anylogic.engine;

public class AgentArrayList<E> extends AgentList<E> {
	public AgentArrayList(Agent owner) {
		super(owner);
	}

	/** Sets up the parameters of a new element; the base does nothing. */
	public void callSetupParameters(E agent, int index) {
	}

	/** Creates a new element. */
	public void callCreate(E agent, int index) {
		if (agent instanceof Agent a)
			a.create();
	}
}
