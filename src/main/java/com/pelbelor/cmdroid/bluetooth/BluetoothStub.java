package com.pelbelor.cmdroid.bluetooth;

/**
 * Empty class with no members.
 */
class BluetoothStub
{
}
