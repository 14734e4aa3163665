/*
 * Turns the arrivals of an embedded process-modeling `Source` into trains made of rail cars and
 * can place those cars on a rail yard track. The block keeps its own parameter fields. It copies
 * them into `source` during create(), and each setter's propagate method pushes later changes for
 * the parameters that `source` uses. The `out` port is mapped onto `source.out`, so whatever
 * `source` emits leaves through this block. spawnTrain reads the car count, the location, the
 * speed values and the per-car callbacks to build the train car by car. The rest of the class
 * describes the flowchart icon, the inspection layout and click handling. Calls must come in a
 * fixed order: a constructor, then instantiateBaseStructure_xjal (creates `source`), then create()
 * (configures and creates it), then start().
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.Schedule;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwayTrack;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapeRoundedRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.processmodeling.Source;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

/**
 * Rail block with two type parameters: T is the agent type of the train and RC is the agent type
 * of its rail cars. spawnTrain casts each new car to RC.
 */
public class TrainSource<T extends Agent, RC extends Agent> extends RailBlock_xjal {

	/**
	 * Public aliases of the RailConstants enum values, so model code can choose arrival, location
	 * and length options through the block itself.
	 */
	static public final RailConstants.ArrivalType INTERARRIVAL_TIME = RailConstants.ArrivalType.INTERARRIVAL_TIME;

	static public final RailConstants.ArrivalType ARRIVAL_SCHEDULE = RailConstants.ArrivalType.ARRIVAL_SCHEDULE;

	static public final RailConstants.ArrivalType MANUAL = RailConstants.ArrivalType.MANUAL;

	static public final RailConstants.LocationType LOCATION_TRACK_OFFSET = RailConstants.LocationType.TRACK_OFFSET;

	static public final RailConstants.LocationType LOCATION_POSITION_ON_TRACK = RailConstants.LocationType.POSITION_ON_TRACK;

	static public final RailConstants.UnitOfLength UNIT_OF_LENGTH_METER = RailConstants.UnitOfLength.METER;

	static public final RailConstants.UnitOfLength UNIT_OF_LENGTH_FEET = RailConstants.UnitOfLength.FEET;

	/**
	 * Supplies the default that setParametersToDefaultValues assigns; arrivals use an interarrival
	 * time unless changed.
	 */
	@AnyLogicInternalCodegenAPI
	public RailConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
		return INTERARRIVAL_TIME;
	}

	/**
	 * Current arrival mode of the block. `source` receives a converted copy, so a direct field
	 * write does not reach `source` until propagateArrivalType or create() runs.
	 */
	public RailConstants.ArrivalType arrivalType;

	/**
	 * Acts only when the value differs by reference from the current one. It first pushes the new
	 * mode into `source` and then calls onChange(), so `source` is already updated when onChange
	 * runs. Setting the same value again does nothing.
	 */
	public void set_arrivalType( RailConstants.ArrivalType value ) {
		if ( value != arrivalType ) {
			arrivalType = value;
			propagateArrivalType();
			onChange();
		}
	}

	/**
	 * Pushes the current value again without the change check, for when `source` must be
	 * resynchronised with a field that was written directly.
	 */
	private void refreshArrivalType() {
		propagateArrivalType();
	}

	@AnyLogicInternalCodegenAPI
	private void propagateArrivalType() {
		// `source` uses its own arrival-type enum, so the value goes through toSourceArrivalType()
		// rather than being assigned as is.
		source.set_arrivalType(arrivalType.toSourceArrivalType());
	}

	/**
	 * Fixed interval of 10 minutes. interarrivalTicks scales it by minute() into model time units.
	 */
	public double interarrivalTimeMinutes() {
		return 10;
	}

	@AnyLogicInternalCodegenAPI
	public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Schedule used when arrivalType is ARRIVAL_SCHEDULE. Its default is null, and it is handed to
	 * `source` unchanged.
	 */
	public Schedule<Integer> arrivalSchedule;

	/**
	 * The check is reference inequality. A different Schedule object with identical content still
	 * counts as a change and triggers propagation and onChange().
	 */
	public void set_arrivalSchedule( Schedule<Integer> value ) {
		if ( value != arrivalSchedule ) {
			arrivalSchedule = value;
			propagateArrivalSchedule();
			onChange();
		}
	}

	private void refreshArrivalSchedule() {
		propagateArrivalSchedule();
	}

	@AnyLogicInternalCodegenAPI
	private void propagateArrivalSchedule() {
		source.set_arrivalSchedule(arrivalSchedule);
	}

	@AnyLogicInternalCodegenAPI
	public boolean _limitArrivals_DefaultValue_xjal() {
		return false;
	}

	/**
	 * When true, `source` stops producing arrivals after maxArrivals. The flag and the count are
	 * propagated separately.
	 */
	public boolean limitArrivals;

	public void set_limitArrivals( boolean value ) {
		if ( value != limitArrivals ) {
			limitArrivals = value;
			propagateLimitArrivals();
			onChange();
		}
	}

	private void refreshLimitArrivals() {
		propagateLimitArrivals();
	}

	@AnyLogicInternalCodegenAPI
	private void propagateLimitArrivals() {
		source.set_limitArrivals(limitArrivals);
	}

	@AnyLogicInternalCodegenAPI
	public int _maxArrivals_DefaultValue_xjal() {
		return 1000;
	}

	/**
	 * Arrival cap read by `source`. It defaults to 1000, and toString shows it only while
	 * limitArrivals is true.
	 */
	public int maxArrivals;

	/**
	 * Like the other propagating setters, it writes the field, updates `source`, then calls
	 * onChange(). An equal int does nothing.
	 */
	public void set_maxArrivals( int value ) {
		if ( value != maxArrivals ) {
			maxArrivals = value;
			propagateMaxArrivals();
			onChange();
		}
	}

	private void refreshMaxArrivals() {
		propagateMaxArrivals();
	}

	@AnyLogicInternalCodegenAPI
	private void propagateMaxArrivals() {
		source.set_maxArrivals(maxArrivals);
	}

	/**
	 * Cars per train, evaluated once at the start of each spawnTrain call. A result of zero or
	 * below is reported as an error.
	 */
	public int numberOfCars() {
		return 11;
	}

	@AnyLogicInternalCodegenAPI
	public boolean _putInRailYard_DefaultValue_xjal() {
		return true;
	}

	/**
	 * Not forwarded to `source`. spawnTrain reads it on every train, so a change takes effect from
	 * the next train. When false, cars are only coupled logically and get no track position.
	 */
	public boolean putInRailYard;

	/**
	 * Unlike the arrival setters, this one only stores the value and calls onChange(), because
	 * nothing in `source` depends on it.
	 */
	public void set_putInRailYard( boolean value ) {
		if ( value != putInRailYard ) {
			putInRailYard = value;
			onChange();
		}
	}

	/**
	 * Empty hook; no code in this class calls it.
	 */
	private void onPutInRailYardChanged() {
	}

	@AnyLogicInternalCodegenAPI
    private static void resetPutInRailYard() {
    }

	@AnyLogicInternalCodegenAPI
	public RailConstants.LocationType _locationType_DefaultValue_xjal() {
		return LOCATION_TRACK_OFFSET;
	}

	/**
	 * Chooses whether spawnTrain takes the start point from track() plus offset() or from
	 * positionOnTrack(). It is only consulted while putInRailYard is true.
	 */
	public RailConstants.LocationType locationType;

	public void set_locationType( RailConstants.LocationType value ) {
		if ( value != locationType ) {
			locationType = value;
			onChange();
		}
	}

	private void onLocationTypeChanged() {
	}

	@AnyLogicInternalCodegenAPI
    private static void resetLocationType() {
    }

	/**
	 * Returns null here. In POSITION_ON_TRACK mode spawnTrain passes null to error() with a
	 * message asking for a position.
	 */
	public PositionOnTrack positionOnTrack() {
		return null;
	}

	/**
	 * Returns null here. In TRACK_OFFSET mode a null track is passed to error() with a message
	 * asking for a track.
	 */
	public RailwayTrack track() {
		return null;
	}

	/**
	 * Receives the start node's length and returns the distance of the first car from the track
	 * start. For example, a length of 500 gives 490.
	 */
	public double offset( double length ) {
		return length - 10;
	}

	@AnyLogicInternalCodegenAPI
	public boolean _orientation_DefaultValue_xjal() {
		return true;
	}

	/**
	 * Direction in which the cars are laid out. When true, each next car is placed one car length
	 * closer to the track start. When false, it is placed one car length further along.
	 */
	public boolean orientation;

	public void set_orientation( boolean value ) {
		if ( value != orientation ) {
			orientation = value;
			onChange();
		}
	}

	private void onOrientationChanged() {
	}

	@AnyLogicInternalCodegenAPI
    private static void resetOrientation() {
    }

	/**
	 * Factory for the train agent, reached through createTrain.
	 */
	public Agent newTrain() {
		return new Agent();
	}

	/**
	 * One value per train, read once by spawnTrain. It becomes the train's cruise speed and also
	 * the initial velocity of every car.
	 */
	public double cruiseSpeed( T train ) {
		return 20;
	}

	public double acceleration( T train ) {
		return 1;
	}

	public double deceleration( T train ) {
		return 2;
	}

	@AnyLogicInternalCodegenAPI
	public boolean _addTrainToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	/**
	 * When true, `source` puts each new train into the population that trainPopulation returns.
	 * This flag is forwarded to `source`, unlike addCarToCustomPopulation.
	 */
	public boolean addTrainToCustomPopulation;

	public void set_addTrainToCustomPopulation( boolean value ) {
		if ( value != addTrainToCustomPopulation ) {
			addTrainToCustomPopulation = value;
			propagateAddTrainToCustomPopulation();
			onChange();
		}
	}

	private void refreshAddTrainToCustomPopulation() {
		propagateAddTrainToCustomPopulation();
	}

	@AnyLogicInternalCodegenAPI
	private void propagateAddTrainToCustomPopulation() {
		source.set_addToCustomPopulation(addTrainToCustomPopulation);
	}

	/**
	 * Population for a train. lookupTrainPopulation returns it as a raw AgentList.
	 */
	public AgentList<? super T> trainPopulation( T train ) {
		return null;
	}

	/**
	 * Factory for the car at a zero-based index within its train. For example, with 11 cars it is
	 * called for indices 0 to 10.
	 */
	public Agent newRailCar( T train, int car ) {
		return new Agent();
	}

	/**
	 * Length of one car in carUnitOfLength units. spawnTrain converts it to meters before storing
	 * it on the car extension, so 14 here is 14 m when the unit is METER.
	 */
	public double carLength( T train, RC car, int car_index ) {
		return 14;
	}

	@AnyLogicInternalCodegenAPI
	public RailConstants.UnitOfLength _carUnitOfLength_DefaultValue_xjal() {
		return UNIT_OF_LENGTH_METER;
	}

	/**
	 * Unit in which carLength results are given. Only spawnTrain reads it, through toMeters.
	 */
	public RailConstants.UnitOfLength carUnitOfLength;

	public void set_carUnitOfLength( RailConstants.UnitOfLength value ) {
		if ( value != carUnitOfLength ) {
			carUnitOfLength = value;
			onChange();
		}
	}

	private void onCarUnitOfLengthChanged() {
	}

	@AnyLogicInternalCodegenAPI
    private static void resetCarUnitOfLength() {
    }

	/**
	 * Per-car hook. spawnTrain calls it after the car exists and has its length in meters, and
	 * before the car is placed on a track or coupled.
	 */
	public void carSetup( T train, RC car, int car_index ) {
	}

	@AnyLogicInternalCodegenAPI
	public boolean _addCarToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Read for each car in spawnTrain. When true, the car joins carPopulation(car); otherwise it
	 * is created and started with this block as owner.
	 */
	public boolean addCarToCustomPopulation;

	public void set_addCarToCustomPopulation( boolean value ) {
		if ( value != addCarToCustomPopulation ) {
			addCarToCustomPopulation = value;
			onChange();
		}
	}

	private void onAddCarToCustomPopulationChanged() {
	}

	@AnyLogicInternalCodegenAPI
    private static void resetAddCarToCustomPopulation() {
    }

	/**
	 * Target population for a car when addCarToCustomPopulation is true.
	 */
	public AgentList carPopulation( RC car ) {
		return null;
	}

	/**
	 * Hook called through handleExit with the train that leaves.
	 */
	public void onExit( T train ) {
	}

	/**
	 * Assigns the defaults straight to the fields, with no setters, so neither propagation nor
	 * onChange() runs. `source` receives these values only when create() copies them.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		arrivalType = _arrivalType_DefaultValue_xjal();
		arrivalSchedule = _arrivalSchedule_DefaultValue_xjal();
		limitArrivals = _limitArrivals_DefaultValue_xjal();
		maxArrivals = _maxArrivals_DefaultValue_xjal();
		putInRailYard = _putInRailYard_DefaultValue_xjal();
		locationType = _locationType_DefaultValue_xjal();
		orientation = _orientation_DefaultValue_xjal();
		addTrainToCustomPopulation = _addTrainToCustomPopulation_DefaultValue_xjal();
		carUnitOfLength = _carUnitOfLength_DefaultValue_xjal();
		addCarToCustomPopulation = _addCarToCustomPopulation_DefaultValue_xjal();
	}

	/**
	 * Updates a parameter by its name string. With callSetter the matching set_ method runs, which
	 * for propagating parameters also updates `source` and calls onChange(). Without it only the
	 * field changes. Unknown names go to the superclass, whose result is returned.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean setParameter( String name, Object value, boolean callSetter ) {
		if ( "arrivalType".equals(name) ) {
			if ( callSetter ) set_arrivalType( (RailConstants.ArrivalType)value );
			else arrivalType = (RailConstants.ArrivalType)value;
			return true;
		}
		if ( "arrivalSchedule".equals(name) ) {
			if ( callSetter ) set_arrivalSchedule( (Schedule<Integer>)value );
			else arrivalSchedule = (Schedule<Integer>)value;
			return true;
		}
		if ( "limitArrivals".equals(name) ) {
			if ( callSetter ) set_limitArrivals( (Boolean)value );
			else limitArrivals = (Boolean)value;
			return true;
		}
		if ( "maxArrivals".equals(name) ) {
			// Any Number is accepted and truncated by intValue(), so 12.7 becomes 12.
			if ( callSetter ) set_maxArrivals( ((Number)value).intValue() );
			else maxArrivals = ((Number)value).intValue();
			return true;
		}
		if ( "putInRailYard".equals(name) ) {
			if ( callSetter ) set_putInRailYard( (Boolean)value );
			else putInRailYard = (Boolean)value;
			return true;
		}
		if ( "locationType".equals(name) ) {
			if ( callSetter ) set_locationType( (RailConstants.LocationType)value );
			else locationType = (RailConstants.LocationType)value;
			return true;
		}
		if ( "orientation".equals(name) ) {
			if ( callSetter ) set_orientation( (Boolean)value );
			else orientation = (Boolean)value;
			return true;
		}
		if ( "addTrainToCustomPopulation".equals(name) ) {
			if ( callSetter ) set_addTrainToCustomPopulation( (Boolean)value );
			else addTrainToCustomPopulation = (Boolean)value;
			return true;
		}
		if ( "carUnitOfLength".equals(name) ) {
			if ( callSetter ) set_carUnitOfLength( (RailConstants.UnitOfLength)value );
			else carUnitOfLength = (RailConstants.UnitOfLength)value;
			return true;
		}
		if ( "addCarToCustomPopulation".equals(name) ) {
			if ( callSetter ) set_addCarToCustomPopulation( (Boolean)value );
			else addCarToCustomPopulation = (Boolean)value;
			return true;
		}
		return super.setParameter(name, value, callSetter);
	}

	/**
	 * Reports "source" for the embedded block and leaves every other agent to the superclass.
	 */
	@Override
	public String getNameOf( Agent agent ) {
		if ( agent == source ) return "source";
		return super.getNameOf(agent);
	}

	@Override
	public String getNameOf( AgentList<?> agents ) {
		return super.getNameOf(agents);
	}

	/**
	 * Builds the embedded Source with this block passed as two of its arguments.
	 * instantiateBaseStructure_xjal stores the result in `source`.
	 */
	private Source<T> createSourceInstance() {
		return new SourceInstance(this, getEngine(), this, null);
	}

	/**
	 * Copies the same values that create() assigns. Arrival type, schedule, limit flag, cap and
	 * train-population flag come from this block. Every other Source parameter is reset to the
	 * Source's own default, so rate, location and start-time settings are never taken from this
	 * block.
	 */
	private void copySourceParameters( Source<T> source ) {
		source.arrivalType = this.arrivalType.toSourceArrivalType();
		source.rate = source._rate_DefaultValue_xjal();
		source.rateSchedule = source._rateSchedule_DefaultValue_xjal();
		source.modifyRate = source._modifyRate_DefaultValue_xjal();
		source.arrivalSchedule = this.arrivalSchedule;
		source.multipleEntitiesPerArrival = source._multipleEntitiesPerArrival_DefaultValue_xjal();
		source.limitArrivals = this.limitArrivals;
		source.maxArrivals = this.maxArrivals;
		source.locationType = source._locationType_DefaultValue_xjal();
		source.locationXYZInNetwork = source._locationXYZInNetwork_DefaultValue_xjal();
		source.enableCustomStartTime = source._enableCustomStartTime_DefaultValue_xjal();
		source.startTime = source._startTime_DefaultValue_xjal();
		source.addToCustomPopulation = this.addTrainToCustomPopulation;
		source.pushProtocol = source._pushProtocol_DefaultValue_xjal();
		source.discardHangingEntities = source._discardHangingEntities_DefaultValue_xjal();
	}

	/**
	 * Calls create() on the given Source with no further setup, so its parameters must already be
	 * assigned.
	 */
	private static void createSource( Source source ) {
		source.create();
	}

	/**
	 * Converts interarrivalTimeMinutes into model time. For example, 10 minutes gives 10 *
	 * minute().
	 */
	double interarrivalTicks() {
		return interarrivalTimeMinutes() * minute();
	}

	Agent createTrain() {
		return newTrain();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	AgentList lookupTrainPopulation( T train ) {
		return trainPopulation(train);
	}

	/**
	 * Builds the consist for one train agent. It checks the car count, resolves the start node and
	 * distance when the train goes into the rail yard, then creates, sizes, sets up, places and
	 * couples each car in index order. Train-level speed limits are set at the end, once all cars
	 * are attached.
	 */
	void spawnTrain( T train ) {
		// The train's extension collects the cars through addLastCar. Its getLast() is what
		// logical coupling attaches to.
		TrainExtension trainExtension = TrainExtensions.getTrainExtension(train);
		int carsToCreate = numberOfCars();
		if ( carsToCreate <= 0  )
			error("There must be at least one car in the train");
		// These keep null and 0 when putInRailYard is false. The loop reads them only in the rail
		// yard branch.
		RailRouteNode startNode = null;
		double distance = 0;
		if ( putInRailYard  )
			switch (locationType) {
				case TRACK_OFFSET:
				{
					RailwayTrack railwayTrack = track();
					if ( railwayTrack == null )
						error("You must specify the track where the new train should be placed");
					// Maps the chosen track to its route node in the rail yard settings. A null
					// result means the settings know no such track.
					startNode = getSettings().getTrackShapes(railwayTrack);
					if ( startNode == null  )
						error("There is no such track in the rail yard: " + railwayTrack.getName());
					// The start distance comes from the user's offset function applied to the
					// node's length.
					distance = offset(startNode.getLength());
					break;
				}
				case POSITION_ON_TRACK:
				{
					PositionOnTrack position = positionOnTrack();
					if ( position == null )
						error("You must specify the position on track where the new train should be placed");
					RailwayTrack track = position.getTrack();
					startNode = getSettings().getTrackShapes(track);
					if ( startNode == null  )
						error("There is no such track in the rail yard: " + track.getName());
					// A PositionOnTrack keeps its offset in pixels. The track's rail yard converts
					// it to meters so that it matches the car lengths added later.
					distance = track.getRailYard().pixelsToMeters(position.getOffset());
					break;
				}
				default:
					break;
			}
		// Read once, so every car and the train share one value even if cruiseSpeed would vary
		// between calls.
		double cruiseSpeed = cruiseSpeed(train);
		for ( int carIndex = 0; carIndex < carsToCreate; ++carIndex ) {
			Agent car = newRailCar(train, carIndex);
			// A car either joins the chosen custom population or is created and started under this
			// block, never both.
			if ( addCarToCustomPopulation  )
				car.goToPopulation( carPopulation((RC)car) );
			else
				car.createAndStart(this);
			RailCarExtension carExtension = CarExtensions.getExtension(car);
			double carLength = carLength(train, (RC)car, carIndex);
			// For example, carLength 14 with METER stores 14. With FEET, toMeters converts first,
			// so every stored length is in meters.
			carExtension.setCarLength(carUnitOfLength.toMeters(carLength));
			carSetup(train, (RC)car, carIndex);
			if ( putInRailYard  )
			{
				// Places the car at the running distance on the start node's track, facing by
				// orientation.
				getSettings().addCar(car, startNode.getTrack(), distance, orientation);
				// Moves the running distance by the car length in meters. For example, starting at
				// 490 with orientation true and 14 m cars gives 490, 476, 462 and so on; with
				// orientation false it gives 490, 504, 518.
				distance += orientation ? -carExtension.getCarLength() : carExtension.getCarLength();
				// The first car has nothing ahead of it. From the second car on, each couples
				// physically at its front to the car already placed.
				if ( carIndex > 0  )
					carExtension.coupleAt(true);
			}
			else
			{
				// This runs before addLastCar, so getLast() is still the previous car. Reversing
				// the two steps would couple a car to itself.
				if ( carIndex > 0  )
					carExtension.coupleLogically(true, trainExtension.getLast(), false);
			}
			// Every car starts at the cruise speed.
			carExtension.setVelocity(cruiseSpeed);
			trainExtension.addLastCar(car);
		}
		// Set after the loop, when the train extension holds all its cars.
		trainExtension.setCruiseSpeed(cruiseSpeed);
		trainExtension.setAcceleration(acceleration(train));
		trainExtension.setDeceleration(deceleration(train));
	}

	/**
	 * Forwards to the onExit hook with the leaving train.
	 */
	void handleExit( T train ) {
		onExit(train);
	}

	/**
	 * Builds a multi-line summary: the full name with ": TrainSource", the arrival mode in words,
	 * the cap line only while limitArrivals is true, and "Trains arrived:" followed by count(). An
	 * arrival type that no case matches adds no text after "Arrival type: ".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getFullName());
		sb.append(": TrainSource\n");
		sb.append("Arrival type: ");
		switch (arrivalType) {
			case INTERARRIVAL_TIME:
				sb.append("Interarrival time\n");
				break;
			case ARRIVAL_SCHEDULE:
				sb.append("Arrival schedule\n");
				break;
			case MANUAL:
				sb.append("Manual\n");
				break;
		}
		if ( limitArrivals )
		{
			sb.append("Maximum number of arrivals: ");
			sb.append(this.format(maxArrivals));
			sb.append("\n");
		}
		sb.append("Trains arrived: ");
		sb.append(count());
		return sb.toString();
	}

	/**
	 * Asks `source` for exactly one arrival now.
	 */
	public void inject() {
		source.inject(1);
	}

	/**
	 * Number of agents that have passed `source.out`. Because `out` is mapped onto that port, this
	 * counts the trains leaving this block.
	 */
	public long count() {
		return source.out.count();
	}

	/**
	 * Follows the same steps as spawnTrain: checks the count, resolves the start node and
	 * distance, then creates, sizes, places and couples each car. Errors are reported through
	 * this.error.
	 */
	private void spawnTrainOnRails( T train ) {
		TrainExtension trainExtension = TrainExtensions.getTrainExtension(train);
		int carsToCreate = numberOfCars();
		if ( carsToCreate <= 0  )
			this.error("There must be at least one car in the train");
		RailRouteNode startNode = null;
		double distance = 0;
		if ( putInRailYard  )
			switch (locationType) {
				case TRACK_OFFSET:
				{
					RailwayTrack railwayTrack = track();
					if ( railwayTrack == null )
						this.error("You must specify the track where the new train should be placed");
					startNode = getSettings().getTrackShapes(railwayTrack);
					if ( startNode == null  )
						this.error("There is no such track in the rail yard: " + railwayTrack.getName());
					distance = offset(startNode.getLength());
					break;
				}
				case POSITION_ON_TRACK:
				{
					PositionOnTrack position = positionOnTrack();
					if ( position == null )
						this.error("You must specify the position on track where the new train should be placed");
					RailwayTrack track = position.getTrack();
					startNode = getSettings().getTrackShapes(track);
					if ( startNode == null  )
						this.error("There is no such track in the rail yard: " + track.getName());
					distance = track.getRailYard().pixelsToMeters(position.getOffset());
					break;
				}
				default:
					break;
			}
		double cruiseSpeed = cruiseSpeed(train);
		for ( int carIndex = 0; carIndex < carsToCreate; ++carIndex ) {
			Agent car = newRailCar(train, carIndex);
			if ( addCarToCustomPopulation  )
				car.goToPopulation( carPopulation((RC)car) );
			else
				car.createAndStart(this);
			RailCarExtension carExtension = CarExtensions.getExtension(car);
			double carLength = carLength(train, (RC)car, carIndex);
			carExtension.setCarLength(carUnitOfLength.toMeters(carLength));
			carSetup(train, (RC)car, carIndex);
			if ( putInRailYard  )
			{
				// Same layout as in spawnTrain. For example, orientation true with 14 m cars from
				// 490 gives 490, 476, 462.
				getSettings().addCar(car, startNode.getTrack(), distance, orientation);
				distance += orientation ? -carExtension.getCarLength() : carExtension.getCarLength();
				if ( carIndex > 0  )
					carExtension.coupleAt(true);
			}
			else
			{
				// Coupling happens before addLastCar, so getLast() is the previous car.
				if ( carIndex > 0  )
					carExtension.coupleLogically(true, trainExtension.getLast(), false);
			}
			carExtension.setVelocity(cruiseSpeed);
			trainExtension.addLastCar(car);
		}
		trainExtension.setCruiseSpeed(cruiseSpeed);
		trainExtension.setAcceleration(acceleration(train));
		trainExtension.setDeceleration(deceleration(train));
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	/**
	 * Ids 2 to 5 and 15 to 19 name objects held in fields and returned by getPersistentShape. Ids
	 * 6 to 14 are icon shapes whose look comes only from the getShape* switch methods.
	 */
	@AnyLogicInternalCodegenAPI private final static int titleBackgroundShapeId = 2;
	
	@AnyLogicInternalCodegenAPI private final static int frameShapeId = 3;
	
	@AnyLogicInternalCodegenAPI private final static int titleTextShapeId = 4;
	
	@AnyLogicInternalCodegenAPI private final static int titleGroupShapeId = 5;
	
	private final static int ovalShapeId = 6;
	
	private final static int countTextShapeId = 7;
	
	private final static int polyShapeId = 8;
	
	private final static int clickAreaShapeId = 9;
	
	private final static int line4ShapeId = 10;
	
	private final static int line5ShapeId = 11;
	
	private final static int line7ShapeId = 12;
	
	private final static int line8ShapeId = 13;
	
	private final static int line10ShapeId = 14;
	
	@AnyLogicInternalCodegenAPI private final static int parametersLabelShapeId = 15;
	
	@AnyLogicInternalCodegenAPI private final static int functionsLabelShapeId = 16;
	
	@AnyLogicInternalCodegenAPI private final static int variablesLabelShapeId = 17;
	
	@AnyLogicInternalCodegenAPI private final static int errorPortShapeId = 18;
	
	@AnyLogicInternalCodegenAPI private final static int clickSensitiveShapeId = 19;

	/**
	 * Vertex offsets of the three-point polyline, relative to its position (223, -255): (0,0),
	 * (0,10) and (6,5). getShapeNPoints reports 3 to match.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] pointsDx = { 0, 0, 6 };
	
	@AnyLogicInternalCodegenAPI
	private static double[] pointsDy = { 0, 10, 5 };

	/**
	 * Return new arrays with the same vertex offsets as pointsDx and pointsDy, so callers can
	 * change them without touching the shared ones.
	 */
	@SuppressWarnings("all")
	@AnyLogicInternalCodegenAPI
	private static double[] createPointsDx() {
		return new double[]{ 0, 0, 6 };
	}

	@SuppressWarnings("all")
	@AnyLogicInternalCodegenAPI
	private static double[] createPointsDy() {
		return new double[]{ 0, 10, 5 };
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onShapeClick( int shapeId, int shapeIndex, double graphicsOffsetX, double graphicsOffsetY ) {
		switch (shapeId) {
			case clickAreaShapeId: return true;
		}
		return super.onShapeClick( shapeId, shapeIndex,  graphicsOffsetX,  graphicsOffsetY );
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOfShape( int shapeId ) {
		// Names for the icon shapes. Ids not listed here, including the persistent ones, are named
		// by the superclass.
		switch (shapeId) {
			case ovalShapeId: return "oval";
			case countTextShapeId: return "textOutCount";
			case polyShapeId: return "poly";
			case clickAreaShapeId: return "clickSensitiveArea";
			case line4ShapeId: return "line4";
			case line5ShapeId: return "line5";
			case line7ShapeId: return "line7";
			case line8ShapeId: return "line8";
			case line10ShapeId: return "line10";
		}
		return super.getNameOfShape( shapeId );
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public ShapeType getShapeType( int shapeId ) {
		// One oval, one text, one polyline, one rounded rectangle and five straight lines make up
		// the icon.
		switch (shapeId) {
			case ovalShapeId: return SHAPE_OVAL;
			case countTextShapeId: return SHAPE_TEXT;
			case polyShapeId: return SHAPE_POLYLINE;
			case clickAreaShapeId: return SHAPE_ROUNDED_RECTANGLE;
			case line4ShapeId: return SHAPE_LINE;
			case line5ShapeId: return SHAPE_LINE;
			case line7ShapeId: return SHAPE_LINE;
			case line8ShapeId: return SHAPE_LINE;
			case line10ShapeId: return SHAPE_LINE;
		}
		return super.getShapeType( shapeId);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeX( int shapeId, int shapeIndex ) {
		// Icon positions sit around (225, -250). The 40 by 30 click area starts at (205, -265), so
		// it covers the oval at 225 and the count text at 213.
		switch (shapeId) {
			case ovalShapeId: return 225;
			case countTextShapeId: return 213;
			case polyShapeId: return 223;
			case clickAreaShapeId: return 205;
			case line4ShapeId: return 236;
			case line5ShapeId: return 236;
			case line7ShapeId: return 237;
			case line8ShapeId: return 240;
			case line10ShapeId: return 243;
		}
		return super.getShapeX( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeY( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case ovalShapeId: return -250;
			case countTextShapeId: return -254;
			case polyShapeId: return -255;
			case clickAreaShapeId: return -265;
			case line4ShapeId: return -252;
			case line5ShapeId: return -248;
			case line7ShapeId: return -253;
			case line8ShapeId: return -253;
			case line10ShapeId: return -253;
		}
		return super.getShapeY( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeLineColor( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case ovalShapeId: return UtilitiesColor.maroon;
			case polyShapeId: return null;
			case clickAreaShapeId: return highlighted ? UtilitiesColor.red : null;
			case line4ShapeId: return UtilitiesColor.maroon;
			case line5ShapeId: return UtilitiesColor.maroon;
			case line7ShapeId: return UtilitiesColor.maroon;
			case line8ShapeId: return UtilitiesColor.maroon;
			case line10ShapeId: return UtilitiesColor.maroon;
		}
		return super.getShapeLineColor( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeFillColor( int shapeId, int shapeIndex ) {
		// The oval turns gold while `source`'s arrival isActive() and white otherwise, so its
		// color follows the state of `source`.
		switch (shapeId) {
			case ovalShapeId: {
				return source.arrival.isActive() ? UtilitiesColor.gold : UtilitiesColor.white;
			}
			case countTextShapeId: return UtilitiesColor.royalBlue;
			case polyShapeId: return UtilitiesColor.maroon;
		}
		return super.getShapeFillColor( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case ovalShapeId: return LINE_STYLE_SOLID;
			case polyShapeId: return LINE_STYLE_SOLID;
			case clickAreaShapeId: return LINE_STYLE_SOLID;
			case line4ShapeId: return LINE_STYLE_SOLID;
			case line5ShapeId: return LINE_STYLE_SOLID;
			case line7ShapeId: return LINE_STYLE_SOLID;
			case line8ShapeId: return LINE_STYLE_SOLID;
			case line10ShapeId: return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineWidth( int shapeId, int shapeIndex ) {
		// Only the click area overrides the line width, to 2; other shapes use the superclass
		// value.
		switch (shapeId) {
			case clickAreaShapeId: return 2;
		}
		return super.getShapeLineWidth( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDx( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case line4ShapeId: return 8;
			case line5ShapeId: return 8;
			case line7ShapeId: return 0;
			case line8ShapeId: return 0;
			case line10ShapeId: return 0;
		}
		return super.getShapeLineDx( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDy( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case line4ShapeId: return 0;
			case line5ShapeId: return 0;
			case line7ShapeId: return 6;
			case line8ShapeId: return 6;
			case line10ShapeId: return 6;
		}
		return super.getShapeLineDy( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeWidth( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case ovalShapeId: return 20;
			case clickAreaShapeId: return 40;
		}
		return super.getShapeWidth( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeHeight( int shapeId, int shapeIndex ) {
		// The oval is 20 by 20 and the click area 40 by 30.
		switch (shapeId) {
			case ovalShapeId: return 20;
			case clickAreaShapeId: return 30;
		}
		return super.getShapeHeight( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeRadiusX( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case ovalShapeId: return 10;
			case clickAreaShapeId: return 5;
		}
		return super.getShapeRadiusX( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeRadiusY( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			// The oval's vertical radius mirrors its horizontal one, so a change to
			// getShapeRadiusX keeps it circular.
			case ovalShapeId: return getShapeRadiusX(shapeId,shapeIndex);
			case clickAreaShapeId: return 5;
		}
		return super.getShapeRadiusY( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public int getShapeNPoints( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case polyShapeId: return 3;
		}
		return super.getShapeNPoints( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double[] getShapePointsDx( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case polyShapeId: return pointsDx;
		}
		return super.getShapePointsDx( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double[] getShapePointsDy( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case polyShapeId: return pointsDy;
		}
		return super.getShapePointsDy( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Object getShapeText( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			// The count text shows source.out.count(), the same number count() returns.
			case countTextShapeId: return format(source.out.count());
		}
		return super.getShapeText( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Font getShapeFont( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			// The count text uses the small plain labelFont.
			case countTextShapeId: return labelFont;
		}
		return super.getShapeFont( shapeId,  shapeIndex);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment( int shapeId, int shapeIndex ) {
		switch (shapeId) {
			case countTextShapeId: return ALIGNMENT_RIGHT;
		}
		return super.getShapeTextAlignment( shapeId,  shapeIndex);
	}
	
	/**
	 * Static counter that nothing in this class reads or writes.
	 */
	@AnyLogicInternalCodegenAPI 
	private static short nextSeq = 0;
	
	/**
	 * The block's only output port. create() maps it onto `source.out`, and onDestroy destroys it
	 * before `source`.
	 */
	public Port<Object, Object> out;
	
	/**
	 * The embedded Source. It stays null until instantiateBaseStructure_xjal runs, so create(),
	 * start(), count() and the icon color all need that call first.
	 */
	public Source<T> source;

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 622245838581005721L;
	
	@AnyLogicInternalCodegenAPI private static Font titleFont = new Font("SansSerif", 1, 14);
	
	@AnyLogicInternalCodegenAPI private static Font labelFont = new Font("SansSerif", 0, 8);
	
	/**
	 * The chained assignment sets largeFont here. Its declaration below has no initializer and
	 * does not reset it, so sectionFont also ends up pointing at this bold size 16 font.
	 */
	@AnyLogicInternalCodegenAPI private static Font largeBoldFont = largeFont = new Font("SansSerif", 1, 16);
	
	@AnyLogicInternalCodegenAPI private static Font largeFont;
	
	@AnyLogicInternalCodegenAPI private static Font sectionFont = largeFont;
	
	private static Color frameFillColor = new Color(1845483264, true);
	
	@AnyLogicInternalCodegenAPI private static void resetVariables() {
	}
	
	private ShapeRoundedRectangle titleBox;

	private ShapeRoundedRectangle frameBox;
	
	private ShapeText titleText;
	
	private ShapeGroup titleGroup;
	
	private ShapeText parametersLabel;

	private ShapeText functionsLabel;

	private ShapeText variablesLabel;

	private ShapeOval errorPort;

	/**
	 * Red outline while `source.out` reports an error; otherwise the outline color is cleared to
	 * null.
	 */
	@AnyLogicInternalCodegenAPI void updateErrorPortColor( final ShapeOval shape ) {
		shape.setLineColor( source.out.isError() ? UtilitiesColor.red : null );
	}

	/**
	 * Creates the model shapes
	 */
	@AnyLogicInternalCodegenAPI private void createShapes() {
		// The three title shapes start hidden. createShapeGroup and create() gather them into
		// titleGroup, which is also hidden.
		titleBox = new ShapeRoundedRectangle( true, -350, -190, 0, null, UtilitiesColor.maroon, 250, 30, 10, 1, LINE_STYLE_SOLID );
		titleBox.setVisible(false);
		frameBox = new ShapeRoundedRectangle( true, -350, -190, 0, UtilitiesColor.black, frameFillColor, 250, 230, 10, 1, LINE_STYLE_SOLID );
		frameBox.setVisible(false);
		titleText = new ShapeText( SHAPE_DRAW_2D, true, -340, -184, 0, 0, UtilitiesColor.white, "Flowchart", titleFont, ALIGNMENT_LEFT );
		titleText.setVisible(false);
		// The section labels are placed at x 70, 370 and 670, matching the columns at x 100, 400
		// and 700 used for parameters, variables and functions.
		parametersLabel = new ShapeText( SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters", largeFont, ALIGNMENT_LEFT );
		functionsLabel = new ShapeText( SHAPE_DRAW_2D, false, 670, 60, 0, 0, UtilitiesColor.gray, "Functions", largeBoldFont, ALIGNMENT_LEFT );
		variablesLabel = new ShapeText( SHAPE_DRAW_2D, false, 370, 60, 0, 0, UtilitiesColor.gray, "Variables", sectionFont, ALIGNMENT_LEFT );
		// The error oval sits at (250, -250), the same point where the `out` port is drawn and
		// inspected.
		errorPort = new ErrorPortOval( this, SHAPE_DRAW_2D, true, 250, -250, 0, 0, null, null, 7.5, 7.5, 10, 2, LINE_STYLE_SOLID );
	}

	@AnyLogicInternalCodegenAPI private void createShapeGroup() {
		// Groups the title box, frame and title text into one hidden group. create() builds an
		// equal group again.
		titleGroup = new ShapeGroup( this, SHAPE_DRAW_2D, false, 450, -140, 0, 0, new Object[] { titleBox, frameBox, titleText } );
		titleGroup.setVisible(false);
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public Object getPersistentShape( int id ) {
		// Maps the persistent ids to the objects in the fields. Between construction and create(),
		// titleGroup may still be null.
		switch (id) {
			case titleBackgroundShapeId: return titleBox;
			case frameShapeId: return frameBox;
			case titleTextShapeId: return titleText;
			case titleGroupShapeId: return titleGroup;
			case parametersLabelShapeId: return parametersLabel;
			case functionsLabelShapeId: return functionsLabel;
			case variablesLabelShapeId: return variablesLabel;
			case errorPortShapeId: return errorPort;
		}
		return super.getPersistentShape( id);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal( Object shape ) {
		// A null shape has no name. Otherwise each field is compared in turn and the first match's
		// name is returned. Any exception from the checks yields null instead of a superclass
		// lookup.
		if ( shape == null ) 
			return null;
		try {
			String s;
			if ( ( s = checkNameOfShape_xjal( shape, titleBox, "roundRectangle1" ) ) != null )
				return s;
			if ( ( s = checkNameOfShape_xjal( shape, frameBox, "roundRectangle" ) ) != null )
				return s;
			if ( ( s = checkNameOfShape_xjal( shape, titleText, "text16" ) ) != null )
				return s;
			if ( ( s = checkNameOfShape_xjal( shape, titleGroup, "group10" ) ) != null )
				return s;
			if ( ( s = checkNameOfShape_xjal( shape, parametersLabel, "ParametersLabel" ) ) != null )
				return s;
			if ( ( s = checkNameOfShape_xjal( shape, functionsLabel, "FunctionsLabel" ) ) != null )
				return s;
			if ( ( s = checkNameOfShape_xjal( shape, variablesLabel, "VariablesLabel" ) ) != null )
				return s;
			if ( ( s = checkNameOfShape_xjal( shape, errorPort, "portError1" ) ) != null )
				return s;
		} 
		catch ( Exception e ) {
			return null;
		}
		return super.getNameOfShape_xjal( shape );
	}
	
	@AnyLogicInternalCodegenAPI private void drawPorts( Panel panel_xjal, final Graphics2D g_xjal,
	final boolean selectionOnly_xjal, final boolean editor_xjal ) {
		// When the editor asks only for the selection, no port is drawn.
		if ( editor_xjal && selectionOnly_xjal ) return;
		drawPort( panel_xjal, g_xjal, 250, -250, -10, -20, null, out );
	}

	@AnyLogicInternalCodegenAPI
	private void drawParameters( Panel panel_xjal, final Graphics2D g_xjal, final boolean editor_xjal ) {
		// Parameters that hold values are drawn with their current value and flag 0. Parameters
		// given by functions pass null and 4096, so nothing is evaluated for them while drawing.
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 100, 10, 0, "arrivalType", arrivalType, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 120, 10, 0, "interarrivalTimeMinutes", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 140, 10, 0, "arrivalSchedule", arrivalSchedule, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 170, 10, 0, "limitArrivals", limitArrivals, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 190, 10, 0, "maxArrivals", maxArrivals, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 220, 10, 0, "numberOfCars", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 250, 10, 0, "putInRailYard", putInRailYard, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 270, 10, 0, "locationType", locationType, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 290, 10, 0, "positionOnTrack", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 310, 10, 0, "track", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 330, 10, 0, "offset", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 350, 10, 0, "orientation", orientation, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 380, 10, 0, "newTrain", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 400, 10, 0, "cruiseSpeed", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 420, 10, 0, "acceleration", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 440, 10, 0, "deceleration", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 460, 10, 0, "addTrainToCustomPopulation", addTrainToCustomPopulation, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 480, 10, 0, "trainPopulation", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 510, 10, 0, "newRailCar", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 530, 10, 0, "carLength", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 550, 10, 0, "carUnitOfLength", carUnitOfLength, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 570, 10, 0, "carSetup", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 590, 10, 0, "addCarToCustomPopulation", addCarToCustomPopulation, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 610, 10, 0, "carPopulation", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 640, 10, 0, "onExit", null, 4096 );
	}

	@AnyLogicInternalCodegenAPI
	private void drawPlainVariables( Panel panel_xjal, final Graphics2D g_xjal, final boolean editor_xjal ) {
		// The constant aliases are listed in the variables column at x 400, 20 pixels apart, with
		// a wider gap between enum groups.
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 100, 10, 0, "INTERARRIVAL_TIME", INTERARRIVAL_TIME, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 120, 10, 0, "ARRIVAL_SCHEDULE", ARRIVAL_SCHEDULE, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 140, 10, 0, "MANUAL", MANUAL, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 170, 10, 0, "LOCATION_TRACK_OFFSET", LOCATION_TRACK_OFFSET, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 190, 10, 0, "LOCATION_POSITION_ON_TRACK", LOCATION_POSITION_ON_TRACK, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 220, 10, 0, "UNIT_OF_LENGTH_METER", UNIT_OF_LENGTH_METER, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 240, 10, 0, "UNIT_OF_LENGTH_FEET", UNIT_OF_LENGTH_FEET, true );
	}

	@AnyLogicInternalCodegenAPI
	private void drawFunctions( Panel panel_xjal, final Graphics2D g_xjal, final boolean editor_xjal ) {
		// The two public functions inject and count are listed in the column at x 700.
		if ( ! editor_xjal ) drawFunction( panel_xjal, g_xjal, 700, 100, 10, 0, "inject" );
		if ( ! editor_xjal ) drawFunction( panel_xjal, g_xjal, 700, 120, 10, 0, "count" );
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void drawModelElements( Panel panel_xjal, final Graphics2D g_xjal, final boolean editor_xjal, final boolean selectionOnly_xjal ) {
		// The superclass is always asked to draw with selection-only set. The port is then skipped
		// only when both editor and selection-only are true. The parameter, variable and function
		// entries are drawn only outside the editor.
		super.drawModelElements( panel_xjal, g_xjal, editor_xjal, true);
		if ( ! selectionOnly_xjal || ! editor_xjal ) 
			drawPort( panel_xjal, g_xjal, 250, -250, -10, -20, null, out );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 100, 10, 0, "arrivalType", arrivalType, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 120, 10, 0, "interarrivalTimeMinutes", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 140, 10, 0, "arrivalSchedule", arrivalSchedule, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 170, 10, 0, "limitArrivals", limitArrivals, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 190, 10, 0, "maxArrivals", maxArrivals, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 220, 10, 0, "numberOfCars", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 250, 10, 0, "putInRailYard", putInRailYard, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 270, 10, 0, "locationType", locationType, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 290, 10, 0, "positionOnTrack", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 310, 10, 0, "track", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 330, 10, 0, "offset", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 350, 10, 0, "orientation", orientation, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 380, 10, 0, "newTrain", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 400, 10, 0, "cruiseSpeed", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 420, 10, 0, "acceleration", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 440, 10, 0, "deceleration", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 460, 10, 0, "addTrainToCustomPopulation", addTrainToCustomPopulation, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 480, 10, 0, "trainPopulation", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 510, 10, 0, "newRailCar", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 530, 10, 0, "carLength", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 550, 10, 0, "carUnitOfLength", carUnitOfLength, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 570, 10, 0, "carSetup", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 590, 10, 0, "addCarToCustomPopulation", addCarToCustomPopulation, 0 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 610, 10, 0, "carPopulation", null, 4096 );
		if ( ! editor_xjal ) drawParameter( panel_xjal, g_xjal, 100, 640, 10, 0, "onExit", null, 4096 );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 100, 10, 0, "INTERARRIVAL_TIME", INTERARRIVAL_TIME, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 120, 10, 0, "ARRIVAL_SCHEDULE", ARRIVAL_SCHEDULE, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 140, 10, 0, "MANUAL", MANUAL, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 170, 10, 0, "LOCATION_TRACK_OFFSET", LOCATION_TRACK_OFFSET, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 190, 10, 0, "LOCATION_POSITION_ON_TRACK", LOCATION_POSITION_ON_TRACK, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 220, 10, 0, "UNIT_OF_LENGTH_METER", UNIT_OF_LENGTH_METER, true );
		if ( ! editor_xjal ) drawPlainVariable( panel_xjal, g_xjal, 400, 240, 10, 0, "UNIT_OF_LENGTH_FEET", UNIT_OF_LENGTH_FEET, true );
		if ( ! editor_xjal ) drawFunction( panel_xjal, g_xjal, 700, 100, 10, 0, "inject" );
		if ( ! editor_xjal ) drawFunction( panel_xjal, g_xjal, 700, 120, 10, 0, "count" );
	}

	@AnyLogicInternalCodegenAPI
	private boolean inspectParameterAt( Panel panel_xjal, final double px_xjal, final double py_xjal, 
	final boolean editor_xjal ) {
		// Only value parameters can be inspected, at the same coordinates they are drawn at. The
		// first entry containing the point wins.
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 100 ) ) {
			panel_xjal.addInspect( 100, 100, this, "arrivalType" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 140 ) ) {
			panel_xjal.addInspect( 100, 140, this, "arrivalSchedule" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 170 ) ) {
			panel_xjal.addInspect( 100, 170, this, "limitArrivals" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 190 ) ) {
			panel_xjal.addInspect( 100, 190, this, "maxArrivals" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 250 ) ) {
			panel_xjal.addInspect( 100, 250, this, "putInRailYard" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 270 ) ) {
			panel_xjal.addInspect( 100, 270, this, "locationType" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 350 ) ) {
			panel_xjal.addInspect( 100, 350, this, "orientation" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 460 ) ) {
			panel_xjal.addInspect( 100, 460, this, "addTrainToCustomPopulation" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 550 ) ) {
			panel_xjal.addInspect( 100, 550, this, "carUnitOfLength" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 590 ) ) {
			panel_xjal.addInspect( 100, 590, this, "addCarToCustomPopulation" );
			return true;
		}
		return false;
	}
	
	@AnyLogicInternalCodegenAPI
	private boolean inspectVariableAt( Panel panel_xjal, final double px_xjal, final double py_xjal, 
	final boolean editor_xjal ) {
		// Constants are inspected at the coordinates where drawPlainVariables draws them. None
		// matches inside the editor.
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 100 ) ) {
			panel_xjal.addInspect( 400, 100, this, "INTERARRIVAL_TIME" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 120 ) ) {
			panel_xjal.addInspect( 400, 120, this, "ARRIVAL_SCHEDULE" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 140 ) ) {
			panel_xjal.addInspect( 400, 140, this, "MANUAL" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 170 ) ) {
			panel_xjal.addInspect( 400, 170, this, "LOCATION_TRACK_OFFSET" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 190 ) ) {
			panel_xjal.addInspect( 400, 190, this, "LOCATION_POSITION_ON_TRACK" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 220 ) ) {
			panel_xjal.addInspect( 400, 220, this, "UNIT_OF_LENGTH_METER" );
			return true;
		}
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 240 ) ) {
			panel_xjal.addInspect( 400, 240, this, "UNIT_OF_LENGTH_FEET" );
			return true;
		}
		return false;
	}
	
	@AnyLogicInternalCodegenAPI
	private boolean inspectPortAt( Panel panel_xjal, final double px_xjal, final double py_xjal, 
	final boolean editor_xjal, final boolean selectionOnly_xjal ) {
		// Like drawPorts, it ignores the port when the editor asks only for the selection.
		if ( editor_xjal && selectionOnly_xjal ) return false;
		if ( modelElementContains( px_xjal, py_xjal, 250, -250 ) ) {
			panel_xjal.addInspect( 250, -250, this, "out" );
			return true;
		}
		return false;
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onClickModelAt( Panel panel_xjal, final double px_xjal, final double py_xjal, 
		final int button_xjal, final boolean editor_xjal, final boolean selectionOnly_xjal ) {
		// Hit-testing goes in three tiers: value parameters, then constants, then the `out` port.
		// The first hit adds an inspect window and returns true. If nothing matches, the
		// superclass handles the click with selection-only forced to true.
		boolean toReturn_xjal;
		toReturn_xjal = false;
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 100 ) ) {
			panel_xjal.addInspect( 100, 100, this, "arrivalType" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 140 ) ) {
			panel_xjal.addInspect( 100, 140, this, "arrivalSchedule" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 170 ) ) {
			panel_xjal.addInspect( 100, 170, this, "limitArrivals" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 190 ) ) {
			panel_xjal.addInspect( 100, 190, this, "maxArrivals" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 250 ) ) {
			panel_xjal.addInspect( 100, 250, this, "putInRailYard" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 270 ) ) {
			panel_xjal.addInspect( 100, 270, this, "locationType" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 350 ) ) {
			panel_xjal.addInspect( 100, 350, this, "orientation" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 460 ) ) {
			panel_xjal.addInspect( 100, 460, this, "addTrainToCustomPopulation" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 550 ) ) {
			panel_xjal.addInspect( 100, 550, this, "carUnitOfLength" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 100, 590 ) ) {
			panel_xjal.addInspect( 100, 590, this, "addCarToCustomPopulation" );
			toReturn_xjal = true;
		}
		if ( toReturn_xjal )
			return true;
		toReturn_xjal = false;
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 100 ) ) {
			panel_xjal.addInspect( 400, 100, this, "INTERARRIVAL_TIME" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 120 ) ) {
			panel_xjal.addInspect( 400, 120, this, "ARRIVAL_SCHEDULE" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 140 ) ) {
			panel_xjal.addInspect( 400, 140, this, "MANUAL" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 170 ) ) {
			panel_xjal.addInspect( 400, 170, this, "LOCATION_TRACK_OFFSET" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 190 ) ) {
			panel_xjal.addInspect( 400, 190, this, "LOCATION_POSITION_ON_TRACK" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 220 ) ) {
			panel_xjal.addInspect( 400, 220, this, "UNIT_OF_LENGTH_METER" );
			toReturn_xjal = true;
		}
		else 
		if ( ! editor_xjal && modelElementContains( px_xjal, py_xjal, 400, 240 ) ) {
			panel_xjal.addInspect( 400, 240, this, "UNIT_OF_LENGTH_FEET" );
			toReturn_xjal = true;
		}
		if ( toReturn_xjal )
			return true;
		toReturn_xjal = false;
		if ( ! ( editor_xjal && selectionOnly_xjal ) && modelElementContains( px_xjal, py_xjal, 250, -250 ) ) {
			panel_xjal.addInspect( 250, -250, this, "out" );
			toReturn_xjal = true;
		}
		if ( toReturn_xjal )
			return true;
		return super.onClickModelAt( panel_xjal, px_xjal, py_xjal, button_xjal, editor_xjal, true);
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOf( Port<?,?> port ) {
		// The superclass names every port except `out`.
		if ( port == out ) return "out";
		return super.getNameOf(port);
	}
	
	/**
	 * @see RailBlock_xjal#RailBlock_xjal(Engine, Agent, AgentList) 
	 */
	public TrainSource( Engine engine, Agent owner, AgentList<? extends TrainSource> ownerPopulation ) {
		// Shapes are built before the port. `source` is created here only when the runtime class
		// is exactly TrainSource, so a subclass must trigger instantiateBaseStructure_xjal itself.
		super(engine, owner, ownerPopulation);
		createShapes();
		out = new Port(this);
		if ( isTopLevelClass_xjal( TrainSource.class ) ) instantiateBaseStructure_xjal();
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	/**
	 * @see RailBlock_xjal#instantiateBaseStructure_xjal() 
	 */
	@AnyLogicInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		// `source` is created only after the superclass structure exists. create() and start()
		// dereference it.
		super.instantiateBaseStructure_xjal();
		source = createSourceInstance();
	}

	@AnyLogicInternalCodegenAPI
	private static void resetShapes() {
	}

	/**
	 * Creates the shapes and port but not `source`. instantiateBaseStructure_xjal must run before
	 * create().
	 */
	public TrainSource() {
		createShapes();
		out = new Port(this);
	}

	public TrainSource( RailConstants.ArrivalType arrivalType, Schedule<Integer> arrivalSchedule, boolean limitArrivals, int maxArrivals, boolean putInRailYard, RailConstants.LocationType locationType, boolean orientation, boolean addTrainToCustomPopulation, RailConstants.UnitOfLength carUnitOfLength, boolean addCarToCustomPopulation ) {
		createShapes();
		out = new Port(this);
		// Marks the parameters as given, then assigns them directly, so no setter, propagation or
		// onChange() runs. The values reach `source` when create() copies them.
		markParametersAreSet();
		this.arrivalType = arrivalType;
		this.arrivalSchedule = arrivalSchedule;
		this.limitArrivals = limitArrivals;
		this.maxArrivals = maxArrivals;
		this.putInRailYard = putInRailYard;
		this.locationType = locationType;
		this.orientation = orientation;
		this.addTrainToCustomPopulation = addTrainToCustomPopulation;
		this.carUnitOfLength = carUnitOfLength;
		this.addCarToCustomPopulation = addCarToCustomPopulation;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@AnyLogicInternalCodegenAPI
	@Override
	public void create() {
		// Order matters. The superclass is created first, then the title group, the presentation
		// group and the icon group. Next `source` is configured and created, and only then is
		// `out` mapped onto `source.out`. Initial conditions follow, and onCreate() runs only for
		// an exact TrainSource.
		super.create();
		titleGroup = new ShapeGroup( this, SHAPE_DRAW_2D, false, 450, -140, 0, 0, 
			new Object[] { titleBox, frameBox, titleText } );
		titleGroup.setVisible(false);
		presentationGroup.initialize_xjal( false, false, new Object[] { 
			this.titleGroup, 
			parametersLabel, 
			functionsLabel, 
			variablesLabel });

		// The icon mixes shape ids, whose looks come from the getShape* methods, with the
		// errorPort object itself.
		iconGroup.initialize_xjal( true, true, new Object[] { 
			ovalShapeId, 
			countTextShapeId, 
			polyShapeId, 
			clickAreaShapeId, 
			line4ShapeId, 
			line5ShapeId, 
			line7ShapeId, 
			line8ShapeId, 
			line10ShapeId, 
			errorPort });

		// The same values that copySourceParameters assigns. They must be in place before
		// source.create() below.
		source.arrivalType = arrivalType.toSourceArrivalType();
		source.rate = source._rate_DefaultValue_xjal();
		source.rateSchedule = source._rateSchedule_DefaultValue_xjal();
		source.modifyRate = source._modifyRate_DefaultValue_xjal();
		source.arrivalSchedule = arrivalSchedule;
		source.multipleEntitiesPerArrival = source._multipleEntitiesPerArrival_DefaultValue_xjal();
		source.limitArrivals = limitArrivals;
		source.maxArrivals = maxArrivals;
		source.locationType = source._locationType_DefaultValue_xjal();
		source.locationXYZInNetwork = source._locationXYZInNetwork_DefaultValue_xjal();
		source.enableCustomStartTime = source._enableCustomStartTime_DefaultValue_xjal();
		source.startTime = source._startTime_DefaultValue_xjal();
		source.addToCustomPopulation = addTrainToCustomPopulation;
		source.pushProtocol = source._pushProtocol_DefaultValue_xjal();
		source.discardHangingEntities = source._discardHangingEntities_DefaultValue_xjal();
		source.create();
		// After this, agents that `source` emits leave through this block's `out`, and count()
		// reflects them.
		out.map( (Port) source.out );

		setupInitialConditions_xjal( TrainSource.class ); 
		if ( isTopLevelClass_xjal( TrainSource.class ) ) {
			onCreate();
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void start() {
		// `source` starts after the superclass, and onStartup() runs only when the runtime class
		// is exactly TrainSource.
		super.start();
		source.start();
		if ( isTopLevelClass_xjal( TrainSource.class ) ) {
			onStartup();
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// A null list from the superclass is replaced by an empty LinkedList, so `source` is
		// always appended.
		List<Object> result = super.getEmbeddedObjects();
		if (result == null) result = new LinkedList<Object>();
		result.add(source);
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends TrainSource> getPopulation() {
		return (AgentList<? extends TrainSource>)super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends TrainSource> agentsInRange(double range) {
		return (List<? extends TrainSource>)super.agentsInRange(range);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Teardown order: the port first, then the embedded `source`, then the superclass.
		out.onDestroy();
		source.onDestroy();
		super.onDestroy();
	}

}
