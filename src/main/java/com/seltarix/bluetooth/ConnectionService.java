/*
 * Runs a Bluetooth RFCOMM link as a small state machine held in state, with 0 for none, 1 for
 * listening, 2 for connecting and 3 for connected. It keeps at most one AcceptThread,
 * ConnectThread and ConnectedThread. start, connect, connected and stop each cancel the threads
 * that no longer fit before starting the next one. They, like setState, lock this object, which is
 * also the monitor the worker threads lock when handing off a socket. Each state change is posted
 * to the handler as what 1 with the new state in arg1.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

public final class ConnectionService
{

    static final UUID SERVICE_UUID;
    private static final String SERVICE_NAME = "BluetoothChat";
    /**
     * STATE_NONE keeps its default of 0; the other state constants and the literals in
     * AcceptThread use 1 to 3.
     */
    private static int STATE_NONE;
    private static int STATE_LISTEN = 1;
    private static String className;
    private static final boolean debugEnabled = true;
    static String logTag;
    final BluetoothAdapter adapter;
    private AcceptThread acceptThread;
    private Context context;
    ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private static int STATE_CONNECTING = 2;
    private static int STATE_CONNECTED = 3;
    final Handler handler;
    public volatile int state;
    
    
    private ConnectionService(Context context)
    {
        acceptThread = null;
        connectThread = null;
        connectedThread = null;
        adapter = BluetoothAdapter.getDefaultAdapter();
        state = STATE_NONE;

        handler = null;
    }

    public ConnectionService(Context context, Handler h)
    {
        acceptThread = null;
        connectThread = null;
        connectedThread = null;
        adapter = BluetoothAdapter.getDefaultAdapter();
        state = STATE_NONE;

        handler = h;
    }

    // 获取蓝牙连接状态
    private synchronized int getState()
    {
        return state;
    }

    // 连接失败
    void connectionFailed()
    {
        // Falls back to listening so the device can still accept a connection after a failed
        // outgoing one.
        setState(STATE_LISTEN);
        Log.w(logTag, "connectionFailed");
        start();
    }

    // 连接中断
    void connectionLost()
    {
    	
        setState(STATE_LISTEN);
        Log.w(logTag, "connectionLost");
        start();
    }

    // 启动：取消现有连接并开始监听
    public final synchronized void start()
    {
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (acceptThread == null)
        {
            acceptThread = new AcceptThread(this);
            acceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    // 启动连接
    public final synchronized void connect(BluetoothDevice device)
    {
        // A pending outgoing attempt is replaced only while connecting. The accept thread keeps
        // running, so incoming links are still possible.
        if (state == STATE_CONNECTING && connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        connectThread = new ConnectThread(this, device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    // 已连上：关闭其他线程，启动数据收发线程
    public final synchronized void connected(BluetoothSocket socket)
    {
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        // Closing the server socket ends AcceptThread's accept. When AcceptThread itself called
        // this method, its loop ends because state is now 3.
        if (acceptThread != null)
        {
            acceptThread.cancel();
            acceptThread = null;
        }
        connectedThread = new ConnectedThread(this, socket);
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    // 写数据
    public final void write(byte[] out)
    {
        ConnectedThread r;
        // Only the state check and the thread lookup are locked. The blocking write runs outside
        // the lock so it does not hold up state changes.
        synchronized (this)
        {
            if (state != STATE_CONNECTED)
                return;
            r = connectedThread;
        }
        r.write(out);
    }

    // 写并等待回应
    private void transmitAndAwait(byte[] out)
    {
        ConnectedThread r;
        synchronized (this)
        {
            if (state != STATE_CONNECTED)
                return;
            r = connectedThread;
        }
        r.writeAndAwaitResponse(out);
    }

    // 停止所有线程
    public final synchronized void stop()
    {
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (acceptThread != null)
        {
            acceptThread.cancel();
            acceptThread = null;
        }
        setState(STATE_NONE);
    }

    synchronized void setState(int s)
    {
        state = s;
        handler.obtainMessage(1, s, -1).sendToTarget();
    }

    static 
    {
        SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // Frame 0 of a stack trace made in the static initializer belongs to this class, which
        // gives a tag such as <com.seltarix.bluetooth.ConnectionService>.
        className = (new Exception()).getStackTrace()[0].getClassName();
        logTag = (new StringBuilder("<")).append(className).append(">").toString();
    }
}
