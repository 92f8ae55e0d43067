/*
 * Listens for one incoming RFCOMM connection for ConnectionService and hands the accepted socket
 * to its connected method. The constructor opens the server socket. run blocks in accept until the
 * service reaches state 3 (connected). cancel closes the server socket, which makes a pending
 * accept throw and ends the loop. The decision to hand off a socket is made while holding the
 * service's monitor, which is the same lock its synchronized state methods use.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

final class AcceptThread extends Thread
{
    private ConnectionService service;
    private final BluetoothServerSocket serverSocket;

    public AcceptThread(ConnectionService c)
    {
        super();
        BluetoothServerSocket tmp = null;
        service = c;
        try
        {
            tmp = c.adapter.listenUsingRfcommWithServiceRecord("BluetoothChat", ConnectionService.SERVICE_UUID);
        }
        catch (IOException e)
        {
            Log.e(ConnectionService.logTag, (new StringBuilder("listen() failed")).append(e).toString());
            // A failed listen leaves serverSocket null, so run sets state 0 again and exits at
            // once.
            c.setState(0);
        }
        serverSocket = tmp;
    }

    public final void run()
    {
        setName("AcceptThread");
        int state=3;
        BluetoothSocket socket=null;
        while (service.state != state)
        {
            try
            {
                if (serverSocket == null)
                {
                    service.setState(0);
                    break;
                }
                // This blocks until a peer connects; an IOException here, such as the one cancel
                // causes, ends the thread.
                socket = serverSocket.accept();
            }
            catch (IOException e)
            {
                break;
            }
        
            if (socket != null)
            {
                // Locking the service keeps its state from changing between this check and the
                // hand-off. State 0 or 3 means no new link is wanted, so the socket is closed;
                // state 1 or 2 passes it on.
                synchronized (service)
                {
                    switch (service.state)
                    {
                    case 0: // '\0'
                    case 3: // '\003'
                        try
                        {
							socket.close();
	                    }
	                    catch (IOException e)
	                    {
	                        Log.e(ConnectionService.logTag, (new StringBuilder("Could not close unwanted socket")).append(e).toString());
	                    }
                        break;
                    
                    case 1: // '\001'
                    case 2: // '\002'
                    	ConnectionService _ts=service;
                        socket.getRemoteDevice();
                        _ts.connected(socket);
                        break;
                    
                    default:
                    	break;
                    }
                }
            }
        }
    
    }

    public final void cancel()
    {
        try
        {
            if (serverSocket != null)
                serverSocket.close();
        }
        catch (IOException e)
        {
            Log.e(ConnectionService.logTag, (new StringBuilder("close() of server failed")).append(e).toString());
        }
    }
}
