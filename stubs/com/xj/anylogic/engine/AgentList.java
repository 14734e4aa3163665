// Part of a stand-in for the host engine: an ordered population of agents with its owner.
package com.xj.anylogic.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AgentList<E> implements Iterable<E> {
	private final Agent owner;
	private final List<E> agents = new ArrayList<>();

	public AgentList(Agent owner) {
		this.owner = owner;
	}

	public Agent getOwner() {
		return owner;
	}

	public int size() {
		return agents.size();
	}

	public E get(int index) {
		return agents.get(index);
	}

	public void _add(E agent) {
		agents.add(agent);
	}

	/** Removes the agent; false if it was not in the list. */
	public boolean _remove(E agent) {
		return agents.remove(agent);
	}

	@Override
	public Iterator<E> iterator() {
		return agents.iterator();
	}
}
