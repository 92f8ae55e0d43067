/*
 * Main-looper Handler: every message, whatever its what or data, queues one reconnect task on the
 * service executor, so the network work never runs on the main thread.
 */
package com.hb.hce.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 定时重连：每个消息在线程池中重连一次并安排下一次
 */
class PushHandler extends Handler {
    final PushService service;

    PushHandler(PushService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.executor.execute(new ReconnectTask(this));
    }
}
