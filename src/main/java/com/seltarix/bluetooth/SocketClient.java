/*
 * Plain TCP client that reports to an Android Handler. connect opens a socket to the host:port
 * held in the hb.terminal.tcp system property and starts a StreamReader thread on this instance,
 * and send or sendString write only while connected with a socket. The Handler gets state changes
 * as what 1 with the state in arg1, written data as what 3, and "toast" Bundle messages as what 5.
 */
package com.seltarix.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public final class SocketClient 
{
	static private String className = new Exception().getStackTrace()[0].getClassName();
	static String logTag = "<"+className+">";

	static private int counter = 0;
	// socket states
	private static int STATE_DISCONNECTED = 1;
	private static int STATE_CONNECTING = 2;
	private static int STATE_CONNECTED = 3;
  
	private static int flags = 0;

	private static int retryLimit = 1;

	private static final boolean debugEnabled = true;
	private String name;
	private String remoteAddress;
	private String[] channels;
	private int port;

	final Handler handler;
	private Thread thread = null;
	private Socket socket;
	InputStream inputStream;
	private OutputStream outputStream;
	boolean connected = false;
	private Context context;
	private static final int MAX_BUFFER_SIZE = 614400;
	private static final int BUFFER_SIZE = 256;
	private static final int POLL_INTERVAL = 500;

	private  Runnable readTask = new StreamReader(this);
	public int state = 0;

	/**
	 * Returns the index of the first 0x80 byte, and 0 when there is none, so a marker at index 0
	 * and no marker give the same result.
	 */
	private static int findMarker(byte[] data)
	{
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] == (byte) 0x80)
				return i;
		}

		return 0;
	}

	/**
	 * Appends each char as unpadded hex with no separator; chars 0x0A and 0x01 give "a1".
	 */
	private static String toHexString(char[] chars)
	{
		String str = "";
		for (int i = 0; ; i++)
		{
			if (i >= chars.length)
				return str;
			str = str + Integer.toHexString(chars[i]);
		}
	}

	// Set current state of the socket and pass it to the Handler.
	private synchronized void setState(int state) {
		this.state = state;  
	
		handler.obtainMessage(1, state, -1).sendToTarget();
	}
  
	 /**
	  * Returns 1 after a successful write, and 0 when not connected, with no socket, for empty
	  * data or when the write throws, since the exception is swallowed; on success the same array
	  * goes to the Handler as what 3.
	  */
	 private int send(byte[] data)
	  {
	    int i = 0;
	    if ((this.connected) && (this.socket != null) && (data.length > 0))
	      try
	      {
	        DataOutputStream dataOutputStream = new DataOutputStream(this.outputStream);
	        dataOutputStream.write(data);
	        this.handler.obtainMessage(3, -1, -1, data).sendToTarget();
	        i = 1;
	      }
	      catch (Exception e)
	      {
	      }
	    return i;
	  }
	  
	  /**
	   * Left-pads to four characters: "7" gives "0007" and "123" gives "0123"; an empty string or
	   * one of four or more characters comes back unchanged.
	   */
	  private static String padLeadingZeros(String value)
	  {
	    if (value.length() == 1)
	      return "000" + value;
	    if (value.length() == 2)
	      return "00" + value;
	    if (value.length() == 3)
	      return "0" + value;
	    return value;
	  }
	
	public SocketClient(Context context, Handler handler)
	  {
	    this.handler = handler;
	  }
	
	private SocketClient(Context context)
	{
		this.handler = null;
	}
	
	private synchronized int getState()
	  {
	        return this.state;
	  }
	  
	  private synchronized void startReader()
	  {
	    this.connected = true;
	    this.thread =  new Thread(this.readTask);
	    this.thread.start();
	  }

	  private void notifyConnectFailed()
	  {
	    setState(STATE_DISCONNECTED);
	    Message message = this.handler.obtainMessage(5);
	    Bundle bundle = new Bundle();
	    bundle.putString("toast", "Unable to connect device");
	    message.setData(bundle);
	    this.handler.sendMessage(message);
	  }

	  void notifyConnectionLost()
	  {
	    setState(STATE_DISCONNECTED);
	    Message message = this.handler.obtainMessage(5);
	    Bundle bundle = new Bundle();
	    bundle.putString("toast", "Device connection was lost");
	    message.setData(bundle);
	    this.handler.sendMessage(message);
	  }



	/**
	 * writeBytes keeps only the low eight bits of each char, so text outside Latin-1 is altered;
	 * returns 1 or 0 under the same rules as send and posts the String as what 3.
	 */
	public int sendString(String data)
	{
		int i = 0;
		
		if((this.connected) && (this.socket != null) && (data.length() > 0))
		{
			try 
			{
				DataOutputStream dataOutputStream = new DataOutputStream(this.outputStream);
				dataOutputStream.writeBytes(data);
				this.handler.obtainMessage(3, -1, -1, data).sendToTarget();
				i = 1;
			}
			catch (Exception e)
			{
				
			}
		}
		
		return i;
	}
	
	
	/**
	 * The Socket constructor blocks until the TCP connection is made or fails, so call this off
	 * the main thread; on an IOException the trace is printed, the state stays CONNECTING and
	 * false is returned.
	 */
	public boolean connect()
	{
		boolean isConn = false;

		try
		{
			setState(STATE_CONNECTING);

			String[] hostPort = System.getProperty("hb.terminal.tcp", "192.168.137.248:4000").split(":");
			socket = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));

			if(socket!= null)
			{
				this.outputStream = socket.getOutputStream();
				this.inputStream = socket.getInputStream();
				setState(STATE_CONNECTED);
				startReader();
				isConn = true;
			}
			else
			{
				setState(STATE_DISCONNECTED);
				Message message = this.handler.obtainMessage(5);
				Bundle bundle = new Bundle();
				bundle.putString("toast", "Unable to connect device");
				message.setData(bundle);
				this.handler.sendMessage(message);
			}				
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return isConn;
	}
	

	  /**
	   * Scans every address of every interface and keeps the last site-local one seen, so with
	   * several private addresses the one enumerated last wins; null when there is none or the
	   * interfaces cannot be listed.
	   */
	  private static String getLocalIpAddress()
	  {
	    try
	    {
	      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	      String address = null;
	      while (interfaces.hasMoreElements())
	      {
	        Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
	        while (addresses.hasMoreElements())
	        {
	          InetAddress inetAddress = addresses.nextElement();
	          if (inetAddress.isSiteLocalAddress())
	            address = inetAddress.getHostAddress();
	        }
	      }
	      return address;
	    }
	    catch (SocketException e)
	    {
	      Log.e(logTag, "exception:" + e.getMessage() + "\n");    
	      return null;
	    }

	}

	/**
	 * Closing the socket makes reads blocked on it throw; the thread is only dereferenced, not
	 * joined. Afterwards socket is null, so send and sendString return 0, and the reported state 0
	 * is none of the named state constants.
	 */
	public synchronized void disconnect()
	  {
	    try 
	    {
	    	if (this.socket != null)
	    	{
	    		this.socket.close();
	    		this.socket = null;
	    	}
		}
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
		
	    if (this.thread != null)
		{
			this.thread = null;
		}

		this.setState(0);
	  }

}
