// Part of a stand-in for the host engine: a marker annotation with no effect.
package com.xj.anylogic.engine;

public @interface AnyLogicCustomProposalPriority {
	int value();
}
