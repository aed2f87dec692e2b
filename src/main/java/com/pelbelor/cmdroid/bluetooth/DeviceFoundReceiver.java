/*
 * Handles each device the discovery scan reports. It records the device's signal strength, name,
 * class, bond state and type as strings in controller.scanResults. When the name matches one of
 * two fixed names, that table becomes controller.deviceInfo with the MAC added, and stopScan lets
 * DiscoveryTask move on to pairing or connecting.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

class DeviceFoundReceiver extends BroadcastReceiver {
	final BluetoothController controller;
	//----------------------------------------------------------------------------------------------
	DeviceFoundReceiver( BluetoothController usController)
	{
		super();
		controller = usController;
	}
	
	//----------------------------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Hashtable info = new Hashtable();
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		Bundle bundle = intent.getExtras();
		// String.valueOf turns a missing extra into the text null, because Hashtable rejects null
		// values.
		info.put("RSSI", String.valueOf(bundle.get(BluetoothDevice.EXTRA_RSSI)));
		// Hashtable.put throws on a null value, and NAME is compared below, so a nameless device
		// gets a placeholder.
		if (device.getName() == null)
		{
			info.put("NAME", "No Name");
		} 
		else
		{
			info.put("NAME", device.getName());
		}

		info.put("COD", String.valueOf(bundle.get(BluetoothDevice.EXTRA_CLASS)));
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) 
		{
			info.put("BOND", "Bonded");
		} 
		else 
		{
			info.put("BOND", "Not bonded");
		} 
		
		String deviceType = String.valueOf(bundle.get("android.bluetooth.device.extra.DEVICE_TYPE"));
		// Both branches store the same string; an absent extra is kept as the text null.
		if ( !"null".equals(deviceType))
		{
			info.put("DEVICE_TYPE", deviceType);
		} 
		else if ( "null".equals(deviceType) ) 
		{
			info.put("DEVICE_TYPE", "null");
		}

		// A device found again replaces its earlier entry.
		controller.scanResults.put(device.getAddress(), info);
		
		// The comparison ignores case, and the first match ends the scan through stopScan.
		if(((String)info.get("NAME")).compareToIgnoreCase( "Cooler Master") ==0 
		   || ((String)info.get("NAME")).compareToIgnoreCase( "MASTERWATT") ==0 )
		{
			// deviceInfo is the same table object as the scanResults entry, so the MAC added here
			// also appears there.
			controller.deviceInfo = info;
			String  address = device.getAddress();
			controller.deviceInfo.put( "MAC", address);
			
			String msg = "找到 " + (String)info.get("NAME") + "(MAC:" + address + ", RSSI:" + (String)info.get("RSSI") + ")";
			BtDataPool.getInstance().log( msg);
			
			controller.stopScan();
		}
	}

}
