/*
 * Handles ConnectionService messages on the transport's message thread. Message 1 copies a
 * connection state into both the transport and the request it was built for. Message 2 turns a
 * received frame into receiveBuffer contents, which transmit() polls. Message 5 shows a short
 * toast; messages 3, 4 and any other value are ignored.
 */
package com.seltarix.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.seltarix.bluetooth.protocol.CardRequest;
import com.seltarix.util.ByteUtil;

final class TransportHandler extends Handler {
	private BluetoothTransport transport;
	private final CardRequest request;

	TransportHandler(BluetoothTransport transport, Looper parent,
			CardRequest request) {
		super(parent);
		this.transport = transport;
		this.request = request;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			transport.state = msg.arg1;

			this.request.state = transport.state;
			break;
		case 2:
			byte[] readBuf = (byte[]) msg.obj;
			int len = msg.arg1;
			// A frame must hold at least the header and a two-byte status word (12 bytes), must
			// not claim more bytes than the array holds, and must fit its body into receiveBuffer;
			// frames that fail any check are dropped.
			if (readBuf == null || len < BluetoothTransport.HEADER_SIZE + 2
					|| len > readBuf.length
					|| len - BluetoothTransport.HEADER_SIZE > transport.receiveBuffer.data.length) {
				break;
			}
			Log.d(BluetoothTransport.logTag, " rcvbuff0000="
					+ ByteUtil.bytesToHex(readBuf, msg.arg1));
			// For example, len 16 copies a 6-byte body, derives the status word from it, and
			// leaves length at 4 data bytes; a status word of 0 does not end transmit's wait.
			transport.receiveBuffer.length = len - BluetoothTransport.HEADER_SIZE;
			System.arraycopy(readBuf, BluetoothTransport.HEADER_SIZE,
					transport.receiveBuffer.data, 0, len
							- BluetoothTransport.HEADER_SIZE);
			transport.receiveBuffer.status = ByteUtil.readStatusWord(
					transport.receiveBuffer.data, transport.receiveBuffer.length);
			transport.receiveBuffer.length -= 2;

			break;
		case 3:
		case 4:
		// default sits before case 5, but the switch still sends what == 5 to its own case.
		default:
			break;
		case 5:
			// Duration 0 is Toast.LENGTH_SHORT, and the text comes from the "toast" key of the
			// message bundle.
			Toast.makeText(transport.context,
					msg.getData().getString("toast"), 0)
					.show();
			break;
		}
		return;
	}
}
