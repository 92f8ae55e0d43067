/*
 * Adds one to BleTspChannel.waitCount every 100 ms while its waiting flag stays set. An interrupt
 * clears the flag.
 */
package com.seltarix.bluetooth;

final class WaitLoop implements Runnable{
	private BleTspChannel mProxy;
	WaitLoop(BleTspChannel proxy){
		mProxy = proxy;
	}
	
	@Override
	public final void run(){
		while (mProxy.waiting){
			try{
				Thread.sleep(100);
			}catch (InterruptedException e){
				mProxy.waiting = false;
				e.printStackTrace();
			}
			mProxy.waitCount = mProxy.waitCount + 1;
		}
	}
}
