/*
 * Drives a BLE card reader through GattClient. connect opens the GATT link, picks one of two UUID
 * sets from the discovered services, enables notification and finds the write characteristic.
 * exchangeData then frames and writes an APDU and waits for the reply. All waits are busy loops on
 * fields changed by other threads: WaitLoop, posted to waitHandler, raises waitCount every 100 ms.
 * This class resets status, charNotified, response.status and GattClient.descriptorWritten and
 * then only reads them. Limits are counted in ticks: 150 (about 15 s) for connect, 100 for
 * disconnect and 1000 for an exchange. connect must succeed before sending, since sendCommand
 * writes through the writeCharacteristic that connect sets.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.seltarix.bluetooth.protocol.CardChannel;
import com.seltarix.bluetooth.protocol.CardReader;
import com.seltarix.bluetooth.protocol.CardRequest;
import com.seltarix.bluetooth.protocol.ReceiveBuffer;
import com.seltarix.busniess.SslChannel;
import com.seltarix.util.ByteUtil;

import java.util.List;

public final class BleTspChannel extends BaseChannel implements CardReader, CardChannel {

	private BluetoothGattService Writeservice;
	private static String TAG = "BLETSP";
	private static String NAME_KEY = "DEVICE_NAME";
	private static String ADDRESS_KEY = "DEVICE_ADDRESS";
	private String logTag = TAG;

	private Context context = null;
	
	private String address;
	
	private HandlerThread waitThread = null;
	private HandlerThread messageThread = null;
	private HandlerThread idleThread = null;
	
	private Handler waitHandler = null;
	private Handler messageHandler = null;
	
	Handler callbackHandler = null;
	
	private  static BluetoothGattCharacteristic notifyCharacteristic;
	/**
	 * Static and shared by all instances. It stays null until a connect finds a matching write
	 * characteristic.
	 */
	private  static BluetoothGattCharacteristic writeCharacteristic;
	
	private BluetoothGattService notifyService;
	
	static int sendCount;
	static int receiveCount;

	// connection state reported by the GATT client; 0 means connected, 1 disconnected
	int status = -1;
	public ReceiveBuffer response = new ReceiveBuffer();

	// ticks counted by the wait loop, one every 100 ms
	volatile int waitCount = 0;
	/**
	 * Tick limit for exchangeData. It is set to 1000 there, which is about 100 seconds.
	 */
	int waitLimit = 0;
	boolean waiting = false;
	private long startTime = 0L;
	private int repeatCount = 0;
	/**
	 * 0 selects the plain UUID constants and 1 the _2 forms. The value is decided by which notify
	 * service UUID connect matches first.
	 */
	private int uuidMode = 0;
	volatile boolean charNotified = false;
	private Runnable waitRunnable = new WaitLoop(this);

	
	/**
	 * Static, and replaced by each new instance's constructor.
	 */
	private static GattClient gattClient;
	public static CardRequest createDevice() {

		return null;
	}

	@Override
	public final int connect(CardRequest device) {
		
		if(!device.enabled){
			// Not enabled returns -2147479550. Already connected (state 0) returns 0 without any
			// GATT work.
			return -2147479550;
		}
		if (device.state != 0)
		{
			this.address = device.address;
			gattClient.connect(address);
			
			device.phase = 1;
			device.kind = 1;
			device.link = 2;
			waitCount = 0;
			waiting = true;
			charNotified = false;
			synchronized (waitHandler) {
				waitHandler.post(waitRunnable);
			}
			while (waitCount < 150) {
				if (status == 0) {
					gattClient.discoverServices();
					// Spins without sleeping until discovery is flagged or the ticks run out. The
					// services are inspected either way.
					while (!charNotified && waitCount < 150)
						;
					List<BluetoothGattService> gattServices = gattClient.getServices();
					Writeservice = null;
					notifyService = null;
					// The first matching service wins. NOTIFY_SERVICE_UUID sets uuidMode 0 and
					// NOTIFY_SERVICE_UUID_2 sets 1, and the match is stored in Writeservice.
					for (int i = 0; gattServices != null && i < gattServices.size(); i++)
						if (gattServices.get(i)
								.getUuid().equals(NOTIFY_SERVICE_UUID)) {
							Writeservice = gattServices.get(i);
							uuidMode = 0;
							break;
						} else if (gattServices.get(i)
								.getUuid().equals(NOTIFY_SERVICE_UUID_2)) {
							uuidMode = 1;
							Writeservice = gattServices.get(i);
							break;
						}

					if (Writeservice != null) {
						List<BluetoothGattCharacteristic> gattCharacteristics = Writeservice
								.getCharacteristics();
						int mm = gattCharacteristics.size();
						boolean isfind = false;
						int k;
						// By && and || precedence, each UUID is tied to its mode: mode 0 matches
						// NOTIFY_CHAR_UUID and mode 1 matches NOTIFY_CHAR_UUID_2.
						for (k = 0; k < mm; k++)
							if (uuidMode == 0
									&& gattCharacteristics
											.get(k).getUuid().equals(
											NOTIFY_CHAR_UUID)
									|| uuidMode == 1
									&& gattCharacteristics
											.get(k).getUuid().equals(
											NOTIFY_CHAR_UUID_2)) {
								isfind = true;
								break;
							}

						if (isfind) {
							// Or-ing with 16 makes property nonzero, so notification is enabled
							// whenever the characteristic was found.
							int property = gattCharacteristics
									.get(k).getProperties() | 16;
							if (property > 0) {
								Log.e("BLETSP", "enable notification k=" + k
										+ "UUId="
										+ gattCharacteristics
												.get(k).getUuid());
								// The flag is cleared before enabling, so the spin below waits for
								// this descriptor write rather than an earlier one.
								GattClient.descriptorWritten = false;
								BluetoothGattCharacteristic characteristic = gattCharacteristics
										.get(k);
								gattCharacteristics
										.get(k).getUuid();
								gattClient.enableNotification(characteristic, true);
								while (!GattClient.descriptorWritten
										&& waitCount < 150)
									;
							}
						}

						// Searches the same service list for WRITE_SERVICE_UUID, or
						// WRITE_SERVICE_UUID_2 when uuidMode is 1. The match is stored in
						// notifyService.
						for (k = 0; k < gattServices.size(); k++)
							if (uuidMode == 0
									&& gattServices
											.get(k).getUuid().equals(
											WRITE_SERVICE_UUID)
									|| uuidMode == 1
									&& gattServices
											.get(k).getUuid().equals(
											WRITE_SERVICE_UUID_2)) {
								notifyService = gattServices
										.get(k);
								break;
							}

						if (notifyService != null) {
							List<BluetoothGattCharacteristic> gattCharac_E = notifyService
									.getCharacteristics();
							mm = gattCharac_E.size();
							writeCharacteristic = null;
							for (k = 0; k < mm; k++)
								if ((uuidMode == 0 && gattCharac_E
										.get(k).getUuid().equals(WRITE_CHAR_UUID))
										|| (uuidMode == 1 && gattCharac_E
												.get(k).getUuid().equals(WRITE_CHAR_UUID_2))) {
									writeCharacteristic = gattCharac_E
											.get(k);
									break;
								}

							// The only success path. It stops the tick loop and copies status into
							// device.state before returning 0.
							if (writeCharacteristic != null) {
								waiting = false;
								waitHandler.removeCallbacks(waitRunnable);
								device.state = status;

								try {
									Thread.sleep(1000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								return 0;
							}
						}
					}

					// Reached when connected but a required service or characteristic was not
					// found.
					waiting = false;
					waitHandler.removeCallbacks(waitRunnable);
					device.state = status;
					disconnect(device);
					return Integer.MIN_VALUE;
				}

				try {
					Thread.sleep(5L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Reached when status never became 0 within 150 ticks.
			waiting = false;
			waitHandler.removeCallbacks(waitRunnable);
			gattClient.disconnect();
			device.state = status;
			return Integer.MIN_VALUE;
		}
		return 0;
	}

	@Override
	public final int exchange(CardRequest device, ReceiveBuffer response_out) {
		return exchangeData(device, false, "0000000000", response_out);
	}
	

	@Override
	public final synchronized int exchangeData(CardRequest device, boolean isSecretChannel , String apdu,ReceiveBuffer response_out)
	{
		startTime = System.currentTimeMillis();
		// response.status is the signal that a reply arrived. Clearing it first stops an earlier
		// reply from ending this wait.
		this.response.status = 0;
		receiveCount = 0;
		sendCount = 0;
		int ret = 0;
		currentApdu = apdu;
		if ((apdu.length() % 2 != 0) || (apdu.length() == 0))
			return Integer.MIN_VALUE;
		
		
		if (isSecretChannel) {
			String sDeApdu = SslChannel.getInstance().SSLEnApdu(apdu);
			if(sDeApdu == null){
				return Integer.MIN_VALUE;
			}
				
			sendCommand(sDeApdu);
		} else {
			sendCommand(apdu);
		}
		
		
		waitCount = 0;
		waiting = true;
		repeatCount = 0;
		waitHandler.post(waitRunnable);
		if((apdu.indexOf("7E4300000c") == -1) && (apdu.indexOf("7E400000") == -1) && 
				(apdu.indexOf("7E4B0200") == -1)){
			apdu.indexOf("7E41000011");
		}
		waitLimit = 1000;
		do {
			if(waitCount >= waitLimit){	
				Log.e(logTag, "=== 111 isWaitingTimes="+waitCount);
				waiting = false;
				waitHandler.removeCallbacks(waitRunnable);
				device.state = status;
				return Integer.MIN_VALUE;
			}
			
			if (this.response.status != 0) {
				// these status words make the command be sent again, at most three times
				if (((this.response.status == 27272)
						|| (this.response.status == 37889) || (this.response.status == 30976))
						&& (repeatCount < 3)) {
					Log.v(TAG, "iRepeatSendTimes1111=" + repeatCount);
					// Resetting waitCount gives each resend a fresh 1000-tick limit.
					waitCount = 0;
					this.response.status = 0;

					repeatCount++;

					if (isSecretChannel) {
						String sDeApdu = SslChannel.getInstance().SSLEnApdu(apdu);
						if(sDeApdu == null){
							return Integer.MIN_VALUE;
						}
							
						sendCommand(sDeApdu);
					} else {
						sendCommand(apdu);
					}
				} else {
					response_out.status = this.response.status;
					if (isSecretChannel) {
						// In secret mode the last two raw bytes are dropped before decryption. The
						// decrypted hex's final four digits become the status. For example,
						// "AABB9000" gives length 2 and status 0x9000. If decryption returns null,
						// length is 0 and the raw status is kept.
						response.length -= 2;
						byte[] retBuf = new byte[response.length];
						System.arraycopy(response.data, 0, retBuf, 0,
								response.length);
						String sResApdu = ByteUtil.toHex(retBuf);
						String spApdu = SslChannel.getInstance().SSLDecryptRes(sResApdu);
						if(spApdu == null){
							response_out.length = 0;
						}else{
							byte[] buf = ByteUtil.fromHex(spApdu);
		                    response_out.length = buf.length - 2;
		                    System.arraycopy(buf, 0, response_out.data, 0, response_out.length);
		                    response_out.status = Integer.parseInt(spApdu.substring(spApdu.length() - 4,spApdu.length()), 16);
							Log.e(logTag, "sDeRes=" + spApdu);
						}
					} else {
						
						// Copies the reply unchanged. response_out.data must hold at least
						// response.length bytes.
						response_out.length = response.length;
						System.arraycopy(response.data, 0, response_out.data, 0, response_out.length);
					}

					Log.e("sss", " ========002====== dev.iState = "
								+ device.state);
					
					
						
					Log.e("sss", " ========003====== dev.iState = "
								+ device.state);

					
					waiting = false;
					waitHandler.removeCallbacks(waitRunnable);
					return ret;
				}
			} 
			
			try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }	
		} while (status != 1);
		
		Log.e(logTag, "=== 111 mStatus = STATE_DISCONNECTED");
		response_out.status = -1;
		device.state = status;
		waiting = false;
		waitHandler.removeCallbacks(waitRunnable);
		return ret;
	}

	@Override
	public final int initDevices(CardRequest[] device)
	{
		device[1].mode = 2;
		device[1].enabled = true;

		return 0;
	}

	@Override
	public final void shutdown()
	{
		if (gattClient != null) {
			gattClient.close();
		}
		
		if (waitThread != null) {
			waitThread.quit();
			waitThread = null;
		}
		
		if (messageThread != null) {
			messageThread.quit();
			messageThread = null;
		}
		
		
		Log.e("sss", "----------3 关闭");
	}

	@Override
	public final int disconnect(CardRequest device) {
		device.phase = 0;
		
		waitCount = 0;
		waiting = true;
		
		synchronized (waitHandler) {
			waitHandler.post(waitRunnable);
		}

		gattClient.disconnect();
		
		while (waitCount < 100 && status != 1) {
			try{
				Thread.sleep(5);
			}catch (InterruptedException e){
				e.printStackTrace();
			}
		}

		waiting = false;
		waitHandler.removeCallbacks(waitRunnable);
		return 0;
	}

	
	
	/**
	 * tspWait runs the WaitLoop ticks. tspMessage backs messageHandler, a ChannelHandler that is
	 * passed to GattClient.getInstance.
	 */
	public BleTspChannel(Context konContext, Handler mainHandlerIn){
		super();
		context = konContext;
		callbackHandler = mainHandlerIn;
		
		waitThread = new HandlerThread("tspWait");
		waitThread.start();
		waitHandler = new Handler(waitThread.getLooper());
		
		messageThread = new HandlerThread("tspMessage");
		messageThread.start();
		messageHandler = new ChannelHandler(this, messageThread.getLooper());
		
		gattClient = GattClient.getInstance(context, messageHandler);
		

		
	}
	
	
	private String lastCommand;
	private String currentApdu = new String();
	private byte pendingBytes[];

	// builds a 10-byte header (type, little-endian payload length, reserved) followed by the payload
	private static byte[] buildPacket(String newApdu, int reserved) {
		// A null APDU gives a 10-byte header with type 98. "reset" gives type 111 with byte 8 set
		// to 16. Anything else gives type 111 with the payload length. For example, "00A4" becomes
		// 111, 2, eight zeros, then 0x00 0xA4.
		int commandType;
		if (newApdu == null) {
			commandType = 0;
		} else if (newApdu.equals("reset")) {
			commandType = 2;
		} else {
			commandType = 1;
		}

		int packetSize = 10;
		byte buffer[];
		if (commandType != 0 && commandType != 2) {
			buffer = new byte[packetSize + newApdu.length()/2];
		} else {
			buffer = new byte[packetSize];
		}

		switch (commandType) {
		case 1: {
			byte capdu[] = ByteUtil.fromHex(newApdu);

			System.arraycopy(capdu, 0, buffer, packetSize, capdu.length);
			buffer[0] = 111;
			buffer[1] = (byte) (newApdu.length() / 2 & 0xFF);
			buffer[2] = (byte) ((newApdu.length() / 2 & 0xFF00) >> 8);
			buffer[3] = (byte) ((newApdu.length() / 2 & 0xFF0000) >> 16);
			buffer[4] = (byte) ((newApdu.length() / 2 & 0xFF000000) >> 24);
			buffer[5] = 0;
			buffer[6] = 0;
			buffer[7] = 0;
			buffer[8] = 0;
			buffer[9] = 0;
			
			return buffer;
		}
		case 2:
			buffer[0] = 111;
			buffer[1] = 0;
			buffer[2] = 0;
			buffer[3] = 0;
			buffer[4] = 0;
			buffer[5] = 0;
			buffer[6] = 0;
			buffer[7] = 0;
			buffer[8] = 16;
			buffer[9] = 0;
			return buffer;
		default:
			Log.e("BLETSP", "Command type is icc Power On");
			buffer[0] = 98;
			buffer[1] = 0;
			buffer[2] = 0;
			buffer[3] = 0;
			buffer[4] = 0;
			buffer[5] = 0;
			buffer[6] = 0;
			buffer[7] = 0;
			buffer[8] = 0;
			buffer[9] = 0;
			return buffer;
		}
	}

	/**
	 * Two exact ten-byte strings are written raw, without a header. Commands up to 10 bytes frame
	 * to at most 20 bytes and go in one write. Longer commands are written in 20-byte pieces with
	 * a 20 ms pause before each. For example, a 30-byte command becomes a 40-byte packet sent as
	 * two writes.
	 */
	private void sendCommand(String newApdu) {
		currentApdu = newApdu;
		
		int sendLen = currentApdu.length() / 2;
		

		if (currentApdu.equals("62000000000000000000")
				|| currentApdu.equals("63000000000000000000")) {
			pendingBytes = ByteUtil.fromHex(currentApdu);
		}else {
			if(sendLen > 10){
				pendingBytes = buildPacket(currentApdu, 0);
				
				// longer packets are written in chunks of 20 bytes
				int k = pendingBytes.length / 20;
				if((pendingBytes.length % 20)!=0)
					k++;
				for (int i = 0; i < k; i++) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte[] capdu;
					// The last piece takes the remainder, so a 45-byte packet splits into 20, 20
					// and 5.
					if(i == k-1){
						capdu = new byte[pendingBytes.length - i * 20];
						System.arraycopy(pendingBytes, i*20, capdu, 0,pendingBytes.length - i * 20);
					}else{
						capdu = new byte[20];
						System.arraycopy(pendingBytes, i*20, capdu, 0,20);
					}
					writeCharacteristic.setValue(capdu);
					gattClient.writeCharacteristic(writeCharacteristic);
				}
				return;
			}else{
				pendingBytes = buildPacket(currentApdu, 0);
			}
			
		}
		writeCharacteristic.setValue(pendingBytes);
		gattClient.writeCharacteristic(writeCharacteristic);
	}
	
	
}
