package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

import com.xj.anylogic.libraries.processmodeling.Delay;

/**
 * Delay used inside TrainMoveTo; a train that enters is started by the owning block.
 */
final class TrainMoveToDelay extends Delay {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 1l;

	private TrainMoveTo owner;

	TrainMoveToDelay(TrainMoveTo owner, Engine engine, Agent agent, AgentList list) {
		// Set before super(...) so callbacks made during construction find the owner.
		this.owner = owner;

		// The list argument is not forwarded; the base class gets null.
		super(engine, agent, null);
	}

	public final void onEnter(Agent train, double delayTime) {
		// Every train is started as it enters and stays until TrainMoveTo.exitTrain stops the
		// manual delay.
		owner.moveTrain(train);
	}
}
