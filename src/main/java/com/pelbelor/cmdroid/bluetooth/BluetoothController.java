/*
 * Drives one Bluetooth serial session and holds the state that the async steps share. start()
 * checks for an adapter and launches EnableTask, which chains into DiscoveryTask and then PairTask
 * or ConnectTask; each of these reads and writes this object's package fields. The broadcast
 * receivers built here report found devices, the end of discovery and bond changes back into those
 * same fields. The tasks call setState(true) on failure, and ConnectTask calls setState(false) on
 * success. Once ready, send() and receive() pass text through the BluetoothTextLink in link, and
 * either one drops ready when it finds the link down.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

public class BluetoothController 
{
	// remote device being paired
	BluetoothDevice pairingDevice = null;	
	public BluetoothTextLink link = null;
	/**
	 * EnableTask.onPreExecute raises connecting, and every setState call clears it.
	 */
	boolean connecting = false;	
	boolean paired = false;
	/**
	 * Only setState(false) sets ready; isReady() also needs a connected link.
	 */
	private boolean ready = false;
	//
	boolean scanStopped = false;
	/**
	 * Found devices keyed by address; each value is a table of string fields built by
	 * DeviceFoundReceiver.
	 */
	Hashtable scanResults = new Hashtable();
	ArrayList uuids = new ArrayList();
	
	/**
	 * Fields of the matched device, including MAC; DiscoveryTask reads MAC and BOND from it to
	 * choose between pairing and connecting.
	 */
	Hashtable deviceInfo = new Hashtable();
	
	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth; start, send, receive and
	 * isReady all check for that.
	 */
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	Context context = null;	

	BroadcastReceiver deviceFoundReceiver = new DeviceFoundReceiver( this);
	BroadcastReceiver discoveryFinishedReceiver = new DiscoveryFinishedReceiver( this);
	private BroadcastReceiver uuidReceiver = new UuidReceiver( this);
	protected boolean pinAttempted = false;
	BroadcastReceiver pairingReceiver = new BondStateReceiver( this);
	
	//-----------------------------------------------------------------------------------------------
	void setState( boolean usSetError)
	{
		// usSetError true clears paired and ready, and false sets both; either way connecting
		// ends.
		if(usSetError)
		{
			paired = false;
			ready = false;
			connecting = false;			
		}
		else
		{
			paired = true;
			ready = true;
			connecting = false;
		}
	}
	
	//---------------------------------------------------------------------------------------
	public int send( String usData)
	{
		int result = 0;
		// Result codes are -1 with no adapter or link, 0 for empty text, the write result (a byte
		// count, or -2/-3 on failure), and -100 when the link is down. usData must not be null.
		if ( null==adapter || null==link )
		{
			result = -1;
		}
		else if ( 0==usData.length() )
		{
			result = 0;  //
		}
		else if( link.isConnected() ) 
		{
			result = link.sendText( usData);
		}
		else
		{
			result = -100;
		}
		
		// Any negative result clears ready through setState(true), so isReady() turns false.
		if( result < 0 )
		{		
			BtDataPool.getInstance().log(  "发送数据失败，连接已中断，稍后会自动重连");
			this.setState( true);
		}
		
		return result;
	}
	
	//-----------------------------------------------------------------------------------------------
	protected void stopScan() 
	{
		// Setting the flag lets DiscoveryTask's polling loop exit; context must already have been
		// set by start().
		scanStopped = true;
		context.unregisterReceiver( deviceFoundReceiver);
		context.unregisterReceiver( discoveryFinishedReceiver);
	}
	
	//---------------------------------------------------------------------------------------
	public boolean start( Context usContext)
	{
		boolean ret = true;
		// The tasks use this context to register and unregister their receivers.
		context = usContext;
		if (adapter == null)
		{
			BtDataPool.getInstance().log( "无蓝牙设备");
			ret = false;
		} 
		else
		{
			// Returns true at once; enabling, scanning, pairing and connecting all run
			// asynchronously and report through the log and setState.
			new EnableTask( this).execute("");
		}
		
		return ret;
	}
	
	//---------------------------------------------------------------------------------------
	public void disconnect()
	{
		
		closeLink();
	}

	

	//-----------------------------------------------------------------------------------------------
	protected boolean connect( String usAddress)
	{
		boolean ret = true;
		// Runs on ConnectTask's background thread; the previous link is closed first so its socket
		// does not stay open.
		closeLink();
		
		link = new BluetoothTextLink( usAddress);
		if( link.connect() ) 
			ret = true;
    	else
    	{
    		// A failed link is dropped, so send and receive see null and return early.
    		link = null;
    		ret = false;
    	}
		
		return ret;
	}
	
	//---------------------------------------------------------------------------------------
	public String receive()
	{
		String ret = "";
		if ( null==adapter || null==link )
		{
			ret = "";
		}
		else if( link.isConnected()  )
		{
			// readText returns null when a background read was just started or nothing is
			// buffered; both cases become an empty string.
			ret = link.readText();
			if ( null==ret )
				ret = "";
		}
		else
		{
			// A down link is logged and clears ready, the same as in send.
			BtDataPool.getInstance().log( "读取数据失败，连接已中断，稍后会自动重连");
			setState( true);
			ret = "";
		} 
		
		return ret;
	}
	
	//-----------------------------------------------------------------------------------------------
	protected void closeLink()
	{
		if( this.link != null)
		{
			this.link.close();
			this.link = null;			
		}
	}
	
	//---------------------------------------------------------------------------------------
	public boolean isConnecting()
	{
		return this.connecting;
	}
	
	public boolean isReady()
	{
		// Both the ready flag and a live socket are required.
		if ( null==adapter || null==link || false==ready)
			return false;

		return  link.isConnected();
	}
	
}
