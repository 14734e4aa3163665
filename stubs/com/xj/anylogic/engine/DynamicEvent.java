// Part of a stand-in for the host engine: a one-shot event that schedules itself when constructed.
package com.xj.anylogic.engine;

public abstract class DynamicEvent {
	private final Agent owner;
	private final Engine engine;
	private boolean active;
	double at;
	long seq;

	/** Schedules this event at the owner's engine time + timeout (0: after the current step). */
	protected DynamicEvent(Agent owner, double timeout) {
		this.owner = owner;
		this.engine = owner.getEngine();
		if (!(timeout >= 0))
			throw new IllegalArgumentException("Invalid event timeout: " + timeout);
		active = true;
		engine.schedule(this, engine.time() + timeout);
	}

	/** Called when the event occurs; the base does nothing. */
	public void execute() {
	}

	/** Cancels the event if it is pending. */
	public void reset() {
		if (active) {
			active = false;
			engine.cancel(this);
		}
	}

	/** Model time left until the event occurs; 0 once it occurred or was cancelled. */
	public double getRest() {
		return active ? at - engine.time() : 0;
	}

	public boolean isActive() {
		return active;
	}

	public Agent getAgent() {
		return owner;
	}

	void occur() {
		active = false;
		execute();
	}
}
