/*
 * Acts as the tick source for the blocking waits: while the owner's waiting flag is set, it adds
 * one to waitCount each interval.
 */
package com.seltarix.bluetooth;

import android.os.HandlerThread;

final class TimeoutCounter implements Runnable
{
    private BluetoothTransport2 owner;

    TimeoutCounter(BluetoothTransport2 paramBluetoothTransport)
    {
        this.owner = paramBluetoothTransport;
    }

    @Override
    public final void run()
    {
        while (this.owner.waiting)
        {
            try
            {
                // 500/10L is 50 ms, so 100 ticks take about 5 s and 500 ticks about 25 s.
                HandlerThread.sleep(500/10L);
            }
            catch (InterruptedException e)
            {
            	// An interrupt clears waiting, so the loop ends after this tick.
            	this.owner.waiting = false ;
            	e.printStackTrace() ;
            }
            BluetoothTransport2 localBluetoothTransport = this.owner;
            int i = localBluetoothTransport.waitCount;
            localBluetoothTransport.waitCount = (i + 1);
        }
    }
}
