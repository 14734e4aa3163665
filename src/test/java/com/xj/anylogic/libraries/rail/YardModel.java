package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * A model as the host builds one for the tests: an engine, a top-level agent that owns the blocks,
 * a railway network at 2 pixels per meter, and a RailSettings block that records its callbacks.
 * The standard network is a main line of 100 m ending at the turnout S, whose branches are b1
 * (100 m, the branch S is set for at first) and b2 (a bent track of about 105 m); every other track
 * end is a dead end.
 */
class YardModel {

	/**
	 * One RailSettings callback: its name, the model time, the car and the track it names.
	 */
	record Event(String name, double time, Agent car, RailwayTrack track) {
	}

	final Engine engine = new Engine();
	final Agent root = new Agent(engine, null, null);
	/**
	 * At 2 pixels per meter, the tests double meters to get pixels.
	 */
	final RailwayNetwork network = new RailwayNetwork(2.0);
	final List<Event> events = new ArrayList<>();
	RailSettings<Agent> settings;

	RailwayTrack main, b1, b2;
	RailwaySwitch s;

	/**
	 * Builds the standard network.
	 */
	YardModel turnout() {
		main = track("main", 0, 0, 100, 0);
		b1 = track("b1", 100, 0, 200, 0);
		// A slanted part of √1300 ≈ 36.06 m plus 70 m straight: about 106.06 m.
		b2 = track("b2", 100, 0, 130, 20, 200, 20);
		// main, named first, is joined to both b1 and b2 at its end, (100, 0) m.
		s = new RailwaySwitch(network, "S", main, b1, b2);
		return this;
	}

	/**
	 * A track through the given points, in meters.
	 */
	RailwayTrack track(String name, double... xyMeters) {
		// Coordinates come as x, y pairs in meters, each scaled to pixels by the network.
		double[] px = new double[xyMeters.length];
		for (int i = 0; i < px.length; i++) {
			px[i] = network.metersToPixels(xyMeters[i]);
		}
		return new RailwayTrack(network, name, px);
	}

	/**
	 * Creates RailSettings and the given blocks (owned by root), then starts them all.
	 */
	YardModel start(Agent... blocks) {
		// Each callback logs one Event with the model time and the track argument it receives.
		settings = new RailSettings<Agent>(engine, root, null) {
			@Override
			public void onEnterYard(Agent car, RailwayNetwork railYard, RailwayTrack prevTrack) {
				events.add(new Event("enterYard", time(), car, prevTrack));
			}

			@Override
			public void onExitYard(Agent car, RailwayNetwork railYard, RailwayTrack nextTrack) {
				events.add(new Event("exitYard", time(), car, nextTrack));
			}

			@Override
			public void onAtSwitch(Agent car, RailwayNetwork railYard, RailwayTrack prevTrack, RailwaySwitch railSwitch) {
				events.add(new Event("atSwitch", time(), car, prevTrack));
			}

			@Override
			public void onEnterTrack(Agent car, RailwayNetwork railYard, RailwayTrack prevTrack, RailwaySwitch railSwitch) {
				events.add(new Event("enterTrack", time(), car, prevTrack));
			}

			@Override
			public void onExitTrack(Agent car, RailwayNetwork railYard, RailwayTrack nextTrack, RailwaySwitch railSwitch) {
				events.add(new Event("exitTrack", time(), car, nextTrack));
			}

			@Override
			public void onHit(Agent car, boolean car1IsFront, Agent otherAgent, RailwayNetwork railYard, RailwayTrack track) {
				// Only the car passed first is logged, not otherAgent.
				events.add(new Event("hit", time(), car, track));
			}

			@Override
			public void onAtCallback(Agent car, RailwayNetwork railYard, RailwayTrack track, double v, Object extraData) {
				events.add(new Event("atCallback", time(), car, track));
			}

			/** Recorded only when the click names this model's network. */
			@Override
			public void onClickCar(Agent car, RailwayNetwork railYard) {
				if (railYard == network)
					events.add(new Event("clickCar", time(), car, null));
			}
		};
		// RailSettings is created before the blocks and started after them; every block is created
		// before any is started.
		settings.create();
		for (Agent block : blocks) {
			block.create();
		}
		for (Agent block : blocks) {
			block.start();
		}
		settings.start();
		return this;
	}

	/**
	 * A free car of the default length (14 m), placed with its front at frontOffset (meters).
	 */
	Agent car(RailwayTrack track, double frontOffset, boolean orientation) {
		Agent car = new Agent();
		// createAndStart gives the car root as owner and root's engine before addCar places it.
		car.createAndStart(root);
		settings.addCar(car, track, frontOffset, orientation);
		return car;
	}

	static RailCarExtension ext(Agent car) {
		return CarExtensions.getExtension(car);
	}

	static TrainExtension train(Agent train) {
		return TrainExtensions.getTrainExtension(train);
	}

	void run(double time) {
		// time is a model time to run up to, not a duration, so tests pass growing times such as
		// 7, 21 and 27.
		engine.runUntil(time);
	}

	/**
	 * The events of the given name, in the order they happened.
	 */
	List<Event> events(String name) {
		return events.stream().filter(e -> e.name().equals(name)).toList();
	}
}
