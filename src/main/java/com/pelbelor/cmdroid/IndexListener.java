package com.pelbelor.cmdroid;

/**
 * Callback for controls that report a selected index change.
 */
public interface IndexListener {
	/**
	 * Fired when the index of the control is changed
	 * @param index Index of the control
	 */
	void onIndexChanged(int index);
}
