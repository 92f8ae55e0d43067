/*
 * Runs on the transport's wait thread and, every 100 ms while the transport's waiting flag is set,
 * adds one to waitCount if the device is bonded (state 12), which gives the polling loops their
 * timeout.
 */
package com.seltarix.bluetooth;

import android.os.HandlerThread;
import android.util.Log;

final class BondWaitTask implements Runnable {
	private BluetoothTransport transport;

	BondWaitTask(BluetoothTransport transport) {
		this.transport = transport;
	}

	@Override
	public final void run() {
		while (transport.waiting) {
			try {
				HandlerThread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt clears the flag, so the loop ends after this pass.
				transport.waiting = false;
				e.printStackTrace();
			}
			Log.d(BluetoothTransport.logTag, " isWaitingTimes="
					+ transport.waitCount);
			if (transport.device.getBondState() == 12) // BOND_BONDED
			{
				transport.waitCount++;
			}
		}
	}
}
