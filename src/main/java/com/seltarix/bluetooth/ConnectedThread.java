/*
 * Owns a connected RFCOMM socket. run reads incoming frames in a loop and posts each complete one
 * to the service handler as what 2. write sends bytes and echoes them as what 3, and
 * writeAndAwaitResponse sends a request and reads its reply itself. Each frame carries a four-byte
 * length, lowest byte first, and counts as complete once the bytes read reach that length plus a
 * constant. A read failure calls connectionLost, which restarts listening, and cancel closes the
 * socket to end the blocking reads.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.seltarix.bluetooth.protocol.Constants;
import com.seltarix.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ConnectedThread extends Thread
{

    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final BluetoothSocket socket;
    private boolean reading;
    private ConnectionService service;

    public ConnectedThread(ConnectionService c, BluetoothSocket socket1)
    {
        super();
        reading = false;
        service = c;
        socket = socket1;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try
        {
            tmpIn = socket1.getInputStream();
            tmpOut = socket1.getOutputStream();
        }
        catch (IOException e)
        {
            Log.e(ConnectionService.logTag, (new StringBuilder("temp sockets not created")).append(e).toString());
        }
       
        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    private boolean isConnected()
    {
        return socket.isConnected();
    }

    /**
     * Returns the index of the first 0x80 byte in the whole array, not only in the part filled so
     * far, or 0 when there is none. A frame without a marker is therefore parsed from the start.
     */
    private static int findMarker(byte buffer[])
    {
        for (int i = 0; i < buffer.length; i++)
            if ((buffer[i] & 0xff) == 128)
                return i;

        return 0;
    }

    public final void cancel()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            Log.e(ConnectionService.logTag, (new StringBuilder("close() of connect socket failed")).append(e).toString());
        }
    }

    public final void write(byte buffer[])
    {
        try
        {
            outputStream.write(buffer);
            // This is posted only after the write succeeds, and the caller's buffer is passed on
            // without a copy.
            service.handler.obtainMessage(3, -1, -1, buffer).sendToTarget();
        }
        catch (IOException e)
        {
            Log.e(ConnectionService.logTag, (new StringBuilder("Exception during write")).append(e).toString());
        }
    }

    public final void writeAndAwaitResponse(byte buffer[])
    {
        // A new array is made for each call, so it can be posted without copying.
        byte realResponse[] = new byte[1024];
        int sum = 0;
        int markerOffset = 0;
        reading = true;
        try
        {
            outputStream.write(buffer);
        }
        catch (IOException e)
        {
            Log.e(ConnectionService.logTag, (new StringBuilder("Exception during write")).append(e).toString());
            reading = false;
        }
        while (true)
        {
            if (!reading)
                break;
            try
            {
                sum += inputStream.read(realResponse, sum, 30);
                ByteUtil.toHexString(realResponse, sum);
                // 第 1~4 字节为倒序存放的数据长度
            	if ((sum >= 5) && (markerOffset == 0))
                {
                    byte b[] = new byte[4];
                    for (int i1 = 0; i1 < 4; i1++)
                        b[i1] = realResponse[4 - i1];

                    // Bytes 4, 3, 2 and 1 are joined in that order as a hex number. If bytes 1 to
                    // 4 are 0A 00 00 00, the string is 0000000A and the length is 10.
                    markerOffset = Integer.parseInt(ByteUtil.toHex(b), 16);
                }
                // markerOffset stays 0 until five bytes have arrived, so the guard keeps a frame
                // from finishing before its length is known.
                if ((sum >= markerOffset + BluetoothTransport.HEADER_SIZE) && (markerOffset > 0))
                {
                    reading = false;
                   
                    service.handler.obtainMessage(2, sum, -1, realResponse).sendToTarget();
                    break;
                }
            }
            catch (IOException e)
            {
                Log.e(ConnectionService.logTag, (new StringBuilder("disconnected ")).append(e).toString());
                service.connectionLost();
                break;
            }
        }
      
    }

    public final void run()
    {
        byte bytes[] = new byte[1024];
        int sum = 0;
        int getMarker = 0;
        do
        {
            try
            {
                // When another 20-byte read could overrun the 1024-byte buffer, the partial frame
                // is dropped and reading restarts at the front.
                if (sum + 20 > bytes.length)
                {
                    sum = 0;
                    getMarker = 0;
                }
                sum += inputStream.read(bytes, sum, 20);
                int k = findMarker(bytes);
                if ((sum - k >= 5) && (getMarker == 0))
                {
                    byte b[] = new byte[4];
                    for (int l1 = 0; l1 < 4; l1++)
                        b[l1] = bytes[4 + k - l1];

                    getMarker = Integer.parseInt(ByteUtil.toHex(b), 16);
                }
                if ((sum >= getMarker + Constants.MAX_RETRY) && (getMarker > 0))
                {
                    // A copy is posted because the next reads overwrite this same buffer.
                    service.handler.obtainMessage(2, sum, -1, bytes.clone()).sendToTarget();
                    sum=0;
                    getMarker=0;
                }
            }
            catch (IOException e)
            {
                Log.e(ConnectionService.logTag, (new StringBuilder("disconnected")).append(e).toString());
                service.connectionLost();
                break;
            }
        } while (true);
    }
}
