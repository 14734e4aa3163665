package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.Delay;

/**
 * Delay used inside TrainExit; delay time and the enter callback are answered by the owning block.
 */
final class TrainExitDelay extends Delay {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -9211935004598408447L;
	

	TrainExitDelay(TrainExit owner, Engine engine, Agent agent, AgentList list) {
		// The list argument is not forwarded; the base class gets null.
		super(engine, agent, null);
		this.owner = owner;
	}

	public final double delayTime(Agent		train) {
		return TrainExit.access$000(owner, this, train);
	}

	/**
	 * surplus is passed to the owner unchanged.
	 */
	public final void onEnter(Agent train, double surplus) {
		TrainExit.access$100(owner, this, train, surplus);
	}

	private TrainExit owner;
}
