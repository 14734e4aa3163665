package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Agent base of the rail blocks, the rail yards and the shape manager. The blocks of one diagram
 * share a RailBlockContainer: a block joins it when created and leaves it when destroyed.
 */
public class RailBlock_xjal extends Agent {

	private static final long serialVersionUID = 1l;

	/**
	 * One container per diagram, keyed by the first owner that is not itself a rail block.
	 */
	private static final Map<Agent, RailBlockContainer> registries = new WeakHashMap<Agent, RailBlockContainer>();

	/**
	 * When set, the block's click area is outlined in red, for example after an error.
	 */
	public boolean highlighted;

	public RailBlock_xjal() {
	}

	public RailBlock_xjal(Engine engine, Agent owner, AgentList<? extends RailBlock_xjal> population) {
		super(engine, owner, population);
	}

	/**
	 * Walks past owners that are rail blocks, so a yard nested in RailSettings shares the
	 * container of its diagram.
	 */
	final RailBlockContainer getRailRegistry() {
		Agent diagram = getOwner();
		while (diagram instanceof RailBlock_xjal) {
			diagram = diagram.getOwner();
		}
		// The first block of a diagram makes its container. Keys are weak, so the entry goes once
		// the diagram agent is no longer referenced.
		return registries.computeIfAbsent(diagram, d -> new RailBlockContainer());
	}

	RailSettings getSettings() {
		return getRailRegistry().getSettings();
	}

	void startBlock() {
	}

	void stopBlock() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		getRailRegistry().addBlock(this);
	}

	@Override
	public void onDestroy() {
		// getOwner must still lead to the same diagram as in onCreate, or the block is removed
		// from another container.
		getRailRegistry().removeBlock(this);
		super.onDestroy();
	}
}
