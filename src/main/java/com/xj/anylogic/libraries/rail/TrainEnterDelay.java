/*
 * Delay stage for trains arriving through a TrainEnter: each train waits TrainEnter.delayTime(),
 * then the owner places it in the yard as it leaves and forwards it to its own exit.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.Delay;

final class TrainEnterDelay extends Delay {
    @AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6734533686348064289L;

	TrainEnterDelay(TrainEnter owner, Engine engine, Agent agent, AgentList list) {
		super(engine, agent, null);
		this.owner = owner;
	}

	public final double delayTime(Agent		train) {
		return TrainEnter.delayTime();
	}

	public final void onAtExit(Agent train) {
		owner.placeTrainInYard(train);
	}

	public final void onExit(Agent train) {
		owner.forwardExit(train);
	}

	/**
	 * Owning block, set once by the constructor; every callback delegates to it.
	 */
	private TrainEnter owner;
}
