/*
 * Runs on the tspMessage looper and copies what the socket client reports into its
 * BluetoothTransport2 owner, where the polling loops read it. Messages other than 1, 2 and 5 are
 * ignored.
 */
package com.seltarix.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.seltarix.util.ByteUtil;

final class MessageHandler extends Handler
{
	private BluetoothTransport2 owner;
	MessageHandler(BluetoothTransport2 paramBluetoothTransport, Looper paramLooper)
    {
		super(paramLooper);
	    this.owner = paramBluetoothTransport;
	}

	@Override
	public final void handleMessage(Message paramMessage)
	{
		switch (paramMessage.what){
			case 1: //MSG_STATE
				this.owner.state = paramMessage.arg1;
				break;
			
			case 2: //MSG_DATA
				byte[] paramBArraySource = (byte[])paramMessage.obj;
				int len = paramMessage.arg1;
				// Rejects a length that would read past the message array or past the 4096-byte
				// receive buffer.
				if (paramBArraySource == null || len < 0 || len > paramBArraySource.length
						|| len > this.owner.receiveBuffer.data.length) {
					break;
				}
				this.owner.receiveBuffer.length = len;
				System.arraycopy(paramBArraySource, 0, this.owner.receiveBuffer.data, 0, this.owner.receiveBuffer.length);
				this.owner.receiveBuffer.status = ByteUtil.checksum(this.owner.receiveBuffer.data, this.owner.receiveBuffer.length);
				// Two bytes are removed from the length after the checksum is computed; for
				// example, 12 received bytes leave a length of 10.
				this.owner.receiveBuffer.length = (-2 + this.owner.receiveBuffer.length);
				break;
			
			case 5: //MSG_TOAST
				Toast.makeText(this.owner.context, paramMessage.getData().getString("toast"), Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
