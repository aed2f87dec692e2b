/*
 * Collects the service UUIDs announced for a device into controller.uuids as strings.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

class UuidReceiver extends BroadcastReceiver
{
	final BluetoothController controller;
	//----------------------------------------------------------------------------------------------
	UuidReceiver( BluetoothController usController)
	{
		super();
		controller = usController;
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (BluetoothDevice.ACTION_UUID.equals(intent.getAction()) )
		{
			Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
			// A missing UUID extra counts as zero entries. Each broadcast appends, so repeated
			// announcements add duplicates.
			int uuidCount = (uuidExtra != null ? uuidExtra.length : 0);
			for (int i=0; i<uuidCount; i++)
			{
	    		controller.uuids.add( uuidExtra[i].toString());
			}
		}
	}
}
