/*
 * Bonds with the device at the given address and waits for the outcome. onPreExecute resets
 * pinAttempted and registers the controller's BondStateReceiver, whose callbacks can set
 * controller.paired while doInBackground polls it. onPairFinished unregisters that receiver. It
 * then either marks the device bonded and starts ConnectTask with deviceInfo's MAC, or removes the
 * bond and marks the run failed.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.SystemClock;

class PairTask extends AsyncTask<String, String, Integer> 
{
	final BluetoothController controller;
	
	//----------------------------------------------------------------------------------------------
	PairTask( BluetoothController usController)
	{
		controller = usController;
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	protected Integer doInBackground( String[] params)
	{
		int ret = 1;		
		try
		{
			// pairingDevice is set before createBond so that BondStateReceiver can match this
			// device's broadcasts.
			controller.pairingDevice = controller.adapter.getRemoteDevice(params[0]);
			if( controller.pairingDevice.getBondState() != BluetoothDevice.BOND_BONDED)
			{
				// A true return from createBond counts as paired at once and skips the wait; false
				// leaves the wait to the receiver.
				if (PairingHelper.createBond( controller.pairingDevice)) 
				{
					controller.paired = true;
				}
				else 
				{
					controller.paired = false;
				}  
			}	
			else
			{
				controller.paired = true;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// An exception returns 1 before the wait, and onPairFinished treats that as failure.
			return 1;
		}
		
		// 20000 is not a multiple of 150: after 133 steps count is 50, and after 134 it is -100,
		// so a timeout leaves count at or below 0 and returns 1.
		int count = 20000;
		while((!controller.paired) && (count > 0))
		{
			SystemClock.sleep(150L);
			count -= 150;
		}
		if(count > 0)
		{
			ret = 0;
		}
		else
		{
			ret = 1;
		}
		
		return ret;
	}
	
	//----------------------------------------------------------------------------------------------
	public void onPairFinished( Integer result)
	{
	    controller.context.unregisterReceiver( controller.pairingReceiver);
		if(result == 0)
		{
			controller.deviceInfo.put("BOND", "Bonded");
			BtDataPool.getInstance().log( "配对成功");
			new ConnectTask(controller).execute((String) controller.deviceInfo.get("MAC"));		
		}
		else
		{
			try
			{
				// A failure removes any partial bond before setState(true).
				PairingHelper.removeBond( controller.pairingDevice);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			controller.setState( true);
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onPostExecute( Integer result)
	{
		onPairFinished( result);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onPreExecute()
	{
		controller.pinAttempted = false;
		controller.context.registerReceiver(controller.pairingReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
		controller.context.registerReceiver(controller.pairingReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		
		BtDataPool.getInstance().log( "正在配对...");
	}
}
