/*
 * Adds String send and receive on top of BluetoothLink's byte methods.
 */
package com.pelbelor.cmdroid.bluetooth;

import java.io.UnsupportedEncodingException;

public final class BluetoothTextLink extends BluetoothLink
{
	/**
	 * Mode 1 turns writing or reading off; any other value, such as the default 2, lets data
	 * through.
	 */
	private byte writeMode = 2;
	private byte readMode  = 2;
	@SuppressWarnings("unused")
	private byte[] pendingData = null;
	
	protected String charset = null;
	
  //---------------------------------------------------------------------------------------
	public BluetoothTextLink(String address) 
	{
		super(address);
	}

  //---------------------------------------------------------------------------------------
	public int sendText(String usText)
	{
		int ret = 0;			
		// Mode 1 returns 0 without writing. Otherwise the text is encoded with charset, or with
		// the platform default when charset is null or unsupported.
		if ( 1 == writeMode )
			ret = 0;
		else if (  (charset!=null) )
		{ 
			try 
			{
				ret = write( usText.getBytes(charset));
			} 
			catch (UnsupportedEncodingException e) 
			{
				ret = write( usText.getBytes());
			}
		}
		else
		{
			ret = write(usText.getBytes());
		}

		return ret;
	}

  //---------------------------------------------------------------------------------------
	public String readText()
	{
		byte[] ret = null;
		ret = this.read();
		String result = null;
		// Decodes with the platform default charset whatever charset holds. Returns null when
		// read() had no data or readMode is 1.
		if(ret != null && 1 != this.readMode )
			result = new String(ret);

		return result;
	}
}
