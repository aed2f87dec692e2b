/*
 * Callback receiving the index of the tab that has become current.
 */
package com.pelbelor.cmdroid;

public interface TabSelectionListener {
	void onTabSelected(int tabIndex);
}
