/*
 * Builds a runnable rail model: one top-level agent owns a railway network and nine library
 * blocks, each an anonymous subclass that overrides parameter defaults and logging callbacks.
 * create() creates every block and then wires their ports into one flow, and start() starts them.
 * main must call create before start and only then run the engine. After the run it prints how
 * many trains passed each block.
 */
package yard;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;
import com.xj.anylogic.libraries.rail.RailSettings;
import com.xj.anylogic.libraries.rail.TrainCouple;
import com.xj.anylogic.libraries.rail.TrainDecouple;
import com.xj.anylogic.libraries.rail.TrainDispose;
import com.xj.anylogic.libraries.rail.TrainEnter;
import com.xj.anylogic.libraries.rail.TrainExit;
import com.xj.anylogic.libraries.rail.TrainExtension;
import com.xj.anylogic.libraries.rail.TrainMoveTo;
import com.xj.anylogic.libraries.rail.TrainSource;

/**
 * Plays the host's part for one small yard: builds the model agent with its network and blocks,
 * wires the blocks port to port, runs the clock to a set time and prints what happens.
 *
 * Network (2 pixels per meter): the main line runs 400 m east to the turnout S1, whose branches
 * are siding 1 (300 m) and siding 2, which ends at a buffer stop. Two trains of 4 cars arrive on
 * the main line, 10 minutes apart. Each is driven to the end of siding 2, where its last 2 cars are
 * split off; those are taken off the rails, put back on the main line at the position "entry",
 * driven back behind the front part and coupled to it again; the whole train is then disposed of.
 */
public class YardExample extends Agent {

	/**
	 * The engine runs to this model time; main then prints every block's count.
	 */
	static final double END_TIME = 1800;

	/**
	 * At 2 pixels per meter, the pixel coordinates below convert to meters by halving.
	 */
	final RailwayNetwork network = new RailwayNetwork(2.0);
	/**
	 * 800 px long, so 400 m; its east end at x = 800 is where S1 stands.
	 */
	final RailwayTrack main = new RailwayTrack(network, "main", 0, 0, 800, 0);
	final RailwayTrack siding1 = new RailwayTrack(network, "siding1", 800, 0, 1400, 0);
	/**
	 * The two legs are about 116.6 px (100 across, 60 down) and 500 px, so the siding is about
	 * 616.6 px, or about 308.3 m, along its path.
	 */
	final RailwayTrack siding2 = new RailwayTrack(network, "siding2", 800, 0, 900, 60, 1400, 60);
	final RailwaySwitch s1 = new RailwaySwitch(network, "S1", main, siding1, siding2);
	/**
	 * Offset 300 px on main, so 150 m from main's start once converted to meters.
	 */
	final PositionOnTrack entry = new PositionOnTrack("entry", main, 300);

	/**
	 * The blocks are final fields so that getNameOf can identify them by reference.
	 */
	final RailSettings<Agent> railSettings;
	final TrainSource<Agent, Agent> source;
	final TrainMoveTo<Agent> moveIn;
	final TrainDecouple<Agent> decouple;
	final TrainExit<Agent> exit;
	final TrainEnter<Agent> enter;
	final TrainMoveTo<Agent> moveBack;
	final TrainCouple<Agent> couple;
	final TrainDispose<Agent> dispose;

	YardExample(Engine engine) {
		// The model has no owner, so every block owned by it resolves to this agent as its diagram
		// and shares one rail block container.
		super(engine, null, null);
		// With the callback set for the first car only, onAtSwitch logs once per train rather than
		// once per car.
		railSettings = new RailSettings<Agent>(engine, this, null) {
			@Override
			public boolean _callAtSwitchForFirstCarOnly_DefaultValue_xjal() {
				return true;
			}

			@Override
			public void onAtSwitch(Agent car, RailwayNetwork railYard, RailwayTrack prevTrack, RailwaySwitch railSwitch) {
				// The car's hashCode serves as its id in the log.
				print("railSettings", "car " + car.hashCode() + " at switch " + railSwitch.getName() + " from " + prevTrack.getName());
			}

			@Override
			public void onExitYard(Agent car, RailwayNetwork railYard, RailwayTrack nextTrack) {
				print("railSettings", "car " + car.hashCode() + " off the rails at " + nextTrack.getName());
			}
		};
		source = new TrainSource<Agent, Agent>(engine, this, null) {
			@Override
			public boolean _limitArrivals_DefaultValue_xjal() {
				return true;
			}

			@Override
			public int _maxArrivals_DefaultValue_xjal() {
				return 2;
			}

			@Override
			public int numberOfCars() {
				// Each train gets 4 cars.
				return 4;
			}

			@Override
			public RailwayTrack track() {
				return main;
			}

			@Override
			public void onExit(Agent train) {
				print("source", "new train " + describe(train));
			}
		};
		moveIn = new TrainMoveTo<Agent>(engine, this, null) {
			@Override
			public RailwayTrack track() {
				return siding2;
			}

			@Override
			public void onAtSwitch(Agent train, RailwayTrack track, RailwaySwitch railSwitch) {
				print("moveIn", describe(train) + " passes " + railSwitch.getName() + " from " + track.getName());
			}

			@Override
			public void onEnterTrack(Agent train, RailwayTrack track, RailwaySwitch railSwitch) {
				print("moveIn", describe(train) + " enters " + track.getName());
			}
		};
		decouple = new TrainDecouple<Agent>(engine, this, null) {
			@Override
			public boolean _decoupleFirstCars_DefaultValue_xjal() {
				return false;
			}

			@Override
			public int nCars(Agent train) {
				return 2;
			}

			@Override
			public void onExit(Agent train) {
				print("decouple", "front part " + describe(train) + " stays");
			}

			@Override
			public void onExitDecoupled(Agent train) {
				print("decouple", "rear part " + describe(train) + " split off");
			}
		};
		exit = new TrainExit<Agent>(engine, this, null) {
			@Override
			public void onEnter(Agent train) {
				print("exit", describe(train) + " taken off the rails");
			}
		};
		enter = new TrainEnter<Agent>(engine, this, null) {
			@Override
			public com.xj.anylogic.libraries.rail.RailConstants.LocationType _locationType_DefaultValue_xjal() {
				// With this location type, the block places trains at positionOnTrack rather than
				// at a track and offset.
				return LOCATION_POSITION_ON_TRACK;
			}

			@Override
			public PositionOnTrack positionOnTrack() {
				return entry;
			}

			@Override
			public void onExit(Agent train) {
				print("enter", describe(train) + " back on the rails at " + entry.getName());
			}
		};
		moveBack = new TrainMoveTo<Agent>(engine, this, null) {
			@Override
			public RailwayTrack track() {
				return siding2;
			}

			// The length is in meters. With siding2 at about 308.3 m, this gives about 270.25 m,
			// which is 0.05 m short of the rear of the waiting cars at about 270.3 m.
			@Override
			public double offset(double length) {
				// Just behind the 2 cars (14 m each) that wait 10 m before the buffer stop.
				return length - 10 - 28 - 0.05;
			}

			@Override
			public void onEnterTrack(Agent train, RailwayTrack track, RailwaySwitch railSwitch) {
				print("moveBack", describe(train) + " enters " + track.getName());
			}
		};
		couple = new TrainCouple<Agent>(engine, this, null) {
			@Override
			public void onExit(Agent train) {
				print("couple", "coupled again: " + describe(train));
			}
		};
		dispose = new TrainDispose<Agent>(engine, this, null) {
			@Override
			public void onEnter(Agent train) {
				print("dispose", describe(train) + " disposed of");
			}
		};
	}

	/**
	 * Gives each block a readable name by reference; any other agent falls back to the default
	 * name.
	 */
	@Override
	public String getNameOf(Agent agent) {
		if (agent == railSettings) return "railSettings";
		if (agent == source) return "source";
		if (agent == moveIn) return "moveIn";
		if (agent == decouple) return "decouple";
		if (agent == exit) return "exit";
		if (agent == enter) return "enter";
		if (agent == moveBack) return "moveBack";
		if (agent == couple) return "couple";
		if (agent == dispose) return "dispose";
		return super.getNameOf(agent);
	}

	@Override
	public void create() {
		super.create();
		// Every block is created, and so joins the shared container, before any port is connected.
		Agent[] blocks = {railSettings, source, moveIn, decouple, exit, enter, moveBack, couple, dispose};
		for (Agent block : blocks) {
			block.create();
		}
		source.out.connect(moveIn.in);
		moveIn.out.connect(decouple.in);
		// The front part waits at in1 while the rear part goes round through exit, enter and
		// moveBack to in2.
		decouple.out.connect(couple.in1);
		decouple.outDecoupled.connect(exit.in);
		exit.out.connect(enter.in);
		enter.out.connect(moveBack.in);
		moveBack.out.connect(couple.in2);
		couple.out.connect(dispose.in);
	}

	@Override
	public void start() {
		super.start();
		// Unlike in create, railSettings is started last here.
		Agent[] blocks = {source, moveIn, decouple, exit, enter, moveBack, couple, dispose, railSettings};
		for (Agent block : blocks) {
			block.start();
		}
	}

	String describe(Agent train) {
		TrainExtension ext = train.ext(TrainExtension.class);
		// The short-circuit means getTrack is never called for an empty train or one without a
		// rail yard; otherwise the head car's track is named.
		String where = ext.isEmpty() || ext.getRailYard() == null ? "off the rails" : "on " + ext.getTrack(true).getName();
		return "train " + train.hashCode() + " (" + ext.size() + " cars, " + where + ")";
	}

	void print(String block, String what) {
		// For example, at time 600 this prints "[  600.0 s] source       new train ...": the time
		// is padded to 7 characters and the block name to 12.
		System.out.printf("[%7.1f s] %-12s %s%n", time(), block, what);
	}

	public static void main(String[] args) {
		Engine engine = new Engine();
		YardExample model = new YardExample(engine);
		// Blocks must exist and be connected before starting, and started before the clock runs.
		model.create();
		model.start();
		engine.runUntil(END_TIME);
		System.out.printf("%nAt %.0f s:%n", engine.time());
		System.out.printf("  source    trains made       %d%n", model.source.count());
		// This counts the trains that have left the embedded process block, so a train still
		// moving is not included.
		System.out.printf("  moveIn    trains moved      %d%n", model.moveIn.processBlock.out.count());
		System.out.printf("  decouple  trains split      %d%n", model.decouple.decoupledBlock.out.count());
		System.out.printf("  exit      trains taken off  %d%n", model.exit.count());
		System.out.printf("  enter     trains put back   %d%n", model.enter.count());
		System.out.printf("  moveBack  trains moved      %d%n", model.moveBack.processBlock.out.count());
		// size1 and size2 are the trains still waiting at in1 and in2 for a partner.
		System.out.printf("  couple    trains coupled    %d (waiting %d + %d)%n", model.couple.processBlock.out.count(), model.couple.size1(), model.couple.size2());
		System.out.printf("  dispose   trains disposed   %d%n", model.dispose.count());
		// This counts the cars still placed in the yard at the end of the run.
		System.out.printf("  cars left in the yard       %d%n", model.railSettings.getNCars());
	}
}
