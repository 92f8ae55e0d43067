/*
 * While the reader's waitingForDevice flag stays true, sleeps 500 ms and then increments the
 * reader's waitTimes; an interrupt clears the flag, so the loop ends after that final increment.
 */
package com.seltarix.bluetooth;

final class StatusPoller
  implements Runnable
{
  private UsbCcidReader reader;

  StatusPoller(UsbCcidReader reader)
  {
    this.reader = reader;
  }

  @Override
  public final void run()
  {
      // count the 500 ms periods spent waiting for the device
      while (this.reader.waitingForDevice)
      {
          try
          {
            Thread.sleep(500L);
          }
          catch (InterruptedException e)
          {
             this.reader.waitingForDevice = false;
             e.printStackTrace();
          }

           this.reader.waitTimes ++;
      }
  }
}
