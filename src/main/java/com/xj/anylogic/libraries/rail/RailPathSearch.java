/*
 * Declares one abstract path search over route nodes that takes a start node, a context, a
 * direction flag and nodes to ignore.
 */
package com.xj.anylogic.libraries.rail;

import java.util.Set;

abstract class RailPathSearch implements java.io.Serializable {
	
	private static final long serialVersionUID = 1l;
	
	public RailPathSearch() {
	}

	public abstract java.util.LinkedList<RailRouteNode> findPath(RailRouteNode startNode, RailSearchContext context, boolean forward, Set<RailRouteNode> ignoredNodes);
	
}
