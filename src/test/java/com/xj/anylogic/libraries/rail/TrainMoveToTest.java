package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;
import com.xj.anylogic.libraries.processmodeling.Enter;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * TrainMoveTo in the standard turnout network (main 0..100 m ends at S; S is set for b1 at
 * first, b2 is about 106 m). Trains come from a manual TrainSource: 2 cars of 14 m, cruise speed
 * 10 m/s, acceleration 1 m/s2, deceleration 2 m/s2, started from rest. What leaves a TrainMoveTo
 * goes on to a TrainDispose that records it.
 */
class TrainMoveToTest {

	/**
	 * A train that left through out: when, its car count, and both ends (first car, last car).
	 */
	record Out(double time, int cars, RailwayTrack firstTrack, double firstOffset, RailwayTrack lastTrack, double lastOffset) {
	}

	final YardModel m = new YardModel().turnout();
	final List<String> hooks = new ArrayList<>();
	final List<Double> hookTimes = new ArrayList<>();
	/**
	 * Blocks to start besides the chain given to start.
	 */
	final List<Agent> others = new ArrayList<>();
	Agent train;
	final List<Out> out = new ArrayList<>();
	/**
	 * Records each arriving train; a train with no cars left is logged with zero cars and no ends.
	 */
	final TrainDispose<Agent> dispose = new TrainDispose<Agent>(m.engine, m.root, null) {
		@Override
		public void onEnter(Agent t) {
			TrainExtension e = YardModel.train(t);
			out.add(e.isEmpty() ? new Out(time(), 0, null, 0, null, 0)
				: new Out(time(), e.size(), e.getTrack(true), e.getOffset(true), e.getTrack(false), e.getOffset(false)));
		}
	};

	TrainSource<Agent, Agent> source(RailwayTrack track, double offset, boolean facing) {
		return new TrainSource<Agent, Agent>(m.engine, m.root, null) {
			@Override
			public RailConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
				// With MANUAL, trains appear only when a test calls inject.
				return MANUAL;
			}

			@Override
			public boolean _orientation_DefaultValue_xjal() {
				return facing;
			}

			@Override
			public int numberOfCars() {
				return 2;
			}

			@Override
			public RailwayTrack track() {
				return track;
			}

			@Override
			public double offset(double length) {
				return offset;
			}

			@Override
			public double cruiseSpeed(Agent train) {
				return 10;
			}

			@Override
			public void onExit(Agent train) {
				TrainMoveToTest.this.train = train;
				// Kept for later queries; velocity 0 makes the move start from rest, as the timing
				// examples assume.
				YardModel.train(train).setVelocity(0);
			}
		};
	}

	RailRouteNode node(RailwayTrack track) {
		return m.settings.getTrackShapes(track);
	}

	/**
	 * A TrainMoveTo to offset on track (none: no target); it logs its hooks.
	 */
	TrainMoveTo<Agent> moveTo(RailwayTrack track, double offset, boolean firstCarLeads) {
		return new TrainMoveTo<Agent>(m.engine, m.root, null) {
			@Override
			public boolean _direction_DefaultValue_xjal() {
				return firstCarLeads;
			}

			@Override
			public RailwayTrack track() {
				return track;
			}

			@Override
			public double offset(double length) {
				return offset;
			}

			@Override
			public void onAtSwitch(Agent train, RailwayTrack track, RailwaySwitch railSwitch) {
				hook("atSwitch " + track + " " + railSwitch);
			}

			@Override
			public void onEnterTrack(Agent train, RailwayTrack track, RailwaySwitch railSwitch) {
				hook("enterTrack " + track + " " + railSwitch);
			}

			@Override
			public void onExitTrack(Agent train, RailwayTrack track, RailwaySwitch railSwitch) {
				hook("exitTrack " + track + " " + railSwitch);
			}

			@Override
			public void onExitYard(Agent train, RailwayTrack track) {
				hook("exitYard " + track);
			}
		};
	}

	void hook(String what) {
		hooks.add(what);
		hookTimes.add(m.engine.time());
	}

	/**
	 * Wires source -> moves... -> dispose and starts the model; the test injects the train.
	 */
	@SafeVarargs
	final TrainSource<Agent, Agent> start(TrainSource<Agent, Agent> source, TrainMoveTo<Agent>... moves) {
		source.out.connect(moves[0].in);
		for (int i = 1; i < moves.length; i++) {
			moves[i - 1].out.connect(moves[i].in);
		}
		moves[moves.length - 1].out.connect(dispose.in);
		List<Agent> blocks = new ArrayList<>(List.of(source, dispose));
		blocks.addAll(List.of(moves));
		blocks.addAll(others);
		// Blocks outside the chain are created and started only through others.
		m.start(blocks.toArray(new Agent[0]));
		return source;
	}

	@Test
	void trainSentToAnotherBranchSetsTheTurnoutAndStopsAtTheTargetInTime() {
		start(source(m.main, 40, true), moveTo(m.b2, 80, true)).inject();
		m.run(100);
		// 60 m to S and 80 m into b2: 140 m. Speeding up to 10 m/s takes 10 s and 50 m, braking
		// 5 s and 25 m, so 65 m are run at 10 m/s: 21.5 s. A speed change runs in 21 steps of
		// v/21 over 20 equal stages; their mean speed is v/2, as on a linear ramp, so the stages
		// cost no distance; they could shift the stop only when braking had to start inside a
		// stage (by one stage, 0.25 s, at most). Here it starts at cruise speed: the tolerance
		// only covers rounding.
		assertEquals(1, out.size());
		Out o = out.get(0);
		assertEquals(21.5, o.time(), 1e-6);
		assertSame(m.b2, o.firstTrack());
		assertEquals(80, o.firstOffset(), 1e-6);
		// S, set for b1, was set for b2: the head passes it at 11 s, the tail (at 12 m) at 13.8 s.
		assertEquals(List.of("atSwitch main S", "enterTrack b2 S", "exitTrack main S"), hooks);
		// Head: 50 m in 10 s, then 10 m in 1 s. Tail at 40 − 28 = 12 m: 88 m to S, 10 s + 3.8 s.
		assertArrayEquals(new double[] {11, 11, 13.8}, hookTimes.stream().mapToDouble(d -> d).toArray(), 1e-6);
	}

	@Test
	void routeOverTwoSwitchesIsFollowed() {
		// c continues b1 beyond the joint J: the route main, b1, c passes S and J.
		RailwayTrack c = m.track("c", 200, 0, 300, 0);
		new RailwaySwitch(m.network, "J", m.b1, c);
		start(source(m.main, 40, true), moveTo(c, 50, true)).inject();
		m.run(100);
		assertSame(c, out.get(0).firstTrack());
		assertEquals(50, out.get(0).firstOffset(), 1e-6);
		// Each switch gives atSwitch, then enterTrack for the head, then exitTrack once the tail
		// clears it.
		assertEquals(List.of("atSwitch main S", "enterTrack b1 S", "exitTrack main S", "atSwitch b1 J", "enterTrack c J", "exitTrack b1 J"), hooks);
	}

	@Test
	void trainAnswersTargetRouteAndDistancesWhileMoving() {
		// Facing S from 60 m on b1, to 30 m on main, which it enters at its far end: 60 + 70 m.
		start(source(m.b1, 60, false), moveTo(m.main, 30, true)).inject();
		m.run(12);
		// 50 m while speeding up (10 s), then 20 m at 10 m/s: the head is at 90 m on main.
		TrainExtension t = YardModel.train(train);
		assertSame(m.main, t.getTargetTrack());
		assertArrayEquals(new RailRouteNode[] {node(m.b1), node(m.main)}, t.getRoute().nodes);
		assertArrayEquals(new RailSearchContext[] {m.settings.getSwitchShapes(m.s)}, t.getRoute().switches);
		// 60 m to S plus 10 m on main; 130 − 70 = 60 m remain.
		assertEquals(70, t.getDistanceDriven(), 1e-6);
		assertEquals(60, t.getDistanceToTarget(), 1e-6);
		m.run(100);
		// After arrival, the distance driven is the whole 60 + 70 m.
		assertEquals(130, t.getDistanceDriven(), 1e-6);
	}

	@Test
	void trainRunningIntoAStandingCarStopsThereAndLeaves() {
		TrainSource<Agent, Agent> source = start(source(m.main, 40, true), moveTo(m.b1, 90, true));
		Agent car = m.car(m.b1, 50, true);
		source.inject();
		m.run(100);
		// The car's back end is at 36 m on b1, 96 m ahead: 50 m speeding up, 46 m at 10 m/s.
		assertEquals(1, out.size());
		// No braking is counted: the hit stops the train at full speed, so 10 s + 4.6 s.
		assertEquals(14.6, out.get(0).time(), 1e-6);
		assertSame(m.b1, out.get(0).firstTrack());
		// The head stops at the car's back end, short of the 90 m target.
		assertEquals(36, out.get(0).firstOffset(), 1e-6);
		assertEquals(1, m.events("hit").size());
		assertEquals(50, YardModel.ext(car).getOffset(true), 1e-6);
		// Only the standing car is still counted.
		assertEquals(1, m.settings.getNCars());
	}

	@Test
	void trainWithoutTargetLeavesTheYardAtADeadEndAndGoesOutEmpty() {
		start(source(m.main, 40, true), moveTo(null, 0, true)).inject();
		m.run(100);
		// S is left set for b1, which ends in a dead end.
		assertEquals(List.of("atSwitch main S", "enterTrack b1 S", "exitTrack main S", "exitTrack b1 null", "exitYard b1"), hooks);
		// The dead-end exit names no switch (null); the train goes out with no cars.
		assertEquals(1, out.size());
		assertEquals(0, out.get(0).cars());
		// The empty train goes out at the time of the yard exit.
		assertEquals(hookTimes.get(4), out.get(0).time(), 1e-9);
		assertEquals(0, m.settings.getNCars());
	}

	@Test
	void sameTrainCanBeMovedAgain() {
		TrainMoveTo<Agent> first = moveTo(m.main, 80, true);
		start(source(m.main, 40, true), first, moveTo(m.b2, 50, true)).inject();
		m.run(100);
		// The first move passed the train on exactly once.
		assertEquals(1, first.processBlock.out.count());
		assertEquals(1, out.size());
		assertSame(m.b2, out.get(0).firstTrack());
		assertEquals(50, out.get(0).firstOffset(), 1e-6);
		// No controller is left once the last move finishes.
		assertNull(YardModel.train(train).getMoveToController());
	}

	@Test
	void lastCarLeadsWhenDirectionIsFalse() {
		// Facing away from S on b2, the train backs through S (set for b1) onto main.
		start(source(m.b2, 60, true), moveTo(m.main, 40, false)).inject();
		m.run(100);
		Out o = out.get(0);
		assertSame(m.main, o.lastTrack());
		assertEquals(40, o.lastOffset(), 1e-6);
		assertSame(m.main, o.firstTrack());
		// Two 14 m cars lie beyond the last car: 40 + 28 = 68 m.
		assertEquals(68, o.firstOffset(), 1e-6);
		assertEquals(List.of("atSwitch b2 S", "enterTrack main S", "exitTrack b2 S"), hooks);
	}

	@Test
	void targetNoRouteReachesIsAModelError() {
		// b1 ends in a dead end ahead of the train.
		TrainSource<Agent, Agent> source = start(source(m.b1, 50, true), moveTo(m.main, 50, true));
		// The error is thrown from inject itself, before any model time passes.
		RuntimeException e = assertThrows(RuntimeException.class, source::inject);
		assertTrue(e.getMessage().contains("no route"), e.getMessage());
		// A failed move leaves no controller and the train standing.
		assertNull(YardModel.train(train).getMoveToController());
		assertFalse(YardModel.train(train).isMoving());
	}

	@Test
	void movingTrainIsAModelError() {
		TrainMoveTo<Agent> first = moveTo(m.b1, 50, true);
		TrainMoveTo<Agent> second = moveTo(m.b2, 50, true);
		Enter<Agent> enter = new Enter<>(m.engine, m.root, null);
		enter.out.connect(second.in);
		second.out.connect(dispose.in);
		// They are not in the chain passed to start, so they are started through others.
		others.addAll(List.of(second, enter));
		start(source(m.main, 40, true), first).inject();
		m.run(5);
		// At 5 s the train is still moving under first.
		RuntimeException e = assertThrows(RuntimeException.class, () -> enter.take(train));
		assertTrue(e.getMessage().contains("moving train"), e.getMessage());
		// The refused entry leaves first in control.
		assertSame(first, YardModel.train(train).getMoveToController());
	}
}
