// Part of a stand-in for the host engine: a block port. Connections and hierarchical mappings
// form chains along which an agent is passed to the in port that takes it. No drawing.
package com.xj.anylogic.engine;

public class Port<A, B> {
	private final Agent owner;
	private boolean outward;
	private Port<?, ?> next;

	public Port(Agent owner) {
		this(owner, false);
	}

	/** outward: agents leave a block through this port (an out port). */
	protected Port(Agent owner, boolean outward) {
		this.owner = owner;
		this.outward = outward;
	}

	public Agent getOwner() {
		return owner;
	}

	/** Agents leaving this port go on to `to`. */
	public void connect(Port<?, ?> to) {
		next = to;
	}

	/**
	 * Maps this outer port onto a port of an embedded block (map after that block is created): if
	 * inner is an out port, agents it sends go on through this port (which becomes an out port
	 * itself); otherwise agents arriving at this port go on to inner.
	 */
	public void map(Port<?, ?> inner) {
		if (inner.outward) {
			inner.next = this;
			outward = true;
		} else {
			next = inner;
		}
	}

	public void onDestroy() {
	}

	/** Takes an agent that reached this port; false if this port only passes agents on. */
	protected boolean arrive(Agent agent) {
		return false;
	}

	/** Passes the agent along the chain from this port; false if it reaches a port with nowhere to go. */
	protected final boolean pass(Agent agent) {
		for (Port<?, ?> p = next; p != null; p = p.next)
			if (p.arrive(agent))
				return true;
		return false;
	}
}
