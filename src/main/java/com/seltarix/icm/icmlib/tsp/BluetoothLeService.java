/*
 * Wraps a single Android BLE GATT client connection and reports its events to the caller's Handler
 * as messages. connect() closes any earlier GATT, opens a new one and posts message 1 with
 * STATE_CONNECTING. The callback later posts message 1 with the connected or disconnected state, 6
 * after service discovery, 2 with each received value and 3 with each write status. Requests such
 * as read, write and discovery only start work, and their results come back through those
 * messages. getServices stays empty until discovery finishes, so doDiscoverServices has to follow
 * the connected message before any service lookup. mBluetoothGatt is the one shared handle that
 * close() releases and sets to null.
 */
package com.seltarix.icm.icmlib.tsp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seltarix.icm.icmlib.utils.PubUtils;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeService {
	/**
	 * The exception is created inside this class's static initializer, so its top stack frame
	 * gives this class's fully qualified name.
	 */
	private static String CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
	private static String TAG = "<" + CLASS_NAME + ">";
	
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Always one of the three local STATE_ constants, and it is sent as arg1 of message 1.
	 */
	private int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Holds the status from the last onCharacteristicWrite. GATT_SUCCESS is 0, so getWriteStatus
	 * also returns true before any write has happened.
	 */
	private int mWriteStatus = 0;
	
	private Context  mContext;
	private Handler  mHandler;
	/**
	 * These local values 1, 2 and 3 are what receivers see in arg1. They are not the
	 * BluetoothProfile state constants.
	 */
	private static final int STATE_DISCONNECTED = 1;
	private static final int STATE_CONNECTED    = 3;
	private static final int STATE_CONNECTING   = 2;
	
	boolean BLE_SERVICE_DBG = true;
	/**
	 * connect() resets this flag and disconnect() sets it. The disconnected callback reads it so
	 * it does not request a second disconnect.
	 */
	boolean bDisconnect     = false;
	
	public static String CLIENT_CHARACTERISTIC_CONFIG = "000ffe1-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Set to true by onDescriptorWrite whatever its status. It is volatile so that a thread
	 * polling it sees the write made on the callback thread.
	 */
	public static volatile boolean desWriteFin = false;
	
	/**
	 * GATT callbacks arrive on a Bluetooth thread, so every event is handed to mHandler instead of
	 * being handled here.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@SuppressLint("NewApi")
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			
			if(BLE_SERVICE_DBG) Log.e(TAG, "mGattCallback   connect status:" + status);
			
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
				
				// arg1 carries the new connection state and arg2 (-1) carries nothing.
				mHandler.obtainMessage(1, mConnectionState, -1).sendToTarget();
				
				if(BLE_SERVICE_DBG) Log.e(TAG, "Connected to GATT server.");
			} 
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = STATE_DISCONNECTED;
				
				if(BLE_SERVICE_DBG) Log.e(TAG, "Disconnected from GATT server.");
				
				// If the link dropped without disconnect() being called, disconnect() is called
				// here first. close() then releases the handle, and every later request returns
				// early until connect() runs again.
				if( !bDisconnect ) {
					disconnect();
				}
				
				close();
				
				// Posted after close(), so by the time the receiver acts on the disconnected
				// state, mBluetoothGatt is already null.
				mHandler.obtainMessage(1, mConnectionState, -1).sendToTarget();
			}
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			
			if(BLE_SERVICE_DBG) Log.e(TAG, "mGattCallback Discovered");
			
			// Posted whatever the discovery status is, so the receiver has to check the service
			// list itself.
			mHandler.obtainMessage(6, mConnectionState, -1).sendToTarget();
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if(BLE_SERVICE_DBG) Log.e(TAG, "mGattCallback onCharacteristicRead");
			
			// Failed reads are dropped without any message.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				dataUpdate(characteristic);
			}
		}
		
		;
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if(BLE_SERVICE_DBG) Log.e(TAG, "mGattCallback DescriptorWrite = " + status + ", descriptor =" + descriptor.getUuid().toString());
			desWriteFin = true;
			
		}
		
		;
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			if(BLE_SERVICE_DBG) Log.e(TAG, "mGattCallback onCharacteristicChanged-----");
			
			characteristic.getValue();
			
			dataUpdate(characteristic);
		}
		
		;
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if(BLE_SERVICE_DBG) Log.e(TAG, "mGattCallback rssi = " + rssi);
		};
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.e(TAG, "onCharacteristicWrite status =" + status);
			
			mWriteStatus = status;
			
			// The raw GATT status goes out as arg1. Receivers can also poll getWriteStatus.
			mHandler.obtainMessage(3, mWriteStatus, -1).sendToTarget();
		}
		
		;
	};
	
	/**
	 * Posts message 2 with the value length as arg1 and the byte array itself as obj.
	 */
	private void dataUpdate( BluetoothGattCharacteristic characteristic ) {
		byte[] buffer = characteristic.getValue();
		
		if(BLE_SERVICE_DBG) Log.e(TAG, "R = " + PubUtils.HexTostr(buffer, buffer.length));
		
		// Zero-length values produce no message.
		if (buffer != null && buffer.length > 0) {
			mHandler.obtainMessage(2,
					buffer.length, -1, buffer).sendToTarget();
		}
	}
	
	public BluetoothLeService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
			}
		}
		// Taken once here. connect() and the guards in the other methods depend on this adapter.
		mBluetoothAdapter = mBluetoothManager.getAdapter(); 
		if (mBluetoothAdapter == null) {
			if(BLE_SERVICE_DBG) Log.e(TAG, "Unable to obtain a BluetoothAdapter.");	
		}
	}
	
	/**
	 * Returns true only when a GATT object was created. Whether the link actually came up is
	 * reported later through message 1. The connecting message is posted even when connectGatt
	 * gives null.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			if(BLE_SERVICE_DBG) Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		bDisconnect = false;
		
		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			if(BLE_SERVICE_DBG) Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		
		
		// Releases any previous GATT first, so at most one client stays open at a time.
		close();
		// autoConnect is false, so this is a direct connection attempt to the given address.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_CONNECTING;
		
		mHandler.obtainMessage(1, mConnectionState, -1).sendToTarget();
		
		if(mBluetoothGatt != null){
			if(BLE_SERVICE_DBG) Log.e(TAG, "Trying to create a new connection.");	
			mBluetoothGatt.connect();
			
			
			return true;
		}
		else{
			if(BLE_SERVICE_DBG) Log.e(TAG, "mBluetoothGatt null.");	
		return false;
		}
	}
	

	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			if(BLE_SERVICE_DBG) Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		
		// Only reached when a GATT exists; otherwise the flag keeps its value. Set first: the
		// disconnected callback can come before disconnect() returns.
		bDisconnect = true;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}
	
	/**
	 * Safe to call repeatedly. After it runs, every method that checks mBluetoothGatt returns
	 * early or returns null.
	 */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		if(BLE_SERVICE_DBG) Log.w(TAG, "mBluetoothGatt close");
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}
	
	/**
	 * Starts the write and returns at once. The outcome arrives through onCharacteristicWrite as
	 * message 3 and in getWriteStatus.
	 */
	public void writeCharacteristic(
			BluetoothGattCharacteristic characteristic
			) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			if(BLE_SERVICE_DBG) Log.w(TAG, "BluetoothAdapter not initialized");
			return ;
		}
		else{
			Log.e(TAG,"==== writeCharacteristic");
		}
		if (mBluetoothGatt != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
			return ;
		}
		else
			return ;
	}
	
	/**
	 * The value arrives later through onCharacteristicRead as message 2.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			if(BLE_SERVICE_DBG) Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		
		if (mBluetoothGatt != null) {
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}
	
	/**
	 * Turns on local notification routing, then writes the configuration descriptor so the
	 * peripheral starts or stops sending. onDescriptorWrite signals completion through
	 * desWriteFin.
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled,
			UUID clientUUID) {
		byte[] value;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			if(BLE_SERVICE_DBG) Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		
		if (!mBluetoothGatt.setCharacteristicNotification(characteristic,
				enabled)) {
			// A failed registration is only logged, and the descriptor write still goes ahead.
			if(BLE_SERVICE_DBG) Log.e(TAG, "register notify fail !");
		}
		UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
		
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(uuid);
		
		// Look once more for the client configuration descriptor if it is not there yet
		if (descriptor == null) {
			if(BLE_SERVICE_DBG) Log.e(TAG, "descriptor is null");
			descriptor = characteristic.getDescriptor(uuid);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		// A characteristic without this descriptor gets no write, so desWriteFin is not set by
		// this call.
		if (descriptor == null) {
			return;
		}
		
		if (enabled) {
			;
			value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
		} else {
			// Writing two zero bytes turns off both notifications and indications.
			byte[] st = { 0, 0 };
			
			value = st;
		}
		descriptor.setValue(value);
		if (descriptor != null) {
			if(BLE_SERVICE_DBG) Log.e(TAG, "write descriptor");
			if(mBluetoothGatt != null){
			mBluetoothGatt.writeDescriptor(descriptor);
			}
			
			
		}
	}
	
	/**
	 * Null before connect() or after close(), and empty before discovery has finished.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}
	
	
	public BluetoothGattService getSupportedGattService(UUID uuid) {
		if (mBluetoothGatt == null) {
			return null;
		}
		if (mBluetoothGatt.getServices().size() == 0) {
			return null;
		}
		
		return mBluetoothGatt.getService(uuid);
		
	}



	
	
	/**
	 * The result arrives through onServicesDiscovered as message 6. The return value only tells
	 * whether the request started.
	 */
	public boolean doDiscoverServices(){
		return mBluetoothGatt.discoverServices();
		
	}
	/**
	 * onReadRemoteRssi only logs the value. The return value tells whether the request started.
	 */
	public boolean getRssiVal() {
		if (mBluetoothGatt == null){
			return false;
		}
			return mBluetoothGatt.readRemoteRssi();
	}
	
	public boolean getWriteStatus(){
		
		// Compares against GATT_SUCCESS, which is 0, the same value mWriteStatus starts with.
		if (mWriteStatus == BluetoothGatt.GATT_SUCCESS){
			return true;
		} else {
			return false;
		}
		
	}
}
