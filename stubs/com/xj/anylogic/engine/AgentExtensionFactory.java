// Part of a stand-in for the host engine: the registry of factories that Agent.ext() uses to
// create a missing extension.
package com.xj.anylogic.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AgentExtensionFactory<T> {
	private static final Map<Class<?>, AgentExtensionFactory<?>> factories = new ConcurrentHashMap<>();

	/** The factory registered for extClass, or null. */
	public static AgentExtensionFactory<?> get(Class<?> extClass) {
		return factories.get(extClass);
	}

	public static <T> void register(Class<T> extClass, AgentExtensionFactory<T> factory) {
		factories.put(extClass, factory);
	}

	public abstract AgentExtension create(Agent agent);
}
