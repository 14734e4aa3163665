package com.xj.anylogic.libraries.rail;

/**
 * A rail car as a model sees it; RailCarExtension holds its state and operations.
 */
public interface IRailCar {
}
