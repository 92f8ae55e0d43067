/*
 * Routes each CardRequest by its type code to one of four backends: 256 to BluetoothTransport, 1
 * to UsbCcidReader, 131072 to BluetoothTransport2 and 2 to BleTspChannel. initReader() must create
 * a backend for a type before connect or transmit uses it; releaseDevice() drops the backend so it
 * can be rebuilt. Each routed call stores its result in lastResult. A type with no matching branch
 * returns that stored value, which starts at -1.
 */
package com.seltarix.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seltarix.bluetooth.protocol.BatchCallback;
import com.seltarix.bluetooth.protocol.CardReader;
import com.seltarix.bluetooth.protocol.CardRequest;
import com.seltarix.bluetooth.protocol.ReceiveBuffer;

/**
 * 设备管理类
 */
public final class DeviceManager implements CardReader, BatchCallback {
    private static String className = new Exception().getStackTrace()[0].getClassName();
    private static String logTag = "<" + className + ">";
    private int lastResult = -1;
    private BluetoothTransport bluetoothTransport = null;
    private BleTspChannel bleChannel = null;
    private UsbCcidReader usbReader = null;
    private BluetoothTransport2 transport2 = null;
    
    /**
     * Uses the two-argument exchange of each backend; an unknown type leaves lastResult unchanged
     * and returns it.
     */
    private int dispatchExchange(CardRequest request, ReceiveBuffer response) {
      if (request.type == 256) {
        return lastResult = bluetoothTransport.transmit(request, response);
      } else if (request.type == 1) {
        return lastResult = usbReader.getResult(request, response);
      } else if (request.type == 131072) {
        return lastResult = transport2.sendCommand(request, response);
      } else if (request.type == 2) {
        return lastResult = bleChannel.exchange(request, response);
      }
      return lastResult;
    }
    
    /**
     * Needs an array of at least four entries and fills indices 0 to 3 with the four type codes,
     * in the order 256, 1, 131072, 2.
     */
    public static int configure(CardRequest requestList[]) {
      requestList[0].type = 256;
      requestList[0].enabled = true;

      requestList[1].type = 1;
      requestList[1].enabled = true;

      requestList[2].type = 131072;
      requestList[2].enabled = true;
      
      requestList[3].type = 2;
      requestList[3].enabled = true;
      
      return 0;
    }
    
    /**
     * vendorId 1 takes the request from the USB reader, so usbReader must already exist; 2 asks
     * BleTspChannel for one; any other value gives a new empty CardRequest.
     */
    private CardRequest createRequest(int vendorId) {
      CardRequest request = new CardRequest();
      if (vendorId == 1) {
        request = usbReader.getCommand();
        Log.i("devuser", "otgtsp===" + usbReader);
      } else if (vendorId == 2) {
        request = BleTspChannel.createDevice();
      }
      return request;
    }
    
    private static void reserved1() {}
    
    private static void reserved2() {}

    /**
     * Each backend is shut down with its own call and then set to null, so the next initReader for
     * that type builds a new instance.
     */
    private void releaseDevice(CardRequest dev) {
      if (dev.type == 256) {
        if (bluetoothTransport != null) {
          bluetoothTransport.release();
          bluetoothTransport = null;
        }
      } else if (dev.type == 1) {
        if (usbReader != null) {
          usbReader.reset();
          usbReader = null;
        }
      } else if (dev.type == 131072) {
        if (transport2 != null) {
          transport2.release();
          transport2 = null;
        }
      } else if (dev.type == 2) {
          if (bleChannel != null) {
            bleChannel.shutdown();
            bleChannel = null;
          }
      }
    }
    
    /**
     * Ends any pending Bluetooth wait through abortWait, then drops the reference, so the next
     * initReader for type 256 creates a new transport.
     */
    private void abortBluetooth(CardRequest request) {
      if (request.type == 256) {
        if (bluetoothTransport != null) {
          bluetoothTransport.abortWait();
          bluetoothTransport = null;
        }
      }
    }

    /**
     * Only type 256 checks for a missing backend (returning -1); the other types expect initReader
     * to have run for them.
     */
    public final int connect(CardRequest dev) {
      if (dev.type == 256) {
        if (bluetoothTransport == null) {
          return -1;
        }
        return lastResult = bluetoothTransport.connect(dev);
      } else if (dev.type == 1) {
        return lastResult = usbReader.open(dev);
      } else if (dev.type == 131072) {
        return lastResult = transport2.connect(dev);
      } else if (dev.type == 2) {
        return lastResult = bleChannel.connect(dev);
      }
      return lastResult;
    }

    /**
     * The reuse and timeout arguments are not passed on; every backend receives false.
     */
    public final int transmit(CardRequest dev, boolean reuse, String command, ReceiveBuffer response, int timeout) {
      if (dev.type == 256) {
        return lastResult = bluetoothTransport.transmit(dev, false, command, response);
      } else if (dev.type == 1) {
        return lastResult = usbReader.transmit(dev, false, command, response);
      } else if (dev.type == 131072) {
        return lastResult = transport2.sendData(dev, false, command, response);
      } else if (dev.type == 2) {
        Log.e("sss", " ======11======== dev.iState = " + dev.state);
        lastResult = bleChannel.exchangeData(dev, false, command, response);
        Log.e("sss", " ======22======= dev.iState = " + dev.state);
        return lastResult;
      }
      return lastResult;
    }

    /**
     * An existing backend is kept and reused; the result is false only for a type outside the four
     * known codes.
     */
    public final boolean initReader(CardRequest request, Context context, Handler handler) {
      if (request.type == 256) {
        if (bluetoothTransport == null) {
          bluetoothTransport = new BluetoothTransport(context, request);
          if (bluetoothTransport == null) {
              return false;
          }
        }
      } else if (request.type == 2) {
        if (bleChannel == null) {
          bleChannel = new BleTspChannel(context, handler);
          if (bleChannel == null) {
            return false;
          }
        }
      } else if (request.type == 1) {
        if (usbReader == null) {
          usbReader = new UsbCcidReader(context, handler);
          if (usbReader == null) {
            return false;
          }
        }
      } else if (request.type == 131072) {
        if (transport2 == null) {
          transport2 = new BluetoothTransport2(context);
          if (transport2 == null) {
            return false;
          }
        }
      } else {
        return false;
    }
    return true;
  }

    /**
     * lastResult is reset to 0 first, so a type whose backend was never created reports 0.
     */
    public final int disconnect(CardRequest dev) {
      Log.e("sss", "-------- dev.iType = " + dev.type);
      lastResult = 0;
      if (dev.type == 256) {
        if (bluetoothTransport != null) {
          return lastResult = bluetoothTransport.disconnect(dev);
        }
      } else if (dev.type == 1) {
        if (usbReader != null) {
          return lastResult = usbReader.close(dev);
        }
      } else if (dev.type == 131072) {
        if (transport2 != null) {
          return lastResult = transport2.disconnect(dev);
        }
      } else if (dev.type == 2) {
          if (bleChannel != null) {
            return lastResult = bleChannel.disconnect(dev);
          }
        }
      return lastResult;
    }
  }
