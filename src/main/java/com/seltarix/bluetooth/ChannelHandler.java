/*
 * Runs on the given Looper and turns status, notification and data messages into fields of a
 * BleTspChannel, rebuilding a framed response that arrives split over several packets. Code 1
 * stores the link state and forwards it to callbackHandler as what 1000. Code 6 sets charNotified,
 * and code 3 is ignored. For code 2, the static counters BleTspChannel.sendCount (expected payload
 * bytes) and receiveCount (bytes copied so far) carry a frame across messages. Both are shared by
 * every channel and go back to 0 when a frame completes or a packet does not fit.
 */
package com.seltarix.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltarix.util.ByteUtil;

final class ChannelHandler extends Handler
{
    private BleTspChannel channel;

    ChannelHandler(BleTspChannel c, Looper looper)
    {
        super(looper);
        channel = c;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1: // '\001'
            channel.status = msg.arg1;
            if (channel.callbackHandler != null)
            {
                Message m = new Message();
                Bundle b = new Bundle();
                b.putInt("type", 2);
                b.putInt("state", channel.status);
                m.setData(b);
                m.what = 1000;
                channel.callbackHandler.sendMessage(m);
            }
            break;
        case 6: // '\006'
            channel.charNotified = true;
            break;

        case 2: // '\002'
            byte bytes[] = (byte[])msg.obj;
            // A new frame starts only when the counters are equal, which means idle, and the
            // packet begins with 0x80 or 0x81. Bytes 1 and 2 give the payload size low byte first,
            // so 0x20 0x00 gives 32.
            if (bytes.length >= 3 && ((bytes[0] & 0xff) == 128 || (bytes[0] & 0xff) == 129))
                if (BleTspChannel.receiveCount == BleTspChannel.sendCount)
                    BleTspChannel.sendCount = ((bytes[2] & 0xff) << 8) + (bytes[1] & 0xff);
            // A zero size marks a header-only frame. It is compared with two fixed packets and
            // breaks out before the status-word step at the end.
            if (BleTspChannel.sendCount == 0)
            {
                BleTspChannel.receiveCount = BleTspChannel.sendCount = 0;
                if (ByteUtil.toHexString(bytes).equalsIgnoreCase("8000000000000040fe00"))
                {
                    channel.response.status = 0x9401;
                } else
                if (ByteUtil.toHexString(bytes).equalsIgnoreCase("80000000000000800100"))
                {
                    channel.waitCount = 0;
                    channel.waitLimit = 300;
                }
                break;
            } else
            if (BleTspChannel.sendCount > 10)
            {
                // 分包接收：首包带 10 字节头，后续每包 20 字节
                if (BleTspChannel.receiveCount == 0)
                {
                    // If a copy would run past either array, the frame is dropped by zeroing both
                    // counters instead of throwing.
                    if (!fits(bytes, 10, channel.response.data, 0, 10))
                    {
                        BleTspChannel.receiveCount = BleTspChannel.sendCount = 0;
                        break;
                    }
                    System.arraycopy(bytes, 10, channel.response.data, 0, 10);
                    BleTspChannel.receiveCount += 10;
                    break;
                } else
                if (BleTspChannel.sendCount - BleTspChannel.receiveCount > 20)
                {
                    if (!fits(bytes, 0, channel.response.data, BleTspChannel.receiveCount, 20))
                    {
                        BleTspChannel.receiveCount = BleTspChannel.sendCount = 0;
                        break;
                    }
                    System.arraycopy(bytes, 0, channel.response.data, BleTspChannel.receiveCount, 20);
                    BleTspChannel.receiveCount += 20;
                    break;
                } else
                {
                    // Example with sendCount 32: the first packet brings it to 10, the second to
                    // 30 (22 remained, more than 20), and this one copies the last 2 to reach 32.
                    // length becomes 30, two less than received, and the status word is computed
                    // from all 32.
                    if (!fits(bytes, 0, channel.response.data, BleTspChannel.receiveCount, BleTspChannel.sendCount - BleTspChannel.receiveCount))
                    {
                        BleTspChannel.receiveCount = BleTspChannel.sendCount = 0;
                        break;
                    }
                    System.arraycopy(bytes, 0, channel.response.data, BleTspChannel.receiveCount, BleTspChannel.sendCount - BleTspChannel.receiveCount);
                    BleTspChannel.receiveCount += BleTspChannel.sendCount - BleTspChannel.receiveCount;
                    channel.response.length = BleTspChannel.receiveCount - 2;
                }
            } else
            {
                // Payloads of 1 to 10 bytes arrive in one packet and are copied from offset 10.
                if (!fits(bytes, 10, channel.response.data, 0, BleTspChannel.sendCount))
                {
                    BleTspChannel.receiveCount = BleTspChannel.sendCount = 0;
                    break;
                }
                BleTspChannel.receiveCount = BleTspChannel.sendCount;
                System.arraycopy(bytes, 10, channel.response.data, 0, BleTspChannel.receiveCount);
                channel.response.length = BleTspChannel.receiveCount;
                // One fixed reply is kept at full length with status 0x9000. Any other reply drops
                // its two trailing bytes from length before the status word is taken.
                if (ByteUtil.toHexString(channel.response.data, channel.response.length).equals("3b808131fe15db"))
                {
                    channel.response.status = 0x9000;
                    BleTspChannel.receiveCount = BleTspChannel.sendCount = 0;
                    break;
                } else
                {
                    channel.response.length = BleTspChannel.receiveCount - 2;
                }
            }
            channel.response.status = ByteUtil.statusWord(channel.response.data, BleTspChannel.receiveCount);
            BleTspChannel.receiveCount = BleTspChannel.sendCount = 0;
            break;
        case 3: // '\003'
            break;
        }
    }

    /**
     * Returns true when len bytes can be read from src at srcPos and written to dst at dstPos,
     * with all three values non-negative.
     */
    private static boolean fits(byte[] src, int srcPos, byte[] dst, int dstPos, int len)
    {
        return len >= 0 && srcPos >= 0 && dstPos >= 0
                && src.length - srcPos >= len && dst.length - dstPos >= len;
    }
}
