/*
 * Makes an outgoing RFCOMM connection to one device on a background thread. On success it hands
 * the socket to ConnectionService.connected; on failure it reports connectionFailed and restarts
 * listening through start. cancel closes the socket, which aborts a blocking connect.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

final class ConnectThread extends Thread
{

    private final BluetoothDevice device;
    private ConnectionService service;
    private final BluetoothSocket socket;

    public ConnectThread(ConnectionService c, BluetoothDevice device1)
    {
        super();
        BluetoothSocket tmp = null;
        service = c;
        device = device1;
        try
        {
            tmp = device1.createRfcommSocketToServiceRecord(ConnectionService.SERVICE_UUID);
        }
        catch (IOException e)
        {
            Log.e(ConnectionService.logTag, (new StringBuilder("create() failed")).append(e).toString());
        }
        socket = tmp;
    }

    public final void run()
    {
        Log.v(ConnectionService.logTag, "BEGIN mConnectThread");
        setName("ConnectThread");
        // Discovery is stopped first because an ongoing scan slows an RFCOMM connect.
        service.adapter.cancelDiscovery();
        if (socket == null)
        {
            service.connectionFailed();
            service.start();
            return;
        }
        try
        {
            socket.connect();
        }
        catch (IOException e)
        {
            service.connectionFailed();
            try
            {
                // The failed socket is closed so the attempt leaves nothing open.
                socket.close();
            }    
            catch (IOException e1)
            {
                Log.e(ConnectionService.logTag, (new StringBuilder("unable to close() socket during connection failure")).append(e1).toString());
            }
            
            service.start();
            return;
        }
        synchronized (service)
        {
            // The reference is cleared first so that connected does not cancel this thread, which
            // would close the very socket being handed over.
            service.connectThread = null;
        }
        
        service.connected(socket);
    }

    public final void cancel()
    {
        try
        {
            if (socket != null)
                socket.close();
        }
        catch (IOException e)
        {
            Log.e(ConnectionService.logTag, (new StringBuilder("close() of connect socket failed")).append(e).toString());
        }
    }
}
