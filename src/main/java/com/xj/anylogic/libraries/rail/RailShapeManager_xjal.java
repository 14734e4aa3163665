package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the track node of every track and the switch context of every switch of the networks
 * whose yards have started.
 */
public class RailShapeManager_xjal extends RailBlock_xjal {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 1l;

	RailSettings settings;

	private final Map<RailwayTrack, RailRouteNode> nodes = new HashMap<RailwayTrack, RailRouteNode>();
	private final Map<RailwaySwitch, RailSearchContext> contexts = new HashMap<RailwaySwitch, RailSearchContext>();

	public RailShapeManager_xjal(Engine engine, Agent owner, AgentList<? extends RailShapeManager_xjal> population) {
		super(engine, owner, population);
	}

	void addNetwork(RailYard_xjal yard) {
		// Nodes come first: the switch loop below looks them up by track.
		for (RailwayTrack track : yard.railYard.getTracks()) {
			// A track seen again, from this or another yard, gets a new node that replaces the old
			// one.
			nodes.put(track, new RailRouteNode(track, yard));
		}
		for (RailwaySwitch railSwitch : yard.railYard.getSwitches()) {
			RailRouteNode[] tracks = new RailRouteNode[railSwitch.getNTracks()];
			for (int i = 0; i < tracks.length; i++) {
				tracks[i] = nodes.get(railSwitch.getTrack(i));
			}
			RailSearchContext context = new RailSearchContext(railSwitch, tracks);
			for (int i = 0; i < tracks.length; i++) {
				// isAtTrackEnd(i) selects slot 1 (end of track) or slot 0 (start), which is what
				// getSwitch(atEnd) reads.
				tracks[i].switches[railSwitch.isAtTrackEnd(i) ? 1 : 0] = context;
			}
			contexts.put(railSwitch, context);
		}
	}

	/**
	 * The node of a track; null for a track that no started yard holds.
	 */
	RailRouteNode getTrackShapes(RailwayTrack track) {
		return nodes.get(track);
	}

	RailSearchContext getSwitchShapes(RailwaySwitch railSwitch) {
		return contexts.get(railSwitch);
	}
}
