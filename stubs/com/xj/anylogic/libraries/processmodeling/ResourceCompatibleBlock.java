// Part of a stand-in for the host engine: a block that can tell which in port is behind a port.
package com.xj.anylogic.libraries.processmodeling;

import com.xj.anylogic.engine.Port;

public interface ResourceCompatibleBlock {
	@SuppressWarnings("rawtypes")
	InPort getInPort(Port<?, ?> port);
}
