/*
 * Serves as one rail yard of a RailSettings block. It forwards each yard callback to that block's
 * matching notify method, passing itself as the yard, and asks the block to make each new car.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;

/**
 * Rail yard of the railYards population of a RailSettings block; its callbacks and new cars are
 * answered by that block.
 */
final class RailYardAgent<T extends Agent> extends RailYard_xjal<T> {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 1l;

	/**
	 * Set once at construction; every callback and newCar goes through it.
	 */
	private final RailSettings settings;

	RailYardAgent(RailSettings settings, Engine engine, Agent owner, AgentList population, int index) {
		super(engine, owner, population);
		this.settings = settings;
	}

	/**
	 * addCar calls this with a null prevTrack, so for a newly placed car notifyEnterYard gets
	 * null.
	 */
	@Override
	void onEnterYard(Agent car, RailwayTrack prevTrack) {
		settings.notifyEnterYard(this, car, prevTrack);
	}

	@Override
	void onExitYard(Agent car, RailwayTrack track) {
		settings.notifyExitYard(this, car, track);
	}

	@Override
	void onAtSwitch(Agent car, RailwayTrack track, RailwaySwitch railSwitch) {
		settings.notifyAtSwitch(this, car, track, railSwitch);
	}

	@Override
	void onEnterTrack(Agent car, RailwayTrack track, RailwaySwitch railSwitch) {
		settings.notifyEnterTrack(this, car, track, railSwitch);
	}

	@Override
	void onExitTrack(Agent car, RailwayTrack track, RailwaySwitch railSwitch) {
		settings.notifyExitTrack(this, car, track, railSwitch);
	}

	@Override
	void onHit(Agent car, boolean front, Agent other, RailwayTrack track) {
		settings.notifyHit(this, car, front, other, track);
	}

	@Override
	void onAtCallback(Agent car, RailwayTrack track, double offset, Object data) {
		settings.notifyAtCallback(this, car, track, offset, data);
	}

	/**
	 * addTrain calls this once per car with indices 0 to nCars−1, before the car is created and
	 * placed, so spawnCar gets the car's position in the new train.
	 */
	@Override
	Agent newCar(int index) {
		return settings.spawnCar(this, index);
	}
}
