// Part of a stand-in for the host engine: holds agents for a delay time, or until stopDelay() in
// MANUAL mode. Capacity is unlimited; no statistics, no animation of the agents inside.
package com.xj.anylogic.libraries.processmodeling;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;

import java.util.LinkedHashMap;
import java.util.Map;

public class Delay<T extends Agent> extends Agent implements ResourceCompatibleBlock {
	public enum Type {
		TIMEOUT, MANUAL
	}

	public static final Type MANUAL = Type.MANUAL;

	public Type type = _type_DefaultValue_xjal();
	public int capacity = _capacity_DefaultValue_xjal();
	public boolean maximumCapacity;
	public Object entityLocation = _entityLocation_DefaultValue_xjal();
	public boolean pushProtocol = _pushProtocol_DefaultValue_xjal();
	public boolean restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
	public boolean forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();

	public final InPort<T> in = new InPort<>(this, this::enter);
	public final OutPort<T> out = new OutPort<>(this);

	/** The agents inside, each with its pending timeout (null in MANUAL mode). */
	private final Map<T, Timeout> inside = new LinkedHashMap<>();

	public Delay(Engine engine, Agent owner, AgentList<? extends Agent> population) {
		super(engine, owner, population);
	}

	public Type _type_DefaultValue_xjal() {
		return Type.TIMEOUT;
	}

	public int _capacity_DefaultValue_xjal() {
		return 1;
	}

	public Object _entityLocation_DefaultValue_xjal() {
		return null;
	}

	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}

	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return false;
	}

	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	/** Delay of an agent in timeout mode, in model time; the default is 1. */
	public double delayTime(T agent) {
		return 1;
	}

	public void onEnter(T agent, double delayTime) {
	}

	public void onAtExit(T agent) {
	}

	public void onExit(T agent) {
	}

	private void enter(T agent) {
		boolean manual = type == Type.MANUAL;
		double d = manual ? Double.POSITIVE_INFINITY : delayTime(agent);
		inside.put(agent, manual ? null : new Timeout(agent, d));
		onEnter(agent, d);
	}

	/** Ends the agent's delay now: onAtExit, then it leaves through out (onExit). */
	public T stopDelay(T agent) {
		take(agent);
		onAtExit(agent);
		out.send(agent, this::onExit);
		return agent;
	}

	/** Takes the agent out of the block with no callbacks; nothing is sent. */
	public T remove(T agent) {
		take(agent);
		return agent;
	}

	private void take(T agent) {
		if (!inside.containsKey(agent))
			throw error("The agent is not in " + getFullName());
		Timeout t = inside.remove(agent);
		if (t != null)
			t.reset();
	}

	@Override
	public InPort<T> getInPort(Port<?, ?> port) {
		return port == in || port == out ? in : null;
	}

	@Override
	public void onDestroy() {
		for (Timeout t : inside.values())
			if (t != null)
				t.reset();
		super.onDestroy();
	}

	private final class Timeout extends DynamicEvent {
		private final T agent;

		Timeout(T agent, double delay) {
			super(Delay.this, delay);
			this.agent = agent;
		}

		@Override
		public void execute() {
			stopDelay(agent);
		}
	}
}
