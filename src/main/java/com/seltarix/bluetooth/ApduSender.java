/*
 * Runnable that frames the reader's apduHex with UsbCcidReader.buildCommand and writes it once to
 * the reader's bulk OUT endpoint with a 3000 ms timeout, only logging the frame and the returned
 * transfer result.
 */
package com.seltarix.bluetooth;

import android.util.Log;

import com.seltarix.util.ByteUtil;

final class ApduSender
  implements Runnable
{
  private UsbCcidReader reader;

  ApduSender(UsbCcidReader reader)
  {
    this.reader = reader;
  }

  @Override
  public final void run()
  {
    byte[] command = UsbCcidReader.buildCommand(this.reader.apduHex);
    String str = ByteUtil.toHexString(command);

    Log.e(UsbCcidReader.logTag, "Apdu to send is   " + str);

    int ret = 0;
    ret = this.reader.connection.bulkTransfer(this.reader.outEndpoint,command,command.length,3000);

    Log.e(UsbCcidReader.logTag, "out:"+ret);


  }
}
