package com.pelbelor.cmdroid;

/**
 * Defines the methods required to update state
 *
 */
public interface Updatable {
	/**
	 * Updates the state
	 */
	void update();
}
