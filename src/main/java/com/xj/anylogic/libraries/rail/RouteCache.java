/*
 * Caches route search results in a HashMap keyed by the whole query: start and end route nodes, a
 * search context, a reverse flag and a set of unusable segments. store builds the key and a value
 * holding the route's tracks, the switches along it and its length, replaces any entry with an
 * equal key, and returns the new value. lookup builds an equal key and returns the stored value,
 * or null when none is held.
 */
package com.xj.anylogic.libraries.rail;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class RouteCache implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<RouteCacheKey, RouteCacheValue> entries;

	public RouteCache() {
		entries = new HashMap<RouteCacheKey, RouteCacheValue>();
	}

	/**
	 * A null unusableSegments and an empty set give equal keys, since the key turns both into an
	 * empty copy; so both queries hit the same entry.
	 */
	public final RouteCacheValue lookup(RailRouteNode start, RailRouteNode end, RailSearchContext startNode, boolean reverse, Set<RailRouteNode> unusableSegments) {
		return entries.get(new RouteCacheKey(start, end, startNode, reverse, unusableSegments));
	}

	/**
	 * The route and routeSwitches arrays are kept by reference, so changing them after storing
	 * also changes the cached entry.
	 */
	public final RouteCacheValue store(RailRouteNode start, RailRouteNode end, RailSearchContext startNode, boolean reverse, Set<RailRouteNode> unusableSegments, RailRouteNode[] route, RailSearchContext[] routeSwitches, double routeLength) {
		RouteCacheKey key = new RouteCacheKey(start, end, startNode, reverse, unusableSegments);
		RouteCacheValue value = new RouteCacheValue(route, routeSwitches, routeLength);

		entries.put(key, value);

		return value;
	}

	public class RouteCacheValue implements Serializable {
		private static final long serialVersionUID = 1L;
		private RailRouteNode[] tracks;
		private RailSearchContext[] switches;
		private double length;

		protected RouteCacheValue(RailRouteNode[] tracks, RailSearchContext[] switches, double length) {
			this.tracks = tracks;
			this.switches = switches;
			this.length = length;
		}

		/**
		 * Each getter returns the stored array itself, so callers share it with the cache.
		 */
		public RailRouteNode[] getTracks() {
			return this.tracks;
		}

		public RailSearchContext[] getSwitches() {
			return this.switches;
		}

		public double getLength() {
			return this.length;
		}
	}

	private final class RouteCacheKey implements Serializable {
		private static final long serialVersionUID = 1L;
		private RailRouteNode startTrack;
		private RailRouteNode endTrack;
		private RailSearchContext switchRef;
		private boolean reversed;
		private Set<RailRouteNode> excluded;

		protected RouteCacheKey(RailRouteNode startTrack, RailRouteNode endTrack, RailSearchContext switchRef, boolean reversed, Set<RailRouteNode> excluded) {
			super();

			this.startTrack = startTrack;
			this.endTrack = endTrack;
			this.reversed = reversed;
			this.switchRef = switchRef;
			// Copying into a fresh HashSet keeps the key's hash fixed even if the caller later
			// edits its own set.
			this.excluded = new HashSet<RailRouteNode>();

			if (excluded != null) {
				this.excluded.addAll(excluded);
			}
		}

		@Override
		public final int hashCode() {
			// Mixes the fields in the same order that equals compares them. 1231 and 1237 are the
			// values Boolean.hashCode gives for true and false. A set's hash is the sum of its
			// element hashes, so insertion order of the excluded nodes does not matter.
			int prime = 31;
			int result = 1;

			result = prime * result + ((this.startTrack == null) ? 0 : this.startTrack.hashCode());
			result = prime * result + ((this.endTrack == null) ? 0 : this.endTrack.hashCode());
			result = prime * result + ((this.switchRef == null) ? 0 : this.switchRef.hashCode());
			result = prime * result + (this.reversed ? 1231 : 1237);
			result = prime * result + ((this.excluded == null) ? 0 : this.excluded.hashCode());
			return result;
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			// Only another RouteCacheKey can compare equal. Nodes and contexts are compared with
			// their own equals.
			if (getClass() != obj.getClass()) {
				return false;
			}

			RouteCacheKey other = (RouteCacheKey) obj;

			if (this.startTrack == null) {
				if (other.startTrack != null) {
					return false;
				}
			} else if (!this.startTrack.equals(other.startTrack)) {
				return false;
			}

			if (this.endTrack == null) {
				if (other.endTrack != null) {
					return false;
				}
			} else if (!this.endTrack.equals(other.endTrack)) {
				return false;
			}

			if (this.switchRef == null) {
				if (other.switchRef != null) {
					return false;
				}
			} else if (!this.switchRef.equals(other.switchRef)) {
				return false;
			}

			if (this.reversed != other.reversed) {
				return false;
			}

			if (this.excluded == null) {
				if (other.excluded != null) {
					return false;
				}
			} else if (!this.excluded.equals(other.excluded)) {
				return false;
			}

			return true;
		}
	}
}
