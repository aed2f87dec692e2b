package com.pelbelor.cmdroid;

import com.pelbelor.cmdroid.bluetooth.FanTempRange;

/**
 * Callback that reports the selected option index with its fan temperature range.
 */
public interface OptionListener {
	/**
	 * Fired when an option is changed
	 * @param optionIndex Index of the selected option
	 * @param object Range of the selected option
	 */
	void onOptionSelected(int optionIndex, FanTempRange object);
}
