// Part of a stand-in for the host engine: an extension answering clicks on the default animation.
// RailCarShape.onClick asks the car for it; ExtEntityDelegate installs a subclass that is one.
package com.xj.anylogic.engine;

public interface ExtDefaultAnimationProvider {
	boolean onClick();
}
