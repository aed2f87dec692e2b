/*
 * Ends the scan wait when the adapter reports that discovery finished, so DiscoveryTask moves on
 * even when no matching device was seen.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DiscoveryFinishedReceiver extends BroadcastReceiver
{
	final BluetoothController controller;
	//----------------------------------------------------------------------------------------------
	DiscoveryFinishedReceiver( BluetoothController usController)
	{
		super();
		controller = usController;
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent)
	{
		controller.stopScan();
	}

}
