/*
 * Drives a card-reader link over a SocketClient by turning each request into a blocking wait.
 * connect and sendData post a TimeoutCounter to the tspWait thread, which raises waitCount every
 * 50 ms while waiting is true. They then poll every 5 ms until a result appears or the count
 * reaches its limit. MessageHandler runs on the tspMessage thread and fills state and
 * receiveBuffer from the client's messages, and that is how the polling loops learn of a
 * connection or a reply.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.seltarix.bluetooth.protocol.BatchCallback;
import com.seltarix.bluetooth.protocol.CardReader;
import com.seltarix.bluetooth.protocol.CardRequest;
import com.seltarix.bluetooth.protocol.ReceiveBuffer;
import com.seltarix.util.ByteUtil;

import java.util.Arrays;

public final class BluetoothTransport2 extends BaseChannel implements CardReader, BatchCallback
{
    private static final boolean DEBUG = true;
    
    private boolean debugLog = true;
    private boolean verbose = debugLog | DEBUG;
    private boolean traceEnabled = verbose | DEBUG;    
    private static int STATE_IDLE = 1;
    private static int STATE_CONNECTING = 2;
    private static int STATE_CONNECTED = 3;
    private static int STATE_SENDING = 4;
    private static int STATE_ERROR = 5;
    private static String TOAST_KEY = "toast";
    /**
     * MessageHandler matches on the literal values 1, 2 and 5, so these codes must stay in step
     * with its cases.
     */
    private static int MSG_STATE = 1;
    private static int MSG_DATA = 2;
    private static int MSG_CONNECTED = 3;
    private static int MSG_DISCONNECTED = 4;
    private static int MSG_TOAST = 5;
    private static int MSG_ERROR = 6;
    private static int MSG_TIMEOUT = 7;
    private static int MSG_RETRY = 8;
    private static int MSG_CANCEL = 9;
    private static int HEADER_SIZE = 10;
    private BluetoothAdapter adapter;
    private boolean initialized;
    private boolean running;
    private byte[] sendBuffer = new byte[HEADER_SIZE];
    private SocketClient connection = null;
    /**
     * MessageHandler writes this on the message thread and sendData's loop polls it; a status of 0
     * means no reply has arrived yet.
     */
    public ReceiveBuffer receiveBuffer = new ReceiveBuffer();
    int waitCount = 0;
    boolean waiting = false;
    private HandlerThread waitThread = null;
    private HandlerThread messageThread = null;
    private Handler waitHandler = null;
    private Handler messageHandler = null;
    /**
     * MessageHandler sets this from MSG_STATE messages, and sendData only sends when it equals 3.
     */
    int state = 0;
    Context context = null;
    private Runnable waitTask;

    
    private static String CLASS_NAME;
    private static String TAG;
    static{
    	// Element 0 of a trace taken inside the static initializer is this class's own frame, so
    	// this gives the fully qualified class name used in TAG.
    	CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
        TAG = "<" + CLASS_NAME + ">";
	}
    
    
    @Override
    public final int connect(CardRequest paramCardRequest)
    {
        if (!paramCardRequest.enabled)
            return -2147479550;
        paramCardRequest.operation = 1;
        paramCardRequest.cardType = 1;
        paramCardRequest.protocol = 2; // 协议类型
        this.waitCount = 0;
        this.waiting = true;  
        // disconnect sets the client to null, so a new one is built here and wired to the same
        // message handler.
        if (connection == null){
        	connection = new SocketClient(context, messageHandler);
        }
        connection.connect();
        
        // Starts the tick counter; each tick is 50 ms, so the 100-tick limit below allows about 5
        // seconds.
        synchronized(waitHandler){
        	waitHandler.post(waitTask) ;
        }
        
        
        while (waitCount < 100)
        {
            // This reads the client's own state, not this.state, which MessageHandler updates
            // separately.
            if (connection.state == 3)
            {
                this.waiting = false;
            	// Clearing waiting ends the counter's loop; removeCallbacks drops the task if it
            	// has not started yet.
            	waitHandler.removeCallbacks(waitTask);
                paramCardRequest.status = connection.state;
                return 0;
            }
            try{
            	Thread.sleep(5);           	
            }catch(InterruptedException ex){

            	ex.printStackTrace() ;
            }
        }
        this.waiting = false;
        waitHandler.removeCallbacks(waitTask);
        paramCardRequest.status = connection.state;
        return -2147483648;
    }

    public BluetoothTransport2(Context paramContext)
    {
    	this.context = paramContext ;
    	// Each HandlerThread must be started before getLooper is called, and messageHandler must
    	// exist before the SocketClient that posts to it.
    	waitTask = new TimeoutCounter(this);
    	waitThread = new HandlerThread("tspWait") ;
    	waitThread.start() ;
    	waitHandler = new Handler(waitThread.getLooper()) ;
    	
    	messageThread = new HandlerThread("tspMessage") ;
    	messageThread.start() ;
    	messageHandler = new MessageHandler(this, messageThread.getLooper() ) ;
        connection = new SocketClient(paramContext, messageHandler);
    }


    @Override
    public final int sendCommand(CardRequest paramCardRequest, ReceiveBuffer receiveBuffer)
    {
    	return  sendData(paramCardRequest, false, "0000000000", receiveBuffer);
    }


	@Override
	public final int sendData(CardRequest paramCardRequest, boolean paramBoolean, String apdu, ReceiveBuffer buffer) {
		if (this.state == 3)
        {
            // Example: sendCommand passes "0000000000", which is 10 hex digits, so len is 5 and
            // tmp_buff is 15 bytes: byte 111, then the bytes of len, zero padding up to 10, then
            // the decoded data.
            int len = apdu.length() / 2;
    		byte[] paramBArrayTarget = ByteUtil.intToBytes(len);
			Arrays.fill(this.sendBuffer, (byte) 0);
			sendBuffer[0] = (byte) 111;
			for (int i = 0; i < paramBArrayTarget.length; i++) {
				sendBuffer[i + 1] = paramBArrayTarget[i];
			}
			byte[] paramBArraySource = ByteUtil.hexToBytes(apdu);
			byte[] tmp_buff = new byte[HEADER_SIZE + len];
			System.arraycopy(sendBuffer, 0, tmp_buff, 0, HEADER_SIZE);
			System.arraycopy(paramBArraySource, 0, tmp_buff, HEADER_SIZE, apdu.length() / 2);
            if (debugLog){
            	String str_buf = ByteUtil.bytesToHex(tmp_buff);
            	Log.d(TAG, "SendStr=" + str_buf);
            }
			// Reset before sending so the loop below reacts only to a reply that MessageHandler
			// stores after this point.
			this.receiveBuffer.status = 0;
            connection.sendString(apdu);    		
            this.waitCount = 0;
            this.waiting = true;
            
            synchronized(waitHandler){
            	waitHandler.post(waitTask) ;
            }
            
            //等待25s
            while (this.waitCount < 500)
            {
				// MessageHandler has set status to the checksum result and has already trimmed two
				// bytes from length, so only the remaining bytes are copied into the caller's
				// buffer.
				if (this.receiveBuffer.status != 0) {
					buffer.status = receiveBuffer.status;
					buffer.length = receiveBuffer.length;
					System.arraycopy(receiveBuffer.data, 0, buffer.data, 0, buffer.length);
					paramCardRequest.status = this.state;
                    this.waiting = false;
                    this.waitHandler.removeCallbacks(waitTask) ;
					if (debugLog) {
						String str_buf = ByteUtil.bytesToHex(buffer.data, buffer.length+2);
						Log.d(TAG, "RcvStr=" + str_buf);
					}
               	 	return 0;
                }
                
				try{
                	Thread.sleep(5);           	
                }catch(InterruptedException ex){

                	ex.printStackTrace() ;
                }
            }
            this.waiting = false;
            this.waitHandler.removeCallbacks(waitTask) ;
        }
		
		// Reached when state is not 3, or when 500 ticks (about 25 s) pass with no reply; the
		// request gets the current state and the method returns -2147483648.
		paramCardRequest.status = this.state;
        return -2147483648;		
	}


    @Override
    public final int configure(CardRequest[] genericcardparams)
    {
        // Only element 1 is changed, so the array needs at least two entries; 128 * 1024 sets a
        // limit of 131072.
        genericcardparams[1].maxLength = (128 * 1024);
        genericcardparams[1].enabled = true;
        return 0;
    }

    @Override
    public final void release()
    {
        // Unlike disconnect, this keeps the client object, and then it quits both looper threads.
        if (connection != null){
        	connection.disconnect();
        }
        if(waitThread!=null){
        	waitThread.quit() ;
        	waitThread = null ;
        }
        
        if(messageThread!=null){
        	messageThread.quit() ;
        	messageThread = null ;
        }
    }
    
    @Override
    public final int disconnect(CardRequest paramCardRequest)
    {
        paramCardRequest.operation = 0;
        if (connection != null)
        {
            connection.disconnect();
            connection = null;
        }
        return 0;
    }

}
