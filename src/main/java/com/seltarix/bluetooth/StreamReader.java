package com.seltarix.bluetooth;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;

final class StreamReader implements Runnable
{
    private SocketClient connection;
    StreamReader(SocketClient s)
    {
        connection = s;
    }
    @Override
    public final void run()
    {
        // Each message carries its own copy of the array, so the next read does not overwrite
        // data the handler has not processed yet.
        byte[] buffer = new byte[1024];
        DataInputStream is = new DataInputStream(this.connection.inputStream);

        while (this.connection.connected)
        {
			try {
				int len = is.read(buffer);
				// read returns -1 only at end of stream, which is reported as a lost connection.
				if (len < 0) {
					Log.e(SocketClient.logTag, "disconnected: end of stream");
					this.connection.notifyConnectionLost();
					break;
				}
				this.connection.handler.obtainMessage(2, len, -1, buffer.clone())
						.sendToTarget();
			} catch (IOException e) {
				Log.e(SocketClient.logTag, "disconnected " + e);
				this.connection.notifyConnectionLost();
				break;
			}
        }
    }
}
