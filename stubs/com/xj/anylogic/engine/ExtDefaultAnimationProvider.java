// Part of a stand-in for the host engine: an extension answering clicks on the default animation
// (never called here: there is no renderer).
package com.xj.anylogic.engine;

public interface ExtDefaultAnimationProvider {
	boolean onClick();
}
