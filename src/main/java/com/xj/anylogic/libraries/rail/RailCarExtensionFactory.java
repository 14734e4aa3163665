/*
 * Registers one shared factory that creates a new RailCarExtension for each agent passed to
 * create.
 */
package com.xj.anylogic.libraries.rail;

final class RailCarExtensionFactory extends com.xj.anylogic.engine.AgentExtensionFactory<RailCarExtension> {
	
	private static RailCarExtensionFactory instance = new RailCarExtensionFactory();

	static void registerFactory() {
		// If a factory for this extension type is already registered, it stays in place.
		if (get(RailCarExtension.class) == null) {
			register(RailCarExtension.class, instance);
		}
	}

	private static RailCarExtension createExtension(com.xj.anylogic.engine.Agent agent) {
		return new RailCarExtension(agent);
	}

	@Override
	public final com.xj.anylogic.engine.AgentExtension create(com.xj.anylogic.engine.Agent agent) {
		return createExtension(agent);
	}
	
}
