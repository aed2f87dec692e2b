/*
 * Runs a device scan and then picks the next step. onPreExecute registers the found and finished
 * receivers and starts discovery. doInBackground waits until a receiver calls stopScan or the time
 * limit passes. onScanFinished cancels any discovery still running and, if a matching device was
 * stored in deviceInfo, starts PairTask for an unbonded device or ConnectTask for a bonded one;
 * otherwise it marks the run failed.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.SystemClock;

class DiscoveryTask extends AsyncTask<String, String, Integer> 
{
	final BluetoothController controller;
	
	//----------------------------------------------------------------------------------------------
	DiscoveryTask( BluetoothController usController)
	{
		controller = usController;
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	protected Integer doInBackground(String[] params)
	{
		int ret = 1;
		if (controller.adapter.isEnabled())
		{
			// 150000 ms in 150 ms steps allows at most 1000 sleeps, about 150 seconds.
			int count = 150000;
			while ((count > 0) && (!controller.scanStopped)) 
			{
				count -= 150;
				SystemClock.sleep(150L);
			}
			// 2 is also returned after a timeout; onScanFinished checks deviceInfo for a MAC to
			// tell a match from none.
			ret = 2;
		} 
		else 
		{
			ret = 1;
		}
		
		return ret;
	}

	//----------------------------------------------------------------------------------------------
	public void onScanFinished( Integer result)
	{
		// Discovery is cancelled before pairing or connecting starts.
		if ( controller.adapter.isDiscovering() )
		{
			controller.adapter.cancelDiscovery();
		}
		
		if ( 2 == result)
		{
			String address = (String) controller.deviceInfo.get("MAC");
			if(address != null) 
			{ 			
				// BOND is the state DeviceFoundReceiver saw at scan time.
				if( ((String)controller.deviceInfo.get("BOND")).compareToIgnoreCase( "Bonded")!=0 ) 
				{				
		     		new PairTask( controller).execute( address);
				} 
				else 
				{
					BtDataPool.getInstance().log( "与" + (String)controller.deviceInfo.get("NAME") + "已配对");
		     		new ConnectTask( controller).execute( address);					
				} 
			}
			else
			{			
				BtDataPool.getInstance().log( "未找到Acme蓝牙设备");
		    	controller.setState( true);
			}
		} 
		else if( 1 == result)
		{
			BtDataPool.getInstance().log( "蓝牙未启动");
	    	controller.setState( true);
		} 
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onPostExecute( Integer result)
	{
		onScanFinished( result);
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	public void onPreExecute()
	{
		// Cleared before the receivers are registered, so a flag left from an earlier scan does
		// not end this wait at once.
		controller.scanStopped = false;
		IntentFilter filter = new IntentFilter( BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		controller.context.registerReceiver( controller.discoveryFinishedReceiver, filter);
		
		IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		controller.context.registerReceiver( controller.deviceFoundReceiver, foundFilter);
		
		controller.adapter.startDiscovery();  //scan BT device
	}
}
