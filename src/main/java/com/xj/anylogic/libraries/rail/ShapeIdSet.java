package com.xj.anylogic.libraries.rail;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Cheapest route search over the switch graph: nodes are switches, edges are tracks weighted by
 * getLength(). Lengths are assumed non-negative, so a switch's cost is final once it is polled.
 */
final class ShapeIdSet extends RailPathSearch implements Serializable {
	private static final long serialVersionUID = 1l;

	public ShapeIdSet() {}

	// Cheapest path over switches (Dijkstra); returns the tracks in driving order, or null if the target is unreachable
	@Override
	public final LinkedList<RailRouteNode> findPath(RailRouteNode start, RailSearchContext target, boolean reverse, Set<RailRouteNode> unusableSegments) {
		SearchNode startNode;

		{
			// The search starts from the switch at the chosen end of the start track. With no
			// switch there, no route exists and null is returned.
			RailSearchContext s = start.getSwitch(reverse);

			if (s == null) {
				startNode = null;
			} else {
				startNode = new SearchNode(s);

				// Seeding the start track as the arrival track makes collectCandidates pick
				// continuations relative to it. It also keeps the search from turning straight
				// back onto it.
				startNode.getTracks().add(start);
			}
		}

		if (startNode == null) {
			return null;
		}

		Map<RailSearchContext, SearchNode> nodes = new HashMap<RailSearchContext, SearchNode>();

		nodes.put(startNode.getNode(), startNode);

		PriorityQueue<SearchNode> unvisited = new PriorityQueue<SearchNode>();

		unvisited.add(startNode);

		while (!unvisited.isEmpty()) {
			SearchNode current = unvisited.poll();

			// A switch polled a second time was already settled at a lower or equal cost, so it is
			// skipped.
			if (current.isVisited()) {
				continue;
			}

			current.markVisited(true);

			RailSearchContext currentNode = current.getNode();

			// Identity match. Stopping here leaves other switches in the map unsettled, but
			// buildPath follows only the target's chain of previous links.
			if (currentNode == target) {
				break;
			}

			// Candidates are collected across every track seen arriving at this switch, not only
			// the cheapest one.
			for (RailRouteNode t : collectCandidates(currentNode, current.getTracks(), unusableSegments)) {
				RailSearchContext nextNode = nextSwitch(currentNode, t);

				if (nextNode == null) {
					continue;
				}

				double nextCost = current.getCost() + t.getLength();
				SearchNode mayBeNext = nodes.get(nextNode);

				if (mayBeNext == null) {
					mayBeNext = new SearchNode(nextNode, currentNode, nextCost, false);

					mayBeNext.getTracks().add(t);
					nodes.put(nextNode, mayBeNext);
					unvisited.add(mayBeNext);

					continue;
				}

				// Every arrival track is recorded even when it is not cheaper. Later expansion of
				// this switch then considers continuations from all of them.
				mayBeNext.getTracks().add(t);

				if (nextCost < mayBeNext.getCost()) {
					// PriorityQueue does not reorder when an element's cost changes. The node is
					// removed before setCost and added back after. remove matches by identity,
					// because equals is not overridden.
					unvisited.remove(mayBeNext);
					mayBeNext.setPrevious(currentNode);
					mayBeNext.setCost(nextCost);
					unvisited.add(mayBeNext);
				}
			}
		}

		// Returns null when the target switch was never reached.
		return buildPath(nodes, target, unusableSegments);
	}

	private SearchNode createStartNode(RailRouteNode target, boolean reversed) {
		SearchNode startNode;
		RailSearchContext s = target.getSwitch(reversed);

		if (s == null) {
			return null;
		}

		startNode = new SearchNode(s);

		startNode.getTracks().add(target);

		return startNode;
	}

	/**
	 * Runs the same search as findPath but returns the whole switch map, including switches
	 * reached but not yet settled.
	 */
	private Map<RailSearchContext, SearchNode> searchMap(SearchNode startNode, RailSearchContext target, Set<RailRouteNode> unusableSegments) {
		Map<RailSearchContext, SearchNode> nodes = new HashMap<RailSearchContext, SearchNode>();

		nodes.put(startNode.getNode(), startNode);

		PriorityQueue<SearchNode> unvisited = new PriorityQueue<SearchNode>();

		unvisited.add(startNode);

		while (!unvisited.isEmpty()) {
			SearchNode current = unvisited.poll();

			if (current.isVisited()) {
				continue;
			}

			current.markVisited(true);

			RailSearchContext currentNode = current.getNode();

			if (currentNode == target) {
				break;
			}

			for (RailRouteNode t : collectCandidates(currentNode, current.getTracks(), unusableSegments)) {
				RailSearchContext nextNode = nextSwitch(currentNode, t);

				if (nextNode == null) {
					continue;
				}

				double nextCost = current.getCost() + t.getLength();
				SearchNode mayBeNext = nodes.get(nextNode);

				if (mayBeNext == null) {
					mayBeNext = new SearchNode(nextNode, currentNode, nextCost, false);

					mayBeNext.getTracks().add(t);
					nodes.put(nextNode, mayBeNext);
					unvisited.add(mayBeNext);

					continue;
				}

				mayBeNext.getTracks().add(t);

				if (nextCost < mayBeNext.getCost()) {
					unvisited.remove(mayBeNext);
					mayBeNext.setPrevious(currentNode);
					mayBeNext.setCost(nextCost);
					unvisited.add(mayBeNext);
				}
			}
		}

		return nodes;
	}

	/**
	 * Walks previous links back from the target and prepends each hop, so the list runs from the
	 * start switch to the target. The start track itself is not included. If the target is the
	 * start switch, the list is empty.
	 */
	private static LinkedList<RailRouteNode> buildPath(final Map<RailSearchContext, SearchNode> nodes, RailSearchContext target, Set<RailRouteNode> unusableSegments) {
		LinkedList<RailRouteNode> path = new LinkedList<RailRouteNode>();
		RailSearchContext next = target;
		SearchNode nextNode = nodes.get(next);

		if (nextNode == null) {
			return null;
		}

		RailSearchContext nextPrevious = nextNode.getPrevious();

		while (nextPrevious != null) {
			// Only switches are stored per hop, so the track is found again here. When parallel
			// tracks join the same two switches, the shortest usable one is chosen.
			path.addFirst(findTrackBetween(next, nextPrevious, unusableSegments));

			next = nextPrevious;

			nextNode = nodes.get(next);
			nextPrevious = nextNode.getPrevious();
		}

		return path;
	}

	private static RailRouteNode findTrackBetween(RailSearchContext startNode, RailSearchContext endNode, Set<RailRouteNode> unusableSegments) {
		double minLength = Double.POSITIVE_INFINITY;
		RailRouteNode result = null;

		// Covers index 0 plus getTrackCount() further indices, matching the indices that
		// neighbouringTracks reads.
		for (int ti = 0; ti < startNode.getTrackCount() + 1; ti++) {
			RailRouteNode t = startNode.getTrack(ti);
			RailSearchContext tNext = nextSwitch(startNode, t);

			// The strict comparison keeps the first track found when lengths tie.
			if ((tNext == endNode) && ((unusableSegments == null) || !unusableSegments.contains(t)) && (t.getLength() < minLength)) {
				minLength = t.getLength();
				result = t;
			}
		}

		return result;
	}

	private static RailSearchContext nextSwitch(RailSearchContext node, RailRouteNode nodeT) {
		return TrackGraph.nextSwitch(node, nodeT);
	}

	private static Set<RailRouteNode> neighbouringTracks(RailSearchContext curSwitch, RailRouteNode t) {
		return TrackGraph.neighbouringTracks(curSwitch, t);
	}

	/**
	 * Builds the union of continuations from every arrival track. Arrival tracks themselves are
	 * never candidates. A null unusableSegments excludes nothing.
	 */
	private Set<RailRouteNode> collectCandidates(RailSearchContext currentNode, Set<RailRouteNode> incomingTracks, Set<RailRouteNode> unusableSegments) {
		Set<RailRouteNode> result = new HashSet<RailRouteNode>();

		for (RailRouteNode incomingT : incomingTracks) {
			Set<RailRouteNode> tNeighbours = neighbouringTracks(currentNode, incomingT);

			for (RailRouteNode n : tNeighbours) {
				if ((!incomingTracks.contains(n)) && ((unusableSegments == null) || !unusableSegments.contains(n))) {
					result.add(n);
				}
			}
		}

		return result;
	}

	private final class SearchNode implements Comparable<SearchNode> {
		private RailSearchContext node;
		private RailSearchContext previous;
		private Set<RailRouteNode> tracks;
		private double cost;
		private boolean visited;

		public SearchNode(RailSearchContext node) {
			this(node, null, 0, false);
		}

		public SearchNode(RailSearchContext node, RailSearchContext previous, double cost, boolean visited) {
			this.node = node;
			this.previous = previous;
			this.cost = cost;
			this.visited = false;
			tracks = new HashSet<RailRouteNode>();
		}

		public final RailSearchContext getNode() {
			return this.node;
		}

		public final RailSearchContext getPrevious() {
			return this.previous;
		}

		public final void setPrevious(RailSearchContext previous) {
			this.previous = previous;
		}

		public final double getCost() {
			return this.cost;
		}

		public final void setCost(double cost) {
			this.cost = cost;
		}

		public final boolean isVisited() {
			return this.visited;
		}

		public final void markVisited(boolean visited) {
			this.visited = true;
		}

		public final Set<RailRouteNode> getTracks() {
			return this.tracks;
		}

		/**
		 * Explicit comparisons instead of subtraction avoid casting a double difference to int.
		 * NaN costs compare as equal.
		 */
		private int compareCost(SearchNode other) {
			if (this.cost < other.cost) {
				return -1;
			}

			if (this.cost > other.cost) {
				return 1;
			}

			return 0;
		}

		@Override
		public final int compareTo(SearchNode other) {
			return this.compareCost(other);
		}
	}
}
