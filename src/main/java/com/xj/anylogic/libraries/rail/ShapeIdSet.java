package com.xj.anylogic.libraries.rail;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Cheapest route search over the switch graph: nodes are switches, once for each side they are
 * reached from (the trunk, or a branch), because that side decides the tracks a train may go on
 * to; edges are tracks weighted by getLength(). Lengths are assumed non-negative, so a node's cost
 * is final once it is polled.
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

		Map<Map.Entry<RailSearchContext, Boolean>, SearchNode> nodes = new HashMap<Map.Entry<RailSearchContext, Boolean>, SearchNode>();

		nodes.put(Map.entry(startNode.getNode(), startNode.getNode().isFacing(start)), startNode);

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
			// buildPath follows only this node's chain of previous links.
			if (currentNode == target) {
				return buildPath(current);
			}

			// Candidates are collected across every track seen arriving at this switch from this
			// side, not only the cheapest one.
			for (RailRouteNode t : collectCandidates(currentNode, current.getTracks(), unusableSegments)) {
				RailSearchContext nextNode = nextSwitch(currentNode, t);

				if (nextNode == null) {
					continue;
				}

				double nextCost = current.getCost() + t.getLength();
				SearchNode mayBeNext = nodes.get(Map.entry(nextNode, nextNode.isFacing(t)));

				if (mayBeNext == null) {
					mayBeNext = new SearchNode(nextNode, current, t, nextCost, false);

					mayBeNext.getTracks().add(t);
					nodes.put(Map.entry(nextNode, nextNode.isFacing(t)), mayBeNext);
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
					mayBeNext.setPrevious(current, t);
					mayBeNext.setCost(nextCost);
					unvisited.add(mayBeNext);
				}
			}
		}

		// The target switch was never reached.
		return null;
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
	 * Runs the same search as findPath but returns the whole map of switch sides, including those
	 * reached but not yet settled.
	 */
	private Map<Map.Entry<RailSearchContext, Boolean>, SearchNode> searchMap(SearchNode startNode, RailSearchContext target, Set<RailRouteNode> unusableSegments) {
		Map<Map.Entry<RailSearchContext, Boolean>, SearchNode> nodes = new HashMap<Map.Entry<RailSearchContext, Boolean>, SearchNode>();

		nodes.put(Map.entry(startNode.getNode(), startNode.getNode().isFacing(startNode.getTracks().iterator().next())), startNode);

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
				SearchNode mayBeNext = nodes.get(Map.entry(nextNode, nextNode.isFacing(t)));

				if (mayBeNext == null) {
					mayBeNext = new SearchNode(nextNode, current, t, nextCost, false);

					mayBeNext.getTracks().add(t);
					nodes.put(Map.entry(nextNode, nextNode.isFacing(t)), mayBeNext);
					unvisited.add(mayBeNext);

					continue;
				}

				mayBeNext.getTracks().add(t);

				if (nextCost < mayBeNext.getCost()) {
					unvisited.remove(mayBeNext);
					mayBeNext.setPrevious(current, t);
					mayBeNext.setCost(nextCost);
					unvisited.add(mayBeNext);
				}
			}
		}

		return nodes;
	}

	/**
	 * Walks previous links back from the node reached at the target and prepends each hop, so the
	 * list runs from the start switch to the target. The start track itself is not included. If
	 * the target is the start switch, the list is empty.
	 */
	private static LinkedList<RailRouteNode> buildPath(SearchNode node) {
		LinkedList<RailRouteNode> path = new LinkedList<RailRouteNode>();
		SearchNode previous = node.getPrevious();

		while (previous != null) {
			// Each node keeps the track it was reached by, so parallel tracks joining the same two
			// switches are told apart.
			path.addFirst(node.getVia());

			node = previous;
			previous = node.getPrevious();
		}

		return path;
	}

	private static RailSearchContext nextSwitch(RailSearchContext node, RailRouteNode t) {
		return TrackGraph.nextSwitch(node, t);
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
		private SearchNode previous;
		private RailRouteNode via;
		private Set<RailRouteNode> tracks;
		private double cost;
		private boolean visited;

		public SearchNode(RailSearchContext node) {
			this(node, null, null, 0, false);
		}

		public SearchNode(RailSearchContext node, SearchNode previous, RailRouteNode via, double cost, boolean visited) {
			this.node = node;
			this.previous = previous;
			this.via = via;
			this.cost = cost;
			this.visited = false;
			tracks = new HashSet<RailRouteNode>();
		}

		public final RailSearchContext getNode() {
			return this.node;
		}

		public final SearchNode getPrevious() {
			return this.previous;
		}

		public final RailRouteNode getVia() {
			return this.via;
		}

		public final void setPrevious(SearchNode previous, RailRouteNode via) {
			this.previous = previous;
			this.via = via;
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
