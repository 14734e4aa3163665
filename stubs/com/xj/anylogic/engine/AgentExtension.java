// Part of a stand-in for the host engine: marker of objects attached to an agent with Agent.ext().
package com.xj.anylogic.engine;

public interface AgentExtension {
}
