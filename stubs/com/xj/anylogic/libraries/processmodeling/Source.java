// Part of a stand-in for the host engine: generates agents by interarrival time, by an arrival
// schedule or on inject(). Rate schedules, location and multiple agents per arrival are left out
// (their parameters are only held).
package com.xj.anylogic.libraries.processmodeling;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Schedule;

public class Source<T extends Agent> extends Agent {
	public enum ArrivalType {
		INTERARRIVAL_TIME, ARRIVAL_SCHEDULE, MANUAL
	}

	public ArrivalType arrivalType = ArrivalType.INTERARRIVAL_TIME;
	public double rate = _rate_DefaultValue_xjal();
	public Object rateSchedule = _rateSchedule_DefaultValue_xjal();
	public boolean modifyRate = _modifyRate_DefaultValue_xjal();
	public Schedule<Integer> arrivalSchedule;
	public boolean multipleEntitiesPerArrival = _multipleEntitiesPerArrival_DefaultValue_xjal();
	public boolean limitArrivals;
	public int maxArrivals = 1000;
	public Object locationType = _locationType_DefaultValue_xjal();
	public Object locationXYZInNetwork = _locationXYZInNetwork_DefaultValue_xjal();
	public boolean enableCustomStartTime = _enableCustomStartTime_DefaultValue_xjal();
	public double startTime = _startTime_DefaultValue_xjal();
	public boolean addToCustomPopulation;
	public boolean pushProtocol = _pushProtocol_DefaultValue_xjal();
	public boolean discardHangingEntities = _discardHangingEntities_DefaultValue_xjal();

	public final OutPort<T> out = new OutPort<>(this);
	/** The pending generated arrival, if any. */
	public final Pending arrival = new Pending();

	private double startedAt = Double.NaN;
	private int arrivals;

	public Source(Engine engine, Agent owner, AgentList<? extends Agent> population) {
		super(engine, owner, population);
	}

	public double _rate_DefaultValue_xjal() {
		return 1;
	}

	public Object _rateSchedule_DefaultValue_xjal() {
		return null;
	}

	public boolean _modifyRate_DefaultValue_xjal() {
		return false;
	}

	public boolean _multipleEntitiesPerArrival_DefaultValue_xjal() {
		return false;
	}

	public Object _locationType_DefaultValue_xjal() {
		return null;
	}

	public Object _locationXYZInNetwork_DefaultValue_xjal() {
		return null;
	}

	public boolean _enableCustomStartTime_DefaultValue_xjal() {
		return false;
	}

	public double _startTime_DefaultValue_xjal() {
		return 0;
	}

	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}

	public boolean _discardHangingEntities_DefaultValue_xjal() {
		return false;
	}

	// ---- overridable hooks ----

	@SuppressWarnings("unchecked")
	public T newEntity() {
		return (T) new Agent();
	}

	/** Model time between generated arrivals; the default is 1 / rate. */
	public double interarrivalTime() {
		return 1 / rate;
	}

	/** The population a new agent joins when addToCustomPopulation is set. */
	@SuppressWarnings("rawtypes")
	public AgentList customPopulation(T agent) {
		return null;
	}

	public void onAtExit(T agent) {
	}

	public void onExit(T agent) {
	}

	// ---- setters that take effect while running ----

	public void set_arrivalType(ArrivalType value) {
		if (value != arrivalType) {
			arrivalType = value;
			plan(false, 0);
		}
	}

	public void set_arrivalSchedule(Schedule<Integer> value) {
		arrivalSchedule = value;
		if (arrivalType == ArrivalType.ARRIVAL_SCHEDULE)
			plan(false, 0);
	}

	public void set_limitArrivals(boolean value) {
		limitArrivals = value;
		limitChanged();
	}

	public void set_maxArrivals(int value) {
		maxArrivals = value;
		limitChanged();
	}

	public void set_addToCustomPopulation(boolean value) {
		addToCustomPopulation = value;
	}

	// ---- generation ----

	/** Begins generation: the first interarrival arrival is at startTime from now, schedule times count from now. */
	@Override
	public void start() {
		super.start();
		startedAt = time();
		plan(true, 0);
	}

	@Override
	public void onDestroy() {
		cancel();
		super.onDestroy();
	}

	/** n arrivals now (fewer if the arrival limit is reached), in any mode. */
	public void inject(int n) {
		for (int i = 0; i < n && !limitReached(); i++)
			arrive();
		if (limitReached())
			cancel();
	}

	/** Makes a bare agent live, owned by owner. */
	public static void initializeNewEntity(Agent entity, Object location, Agent owner) {
		entity.createAndStart(owner);
	}

	@SuppressWarnings("unchecked")
	private void arrive() {
		arrivals++;
		T a = newEntity();
		if (addToCustomPopulation) {
			AgentList<?> population = customPopulation(a);
			if (population == null)
				throw error("No custom population for a new agent of " + getFullName());
			a.goToPopulation(population);
		} else {
			initializeNewEntity(a, null, this);
		}
		onAtExit(a);
		out.send(a, this::onExit);
	}

	private boolean limitReached() {
		return limitArrivals && arrivals >= maxArrivals;
	}

	private void limitChanged() {
		if (limitReached())
			cancel();
		else if (!arrival.isActive())
			plan(false, 0);
	}

	private void cancel() {
		if (arrival.event != null)
			arrival.event.reset();
		arrival.event = null;
	}

	/**
	 * Replaces the pending arrival by the next one of the current mode: in interarrival mode after
	 * startTime (first) or interarrivalTime(); in schedule mode the first entry from index on that
	 * is not in the past. Nothing before start(), in MANUAL mode or once the limit is reached.
	 */
	private void plan(boolean first, int index) {
		cancel();
		if (Double.isNaN(startedAt) || limitReached())
			return;
		if (arrivalType == ArrivalType.INTERARRIVAL_TIME) {
			double delay = first ? startTime : interarrivalTime();
			if (delay < Double.POSITIVE_INFINITY)
				arrival.event = new Arrival(delay, -1);
		} else if (arrivalType == ArrivalType.ARRIVAL_SCHEDULE && arrivalSchedule != null) {
			while (index < arrivalSchedule.size() && startedAt + arrivalSchedule.getTime(index) < time())
				index++;
			if (index < arrivalSchedule.size())
				arrival.event = new Arrival(startedAt + arrivalSchedule.getTime(index) - time(), index);
		}
	}

	public final class Pending {
		private DynamicEvent event;

		public boolean isActive() {
			return event != null && event.isActive();
		}
	}

	/** A generated arrival: one agent (index -1) or the agents of schedule entry index. */
	private final class Arrival extends DynamicEvent {
		private final int index;

		Arrival(double delay, int index) {
			super(Source.this, delay);
			this.index = index;
		}

		@Override
		public void execute() {
			int n = index < 0 ? 1 : arrivalSchedule.getValue(index);
			plan(false, index + 1);
			inject(n);
		}
	}
}
