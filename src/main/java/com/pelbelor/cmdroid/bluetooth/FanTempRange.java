/*
 * Holds one mutable duty and level pair; BtDataPool keeps four of these, fills them from [mN
 * replies and sends them back with [mN commands.
 */
package com.pelbelor.cmdroid.bluetooth;

public class FanTempRange {

	public float duty;
	public float level;
	
	public FanTempRange() {
		super();
	}

	public FanTempRange(float duty, float level) {
		this.duty = duty;
		this.level = level;
	}
	
	public float getDuty() {
		return this.duty;
	}

	public void setValues(float duty, float level) {
		this.duty = duty;
		this.level = level;
	}

	public float getLevel() {
		return this.level;
	}
}
