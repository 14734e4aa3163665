/*
 * Removes each train that enters the embedded sink. It reports a moving train through its owning
 * TrainDispose and lets the owner's onEnter hook see the train. Then it detaches and deletes the
 * cars one at a time until the train is empty.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.Sink;

final class DisposeSink extends Sink {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 756606298995399686L;
	private TrainDispose owner;

	DisposeSink(TrainDispose owner, Engine engine, Agent owningAgent, AgentList populationOfThis) {
		super(engine, owningAgent, null);

		this.owner = owner;
	}

	// Removes the entering train: decouples and deletes each of its cars
	public final void onEnter(Agent train) {
		RailCarExtension carExt;
		TrainExtension trainExt = TrainExtensions.getTrainExtension(train);
		if (trainExt.isMoving()) {
			trainExt.highlight(true);
			owner.error("INTERNAL ERROR: A moving train cannot be removed from a rail yard");
		}
		// The owner's hook runs before any car is taken off, so it still sees the whole coupled
		// train.
		owner.onEnter(train);
		while (!trainExt.isEmpty()) {
			Agent car = trainExt.removeFirstCar();
			carExt = CarExtensions.getExtension(car);
			// true and false pick the two ends of the car; an end is decoupled only if a car is
			// coupled there.
			if (carExt.getCoupledCar(true) != null) {
				carExt.decoupleAt(true);
			}
			if (carExt.getCoupledCar(false) != null) {
				carExt.decoupleAt(false);
			}
			carExt.dispose();
			car.deleteSelf();
		}
	}
}
