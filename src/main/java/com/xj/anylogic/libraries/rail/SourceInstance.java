package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.Source;

/**
 * Source used inside TrainSource; new trains, their timing, population and exit are answered by
 * the owning block.
 */
final class SourceInstance extends Source {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 1l;

	private TrainSource owner;

	SourceInstance(TrainSource owner, Engine engine, Agent agent, AgentList list) {
		// Set before super(...) so callbacks made during construction find the owner.
		this.owner = owner;

		// The list argument is not forwarded; the base class gets null.
		super(engine, agent, null);
	}

	/**
	 * Each call asks the owner again, so a change to its parameters applies from the next arrival
	 * on.
	 */
	public final double interarrivalTime() {
		return owner.interarrivalTicks();
	}

	public final Agent newEntity() {
		// Trains are made by the owner, not by the base class.
		return owner.createTrain();
	}

	public final AgentList customPopulation(Agent train) {
		return owner.lookupTrainPopulation(train);
	}

	/**
	 * The train gets its cars before it leaves through out.
	 */
	public final void onAtExit(Agent train) {
		owner.spawnTrain(train);
	}

	public final void onExit(Agent train) {
		owner.handleExit(train);
	}
}
