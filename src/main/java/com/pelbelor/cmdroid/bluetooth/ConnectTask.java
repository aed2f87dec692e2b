/*
 * Connects the controller's link to one address off the main thread, then records success as
 * setState(false) and failure as setState(true). doInBackground reports 2 for a connected link and
 * 1 otherwise.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.os.AsyncTask;

class ConnectTask extends AsyncTask<String, String, Integer> 
{
	final BluetoothController controller;
	
	//----------------------------------------------------------------------------------------------
	ConnectTask( BluetoothController usController)
	{
		controller = usController;
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	protected Integer doInBackground(String[] params)
	{
		int ret = 0;
		// params[0] is the device address; controller.connect blocks until the socket connects or
		// fails.
		if (controller.connect( params[0])) 
		{
			ret = 2;
		} 
		else 
		{
			ret = 1;
		}
		return ret;
	}
	
	//----------------------------------------------------------------------------------------------
	public void onConnectFinished( Integer result)
	{
		// Only 2 counts as success; any other value marks the run failed.
		if(2 == result)
		{
	    	controller.setState( false);
			BtDataPool.getInstance().log( "连接设备成功");
		} 
		else 
		{
	    	controller.setState( true);
			BtDataPool.getInstance().log( "连接设备失败");
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onPostExecute( Integer result)
	{
		onConnectFinished( result);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onPreExecute()
	{
		BtDataPool.getInstance().log( "正在连接设备...");
	}
}
