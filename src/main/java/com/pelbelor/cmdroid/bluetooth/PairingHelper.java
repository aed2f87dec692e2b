/*
 * Hands bonding, PIN and unbonding requests straight to the BluetoothDevice and returns its
 * boolean result unchanged.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Bonding calls of PairTask and BondStateReceiver, each handed on to the device.
 */
class PairingHelper
{
	static boolean createBond(BluetoothDevice device)
	{
		return device.createBond();
	}

	static boolean setPin(BluetoothDevice device, String pin)
	{
		// The PIN is encoded with the platform default charset, and a null pin throws before the
		// device is reached.
		return device.setPin(pin.getBytes());
	}

	static boolean removeBond(BluetoothDevice device)
	{
		return device.removeBond();
	}
}
