// Part of a stand-in for the host engine: extension keys.
package com.xj.anylogic.engine;

public interface AgentConstants {
	Class<ExtEntity> EXT_ENTITY = ExtEntity.class;
}
