/*
 * Reacts to pairing broadcasts for the device that PairTask is bonding and feeds the outcome back
 * to the controller. A reached bond sets paired, which ends PairTask's wait. A failed bond first
 * retries with a fixed PIN, guarded by pinAttempted, and a second failure marks the run failed
 * through setState(true). Pairing requests are answered with a fixed PIN.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BondStateReceiver extends BroadcastReceiver
{
	final BluetoothController controller;
	//----------------------------------------------------------------------------------------------
	BondStateReceiver( BluetoothController usController)
	{
		super();
		controller = usController;
	} 

	//----------------------------------------------------------------------------------------------
	private boolean isPairingTarget( BluetoothDevice device)
	{
		// Broadcasts for other devices, or ones that arrive before pairingDevice is set, are
		// ignored; addresses compare without regard to case.
		BluetoothDevice target = controller.pairingDevice;
		return device != null && target != null
			&& target.getAddress() != null
			&& target.getAddress().equalsIgnoreCase(device.getAddress());
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onReceive( Context context, Intent intent)
	{
		if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) 
		{
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (!isPairingTarget(device))
				return;
			if (device.getBondState() == BluetoothDevice.BOND_BONDED)
			{ 
				// Setting paired stops PairTask's polling loop and lets it report success.
				controller.paired = true;
				BtDataPool.getInstance().log( "配对成功");
			}
			// Bonding still in progress is no failure.
			else if (device.getBondState() == BluetoothDevice.BOND_BONDING)
			{
				return;
			}
			else if( controller.pinAttempted == false)
			{
				// Only the first non-bonded result retries; PairTask.onPreExecute resets
				// pinAttempted to false for each run.
				controller.pinAttempted = true;
				BtDataPool.getInstance().log( "配对失败,尝试setPin");
				try 
				{
					PairingHelper.setPin(device, "0000");
				} 
				catch (Exception e)
				{
					// ignored
				}
			}
			else
			{
				// A second failure ends the run; PairTask still unregisters this receiver when its
				// own wait ends.
				BtDataPool.getInstance().log( "配对失败");
				controller.setState(true);
			}
		} 
		else if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST))
		{
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (!isPairingTarget(device))
				return;
			try
			{
				// Failures of setPin are only logged.
				PairingHelper.setPin(device, "1234");
			}
			catch (Exception e) 
			{
				BtDataPool.getInstance().log( "密码错误");
			}
		}
	}
}
