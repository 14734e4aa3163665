package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RailYardTest {

	@Test
	void addTrainPlacesCoupledCarsThatSettingsCount() {
		YardModel m = new YardModel().turnout().start();
		Agent first = m.settings.addTrain(3, m.main, 80, true);
		assertEquals(3, m.settings.getNCars());
		assertSame(first, m.settings.getCar(0));
		assertNull(m.settings.getCar(3));
		for (int i = 0; i < 3; i++) {
			RailCarExtension ext = YardModel.ext(m.settings.getCar(i));
			// Fronts are at 80, 66 and 52 m, each car 14 m long; each back end is coupled to the
			// next car.
			assertEquals(80 - 14 * i, ext.getOffset(true), 1e-9);
			assertSame(i < 2 ? m.settings.getCar(i + 1) : null, ext.getCoupledCar(false));
		}
		YardModel.ext(first).go(true);
		// Calling go on the first car moves the last one too.
		assertTrue(YardModel.ext(m.settings.getCar(2)).isMoving());
	}

	/**
	 * x (100 m) ends at the turnout P, whose branches y1 (100 m) and y2 (about 112 m) meet again at
	 * the start of z (100 m) at Q.
	 */
	private static class Loop {
		final YardModel m = new YardModel();
		/**
		 * y2 has two slanted parts of √1300 ≈ 36.06 m and 40 m straight, about 112.1 m in all.
		 */
		final RailwayTrack x = m.track("x", 0, 0, 100, 0), y1 = m.track("y1", 100, 0, 200, 0),
				y2 = m.track("y2", 100, 0, 130, 20, 170, 20, 200, 0), z = m.track("z", 200, 0, 300, 0);
		final RailwaySwitch p = new RailwaySwitch(m.network, "P", x, y1, y2), q = new RailwaySwitch(m.network, "Q", z, y1, y2);
		final RailSettings<Agent> s = m.start().settings;
	}

	@Test
	void shortestPathLeavesTheSourceAtTheChosenEnd() {
		Loop l = new Loop();
		assertArrayEquals(new RailwayTrack[] {l.y1, l.z}, l.s.getShortestPath(l.y1, l.z, true, 1000, null));
		assertArrayEquals(new RailwayTrack[] {l.y1, l.x}, l.s.getShortestPath(l.y1, l.x, false, 1000, null));
		// Unreachable: from the start of y1 only x can be reached, from its end only z.
		assertNull(l.s.getShortestPath(l.y1, l.z, false, 1000, null));
		assertNull(l.s.getShortestPath(l.y1, l.x, true, 1000, null));
	}

	@Test
	void shortestPathKeepsWithinTheLengthAndOffTheTrace() {
		Loop l = new Loop();
		// x, y1 and z add up to exactly 300 m: the limit is inclusive and counts the source and
		// the target.
		assertArrayEquals(new RailwayTrack[] {l.x, l.y1, l.z}, l.s.getShortestPath(l.x, l.z, true, 300, null));
		assertNull(l.s.getShortestPath(l.x, l.z, true, 299, null));
		// Tracks in the trace are avoided, so the longer y2 is taken.
		assertArrayEquals(new RailwayTrack[] {l.x, l.y2, l.z}, l.s.getShortestPath(l.x, l.z, true, 1000, new RailwayTrack[] {l.y1}));
		assertNull(l.s.getShortestPath(l.x, l.z, true, 1000, new RailwayTrack[] {l.y1, l.y2}));
		assertArrayEquals(new RailwaySwitch[] {l.p, l.q}, l.s.getRouteSwitches(new RailwayTrack[] {l.x, l.y2, l.z}));
		// x and z meet at no switch, so there is no switch list.
		assertNull(l.s.getRouteSwitches(new RailwayTrack[] {l.x, l.z}));
	}

	/**
	 * s ends at the turnout P, whose branches b (100 m) and d (200 m) reach X on a branch and on
	 * its trunk; c, the other branch of X, leads on to e at Q. A train may go on onto c from d,
	 * not from b.
	 */
	@Test
	void shortestPathGoesOnOnlyWhereTheSwitchWasEnteredFromThatSide() {
		YardModel m = new YardModel();
		RailwayTrack s = m.track("s", 0, 0, 100, 0), b = m.track("b", 100, 0, 200, 0), d = m.track("d", 100, 0, 100, 50, 200, 50, 200, 0),
				c = m.track("c", 200, 0, 200, -50, 300, -50), e = m.track("e", 300, -50, 400, -50);
		new RailwaySwitch(m.network, "P", s, b, d);
		new RailwaySwitch(m.network, "X", d, b, c);
		new RailwaySwitch(m.network, "Q", c, e);
		// The route takes d, 100 m longer than b, since c is reached only through X's trunk.
		assertArrayEquals(new RailwayTrack[] {s, d, c, e}, m.start().settings.getShortestPath(s, e, true, 1000, null));
	}

	@Test
	void turnoutSendsCarsToItsBranchAndACarFromTheOtherBranchThrowsIt() {
		YardModel m = new YardModel().turnout().start();
		YardModel.ext(m.car(m.main, 50, true)).go(true);
		m.run(7);
		// From b2, against the points set for b1: the back end leads, reaches S at 8.6 s, throws S.
		YardModel.ext(m.car(m.b2, 30, true)).go(false);
		m.run(21);
		// Placed at 21 s, 50 m short of S: it is at S by 26 s and goes onto b2, where the points
		// were thrown.
		YardModel.ext(m.car(m.main, 50, true)).go(true);
		m.run(27);
		assertEquals(java.util.List.of(m.b1, m.main, m.b2), m.events("enterTrack").stream().map(YardModel.Event::track).toList());
		assertEquals(java.util.List.of(5.0, 8.6, 26.0), m.events("enterTrack").stream().map(YardModel.Event::time).toList());
	}
}
