/*
 * Tests single rail cars in yards that YardModel builds: each test makes a fresh model, places
 * cars of 14 m by their front offset in meters, moves, stops, couples or disposes them, and runs
 * the engine to a given time. The checks read the callbacks that the RailSettings block recorded,
 * by name and in order, and the cars' offsets, where true means the front end and false the back.
 * The times shown assume cars run at 10 m/s.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RailCarTest {

	@Test
	void freeCarLeavesTheYardAtADeadEnd() {
		YardModel m = new YardModel().turnout().start();
		// The front is at 50 m and the back 14 m behind it, at 36 m.
		Agent car = m.car(m.b1, 50, true);
		YardModel.ext(car).go(true);
		m.run(100);
		// The back end, at 36 m, reaches the end of b1 (100 m) after 64 m at 10 m/s.
		assertEquals(6.4, m.events("exitYard").get(0).time(), 1e-9);
		assertEquals(m.b1, m.events("exitTrack").get(0).track());
		// A car that has left the yard is no longer counted by the settings block.
		assertEquals(0, m.settings.getNCars());
	}

	@Test
	void carRunsIntoASlowerCarAhead() {
		YardModel m = new YardModel().turnout().start();
		Agent a = m.car(m.main, 30, true);
		Agent b = m.car(m.main, 80, true);
		YardModel.ext(b).setVelocity(4);
		YardModel.ext(b).go(true);
		YardModel.ext(a).go(true);
		m.run(100);
		// A gap of 80 - 14 - 30 = 36 m closed at 10 - 4 = 6 m/s; both stop where they touch.
		YardModel.Event hit = m.events("hit").get(0);
		// The hit comes at 36 m / 6 m/s = 6 s.
		assertEquals(6.0, hit.time(), 1e-9);
		assertSame(a, hit.car());
		assertFalse(YardModel.ext(a).isMoving() || YardModel.ext(b).isMoving());
		// By then a's front has moved from 30 m to 30 + 60 = 90 m, and b's back from 66 m to 66 +
		// 4 * 6 = 90 m, so they touch.
		assertEquals(90, YardModel.ext(a).getOffset(true), 1e-9);
		assertEquals(90, YardModel.ext(b).getOffset(false), 1e-9);
	}

	@Test
	void callbackFiresAtAnOffsetAndAtAPositionOnTrack() {
		YardModel m = new YardModel().turnout().start();
		Agent car = m.car(m.main, 20, true);
		RailCarExtension ext = YardModel.ext(car);
		ext.go(true);
		ext.callbackAt(m.main, 50);
		// The front needs 50 - 20 = 30 m, or 3 s, to reach 50 m. Stopping the run at 3.5 s leaves
		// only the first callback recorded.
		m.run(3.5);
		assertEquals(List.of(3.0), m.events("atCallback").stream().map(YardModel.Event::time).toList());
		// 30 m on b1 (60 px), reached after 50 m on main and 30 m on b1.
		ext.callbackAt(m.b1, new PositionOnTrack("p", m.b1, 60));
		m.run(20);
		// Counted from the start, this is 80 m of main plus 30 m of b1, 110 m at 10 m/s; the
		// position's 60 px is read at 2 px per meter.
		assertEquals(11.0, m.events("atCallback").get(1).time(), 1e-9);
		assertEquals(m.b1, m.events("atCallback").get(1).track());
	}

	@Test
	void stoppedCarStaysWhereItStopped() {
		YardModel m = new YardModel().turnout().start();
		RailCarExtension ext = YardModel.ext(m.car(m.main, 50, true));
		ext.go(true);
		m.run(2);
		ext.stopCar();
		m.run(100);
		assertFalse(ext.isMoving());
		// The front is at 50 + 2 * 10 = 70 m and the back at 70 - 14 = 56 m, short of main's end
		// at 100 m, so no exitTrack is recorded.
		assertEquals(70, ext.getOffset(true), 1e-9);
		assertEquals(56, ext.getOffset(false), 1e-9);
		assertTrue(m.events("exitTrack").isEmpty());
	}

	@Test
	void newVelocityRetimesARunningCar() {
		YardModel m = new YardModel().turnout().start();
		RailCarExtension ext = YardModel.ext(m.car(m.b1, 50, true));
		ext.go(true);
		m.run(2);
		// The new speed applies from where the car stands, not from its start.
		ext.setVelocity(4);
		m.run(100);
		// At 2 s the back end is at 56 m; the last 44 m take 11 s at 4 m/s.
		assertEquals(13.0, m.events("exitYard").get(0).time(), 1e-9);
	}

	@Test
	void coupleOnlyWithinATenthOfAMetreAndDecouple() {
		YardModel m = new YardModel().turnout().start();
		Agent a = m.car(m.main, 50, true);
		// b's front at 35.95 m is 0.05 m from a's back at 36 m, inside the 0.1 m limit. c's front
		// at 21.75 m is 0.2 m from b's back at 21.95 m, which is why c's couple throws.
		Agent b = m.car(m.main, 35.95, true);
		Agent c = m.car(m.main, 21.75, true);
		YardModel.ext(b).couple(true);
		assertSame(b, YardModel.ext(a).getCoupledCar(false));
		assertSame(a, YardModel.ext(b).getCoupledCar(true));
		RuntimeException e = assertThrows(RuntimeException.class, () -> YardModel.ext(c).couple(true));
		assertTrue(e.getMessage().startsWith("Cars cannot be coupled, the distance is too large: 0.2"), e.getMessage());
		YardModel.ext(a).go(true);
		// Coupled cars share go and stop: starting or stopping a also starts or stops b, until
		// decouple splits them.
		assertTrue(YardModel.ext(b).isMoving());
		YardModel.ext(a).stopCar();
		assertFalse(YardModel.ext(b).isMoving());
		YardModel.ext(b).decouple(true);
		assertNull(YardModel.ext(a).getCoupledCar(false));
		assertNull(YardModel.ext(b).getCoupledCar(true));
		YardModel.ext(a).go(true);
		assertFalse(YardModel.ext(b).isMoving());
	}

	@Test
	void disposedCarLeavesItsTrackAndTheYard() {
		YardModel m = new YardModel().turnout().start();
		Agent car = m.car(m.main, 50, true);
		// Disposing without any movement still fires exitTrack for main and one exitYard, and it
		// detaches the car from its yard.
		YardModel.ext(car).dispose();
		assertEquals(m.main, m.events("exitTrack").get(0).track());
		assertEquals(1, m.events("exitYard").size());
		assertEquals(0, m.settings.getNCars());
		assertNull(YardModel.ext(car).getRailYard());
	}

	@Test
	void positionInPixelsFollowsTheBentTrack() {
		YardModel m = new YardModel().turnout().start();
		RailCarExtension ext = YardModel.ext(m.car(m.b2, 40, true));
		ext.go(true);
		m.run(1);
		// Front at 50 m: 13.94 m along the straight part of b2 that starts at (130, 20) m.
		double first = Math.hypot(30, 20);
		assertEquals(2 * (130 + 50 - first), ext.getX(true), 1e-9);
		assertEquals(40, ext.getY(true), 1e-9);
		// Back at 36 m, still on the slanted first part from (100, 0) m.
		assertEquals(2 * (100 + 30 * 36 / first), ext.getX(false), 1e-9);
		assertEquals(2 * (20 * 36 / first), ext.getY(false), 1e-9);
	}

	@Test
	void clickOnAPlacedCarsShapeReachesOnClickCar() {
		YardModel m = new YardModel().turnout().start();
		Agent car = m.car(m.main, 50, true);
		// The click is recorded only because the settings callback receives this model's network.
		assertTrue(new RailCarShape(car).onClick(0, 0));
		assertEquals(List.of(car), m.events("clickCar").stream().map(YardModel.Event::car).toList());
	}

	@Test
	void carNotInAYardReportsIt() {
		YardModel m = new YardModel().turnout().start();
		// The agent is started but never passed to settings.addCar, so every car call on it has no
		// yard.
		Agent car = new Agent();
		car.createAndStart(m.root);
		RailCarExtension ext = YardModel.ext(car);
		for (Executable call : List.<Executable>of(ext::stopCar, () -> ext.go(true), () -> ext.callbackAt(m.main, 5),
				ext::dispose, () -> ext.couple(true), () -> ext.decouple(true))) {
			RuntimeException e = assertThrows(RuntimeException.class, call);
			// The exact class is checked, so a subclass of RuntimeException would fail.
			assertEquals(RuntimeException.class, e.getClass());
			assertTrue(e.getMessage().endsWith("not in a rail yard"), e.getMessage());
		}
	}

	/**
	 * A 50 m track a, a 5 m track mid drawn the other way (its end meets a's end), and a 50 m
	 * track c whose start meets mid's start.
	 */
	private static RailwayTrack[] zigzag(YardModel m) {
		// track takes its points in meters. mid is drawn from 55 m back to 50 m, so a car leaving
		// a's end enters mid at mid's end and leaves it at mid's start.
		RailwayTrack a = m.track("a", 0, 0, 50, 0), mid = m.track("mid", 55, 0, 50, 0), c = m.track("c", 55, 0, 105, 0);
		new RailwaySwitch(m.network, "J1", a, mid);
		new RailwaySwitch(m.network, "J2", mid, c);
		return new RailwayTrack[] {a, mid, c};
	}

	@Test
	void coupledCarBehindCrossesEachJointOnce() {
		YardModel m = new YardModel();
		RailwayTrack[] t = zigzag(m);
		m.start();
		Agent a = m.car(t[0], 48, true);
		Agent b = m.car(t[0], 34, true);
		YardModel.ext(b).couple(true);
		YardModel.ext(a).go(true);
		m.run(5);
		List<YardModel.Event> entered = m.events("enterTrack").stream().filter(e -> e.car() == b).toList();
		assertEquals(List.of(t[1], t[2]), entered.stream().map(YardModel.Event::track).toList());
		// b's front needs 50 - 34 = 16 m, 1.6 s, to reach a's end, then 5 m more across mid, 2.1
		// s.
		assertEquals(1.6, entered.get(0).time(), 1e-9);
		assertEquals(2.1, entered.get(1).time(), 1e-9);
		// In 5 s b covers 50 m: 16 m on a, 5 m on mid and 29 m on c.
		assertEquals(34 + 50 - 55, YardModel.ext(b).getOffset(true), 1e-9);
	}

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void disposingACarOverThreeTracksLeavesEachOfThem() {
		YardModel m = new YardModel();
		RailwayTrack[] t = zigzag(m);
		m.start();
		RailCarExtension ext = YardModel.ext(m.car(t[0], 48, true));
		ext.go(true);
		m.run(1);
		ext.stopCar();
		// Front 3 m into c, back at 44 m on a: the car spans a, mid and c.
		assertSame(t[2], ext.getTrack(true));
		assertSame(t[0], ext.getTrack(false));
		ext.dispose();
		// Tracks are left from the front's track back to the back's track.
		assertEquals(List.of(t[2], t[1], t[0]), m.events("exitTrack").stream().map(YardModel.Event::track).toList());
		assertEquals(1, m.events("exitYard").size());
		assertEquals(0, m.settings.getNCars());
	}
}
