/*
 * Connects to a card device over classic Bluetooth through ConnectionService and exchanges framed
 * commands with it by polling. The constructor starts two HandlerThreads: one runs BondWaitTask as
 * a timing clock, and one runs TransportHandler, which writes state and received frames into this
 * object. connect() must succeed before transmit(), because transmit() only proceeds when state is
 * 3, and state is set by handler messages. Both methods busy-wait on the volatile fields
 * waitCount, waiting, state and receiveBuffer, which the other threads update. release() or
 * abortWait() ends any wait by pushing waitCount past every loop limit.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.seltarix.bluetooth.protocol.BatchCallback;
import com.seltarix.bluetooth.protocol.CardReader;
import com.seltarix.bluetooth.protocol.CardRequest;
import com.seltarix.bluetooth.protocol.ReceiveBuffer;
import com.seltarix.crypto.CryptoUtils;
import com.seltarix.util.ByteUtil;

import java.util.Arrays;

/**
 * 蓝牙基本操作类
 */
public final class BluetoothTransport extends BaseChannel implements CardReader,
                                                          BatchCallback {
	private static int stateOne = 1;
	private static int stateTwo = 2;
	private static int stateThree = 3;
	private static int stateFour = 4;
	private static int stateFive = 5;
	private static byte flagOne;
	private static byte flagTwo;
	private static byte flagThree;
	private static String TOAST_KEY = "toast";
	private static int countOne = 0;
	private static int countTwo = 0;
	private static int countThree = 0;
	private static int countFour = 0;
	private static int countFive = 0;
	private static int countSix = 0;
	private static byte byteOne = 0;
	private static byte byteTwo = 0;
	private static byte byteThree = 0;
	private static byte byteFour = 0;
	private static int counterSeven = 0;
	private static byte byteFive = 0;
	/**
	 * Length of the header that transmit() puts in front of each outgoing command and that
	 * TransportHandler strips from each incoming frame.
	 */
	public static int HEADER_SIZE = 10;

	/**
	 * In a static initializer, frame 0 of a fresh exception's stack trace is this class's own
	 * initializer, so this yields the fully qualified class name.
	 */
	private static String className = new Exception().getStackTrace()[0]
			.getClassName();
	/**
	 * Package-visible so that BondWaitTask and TransportHandler log under the same tag.
	 */
	static String logTag = "<" + className + ">";

	private boolean logging = true;

	private boolean flagR = true;
	private boolean flagS = true;
	
	private boolean verbose = true;

	boolean stopped = false;

	private boolean pending;

	/**
	 * Scratch header reused by every transmit() call and zero-filled each time, so no bytes carry
	 * over from a longer earlier length.
	 */
	private byte sendBuffer[] = new byte[HEADER_SIZE];

	private BluetoothAdapter adapter = null;
	private ConnectionService pairingHelper = null;

	/**
	 * Written by TransportHandler on the message thread and polled by transmit(); a non-zero
	 * status or retryCount means an answer has arrived.
	 */
	public ReceiveBuffer receiveBuffer = new ReceiveBuffer();
	/**
	 * Raised by BondWaitTask about every 100 ms while the device is bonded, which makes it the
	 * timeout clock for connect (60) and transmit (200).
	 */
	volatile int waitCount = 0;
	/**
	 * Keeps BondWaitTask looping; each wait clears it on every exit path so the task can finish.
	 */
	volatile boolean waiting = false;
	private HandlerThread waitThread = null;
	private HandlerThread messageThread = null;
	private Handler waitHandler = null;
	private Handler messageHandler = null;
	/**
	 * Read by BondWaitTask for the bond state, so connect() must set it before the task is posted.
	 */
	BluetoothDevice device;
	/**
	 * Connection state pushed by TransportHandler (message 1); 3 is the only value transmit()
	 * accepts.
	 */
	volatile int state = 0;
	/**
	 * Also used by TransportHandler to show toasts.
	 */
	Context context = null;
    private long startTime = 0;	
    private long elapsedTime = 0;
    

    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the task that was posted.
     */
    private Runnable waitRunnable = new BondWaitTask(this);
    
	public BluetoothTransport(Context context, CardRequest dev) {
		this.context = context;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter the constructor stops here, and no threads or helper are
		// created.
		if (adapter == null){
			return;
		}

		if (!adapter.isEnabled()) {
			adapter.enable();
		}

		// The wait thread runs BondWaitTask, so its 100 ms sleeps never block the caller's polling
		// loop.
		waitThread = new HandlerThread("tspWait");
		waitThread.start();
		waitHandler = new Handler(waitThread.getLooper());

		messageThread = new HandlerThread("tspMessage");
		messageThread.start();
		// Messages from ConnectionService arrive on their own thread and update state and
		// receiveBuffer, which the polling loops then see.
		messageHandler = new TransportHandler(this, messageThread.getLooper(), dev);
		pairingHelper = new ConnectionService(context, messageHandler);
		
		dev.status = 1;
	}
	
 /**
  * XOR of size bytes starting at offset; for example 0x01, 0x02 and 0x04 give 0x07, and size 0
  * gives 0.
  */
 private static byte xorChecksum(byte[] data, int offset, int size) {
    if (data == null) {
      throw new NullPointerException();
    }
    byte result = 0;

    for (int i = 0; i < size; i++) {
      result ^= data[i + offset];
    }
    return result;
  }
 
/**
   * Encrypts a hex payload with the given key.
   * @param payment hex payload to encrypt
   * @param key Key
   * @param padding whether the payload length is prepended and the result prefixed with "01"
   * @return encrypted text
   */
  private static String buildEncrypted(String payment, String key, boolean padding) {
      // The byte count (hex characters / 2, so "A1B2C3" gives 3) is formatted by intToHex with
      // width 4 and encrypted together with the payload.
      if (padding) {
          String length = ByteUtil.intToHex(payment.length() / 2, 4);
          return "01" +
              CryptoUtils.tripleDesEncrypt(key, length + payment, true, false, false);
      } else {
          return CryptoUtils.tripleDesEncrypt(key, payment, true, false, false);
      }
  }

	/**
	 * Returns -2147479550 for a disabled entry, 0 when the helper reaches state 3,
	 * Integer.MIN_VALUE when it falls back to state 0 or 1, and 1 when waitCount reaches 60 first.
	 */
	@Override
	public final int connect(CardRequest dev) {
		if (dev.enabled == false) {
			return -2147479550;
		}

		dev.status = 1;
		dev.power = 1;
		dev.mode = 2;
		device = adapter.getRemoteDevice(dev.address);
		// Resetting the counter before posting the task makes each wait start its timeout from
		// zero.
		waitCount = 0;
		waiting = true;
		pairingHelper.connect(device);

		synchronized (waitHandler) {
			waitHandler.post(waitRunnable);
		}

		while (waitCount < 60) {
			if (pairingHelper.state == 3)
			{
				waiting = false;
				waitHandler.removeCallbacks(waitRunnable);

				dev.state = pairingHelper.state;
				return 0;
			}
			// States 0 and 1 are treated as a failed attempt and end the wait at once, without
			// using up the timeout.
			if (pairingHelper.state == 1
					|| pairingHelper.state == 0) {
				waiting = false;
				waitHandler.removeCallbacks(waitRunnable);
				dev.state = pairingHelper.state;
				return Integer.MIN_VALUE;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// On timeout the task is still stopped and the helper's last state is reported in
		// dev.state.
		waiting = false;
		waitHandler.removeCallbacks(waitRunnable);
		dev.state = pairingHelper.state;

		return 1;
	}

	/**
	 * Sends a fixed five-byte zero command (ten hex digits).
	 */
	@Override
	public final int transmit(CardRequest dev, ReceiveBuffer rcvbuff) {
		return transmit(dev, false, "0000000000", rcvbuff);
	}

	/**
	 * Requires state 3; the result arrives in rcvbuff, with 0 for an answer, Integer.MIN_VALUE if
	 * the link is not or no longer in state 3, and 1 once waitCount reaches 200.
	 */
	@Override
	public final int transmit(CardRequest dev, boolean bActive, String command,
			ReceiveBuffer rcvbuff) {
		if (state != 3)
		{
			dev.state = state;
			return Integer.MIN_VALUE;
		}
		if(verbose) ByteUtil.trace("(phone->key):",command);
			
		// frame header: 0x6F marker followed by the encoded command length
		byte[] key = ByteUtil.intToBytes(command.length() / 2);
		Arrays.fill(sendBuffer, (byte) 0);
		sendBuffer[0] = 0x6F;
		for (int i = 0; i < key.length; i++) {
			sendBuffer[i + 1] = key[i];
		}
		byte[] buff = ByteUtil.hexToBytes(command);
		// The frame is the header plus the command bytes; for example "00A40400" is 4 bytes, so
		// the frame is 14 bytes with the command at offset 10.
		byte[] DataSnd = new byte[(command.length() / 2 + HEADER_SIZE)];
		System.arraycopy(sendBuffer, 0, DataSnd, 0, HEADER_SIZE);
		System.arraycopy(buff, 0, DataSnd, HEADER_SIZE, command.length() / 2);

		if (logging) {
			String SendStr = ByteUtil.bytesToHex(DataSnd);
			Log.d(logTag, "SendStr=" + SendStr);
		}

		startTime = System.currentTimeMillis();
		// Clearing both signals before writing ensures that a value left from the previous answer
		// can't end this wait early.
		receiveBuffer.status = 0;
		receiveBuffer.retryCount = 0;
		pairingHelper.write(DataSnd);
		waitCount = 0;
		waiting = true;
		synchronized (waitHandler) {
			waitHandler.post(waitRunnable);
		}
		while (waitCount < 200) {
			if (receiveBuffer.status != 0) {
				elapsedTime = System.currentTimeMillis() - startTime;
				if (state != 3) {
					dev.state = state;
					return Integer.MIN_VALUE;
				}

				// Only the data length is copied into rcvbuff, but TransportHandler has already
				// removed the two status bytes from length, so length+2 in the logs includes them.
				rcvbuff.status = receiveBuffer.status;
				rcvbuff.length = receiveBuffer.length;
				System.arraycopy(receiveBuffer.data, 0, rcvbuff.data, 0,
						rcvbuff.length);
				dev.state = state;
				waiting = false;
				waitHandler.removeCallbacks(waitRunnable);
				if (logging) {
					String rCVStr = ByteUtil.bytesToHex(rcvbuff.data,
							rcvbuff.length + 2);
					Log.d(logTag, "RcvStr=" + rCVStr + "  SW ="
							+ ByteUtil.intToHex(rcvbuff.status, 4));
				}
				if (verbose) {
					 ByteUtil.trace("(key->phone):",ByteUtil.bytesToHex(receiveBuffer.data,receiveBuffer.length+2));
				}				
				return 0;
			}
			// A non-zero retryCount also ends the wait as success; in that case only retryCount is
			// copied to rcvbuff.
			if (receiveBuffer.retryCount != 0) {
				elapsedTime = System.currentTimeMillis() - startTime;

				if (state != 3) {
					dev.state = state;
					return Integer.MIN_VALUE;
				}

				rcvbuff.retryCount = receiveBuffer.retryCount;

				dev.state = state;

				waiting = false;
				waitHandler.removeCallbacks(waitRunnable);

				if (logging) {
					Log.d(logTag, "RcvStr=  SW2 ="
							+ receiveBuffer.retryCount);
				}
				return 0;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		waiting = false;
		waitHandler.removeCallbacks(waitRunnable);
		dev.state = state;

		return 1;
	}

	/**
	 * Marks the second entry as type 0x100, the value DeviceManager routes to this class.
	 */
	@Override
	public final int configure(CardRequest devlst[]) {
		devlst[1].type = 0x100;
		devlst[1].enabled = true;
		return 0;
	}

	/**
	 * Stops the helper and both threads; setting waitCount to 1000 makes any loop still polling in
	 * connect or transmit exit as a timeout.
	 */
	@Override
	public final void release() {
		if (this.pairingHelper != null) {
			pairingHelper.stop();
		}
		if (waitThread != null) {
			waitThread.quit();
			waitThread = null;
		}
		if (messageThread != null) {
			messageThread.quit();
			messageThread = null;
		}

		waitCount = 1000;
		waitHandler.removeCallbacks(waitRunnable);

	}

	/**
	 * Always returns 0; dev.state is reset only when a helper exists.
	 */
	@Override
	public final int disconnect(CardRequest dev) {
		dev.status = 0;
		if (pairingHelper != null) {
			pairingHelper.stop();
			dev.state = 0;
		}
		return 0;
	}
	
	/**
	 * Ends a pending connect or transmit wait from another thread in the same way release() does,
	 * but leaves the threads running.
	 */
	public final void abortWait() {
	  waitCount = 1000;
	  waitHandler.removeCallbacks(waitRunnable);
	}
}
