/*
 * Runs the rail flowchart blocks end to end. Each test builds blocks on a YardModel with a
 * turnout, connects out ports to in ports and starts them with m.start, then triggers trains by
 * inject() or by arrival timing and advances time with m.run. Callbacks overridden in anonymous
 * subclasses record what passes through, either into local lists or into the shared made, carsOf
 * and deleted fields, and the assertions compare those records afterwards. The helpers source,
 * recorded and dispose build the recording blocks and agents; cars, layout and assertChained turn
 * a train into its car list, a placement string and a coupling check.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.Schedule;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwayTrack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The flowchart blocks wired port to port as a model wires them, with RailSettings present.
 */
class BlocksTest {

	/**
	 * JUnit 5 makes a new test instance for each test method by default, so every test gets its
	 * own model and empty record lists.
	 */
	final YardModel m = new YardModel().turnout();
	/** Trains the sources made, in order, with their cars as made. */
	final List<Agent> made = new ArrayList<>();
	/**
	 * Filled when a train leaves its source, so later assertions can compare a train's cars after
	 * coupling, decoupling or exit with the cars it started with.
	 */
	final Map<Agent, List<Agent>> carsOf = new HashMap<>();
	/** Trains and cars (of source(...)) deleted, in order. */
	final List<Agent> deleted = new ArrayList<>();

	/**
	 * A source that makes, on inject() only, trains of n cars of 14 m with the first car's front at
	 * front() meters on onTrack, facing up the track if forward.
	 */
	TrainSource<Agent, Agent> source(RailwayTrack onTrack, DoubleSupplier front, int n, boolean forward) {
		// Arrival is MANUAL, so this source makes nothing until a test calls inject().
		return new TrainSource<Agent, Agent>(m.engine, m.root, null) {
			@Override
			public RailConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
				return MANUAL;
			}

			@Override
			public boolean _orientation_DefaultValue_xjal() {
				return forward;
			}

			@Override
			public int numberOfCars() {
				return n;
			}

			@Override
			public RailwayTrack track() {
				return onTrack;
			}

			@Override
			public double offset(double length) {
				// The supplier is read on every placement, so a test can move the next train by
				// changing what it returns between injects, as front2 does in the coupling test.
				return front.getAsDouble();
			}

			@Override
			public Agent newTrain() {
				return recorded();
			}

			@Override
			public Agent newRailCar(Agent train, int car) {
				return recorded();
			}

			@Override
			public void onExit(Agent train) {
				// By onExit the train already has its cars, since onAtExit spawns them first, so
				// cars(train) here is the full list as made.
				made.add(train);
				carsOf.put(train, cars(train));
			}
		};
	}

	Agent recorded() {
		// Logs itself to deleted when destroyed, which lets tests check that cars and emptied
		// trains were deleted.
		return new Agent() {
			@Override
			public void onDestroy() {
				deleted.add(this);
			}
		};
	}

	/** A TrainDispose that records the cars of each train it takes. */
	TrainDispose<Agent> dispose(List<List<Agent>> taken) {
		return new TrainDispose<Agent>(m.engine, m.root, null) {
			@Override
			public void onEnter(Agent train) {
				// Taken on entry, while the cars still belong to the train; the dispose test shows
				// they are uncoupled afterwards.
				taken.add(cars(train));
			}
		};
	}

	static List<Agent> cars(Agent train) {
		TrainExtension t = YardModel.train(train);
		// Reads cars 0 to size()-1 in train order; a train emptied of cars yields an empty list.
		return IntStream.range(0, t.size()).mapToObj(t::getCar).toList();
	}

	/** Each car as "track front/back" (meters), in train order. */
	static String layout(Agent train) {
		return cars(train).stream().map(c -> {
			RailCarExtension e = YardModel.ext(c);
			// Offsets are meters along the car's track. A 14 m car facing up the track with its
			// front at 90 gives "main 90.0/76.0"; one facing towards the start has its front below
			// its back, as in "b1 20.0/35.24".
			return e.getTrack(true).getName() + " " + round(e.getOffset(true)) + "/" + round(e.getOffset(false));
		}).collect(Collectors.joining(", "));
	}

	static double round(double x) {
		// Keeps two decimals: 35.2399 becomes 3523.99, rounds to 3524 and returns 35.24.
		return Math.round(x * 100) / 100.0;
	}

	/** Each car is coupled to the cars next to it in the list, and to no other. */
	static void assertChained(List<Agent> cars) {
		for (int i = 0; i < cars.size(); i++) {
			RailCarExtension e = YardModel.ext(cars.get(i));
			// The window from i-1 to i+1, clamped to the list, minus car i itself. For three cars,
			// car 0 expects {car 1} and car 1 expects {car 0, car 2}; a lone car expects none.
			Set<Agent> expected = new HashSet<>(cars.subList(Math.max(0, i - 1), Math.min(cars.size(), i + 2)));
			expected.remove(cars.get(i));
			Set<Agent> coupled = new HashSet<>();
			// An end car has no coupling on one side, so nulls are dropped before comparing.
			Stream.of(e.getCoupledCar(true), e.getCoupledCar(false)).filter(c -> c != null).forEach(coupled::add);
			assertEquals(expected, coupled, "couplings of car " + i);
		}
	}

	@Test
	void sourcePlacesTrainsAtTheTrackOffsetEveryInterarrivalTimeUpToTheLimit() {
		List<Double> times = new ArrayList<>();
		List<String> layouts = new ArrayList<>();
		List<Double> speeds = new ArrayList<>();
		TrainSource<Agent, Agent> source = new TrainSource<Agent, Agent>(m.engine, m.root, null) {
			@Override
			public boolean _limitArrivals_DefaultValue_xjal() {
				return true;
			}

			@Override
			public int _maxArrivals_DefaultValue_xjal() {
				return 2;
			}

			@Override
			public double interarrivalTimeMinutes() {
				return 1.5;
			}

			@Override
			public int numberOfCars() {
				return 3;
			}

			@Override
			public RailwayTrack track() {
				return m.main;
			}

			@Override
			public double cruiseSpeed(Agent train) {
				return 5;
			}

			@Override
			public double acceleration(Agent train) {
				return 0.5;
			}

			@Override
			public double deceleration(Agent train) {
				return 0.25;
			}

			@Override
			public void onExit(Agent train) {
				TrainExtension t = YardModel.train(train);
				times.add(time());
				layouts.add(layout(train));
				speeds.addAll(List.of(t.getCruiseSpeed(), t.getAcceleration(), t.getDeceleration()));
				assertChained(cars(train));
			}
		};
		TrainDispose<Agent> dispose = dispose(new ArrayList<>());
		source.out.connect(dispose.in);
		m.start(source, dispose);
		m.run(1000);

		// A gap of 1.5 minutes between arrivals gives times 90 apart, the first at 0; the limit of
		// 2 leaves out a third arrival at 180 although the run reaches 1000.
		assertEquals(List.of(0.0, 90.0), times);
		// offset(length) by default: 10 m before the end of the 100 m track.
		assertEquals("main 90.0/76.0, main 76.0/62.0, main 62.0/48.0", layouts.get(0));
		// Only the first train's cruise speed, acceleration and deceleration are checked.
		assertEquals(List.of(5.0, 0.5, 0.25), speeds.subList(0, 3));
		assertEquals(2, source.count());
	}

	@Test
	void sourcePlacesTrainsOfFeetLongCarsAtAPositionAgainstTheTrackBySchedule() {
		List<Double> times = new ArrayList<>();
		List<String> layouts = new ArrayList<>();
		TrainSource<Agent, Agent> source = new TrainSource<Agent, Agent>(m.engine, m.root, null) {
			@Override
			public RailConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
				return ARRIVAL_SCHEDULE;
			}

			@Override
			public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
				// Two trains arrive at time 30 and one at 90, which is why three exit times are
				// recorded and why layouts.get(2) is the train made at 90.
				return new Schedule<>(new double[] { 30, 90 }, new Integer[] { 2, 1 });
			}

			@Override
			public RailConstants.LocationType _locationType_DefaultValue_xjal() {
				return LOCATION_POSITION_ON_TRACK;
			}

			@Override
			public PositionOnTrack positionOnTrack() {
				return new PositionOnTrack("p", m.b1, 40);
			}

			@Override
			public boolean _orientation_DefaultValue_xjal() {
				return false;
			}

			@Override
			public RailConstants.UnitOfLength _carUnitOfLength_DefaultValue_xjal() {
				return UNIT_OF_LENGTH_FEET;
			}

			@Override
			public double carLength(Agent train, Agent car, int index) {
				return 50;
			}

			@Override
			public int numberOfCars() {
				return 2;
			}

			@Override
			public void onExit(Agent train) {
				times.add(time());
				layouts.add(layout(train));
			}
		};
		TrainDispose<Agent> dispose = dispose(new ArrayList<>());
		source.out.connect(dispose.in);
		m.start(source, dispose);
		m.run(1000);

		assertEquals(List.of(30.0, 30.0, 90.0), times);
		// 40 px at 2 px/m is 20 m; 50 ft is 15.24 m; the cars point towards the track's start.
		assertEquals("b1 20.0/35.24, b1 35.24/50.48", layouts.get(2));
	}

	@Test
	void sourceWithoutCarsIsAnError() {
		TrainSource<Agent, Agent> source = new TrainSource<Agent, Agent>(m.engine, m.root, null) {
			@Override
			public int numberOfCars() {
				return 0;
			}
		};
		// Without MANUAL the source makes its first train at time 0, as the first test shows, so
		// run(0) reaches the car count check.
		m.start(source);
		RuntimeException e = assertThrows(RuntimeException.class, () -> m.run(0));
		assertEquals("There must be at least one car in the train", e.getMessage());
	}

	@Test
	void sourceOnATrackTheYardDoesNotHoldIsAnError() {
		// A one-element array lets the anonymous source read a track that is assigned after the
		// source is built.
		RailwayTrack[] track = new RailwayTrack[1];
		TrainSource<Agent, Agent> source = new TrainSource<Agent, Agent>(m.engine, m.root, null) {
			@Override
			public RailConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
				return MANUAL;
			}

			@Override
			public RailwayTrack track() {
				return track[0];
			}
		};
		m.start(source);
		m.car(m.b1, 50, true);
		// The yard of the network has started; a track added now is not in it.
		track[0] = m.track("extra", 0, 50, 100, 50);
		RuntimeException e = assertThrows(RuntimeException.class, source::inject);
		assertEquals("There is no such track in the rail yard: extra", e.getMessage());
	}

	@Test
	void enterPlacesATrainInjectedOffTheRailsWithItsCarsInOrder() {
		TrainSource<Agent, Agent> source = new TrainSource<Agent, Agent>(m.engine, m.root, null) {
			@Override
			public RailConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
				return MANUAL;
			}

			// With putInRailYard false the source hands the train on without placing it, and
			// TrainEnter puts it on the rails.
			@Override
			public boolean _putInRailYard_DefaultValue_xjal() {
				return false;
			}

			@Override
			public int numberOfCars() {
				return 3;
			}

			@Override
			public double carLength(Agent train, Agent car, int index) {
				// Gives cars of 10, 12 and 14 m. With orientation false they point towards b1's
				// start, so from the front at 20 m they span 20/30, 30/42 and 42/56.
				return 10 + 2 * index;
			}

			@Override
			public void onExit(Agent train) {
				made.add(train);
			}
		};
		List<String> placed = new ArrayList<>();
		TrainEnter<Agent> enter = new TrainEnter<Agent>(m.engine, m.root, null) {
			@Override
			public boolean _orientation_DefaultValue_xjal() {
				return false;
			}

			@Override
			public RailwayTrack track() {
				return m.b1;
			}

			@Override
			public double offset(double length) {
				return length - 80;
			}

			@Override
			public void onExit(Agent train) {
				placed.add(layout(train));
			}
		};
		TrainDispose<Agent> dispose = dispose(new ArrayList<>());
		source.out.connect(enter.in);
		enter.out.connect(dispose.in);
		m.start(source, enter, dispose);
		// Running to 600 with no inject shows that the MANUAL source makes no train on its own.
		m.run(600);
		assertEquals(0, source.count());

		source.inject();
		// Made and waiting in TrainEnter: coupled logically, off the rails.
		assertEquals(1, source.count());
		assertEquals(0, m.settings.getNCars());
		assertNull(YardModel.train(made.get(0)).getRailYard());
		assertChained(cars(made.get(0)));
		m.run(601);
		assertEquals(List.of("b1 20.0/30.0, b1 30.0/42.0, b1 42.0/56.0"), placed);
		assertEquals(1, enter.count());
	}

	@Test
	void exitTakesAStoppedTrainOffTheRailsAndEnterPutsItBack() {
		TrainSource<Agent, Agent> source = source(m.main, () -> 90, 2, true);
		TrainExit<Agent> exit = new TrainExit<>(m.engine, m.root, null);
		List<String> placed = new ArrayList<>();
		TrainEnter<Agent> enter = new TrainEnter<Agent>(m.engine, m.root, null) {
			@Override
			public RailConstants.LocationType _locationType_DefaultValue_xjal() {
				return LOCATION_POSITION_ON_TRACK;
			}

			@Override
			public PositionOnTrack positionOnTrack() {
				return new PositionOnTrack("p", m.b2, 60);
			}

			@Override
			public void onExit(Agent train) {
				placed.add(layout(train));
			}
		};
		TrainDispose<Agent> dispose = dispose(new ArrayList<>());
		source.out.connect(exit.in);
		exit.out.connect(enter.in);
		enter.out.connect(dispose.in);
		m.start(source, exit, enter, dispose);
		source.inject();

		Agent train = made.get(0);
		assertEquals(1, exit.count());
		assertEquals(0, m.settings.getNCars());
		// One exitYard event per car of the two-car train.
		assertEquals(2, m.events("exitYard").size());
		assertEquals(carsOf.get(train), cars(train));
		assertChained(cars(train));
		m.run(1);
		// The PositionOnTrack at 60 px is 30 m on b2 at the yard's 2 px per meter. TrainEnter's
		// default orientation heads up the track, so the two 14 m cars reach back to 16 and then
		// to 2.
		assertEquals(List.of("b2 30.0/16.0, b2 16.0/2.0"), placed);
	}

	@Test
	void coupleJoinsTouchingTrainsWhileOthersWait() {
		double[] front2 = { 30 };
		TrainSource<Agent, Agent> source1 = source(m.main, () -> 90, 2, true);
		TrainSource<Agent, Agent> source2 = source(m.main, () -> front2[0], 2, true);
		List<Agent> exited = new ArrayList<>();
		TrainCouple<Agent> couple = new TrainCouple<Agent>(m.engine, m.root, null) {
			@Override
			public void onExit(Agent train) {
				exited.add(train);
			}
		};
		List<List<Agent>> disposed = new ArrayList<>();
		TrainDispose<Agent> dispose = dispose(disposed);
		source1.out.connect(couple.in1);
		source2.out.connect(couple.in2);
		couple.out.connect(dispose.in);
		m.start(source1, source2, couple, dispose);
		source1.inject();
		source2.inject();
		m.run(1);
		// 2 m to 30 m does not touch 62 m to 90 m.
		assertEquals(1, couple.size1());
		assertSame(made.get(0), couple.get1(0));
		assertSame(made.get(1), couple.get2(0));
		assertTrue(exited.isEmpty());

		// The third train's cars span 62/48 and 48/34, so its front touches the first train's back
		// at 62 and the two trains can couple.
		front2[0] = 62;
		source2.inject();
		m.run(2);
		List<Agent> joined = new ArrayList<>(carsOf.get(made.get(0)));
		joined.addAll(carsOf.get(made.get(2)));
		// The first train leaves holding its own cars followed by the third train's; the third
		// train's agent is deleted, and the second train still waits at in2.
		assertEquals(List.of(made.get(0)), exited);
		assertEquals(List.of(joined), disposed);
		assertTrue(deleted.contains(made.get(2)));
		assertEquals(0, couple.size1());
		assertEquals(1, couple.size2());
	}

	@Test
	void decoupleSplitsFirstOrLastCarsOffAsANewTrainWithTheSameSpeeds() {
		TrainSource<Agent, Agent> source = source(m.main, () -> 90, 4, true);
		List<String> log = new ArrayList<>();
		TrainDecouple<Agent> decouple = new TrainDecouple<Agent>(m.engine, m.root, null) {
			@Override
			public int nCars(Agent train) {
				return 2;
			}

			@Override
			public void onExit(Agent train) {
				// Shows each car as its index in the original train, so [2, 3] means the last two
				// of the four cars.
				log.add("out " + cars(train).stream().map(carsOf.get(train)::indexOf).toList());
				assertChained(cars(train));
			}

			@Override
			public void onExitDecoupled(Agent train) {
				TrainExtension t = YardModel.train(train);
				// The decoupled part is a new train with no carsOf entry, so its cars are looked
				// up in the list of the latest train the source made.
				List<Agent> all = carsOf.get(made.get(made.size() - 1));
				log.add("decoupled " + cars(train).stream().map(all::indexOf).toList()
					+ " " + List.of(t.getCruiseSpeed(), t.getAcceleration(), t.getDeceleration()));
				assertChained(cars(train));
			}
		};
		TrainDispose<Agent> dispose = dispose(new ArrayList<>());
		TrainDispose<Agent> disposeDecoupled = dispose(new ArrayList<>());
		source.out.connect(decouple.in);
		decouple.out.connect(dispose.in);
		decouple.outDecoupled.connect(disposeDecoupled.in);
		m.start(source, decouple, dispose, disposeDecoupled);
		source.inject();
		m.run(1);
		// The first train had its first two cars split off; after this switch the second train has
		// its last two split off.
		decouple.set_decoupleFirstCars(false);
		source.inject();
		m.run(2);

		// Both decoupled trains report 20, 1 and 2 for cruise speed, acceleration and
		// deceleration, values the source helper never sets.
		assertEquals(List.of("decoupled [0, 1] [20.0, 1.0, 2.0]", "out [2, 3]",
			"decoupled [2, 3] [20.0, 1.0, 2.0]", "out [0, 1]"), log);
	}

	@Test
	void decoupleOfNoCarsOrAllCarsPassesTheTrainWholeAndOfMoreIsAnError() {
		int[] n = { 0 };
		TrainSource<Agent, Agent> source = source(m.main, () -> 90, 2, true);
		List<String> log = new ArrayList<>();
		TrainDecouple<Agent> decouple = new TrainDecouple<Agent>(m.engine, m.root, null) {
			@Override
			public int nCars(Agent train) {
				return n[0];
			}

			@Override
			public void onExit(Agent train) {
				log.add("out " + made.indexOf(train) + " " + cars(train).equals(carsOf.get(train)));
			}

			@Override
			public void onExitDecoupled(Agent train) {
				log.add("decoupled " + made.indexOf(train) + " " + cars(train).equals(carsOf.get(train)));
			}
		};
		TrainDispose<Agent> dispose = dispose(new ArrayList<>());
		TrainDispose<Agent> disposeDecoupled = dispose(new ArrayList<>());
		source.out.connect(decouple.in);
		decouple.out.connect(dispose.in);
		decouple.outDecoupled.connect(disposeDecoupled.in);
		m.start(source, decouple, dispose, disposeDecoupled);
		source.inject();
		m.run(1);
		n[0] = 2;
		source.inject();
		m.run(2);
		// With nCars 0 the first train goes whole through out, and with nCars 2 of 2 the second
		// goes whole through outDecoupled, each with its cars unchanged.
		assertEquals(List.of("out 0 true", "decoupled 1 true"), log);

		n[0] = 3;
		source.inject();
		RuntimeException e = assertThrows(RuntimeException.class, () -> m.run(3));
		assertEquals("Cannot decouple 3 cars: the train contains only 2 cars", e.getMessage());
	}

	@Test
	void disposeDecouplesDisposesAndDeletesAStoppedTrainsCars() {
		TrainSource<Agent, Agent> source = source(m.main, () -> 90, 2, true);
		TrainDispose<Agent> dispose = dispose(new ArrayList<>());
		source.out.connect(dispose.in);
		m.start(source, dispose);
		source.inject();

		List<Agent> cars = carsOf.get(made.get(0));
		assertEquals(1, dispose.count());
		assertEquals(0, m.settings.getNCars());
		// Dispose takes each car out of the yard with one exitYard event per car, empties the
		// train, clears every coupling and deletes both the cars and the train.
		assertEquals(2, m.events("exitYard").size());
		assertTrue(YardModel.train(made.get(0)).isEmpty());
		for (Agent car : cars) {
			assertNull(YardModel.ext(car).getCoupledCar(true));
			assertNull(YardModel.ext(car).getCoupledCar(false));
		}
		assertTrue(deleted.containsAll(cars));
		assertTrue(deleted.contains(made.get(0)));
	}

	/** Each block that takes a standing train refuses one that moves. */
	@ParameterizedTest
	@ValueSource(strings = { "exit", "decouple", "couple", "dispose" })
	void aMovingTrainIsAnError(String block) {
		TrainSource<Agent, Agent> source = new TrainSource<Agent, Agent>(m.engine, m.root, null) {
			@Override
			public RailConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
				return MANUAL;
			}

			@Override
			public int numberOfCars() {
				return 2;
			}

			@Override
			public RailwayTrack track() {
				return m.main;
			}

			@Override
			public void onExit(Agent train) {
				// Starts the first car moving as the train leaves the source, so the train reaches
				// the tested block already moving.
				YardModel.ext(YardModel.train(train).getFirst()).startMoving(true);
			}
		};
		Agent target;
		Port<?, ?> in;
		// TrainExit and TrainDispose fail with this shared message; the decouple and couple cases
		// replace it with their own.
		String message = "INTERNAL ERROR: A moving train cannot be removed from a rail yard";
		switch (block) {
			case "exit" -> {
				TrainExit<Agent> b = new TrainExit<>(m.engine, m.root, null);
				target = b;
				in = b.in;
			}
			case "decouple" -> {
				TrainDecouple<Agent> b = new TrainDecouple<>(m.engine, m.root, null);
				target = b;
				in = b.in;
				message = "A moving train cannot be decoupled";
			}
			case "couple" -> {
				TrainCouple<Agent> b = new TrainCouple<>(m.engine, m.root, null);
				target = b;
				in = b.in1;
				message = "A moving train cannot be coupled";
			}
			default -> {
				TrainDispose<Agent> b = new TrainDispose<>(m.engine, m.root, null);
				target = b;
				in = b.in;
			}
		}
		source.out.connect(in);
		m.start(source, target);
		RuntimeException e = assertThrows(RuntimeException.class, () -> {
			source.inject();
			m.run(0);
		});
		assertEquals(message, e.getMessage());
	}

	@Test
	void enterRefusesATrainOnTheRails() {
		// source() places the train on main, so TrainEnter receives a train that is already in a
		// rail yard.
		TrainSource<Agent, Agent> source = source(m.main, () -> 90, 1, true);
		TrainEnter<Agent> enter = new TrainEnter<Agent>(m.engine, m.root, null) {
			@Override
			public RailwayTrack track() {
				return m.b1;
			}
		};
		source.out.connect(enter.in);
		m.start(source, enter);
		source.inject();
		RuntimeException e = assertThrows(RuntimeException.class, () -> m.run(0));
		assertEquals("The train is already in a rail yard", e.getMessage());
	}

	/**
	 * A one-car train whose car faces against it (the rear car of [A, B] with B reversed, split
	 * off) keeps that orientation when TrainExit takes it off and TrainEnter puts it back.
	 */
	@Test
	void aReversedOnlyCarStaysReversedThroughExitAndEnter() {
		TrainSource<Agent, Agent> sourceA = source(m.main, () -> 90, 1, true);
		// Back to back with A: B's front at 62 m, its back at 76 m.
		TrainSource<Agent, Agent> sourceB = source(m.main, () -> 62, 1, false);
		TrainCouple<Agent> couple = new TrainCouple<>(m.engine, m.root, null);
		TrainDecouple<Agent> decouple = new TrainDecouple<Agent>(m.engine, m.root, null) {
			@Override
			public boolean _decoupleFirstCars_DefaultValue_xjal() {
				return false;
			}
		};
		TrainExit<Agent> exit = new TrainExit<>(m.engine, m.root, null);
		List<Object> placed = new ArrayList<>();
		TrainEnter<Agent> enter = new TrainEnter<Agent>(m.engine, m.root, null) {
			@Override
			public RailwayTrack track() {
				return m.b1;
			}

			@Override
			public void onExit(Agent train) {
				TrainExtension t = YardModel.train(train);
				placed.addAll(List.of(layout(train), t.getOrientation(true), YardModel.ext(t.getFirst()).getOrientation(true)));
			}
		};
		List<List<Agent>> front = new ArrayList<>();
		TrainDispose<Agent> dispose = dispose(front);
		TrainDispose<Agent> disposeEntered = dispose(new ArrayList<>());
		sourceA.out.connect(couple.in1);
		sourceB.out.connect(couple.in2);
		couple.out.connect(decouple.in);
		decouple.out.connect(dispose.in);
		decouple.outDecoupled.connect(exit.in);
		exit.out.connect(enter.in);
		enter.out.connect(disposeEntered.in);
		m.start(sourceA, sourceB, couple, decouple, exit, enter, disposeEntered, dispose);
		sourceA.inject();
		sourceB.inject();
		m.run(1);

		// Only A's car reaches dispose through out, so B alone went on through exit and enter.
		assertEquals(List.of(carsOf.get(made.get(0))), front);
		// The train heads up b1 from 90 m as TrainEnter says; its only car B faces back.
		assertEquals(List.of("b1 76.0/90.0", true, false), placed);
	}
}
