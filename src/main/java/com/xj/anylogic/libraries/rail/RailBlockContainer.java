/*
 * Keeps the rail blocks in insertion order, plus a shortcut to the settings block; addBlock and
 * removeBlock update both together, so settings always matches a block in the list.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.AnyLogicCustomSerialization;

import java.util.List;

final class RailBlockContainer implements java.io.Serializable {
	
	private static final long serialVersionUID = 1l;
	
	@AnyLogicCustomSerialization
	private transient RailSettings settings;
	@AnyLogicCustomSerialization
	private transient List<RailBlock_xjal> blocks;

	RailBlockContainer() {
		blocks = new java.util.ArrayList<RailBlock_xjal>();
	}

	final RailSettings getSettings() {
		return settings;
	}
	
	final List<RailBlock_xjal> getBlocks() {
		return blocks;
	}
	
	/**
	 * A later RailSettings block replaces the earlier shortcut, and the list accepts duplicates.
	 */
	final void addBlock(RailBlock_xjal block) {
		if (block instanceof RailSettings) {
			settings = (RailSettings)block;
		}
		blocks.add(block);
	}
	
	final void removeBlock(RailBlock_xjal block) {
		if (settings == block) {
			settings = null;
		}
		blocks.remove(block);
	}
	
}
