package com.pelbelor.cmdroid;

/**
 * A basic update method.
 *
 */
public interface Refreshable {
	/**
	 * Implementations redraw or reload their state when this is called.
	 */
	public void refresh();
}
