/*
 * First step of a run started by BluetoothController.start. It resets the controller's state and
 * tables, turns the adapter on if needed, and on success starts DiscoveryTask. Result 1 means the
 * adapter is on; 4 means it did not come on in time, and the run ends with setState(true).
 */
package com.pelbelor.cmdroid.bluetooth;

import android.os.AsyncTask;
import android.os.SystemClock;

class EnableTask extends AsyncTask<String, String, Integer>
{
	final BluetoothController controller;
	
	//----------------------------------------------------------------------------------------------
	EnableTask( BluetoothController usController)
	{
		controller = usController;
	}
	
	//----------------------------------------------------------------------------------------------
	protected Integer doInBackground(String[] params)
	{
    	int ret = 1;
    	int count = 15000;
        // enable() returns before the adapter is on, so the loop polls isEnabled every 150 ms for
        // up to 15000 ms, which is about 100 checks.
        if( !controller.adapter.isEnabled() ) // bluetooth not enable
        {
        	controller.adapter.enable();
            while( count > 0)
            {
            	if( controller.adapter.isEnabled() )
            	{    
            		BtDataPool.getInstance().log( "打开蓝牙成功");
            		break;
            	}
            	else
            	{
            		
            		count -= 150;
                	SystemClock.sleep( 150); 
            	}            	
            }
            // count reaches exactly 0 when enabling timed out
            if ( count > 0)
            	ret = 1;
            else
            	ret = 4;
        }
        else  // bluetooth has been enable
        {
    		BtDataPool.getInstance().log( "蓝牙已打开，准备扫描...");
            ret = 1;
        }
	    
        return ret;
	}

	//----------------------------------------------------------------------------------------------
    public void onEnableFinished( Integer result)
    {
    	if (4 == result)
    	{
			BtDataPool.getInstance().log( "蓝牙设备启动失败");
	    	controller.setState( true);
		} 
    	else if ( 1 == result)
    	{
			BtDataPool.getInstance().log( "开始扫描设备");
    		// DiscoveryTask is started from onPostExecute, on the main thread, once the adapter is
    		// on.
    		new DiscoveryTask( controller).execute("");
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onPostExecute( Integer result)
    {
    	onEnableFinished( result);
    }

    //----------------------------------------------------------------------------------------------
	@Override
	public void onPreExecute()
	{
		// Clears earlier results and state before a new run. connecting stays set until setState
		// ends the run; isReady() checks the link instead.
		controller.setState( true);
		// deviceInfo is emptied so that DiscoveryTask cannot see a MAC from an earlier run.
		controller.scanResults.clear();
		controller.deviceInfo.clear();
		controller.connecting = true;
	}
}
