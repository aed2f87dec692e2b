package com.pelbelor.cmdroid.bluetooth;

/**
 * Plain mutable pair of public fields with no range checks; handleFanTemp and setFanTempRange
 * define its wire format.
 */
public class FanTempRange {

	public float tenths;
	public float level;
	
	public FanTempRange() {
		super();
	}

	public FanTempRange(float tenths, float level) {
		this.tenths = tenths;
		this.level = level;
	}
	
	public float getTenths() {
		return this.tenths;
	}

	public void setValues(float tenths, float level) {
		this.tenths = tenths;
		this.level = level;
	}

	public float getLevel() {
		return this.level;
	}
}
