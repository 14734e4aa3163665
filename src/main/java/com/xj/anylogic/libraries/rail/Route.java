package com.xj.anylogic.libraries.rail;

import java.io.Serializable;

/**
 * The tracks a train drives from its current track to its target track, and the switch between
 * each pair: switches[i] joins nodes[i] and nodes[i + 1].
 */
public final class Route implements Serializable {

	private static final long serialVersionUID = 1l;

	final RailRouteNode[] nodes;
	final RailSearchContext[] switches;

	Route(RailRouteNode[] nodes, RailSearchContext[] switches) {
		this.nodes = nodes;
		this.switches = switches;
	}

	/**
	 * Meters from an end at offset on nodes[routeIndex], moving toward increasing offset when
	 * forward, to targetOffset on the last node.
	 */
	double distanceToTarget(int routeIndex, double offset, boolean forward, double targetOffset) {
		int last = nodes.length - 1;
		if (routeIndex == last) {
			return forward ? targetOffset - offset : offset - targetOffset;
		}
		// On a forward start the rest of the first node lies ahead: at offset 30 on a 100 m node,
		// 70 m remain.
		double distance = forward ? nodes[routeIndex].getLength() - offset : offset;
		for (int i = routeIndex + 1; i < last; i++) {
			distance += nodes[i].getLength();
		}
		// The last node is measured from the end its switch enters at: targetOffset from its
		// start, else its length minus targetOffset.
		return distance + (switches[last - 1].entersAtStart(nodes[last]) ? targetOffset : nodes[last].getLength() - targetOffset);
	}
}
