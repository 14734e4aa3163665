/*
 * Supplies the engine with a factory that builds a TrainExtension for the train agent it is given.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentExtension;
import com.xj.anylogic.engine.AgentExtensionFactory;

final class TrainExtensionFactory extends AgentExtensionFactory<TrainExtension> {
	private static TrainExtensionFactory instance = new TrainExtensionFactory();

	static void registerFactory() {
		// Registers only when no factory is held for TrainExtension yet, so repeated calls keep
		// the first one.
		if (get(TrainExtension.class) == null) {
			register(TrainExtension.class, instance);
		}
	}

	private static TrainExtension createExtension(Agent train) {
		return new TrainExtension(train);
	}

	@Override
	public final AgentExtension create(Agent agent) {
		return createExtension(agent);
	}
}
