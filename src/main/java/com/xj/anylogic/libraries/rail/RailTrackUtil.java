package com.xj.anylogic.libraries.rail;

/**
 * Track state shared by the rail yards: the routes found so far.
 */
final class RailTrackUtil {

	/**
	 * One cache for all yards; reset drops every route found so far.
	 */
	static RouteCache routes = new RouteCache();

	private RailTrackUtil() {
	}

	static void reset() {
		routes = new RouteCache();
	}
}
