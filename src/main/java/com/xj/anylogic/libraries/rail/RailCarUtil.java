package com.xj.anylogic.libraries.rail;

/**
 * Car and train state shared by the rail blocks: the factories of the car and train extensions.
 */
final class RailCarUtil {

	private RailCarUtil() {
	}

	/**
	 * Registers the extension factories, which every car and train needs before it is made.
	 */
	static void reset() {
		// Cars get their RailCarExtension and trains their TrainExtension from these factories.
		RailCarExtensionFactory.registerFactory();
		TrainExtensionFactory.registerFactory();
	}
}
