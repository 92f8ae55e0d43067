/*
 * Runnable that makes one reconnect call on the push service; PushCallback queues it when the
 * connection drops.
 */
package com.hb.hce.push;

/**
 * 服务启动后的首次连接
 */
class ConnectTask implements Runnable {
    final PushService service;

    ConnectTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.reconnect();
    }
}
