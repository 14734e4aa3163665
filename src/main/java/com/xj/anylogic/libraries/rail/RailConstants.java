package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.libraries.processmodeling.Source;

/**
 * Option types of the rail blocks' parameters.
 */
public final class RailConstants {

	private RailConstants() {
	}

	public enum ArrivalType {
		INTERARRIVAL_TIME, ARRIVAL_SCHEDULE, MANUAL;

		/**
		 * The embedded Source has its own arrival types; each of these has one of the same name.
		 */
		Source.ArrivalType toSourceArrivalType() {
			// valueOf throws IllegalArgumentException when Source.ArrivalType has no constant of
			// this name, so a rename must be made in both.
			return Source.ArrivalType.valueOf(name());
		}
	}

	public enum LocationType {
		TRACK_OFFSET, POSITION_ON_TRACK
	}

	public enum UnitOfLength {
		/**
		 * Meters per unit: 100 feet is 30.48 m.
		 */
		METER(1.0), FEET(0.3048);

		private final double meters;

		UnitOfLength(double meters) {
			this.meters = meters;
		}

		double toMeters(double length) {
			return length * meters;
		}
	}
}
