/*
 * Holds one RFCOMM socket to a device address and moves raw bytes over it. connect() opens the
 * socket and its streams, and write() sends on the caller's thread. Reading is done by a ReadTask
 * that the first read() call starts; it copies incoming bytes into the shared 1 MiB buffer, and
 * later read() calls drain that buffer. read() and ReadTask take readLock, a one-permit
 * CountingLock acquired by spinning in awaitLock, around their use of buffer and bufferCount.
 * close() releases the streams and socket and clears connected, which the reader loop checks.
 */
package com.pelbelor.cmdroid.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class  BluetoothLink 
{

	/**
	 * Used with executeOnExecutor so a ReadTask that blocks for a long time does not hold up other
	 * AsyncTasks on the default serial executor.
	 */
	private static ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * ReadTask fills this from index 0 up to bufferCount and restarts at 0 when a chunk would pass
	 * 2^20 bytes.
	 */
	final byte[] buffer = new byte[1048576];  // 2^20
	int bufferCount = 0;
	boolean connected = false;
	
	private final static int sdkVersion = Build.VERSION.SDK_INT;
	
	private String address;
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	
	private BluetoothSocket socket = null;
	InputStream input = null;
	private OutputStream output = null;
	long bytesRead = 0;
	private long bytesWritten = 0;
	private long connectTime = 0;
	private long closeTime = 0;
	
	boolean reading = false;
	/**
	 * read() and ReadTask both hold this while copying between buffer and bufferCount.
	 */
	final CountingLock readLock = new CountingLock(1);  // 信号量，初始值为1
	
	private boolean closing = false;
	
	//--------------------------------------------------------------------------------------
	public BluetoothLink(String usAddress)
	{
		address = usAddress;		
	}

	
	//--------------------------------------------------------------------------------------
	void awaitLock(CountingLock cl)
	{
		// Spins with 2 ms sleeps instead of blocking, so the caller waits only while ReadTask
		// copies one chunk.
		while(!cl.tryAcquire())
			SystemClock.sleep(2);  // 休眠
	}
	
	//--------------------------------------------------------------------------------------
	final void releaseLock(CountingLock cl)
	{
		cl.release();
	}
	
	//--------------------------------------------------------------------------------------
	protected int write(byte[] data)
	{
		// Returns -2 when not connected, -3 when the write threw and the link was closed, and
		// otherwise the full array length.
		int len = -2;
		if (connected) 
		{
			try 
			{
				output.write(data);
				bytesWritten += data.length;
				len = data.length;
			} 
			catch (IOException e) 
			{
				close();
				len = -3;
			}
		} 
		return len;
	}

	//--------------------------------------------------------------------------------------
	public void close()
	{
		// Only a connected link is closed; if closing fails, the references are dropped and
		// connected still ends false.
		if (this.connected) 
		{
			try 
			{
				if(input != null)
					this.input.close();
				if(output != null)
					this.output.close();
				if(socket != null)
					this.socket.close();
				this.connected = false;
			} 
			catch (IOException e) 
			{
				this.input = null;
				this.output = null;
				this.socket = null;
				this.connected = false;
			} 
			finally 
			{
				closeTime = System.currentTimeMillis();
			}
		}
	}

	//--------------------------------------------------------------------------------------
	public final boolean connect() 
	{
		// This local shadows the field and becomes the return value.
		boolean connected = false;
		// A disabled adapter fails at once without touching any existing socket.
		if(this.adapter.isEnabled())
		{
			if (this.connected)
				this.close();
			
			// The device is looked up by address and a socket to a fixed service UUID is opened.
			// socket.connect() blocks, so this runs off the main thread through ConnectTask.
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			
			try 
			{
				// 创建通讯通道，到硬件的连接，返回BluetoothSocket
				this.socket = device.createRfcommSocketToServiceRecord(uuid);
				// BluetoothSocket提供了对称性，用于发起连接
				this.socket.connect();
				this.output = this.socket.getOutputStream(); //使用BluetoothSocket的InputStream和OutputStream处理流发送和接收数据
				this.input = this.socket.getInputStream();
				connected = true;
				this.connected = true;
				connectTime = System.currentTimeMillis();
			} 
			catch (IOException e) 
			{
				close();
				// close() skips a link that never connected, so the new socket is closed here.
				try
				{
					if(socket != null)
						this.socket.close();
				}
				catch (IOException closeError)
				{
				}
				connected = false;
			} 
			finally 
			{
				// closeTime is reset whether the attempt succeeds or fails.
				closeTime = 0;
			}
		}
		else
		{
			connected = false;
		}
		
		return connected;
	}

	//--------------------------------------------------------------------------------------
	public boolean isConnected()
	{
		return this.connected;
	}
	
	//--------------------------------------------------------------------------------------
	/*
	 * Returns null when not connected, when a background read was just started,
	 * or when no data has been buffered yet. Please try again later.
	 */
	protected synchronized final byte[] read() 
	{
		byte tempBuffer[] = null;
		// On a connected link the first call only starts the reader and returns null; reading
		// stays true until that ReadTask finishes.
		if (this.connected) 
		{
			if (!reading) 
			{
				// executeOnExecutor exists from API level 11; earlier platforms fall back to
				// execute.
				if(sdkVersion >= 11)
					new ReadTask(this).executeOnExecutor(EXECUTOR);
				else
					new ReadTask(this).execute("");
			} 
			else 
			{
				awaitLock(readLock);
				// Copies exactly bufferCount bytes out and empties the buffer under the lock, so
				// each byte is returned once.
				if (bufferCount > 0) 
				{
					tempBuffer = new byte[bufferCount];
					for (int i = 0; i < bufferCount; i++)
						tempBuffer[i] = buffer[i];
					
					bufferCount = 0;
				}
				releaseLock(readLock);
			}
		}
		
		return tempBuffer;
	}	
}
