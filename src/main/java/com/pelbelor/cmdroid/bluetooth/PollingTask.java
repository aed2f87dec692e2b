/*
 * Background loop for BtDataPool: every 500 ms, while the connection is ready, it passes the
 * received text to onDataReceived.
 */
package com.pelbelor.cmdroid.bluetooth;

class PollingTask implements Runnable {
	
	final BtDataPool pool;
	
	PollingTask(final BtDataPool pool) {
		this.pool = pool;
	}
	
	@Override
	public void run() {
		
		// Interrupts are ignored, so the loop ends only when stop sets stopped.
		while(pool.stopped == false) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			if(pool.connection.isReady() == true) {
				String data = pool.connection.receive();
				pool.onDataReceived(data);
			}
		}
	}

}
