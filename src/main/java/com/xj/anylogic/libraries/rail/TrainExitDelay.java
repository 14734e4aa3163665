/*
 * Delay stage for trains leaving through a TrainExit: the delay length comes from
 * TrainExit.zeroValue(), and the owner detaches each train from the rails as it enters.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.Delay;

final class TrainExitDelay extends Delay {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -9211935004598408447L;
	

	TrainExitDelay(TrainExit owner, Engine engine, Agent agent, AgentList list) {
		super(engine, agent, null);
		this.owner = owner;
	}

	/**
	 * The length is the same for every train; the train argument is not read.
	 */
	public final double delayTime(Agent		train) {
		return TrainExit.zeroValue();
	}

	/**
	 * Takes the arriving train off the rails; surplus is not used.
	 */
	public final void onEnter(Agent train, double surplus) {
		owner.detachTrain(train);
	}

	/**
	 * Owning block, assigned once in the constructor and used by onEnter.
	 */
	private TrainExit owner;
}
