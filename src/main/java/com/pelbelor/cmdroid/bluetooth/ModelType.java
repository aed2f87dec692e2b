/*
 * Model set by handleModel from a C or F reply; MODELUNKNOWN until such a reply arrives.
 */
package com.pelbelor.cmdroid.bluetooth;

public enum ModelType {
	MODELUNKNOWN,
	MODEL1500W,
	MODEL1200W
}
