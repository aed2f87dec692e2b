/*
 * Background reader for one BluetoothLink. It loops while the link is connected, blocks on the
 * input stream, and appends each chunk to the link's shared buffer under readLock so
 * BluetoothLink.read can drain it. The loop's result decides the cleanup: an IOException closes
 * the whole link, while a normal end, after connected turned false, closes only the input stream.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.os.AsyncTask;

import java.io.IOException;

class ReadTask extends AsyncTask< String, String, Integer> 
{
	final BluetoothLink link;
	final static int RET_TASK_ERROR = 1;
	final static int RET_TASK_DONE = 2;
	
	//----------------------------------------------------------------------------------------------
	ReadTask( BluetoothLink usLink)
	{
		link = usLink;
	}
	
	//----------------------------------------------------------------------------------------------
    @Override
	protected Integer doInBackground( String... params) 
    {
    	int bytesRead;
    	// One read returns at most 131072 bytes, well under the 1 MiB buffer, so a chunk always
    	// fits after a reset to 0.
    	byte[] tempBuffer = new byte[1024*128]; //temp buffer of 128KB
    	
    	
    	while(link.connected)
    	{
    		try 
    		{
    			bytesRead = link.input.read(tempBuffer);		
    		} 
    		catch (IOException e) 
    		{
    			return RET_TASK_ERROR;			
    		}
    		
    			// The lock is taken only after the blocking read, so read() never waits on the
    			// socket.
    			link.awaitLock(link.readLock);
    			link.bytesRead += bytesRead;
    			
    			/* If appending to buffer will put us over it's limit,
				   	overwrite the buffer starting from zero */
                if(link.bufferCount + bytesRead > (1024*1024))
                	link.bufferCount = 0;
                
                /* Copy tempBuffer contents to buffer at bufferCount */
                for(int i=0; i<bytesRead; i++)
                    link.buffer[link.bufferCount+i] = tempBuffer[i];
                    
                // Example: with 1,000,000 bytes unread and a 100,000-byte chunk, the sum 1,100,000
                // exceeds 1,048,576, so the chunk lands at 0..99,999, the older bytes are lost,
                // and bufferCount becomes 100,000.
                link.bufferCount += bytesRead;

                link.releaseLock(link.readLock);
	
    	}
    	return RET_TASK_DONE;
    }
	
	//----------------------------------------------------------------------------------------------
    public void finishRead(Integer result)
    {
        // Cleared first so that a later BluetoothLink.read on a connected link starts a new
        // reader.
        link.reading = false;
        if(RET_TASK_ERROR==result)
        {
        	// Reading failed with an IOException, so close the socket.
        	link.close();
        }
        else
        {
        	// no more data to read
        	try 
        	{
				link.input.close();
				link.input = null;
			} 
        	catch (IOException e1) 
        	{
				link.input = null;
			}
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onPostExecute(Integer result)
    {
        finishRead(result);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onPreExecute()
	{
    	link.reading = true;
    	// bufferCount starts at 0 so that data left by an earlier reader is not returned.
    	link.bufferCount = 0;
	}
};
