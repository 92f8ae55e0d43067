/*
 * Wraps one BluetoothGatt connection to a BLE device, shared as a single instance, and runs reads,
 * writes, notification setup and service discovery on it. Results come back later through
 * GattCallback, which updates connectionState, writeStatus and descriptorWritten and posts to
 * handler. connectionState uses 0 for connected, 1 for disconnected and 2 for connecting.
 * disconnectRequested marks a disconnect started here so the callback does not repeat it.
 * Operations on the link return early while gatt is null, that is before connect or after close.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seltarix.logging.FileLogger;

import java.util.List;
import java.util.UUID;

public final class GattClient
{
    private static final int STATE_CONNECTED = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_DISCONNECTED = 1;
    private static String className;
    static String logTag;
    private static GattClient instance = null;
    private static String lastInfo;
    /**
     * GattCallback sets this flag when a descriptor write completes; nothing in this class clears
     * it.
     */
    public static volatile boolean descriptorWritten;
    private Context context;
    private BluetoothManager manager;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    Handler handler;
    private String deviceAddress;
    int writeStatus;
    boolean pending;
    int connectionState;
    boolean disconnectRequested;
    private final BluetoothGattCallback gattCallback = new GattCallback(this);
   
    private GattClient(Context context1, Handler handler1)
    {
    	connectionState = 1; 
    	disconnectRequested= false;
    	pending=false;
    	writeStatus=0;
        context = context1;
        handler = handler1;
        
        if (manager == null)
        {
            // If no BluetoothManager is available, adapter stays null, the link operations return
            // early and connect returns false.
            manager = (BluetoothManager)context1.getSystemService("bluetooth");
            if (manager == null)
            {
                Log.e(logTag, "Unable to initialize BluetoothManager.");
                FileLogger.writeLine((new StringBuilder(String.valueOf(logTag))).append(" Unable to initialize BluetoothManager.").toString());
            }
        }
        if (manager != null)
            adapter = manager.getAdapter();

    }

    private BluetoothGattService findService(UUID uuid)
    {
        if (gatt == null)
            return null;
        if (gatt.getServices().size() == 0)
            return null;
        else
        	return gatt.getService(uuid);
    
    }

    /**
     * Only the first call creates the instance. Later calls return it and ignore their arguments,
     * so the first handler receives every message.
     */
    public static GattClient getInstance(Context context1, Handler handler1)
    {
    	synchronized (context1)
    	{
	        if (instance == null)
	            instance = new GattClient(context1, handler1);
	        return instance;
    	}
    }

    void deliverValue(BluetoothGattCharacteristic gattcharacteristic)
    {
        byte bytes[] = gattcharacteristic.getValue();
        // Null or empty values are dropped; otherwise the array is posted as what 2 with its
        // length in arg1.
        if (bytes != null && bytes.length > 0)
		{
            handler.obtainMessage(2, bytes.length, -1, bytes).sendToTarget();
        }
    }

    private boolean isWriteSuccessful()
    {
        boolean flag = false;
        if (writeStatus == 0)
            flag = true;
        return flag;
    }

    private boolean readRssi()
    {
    	if (gatt == null)
    		return false;
        return gatt.readRemoteRssi();
    }

    public final void disconnect()
    {
        if (adapter == null || gatt == null)
            return;
        // Marking the request lets onConnectionStateChange skip a second disconnect when the link
        // drops.
        disconnectRequested = true;
        if (gatt != null)
            gatt.disconnect();
    }

    private void readCharacteristic(BluetoothGattCharacteristic gattcharacteristic)
    {
        if (adapter == null || gatt == null)
            return;
        if (gatt != null)
            gatt.readCharacteristic(gattcharacteristic);
    }


    public final  void writeCharacteristic(BluetoothGattCharacteristic gattcharacteristic)
    {
        if (adapter == null || gatt == null)
            return;
        Log.e(logTag, "==== writeCharacteristic");
        if (gatt != null)
            gatt.writeCharacteristic(gattcharacteristic);
    }

    public final void enableNotification(BluetoothGattCharacteristic gattcharacteristic, boolean flag)
    {
        if (adapter == null || gatt == null)
            return;
        gatt.setCharacteristicNotification(gattcharacteristic, true);
        UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        BluetoothGattDescriptor bluetoothgattdescriptor = gattcharacteristic.getDescriptor(uuid);
        // 等待描述符可用
        if (bluetoothgattdescriptor == null)
        {
        	// The descriptor is looked up once more, and if it is still missing nothing is
        	// written.
        	bluetoothgattdescriptor = gattcharacteristic.getDescriptor(uuid);
            try
            {
                Thread.sleep(10L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                // Restores the interrupt flag that catching InterruptedException cleared, so
                // callers can still see it.
                Thread.currentThread().interrupt();
            }
        }
        if (bluetoothgattdescriptor == null)
            return;
        bluetoothgattdescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (bluetoothgattdescriptor != null && gatt != null)
            gatt.writeDescriptor(bluetoothgattdescriptor);
    }

    public final boolean connect(String s)
    {
        if (adapter != null && s != null)
        {
            BluetoothDevice device = adapter.getRemoteDevice(s);
            if (device != null)
            {
                // An existing link is disconnected (unless that was already requested) and closed
                // before a new one opens, so only one BluetoothGatt stays open.
                if (gatt != null)
                {
                    if (!disconnectRequested)
                    {
                        Log.w(logTag, "close old connect.");
                        disconnect();
                    }
                    close();
                }
                disconnectRequested = false;
                gatt = device.connectGatt(context, false, gattCallback);
                connectionState = 2;
                handler.obtainMessage(1, connectionState, -1).sendToTarget();
                if (gatt != null)
                    gatt.connect();
                // true means a connection attempt started, not that it succeeded; the outcome
                // arrives as a what 1 message.
                return true;
            }
        }
        return false;
    }

    
    public final void close()
    {
        if (gatt == null)
            return;
        gatt.close();
        // Setting gatt to null makes later calls return early until connect opens a new link.
        gatt = null;
    }

    /**
     * The list is empty until discovery finishes. discoverServices returns at once, and its
     * completion is posted as what 6.
     */
    public final List getServices()
    {
        if (gatt == null)
            return null;
        else
            return gatt.getServices();
    }

    public final boolean discoverServices()
    {
    	if (gatt == null)
    		return false;
    	return gatt.discoverServices();
    }

    static 
    {
        // Frame 0 of the trace is this class's initializer, so the tag reads
        // <com.seltarix.bluetooth.GattClient>.
        className = (new Exception()).getStackTrace()[0].getClassName();
        logTag = (new StringBuilder("<")).append(className).append(">").toString();
    }
}
