package com.pelbelor.cmdroid.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Acts only on bond and pairing-request broadcasts for the device PairTask is pairing.
 */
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
		// False for a null device, target or target address; the MAC match ignores case.
		BluetoothDevice target = controller.connectedDevice;
		return device != null && target != null
			&& target.getAddress() != null
			&& target.getAddress().equalsIgnoreCase(device.getAddress());
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onReceive( Context paramContext, Intent paramIntent)
	{
		if (paramIntent.getAction().equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) 
		{
			BluetoothDevice localBluetoothDevice1 = (BluetoothDevice)paramIntent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			if (!isPairingTarget(localBluetoothDevice1))
				return;
			// Setting paired ends PairTask's polling loop with success.
			if (localBluetoothDevice1.getBondState() == 12)
			{ 
				controller.paired = true;
				BtDataPool.getInstance().log( "配对成功");
			}
			// Bonding still in progress is no failure.
			else if (localBluetoothDevice1.getBondState() == 11)
			{
				return;
			}
			else if( controller.pinAttempted == false)
			{
				controller.pinAttempted = true;
				BtDataPool.getInstance().log( "配对失败,尝试setPin");
				try 
				{
					PairingHelper.setPin(localBluetoothDevice1, "0000");
				} 
				catch (Exception localException)
				{
					// ignored
				}
			}
			else
			{
				// After the retry fails, paired stays false, so PairTask polls until its time
				// limit and then reports failure.
				BtDataPool.getInstance().log( "配对失败");
				controller.setState(true);
			}
		} 
		else if (paramIntent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST"))
		{
			BluetoothDevice localBluetoothDevice1 = (BluetoothDevice)paramIntent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			if (!isPairingTarget(localBluetoothDevice1))
				return;
			try
			{
				// Pairing requests are answered with a different fixed PIN.
				PairingHelper.setPin(localBluetoothDevice1, "1234");
			}
			catch (Exception localThrowable) 
			{
				BtDataPool.getInstance().log( "密码错误");
			}
		}
	}
}
