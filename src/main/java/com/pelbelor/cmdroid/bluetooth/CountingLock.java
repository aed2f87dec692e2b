/*
 * Minimal non-blocking semaphore: tryAcquire takes a permit if one is left, and release returns
 * one.
 */
package com.pelbelor.cmdroid.bluetooth;

public final class CountingLock
{
	private int count = 0;  // 信号量值
	
	public CountingLock(int usCount)
	{
		count = usCount;
	}
	
	public boolean tryAcquire()  // 返回值只有true或false
	{
		synchronized(this)
		{
			if (count > 0)
			{
				count--;
				return true;
			}
			return false;
		}
	}
	
	public void release()
	{
		synchronized(this)
		{
			// No upper bound is checked, so each release must match a successful tryAcquire to
			// keep count within its starting value.
			count++;
		}
	}
	
	
}
