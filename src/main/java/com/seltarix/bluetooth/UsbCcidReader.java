/*
 * Drives a USB smart-card reader with 10-byte CCID frames over bulk endpoints. The constructor
 * locates a matching device. Once permission is held, open picks the class-11 interface and its
 * bulk endpoints, opens and claims it, and sends power-on through transmit. transmit writes an
 * APDU as one frame or as tagged 54-byte chunks, then polls the bulk IN endpoint with a
 * UsbRequest. It passes each reply to parseResponse and sends continuation frames until the reply
 * is complete, with apduLength and receivedCount carrying state across blocks. close releases the
 * interface and the connection.
 */
package com.seltarix.bluetooth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.seltarix.bluetooth.protocol.BatchCallback;
import com.seltarix.bluetooth.protocol.CardReader;
import com.seltarix.bluetooth.protocol.CardRequest;
import com.seltarix.bluetooth.protocol.ReceiveBuffer;
import com.seltarix.util.ByteUtil;
import com.seltarix.logging.FileLogger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public final class UsbCcidReader extends BaseChannel
implements CardReader, BatchCallback {

	/**
	 * The top stack frame here is this class's static initializer, so logTag becomes
	 * "<com.seltarix.bluetooth.UsbCcidReader>".
	 */
	static private String className = new Exception().getStackTrace()[0].getClassName();
	static String logTag = "<"+className+">";

	// constants
	private static final String USB_PERMISSION_ACTION = "com.seltarix.app.USB_PERMISSION";
	private static final String USB_DEVICE_ATTACHED_ACTION = "com.seltarix.app.USB_DEVICE_ATTACHED";
  
	/**
	 * Package-visible so ApduSender can write through it; null until setupDevice opens the device,
	 * and transmit returns Integer.MIN_VALUE while it is null.
	 */
	UsbDeviceConnection connection;

	private int mode;


	/**
	 * This and usbDevice are static, so every instance shares the manager and the last matched
	 * device.
	 */
	private static UsbManager usbManager;
	private Context context;
	private static UsbDevice usbDevice;
	private UsbInterface usbInterface;
	UsbEndpoint outEndpoint = null;
	private UsbEndpoint inEndpoint;
	private UsbEndpoint intEndpoint;

	private PendingIntent permissionIntent;
	private Intent attachIntent;

	// thread variables
	private int ccidState;
	private HandlerThread ioThread ;
	private HandlerThread tspWaitThread = null;

	private Handler ioHandler;
	private Handler callbackHandler;
	private Handler waitHandler;
	private Runnable pollTask;
	private Runnable sendTask;

	/**
	 * Read by ApduSender; null selects the power-on frame and "reset" the continuation frame in
	 * buildCommand.
	 */
	public  String apduHex = "";

	// current usb operation variables
	private int pendingLength;
	private boolean running;
	private boolean connected;
	private CardRequest currentCommand = null;
	private String lastError;

	private int retryCount;
	private static int instanceCount;

	private HashMap deviceList = null;

	private int  messageType = 0;
	private boolean busy = false;
	/**
	 * apduLength and receivedCount persist between parseResponse calls so one reply can span
	 * several frames; both return to 0 when a type 0 or 2 block finishes a reply or when a length
	 * check fails.
	 */
	private int apduLength = 0;
	private int receivedCount = 0;

	/**
	 * Shared with StatusPoller, which loops while waitingForDevice is true and increments
	 * waitTimes; open zeroes the count and raises the flag.
	 */
	boolean waitingForDevice = false;
	int waitTimes = 0;
	
	/**
	 * Expects byte 0 to be 0x80, the payload length little-endian in bytes 1 to 4, a block type in
	 * byte 9 and the payload from byte 10, and appends that payload to response.data at
	 * receivedCount. Returns -1 for a bad frame, 0 once the reply is complete or for an unknown
	 * type, and otherwise how many bytes are still expected.
	 */
	private int parseResponse(byte[] cardResponse,ReceiveBuffer response)
	{
		String ccid_font;
		byte[] lenData = new byte[4];
		int packLen = 0;

		// Block types: 0 is a whole reply, 1 the first of several, 3 a middle one and 2 the last.
		messageType = cardResponse[9];
 
		ccid_font = ByteUtil.toHexString(cardResponse,1);
		
		FileLogger.writeLine(logTag +" ccid_font ="+ccid_font);

		if(ccid_font.equals("80"))
		{
			// the length field is little-endian, reverse it before parsing
			for(int i=0;i<4;i++)
				lenData[3-i] = cardResponse[1+i];

			// Example: bytes 1 to 4 of 36 00 00 00 become 00 00 00 36 in lenData and parse to 54;
			// parsing as a long keeps a large top byte from turning negative before the checks.
			long declaredLen = Long.parseLong(ByteUtil.toHex(lenData),16);
			// The payload must fit both in the frame after its 10-byte header and in the space
			// left in response.data past receivedCount, so the copies below stay in bounds.
			if(declaredLen > cardResponse.length - 10 || declaredLen > response.data.length - receivedCount)
			{
				FileLogger.writeLine(logTag+"return data length error "+declaredLen);
				apduLength = 0;
				receivedCount = 0;
				return -1;
			}
			packLen = (int) declaredLen;
			FileLogger.writeLine(logTag +" packLen ="+packLen);
			
			Log.e(logTag, "packLen ="+packLen);
		}
		else
		{
			FileLogger.writeLine(logTag+"return data error");
			return -1;
		}

		if(0 == messageType)//最后一包数据
		{
			// A single-block reply sets the length to packLen alone; the status comes from
			// ByteUtil.readSw over those bytes, and the length then drops by the two status bytes.
			System.arraycopy(cardResponse, 10,response.data ,receivedCount, packLen);
            
			response.length = packLen;
			response.status = ByteUtil.readSw(response.data,response.length);

			response.length -= 2;
			
			apduLength = 0;
			receivedCount = 0;
			
			return 0;
		}
		else if(1 == messageType)
		{
			Log.e(logTag, "000CMD_NUM ==1  APDU_LEN ="+apduLength+" RECV_COUNT="+receivedCount);
			if(0 == apduLength)
			{ 
				// Computed only on the first block, from frame bytes 11 and 12 read big-endian,
				// plus 1, 2 and 1: bytes 01 00 give 256 + 1 + 2 + 1 = 260.
				apduLength =  (cardResponse[11] & 0xFF) << 8;
				apduLength += (cardResponse[12] & 0xFF) + 1;
				apduLength += 2;
				apduLength+=1;
					
				FileLogger.writeLine(logTag +" APDU_LEN ="+apduLength);
			}
			
			System.arraycopy(cardResponse, 10,response.data ,receivedCount, packLen);
			FileLogger.writeLine(logTag +" recv ="+ByteUtil.toHexString(response.data ,receivedCount+packLen));
			receivedCount +=packLen;

			Log.e(logTag, "1111CMD_NUM ==1  APDU_LEN ="+apduLength+" RECV_COUNT="+receivedCount);
		}
		else if(2 == messageType)
		{
			System.arraycopy(cardResponse, 10,response.data ,receivedCount, packLen);
			FileLogger.writeLine(logTag +" recv ="+ByteUtil.toHexString(response.data,receivedCount+packLen-2));
			receivedCount +=packLen;
			
			// The last block makes response.length the total gathered over all blocks before the
			// two status bytes are taken off.
			response.length = receivedCount;
			response.status = ByteUtil.readSw(response.data,response.length);
			
			Log.e(logTag, "ret.SW = "+Integer.toHexString(response.status));
			FileLogger.writeLine(logTag +" ret.SW = "+Integer.toHexString(response.status));

			response.length -= 2;
			
			receivedCount = 0;
			apduLength = 0;
			
			return 0;
		}
		else if(3 == messageType)
		{
			System.arraycopy(cardResponse, 10,response.data ,receivedCount, packLen);
			FileLogger.writeLine(logTag +" recv ="+ByteUtil.toHexString(response.data,receivedCount+packLen));
			receivedCount +=packLen;
		}
		else
		{
			// Any other block type copies nothing and returns 0, which transmit treats as a
			// finished reply.
			return 0;
		}

		// Bytes still expected: with apduLength 260 and a first block of 54 bytes this returns 260
		// + 2 - 54 = 208, so transmit requests another block.
		return (apduLength + 2 - receivedCount);
	    }
	

	/**
	 * null gives a 10-byte power-on frame of type 0x62, "reset" a 10-byte type 0x6F frame with no
	 * payload and 0x10 in byte 8, and any other string an XfrBlock frame carrying the decoded APDU
	 * after the header; for "00A40400" the frame is 14 bytes with length bytes 04 00 00 00.
	 */
	static public byte[] buildCommand(String apduHex)
	{
		int commandType = 0;

		if (apduHex == null)
		{
			commandType = 0;
		} 
		else if(apduHex.equals("reset"))
			commandType = 2;
		else
			commandType = 1;

		int psize = 10;

		if (commandType == 0 || 2 == commandType)
			psize = 10;
		else
			psize = 10 + apduHex.length()/2;

		byte[] buffer = new byte[psize];

		Log.e(logTag, "Apdu data is " + apduHex);

		switch (commandType)
		{
			case 1:
				Log.e(logTag, "Command type is PC_RDR_XfrBlock");

				byte [] apduHexbyte = ByteUtil.hexToBytes(apduHex);
				
				long symbol = apduHex.length()/2;
				
				for(int i  = 0;i<apduHexbyte.length;i++)
					buffer[i+10] = apduHexbyte[i];
				
				buffer[0] = 0x6F;
				// The byte count goes little-endian into bytes 1 to 4: 300 bytes give 2C 01 00 00.
				buffer[1] = (byte) symbol;
				buffer[2] = (byte) (symbol >> 8);
				buffer[3] = (byte) (symbol >> 16);
				buffer[4] = (byte) (symbol >> 24);
				
				buffer[5] = 0;
				buffer[6] = 0;
				buffer[7] = 0;
				
				buffer[8] = 0;
				buffer[9] = 0;
				
				break;
			case 2:
				buffer[0] = 0x6F;
				buffer[1] = 0;
				buffer[2] = 0;
				buffer[3] = 0;
				buffer[4] = 0;
				
				buffer[5] = 0;
				buffer[6] = 0;
				buffer[7] = 0;
				
				buffer[8] = 0x10;
				buffer[9] = 0;

				break;
			default:
				Log.e(logTag, "Command type is icc Power On");
	
				buffer[0] = 0x62;
				buffer[1] = 0;
				buffer[2] = 0;
				buffer[3] = 0;
				buffer[4] = 0;
				
				buffer[5] = 0;
				buffer[6] = 0;
				buffer[7] = 0;
				
				buffer[8] = 0;
				buffer[9] = 0;
					
				break;
		}

		return buffer;
	}
	
	/**
	 * Builds the same frames as buildCommand, except that an XfrBlock frame puts slot into byte 8;
	 * transmit passes 1 for the first chunk of a long command, 3 for middle chunks and 2 for the
	 * last.
	 */
	static private byte[] buildCommandForSlot(String apduHex, int slot)
	{
		int commandType = 0;

		if (apduHex == null)
		{
			commandType = 0;
		} else if (apduHex.equals("reset"))
			commandType = 2;
		else
			commandType = 1;

		int psize = 10;

		if (commandType == 0 || 2 == commandType)
			psize = 10;
		else
			psize = 10 + apduHex.length() / 2;

		byte[] buffer = new byte[psize];

		Log.e(logTag, "Apdu data is " + apduHex);

		switch (commandType) {
		case 1:
			Log.e(logTag, "Command type is PC_RDR_XfrBlock");

			byte[] apduHexbyte = ByteUtil.hexToBytes(apduHex);

			long symbol = apduHex.length() / 2;

			for (int i = 0; i < apduHexbyte.length; i++)
				buffer[i + 10] = apduHexbyte[i];

			buffer[0] = 0x6F;
			buffer[1] = (byte) symbol;
			buffer[2] = (byte) (symbol >> 8);
			buffer[3] = (byte) (symbol >> 16);
			buffer[4] = (byte) (symbol >> 24);

			buffer[5] = 0; 
			buffer[6] = 0;
			buffer[7] = 0;

			buffer[8] = (byte) slot;
			buffer[9] = 0;

			break;
		case 2:
			buffer[0] = 0x6F;
			buffer[1] = 0;
			buffer[2] = 0;
			buffer[3] = 0;
			buffer[4] = 0;

			buffer[5] = 0;
			buffer[6] = 0;
			buffer[7] = 0;

			buffer[8] = 0x10;
			buffer[9] = 0;

			break;
		default:
			Log.e(logTag, "Command type is icc Power On");

			buffer[0] = 0x62;
			buffer[1] = 0;
			buffer[2] = 0;
			buffer[3] = 0;
			buffer[4] = 0;

			buffer[5] = 0;
			buffer[6] = 0;
			buffer[7] = 0;

			buffer[8] = 0;
			buffer[9] = 0;

			break;
		}

		return buffer;
	}

	/**
	 * Reads the attached USB devices once, after a 100 ms pause. It then keeps the
	 * first with vendor 0x14D6 and product 0x9103 or 0x9102; with no match, usbDevice keeps its
	 * previous value.
	 */
	private void findDevice  ()
	{
		  // The do-while(false) runs its body once; the sleep comes after the list is read.
		  do
		  {
			   deviceList = usbManager.getDeviceList();

			   if (deviceList.isEmpty()){
					Log.e(logTag, "usb dev list = null");
			   }
			   try {
				   Thread.sleep(100);
			   } catch (InterruptedException e) {
				   e.printStackTrace();
			   }
			}while (false);

			Iterator deviceIterator = deviceList.values().iterator();

			  while (deviceIterator.hasNext()) 
			  {
				  UsbDevice ud = (UsbDevice) deviceIterator.next();

				  Log.e(logTag, "vid: " + ud.getVendorId()+"   pid:"+ud.getProductId()+"   "+ud.getDeviceName());
				  if(ud.getVendorId() == 0x14D6 && ud.getProductId() == 0x9103 || (ud.getVendorId() == 0x14D6 && ud.getProductId() == 0x9102))
				  {
					  usbDevice = ud;
					  Log.e(logTag, "device Id  "+ud.getDeviceId());
					  Log.e(logTag, "device class  "+ud.getDeviceClass());
					  Log.e(logTag, "device Protocol  "+ud.getDeviceProtocol());
					  Log.e(logTag, "device sub class  "+ud.getDeviceSubclass());
					  
					  break;
				  }
			  }
	}



	
	/**
	 * Requires usbDevice to be non-null, which open checks before calling. If several interfaces
	 * have class 11 the last one is kept; with none, nothing is opened and connection keeps its
	 * value.
	 */
	private void setupDevice()
	{
		Log.e(logTag, "Interface count " + Integer.toString(usbDevice.getInterfaceCount()));
		boolean isFind = false;

		for(int i = 0;i<usbDevice.getInterfaceCount();i++)
		{
			UsbInterface iface =  usbDevice.getInterface(i);

			Log.e(logTag, "usbInterface is " + iface.getClass().toString());
		
			Log.e(logTag, "Id is " + Integer.toString(iface.getId()));
			Log.e(logTag, "Interface class is " + Integer.toString(iface.getInterfaceClass()));
			Log.e(logTag,"Interface sub class is "+Integer.toString(iface.getInterfaceSubclass()));
			Log.e(logTag, Integer.toString(iface.getInterfaceProtocol()));
			
			// CCID devices use USB interface class 11
			if(11 == iface.getInterfaceClass() )
			{
				Log.e(logTag, "Find My HB CCID device ");
				usbInterface = iface;
				isFind = true;
			}
			else
			{
				Log.e(logTag,"My HB CCID device not found ");
			}
		}

		if(!isFind)
		{
			Log.e(logTag, "Not find my device ");
			return;
		}

		int c = 0;
		
		c = usbInterface.getEndpointCount();
		
		Log.e(logTag, "EndpointCount = " + Integer.toString(c));
		
		// The last bulk OUT and the last bulk IN endpoint are kept; interrupt IN endpoints are
		// only logged.
		for (int k = 0; k < c; k++)
		{
			Log.e(logTag, "k = " + Integer.toString(k));

			UsbEndpoint e = usbInterface.getEndpoint(k);
			
			Log.e(logTag, "Type "+e.getType());
			Log.e(logTag, "direction "+e.getDirection());
			Log.e(logTag, "Attribute "+e.getAttributes());
			Log.e(logTag, "Address  "+e.getAddress());
			Log.e(logTag, "Interval  "+e.getInterval());
			Log.e(logTag, "Max  "+e.getMaxPacketSize());
			Log.e(logTag, "Class  "+e.getClass());

			if (e.getDirection() == UsbConstants.USB_DIR_OUT )
			{
				if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK )

				{
					Log.e(logTag, "outEndpoint ready");
					outEndpoint = e;
				}
			} 
			else if (e.getDirection() == UsbConstants.USB_DIR_IN)
			{
				if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
				{
					Log.e(logTag, "inEndpoint ready");
					inEndpoint = e;
				}
				else if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)
				{
					Log.e(logTag, "intEndPoint ready");
				}
			}
		}

		// A null result leaves connection null, so transmit refuses every exchange until a later
		// setup succeeds.
		connection = usbManager.openDevice(usbDevice);

		if (connection == null) 
		{
			Log.e(logTag, "usbManager openDevice fail");
			return;
		}

		Log.e(logTag, "usbDevice"+usbDevice.toString());

		// force set to true lets Android detach a kernel driver bound to the interface; the claim
		// result is only logged, so connection stays set even when the claim fails.
		Log.e(logTag, connection.claimInterface(usbInterface,
		              true) ? "claimInterface ok" : "claimInterface fail");
		
		Log.e(logTag, "usbInterface"+usbInterface.toString());

		return;

		}


	/**
	 * Calls findDevice once; with no USB device attached, usbDevice keeps its previous value.
	 */
	public UsbCcidReader(Context context, Handler handler) {
	      new StatusPoller( this );
		  new ApduSender(this);  
    	  Log.e(logTag, "OtgTsp");
    	  FileLogger.writeLine(logTag+"OtgTsp");
		  this.context = context;
		  // "usb" is the UsbManager system-service name, looked up through the application
		  // context.
		  usbManager = (UsbManager) this.context.getApplicationContext().getSystemService("usb");
	
		  findDevice();

		  tspWaitThread = new HandlerThread("tspWait");
	      tspWaitThread.start();
	      new Handler(tspWaitThread.getLooper());
    }

	    @Override
	    public final int open(CardRequest request) {
	        // A request that is not enabled gets this fixed code and is left untouched.
	        if (!request.enabled) {
	          return -2147479550;
	        }
	        // Marks the request as open; close sets state back to 0.
	        request.state = 1;
	        request.kind = 1;
	        request.priority = 2;
	        
           waitTimes = 0;
           waitingForDevice = true;

           Log.e(logTag, "  isWaitingTimes000="+waitTimes);

	        
	        // Setup and power-on happen only if a matching device is known and permission is
	        // already granted. The power-on result is not checked; with no device or no
	        // permission there is no connection, and the failure code is returned.
	        if(usbDevice!= null && (usbManager.hasPermission(usbDevice))) {
	        	FileLogger.writeLine(logTag +"  usbManager.hasPermission");
	        	Log.e(logTag, "  usbManager.hasPermission");
	        	setupDevice();
	        	transmit(null, false,  null, new ReceiveBuffer());
	          }
	        else
	        {
	        	Log.e(logTag, "  isWaitingTimes="+waitTimes);
	        	// -2147483648 is Integer.MIN_VALUE, the same failure value transmit returns.
	        	return -2147483648;
	        }
	        
	        return 0;
	    }


    /**
     * Returns 0 and leaves response untouched; transmit is what fills it.
     */
    @Override
    public final int getResult(CardRequest request, ReceiveBuffer response) {
        return 0;
    }
    
    /**
     * Synchronized so one exchange at a time uses the connection. Returns 0 once a reply
     * completes, and Integer.MIN_VALUE with no open connection, on a bad frame or after 10 failed
     * waits. A null apdu sends power-on and accepts the first read unparsed.
     */
    @Override
    public final synchronized int transmit(CardRequest cmd, boolean returnData,
			String apdu, ReceiveBuffer response) {
		
			int cmd_len;
	    	
	    	byte[] cardResponse = null;

			if (connection == null)
				return Integer.MIN_VALUE;

			// long commands are sent in chunks of 108 hex characters
			if(apdu !=  null && apdu.length()>108)
			{
				// Example: for 250 hex characters the frame at off 0 is tagged 1, the one at 108
				// is tagged 3, and the last 34 characters at 216 go out tagged 2. A 216-character
				// command sends only tags 1 and 2, and one of 108 or fewer takes the single-frame
				// path below.
				int off  = 0;

				do
				{
					byte[] sendData = null;
					if(apdu.length() - off <= 0)
					{
						break;
					}
					if(apdu.length() - off > 108)
					{
						if(off == 0)
				  		{
					  		sendData = buildCommandForSlot(apdu.substring(off, off+108),1);
				  		}
						else
							sendData = buildCommandForSlot(apdu.substring(off, off+108),3);
						
						String apdu_putch = ByteUtil.toHexString(sendData);
						
						Log.e(logTag, "Apdu to send is   " + apdu_putch);
				 	
						FileLogger.writeLine(logTag +" Apdu to send is   "+apdu_putch);
						
						connection.bulkTransfer(outEndpoint,sendData,sendData.length,3000);
					
						off +=108;

						// After each non-final chunk, one 64-byte read takes the reader's reply,
						// which is only logged.
						byte[] spart_c  = new byte[64];
						connection.bulkTransfer(inEndpoint,spart_c,spart_c.length,3000);
						FileLogger.writeLine(logTag +" receive  ="+ByteUtil.toHexString(spart_c, spart_c.length));
						Log.e(logTag, " receive  ="+ByteUtil.toHexString(spart_c, spart_c.length));
					}
					else
					{
						sendData = buildCommandForSlot(apdu.substring(off), 2);
						
						String apdu_putch = ByteUtil.toHexString(sendData);

						Log.e(logTag, "Apdu to send is   " + apdu_putch);
						
						FileLogger.writeLine(logTag +" Apdu to send is   "+apdu_putch);
						connection.bulkTransfer(outEndpoint,sendData,sendData.length,3000);
						
						break;
					}

				}
				while(true)
				;
			}
			else
			{
				byte[] sendData = null;

					sendData = buildCommand(apdu);
					
					String apdu_putch = ByteUtil.toHexString(sendData);
					
					Log.e(logTag, "Apdu to send is   " + apdu_putch);

					FileLogger.writeLine(logTag +" Apdu to send is   "+apdu_putch);

					connection.bulkTransfer(outEndpoint,sendData,sendData.length,3000);
			}
			
			// The read buffer holds one maximum-size IN packet plus 10 bytes.
			int inMax = inEndpoint.getMaxPacketSize() + 10;

			FileLogger.writeLine(logTag +" inMax  ="+inMax);

			  ByteBuffer buffer = ByteBuffer.allocate(inMax);
			  UsbRequest request = new UsbRequest();
			  boolean result = request.initialize(connection,
			  inEndpoint);

			  if(result == false)
			  {
				  Log.e(logTag, "usbRequest inEndpoint initialize fail");
			  }
			  
			  
			  // cout counts failed waits over the whole exchange, including continuation blocks,
			  // and is cleared only when the reply completes, so ten failures in total end the
			  // loop.
			  int  cout = 0;
			  while(cout < 10)
			  {
			  request.queue(buffer, inMax);

			  // requestWait blocks until some queued request on this connection completes; any
			  // request other than this one counts as a failed wait.
			  if(connection.requestWait() == request)
			  {
				  Log.e(logTag,"connection.requestWait() == usbRequest");
			  }
			  else
			  {
				  cout ++;
				  
				  try {
					  Thread.sleep(10);
				  } catch (InterruptedException e) {
					  e.printStackTrace();
				  }
				  
				  Log.e(logTag, "count  "+ cout);
				  
                  continue;
			  }
			  // array() returns the whole backing array, which is reused for every block of the
			  // reply.
			  cardResponse = buffer.array(); 
			  
			  // For power-on, the first completed read ends the loop without parsing, so response
			  // is not filled.
			  if(apdu != null)
			  {
				  if((cmd_len  =  parseResponse(cardResponse, response)) >0)
				  {
					  // more response data is pending, ask the reader for the next block
					  byte[] stand_reset = null;
					  // The continuation frame asks the reader for the next block; the loop then
					  // queues the request again to read it.
					  stand_reset = buildCommand("reset");

					  String stand_reset_str = ByteUtil.toHexString(stand_reset);
					  Log.e(logTag, "Apdu to send is   " + stand_reset_str);
					  FileLogger.writeLine(logTag +" Apdu to send is   "+stand_reset_str);
					  
					  connection.bulkTransfer(outEndpoint,stand_reset,stand_reset.length,3000);
				  }
				  else if(cmd_len  <0)
				  {
					  request.close();
					  return Integer.MIN_VALUE;
				  }
				  else
				  {
					  FileLogger.writeLine(logTag+" Response.sw  = "+response.status);
					  FileLogger.writeLine(logTag+" Response.data  = "+ByteUtil.toHexString(response.data  ,response.length));
					  cout =0;
					  break;
				  }
			  }
			  else
			  {
				  cout =0;
				  break;
			  }
			  
			  }
			  

			  request.close();

			  // Only a break leaves cout below 10; ten failed waits return Integer.MIN_VALUE.
			  if(cout<10)
				  return 0;
			 else
			  return Integer.MIN_VALUE;
			 


    }

    /**
     * Returns 0 without sending any of the requests.
     */
    @Override
    public final int transmitBatch(CardRequest[] requests) {
        return 0;
    }
    
   
    @Override
    public final void reset() {
    }

    /**
     * Closes the connection opened by open, if any; usbDevice stays set for the next open.
     */
    @Override
    public final int close(CardRequest request) {
        request.state = 0;

        if (tspWaitThread != null) {
            tspWaitThread.quit();
        }

        // The interface claimed in setupDevice is released before the connection closes.
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }

        tspWaitThread = null;

        return 0;
    }

    
    public final CardRequest getCommand() {
        return null;
    }


  }
