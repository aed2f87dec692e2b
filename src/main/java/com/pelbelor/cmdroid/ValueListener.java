package com.pelbelor.cmdroid;

/**
 * Callback for controls that report a single integer value.
 */
public interface ValueListener {
	/**
	 * Fired when a value is changed
	 * @param value Value of the control
	 */
	void onValueChanged(int value);
}
