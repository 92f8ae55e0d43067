/*
 * Runnable that makes the owning handler's service reconnect and schedule the next attempt.
 */
package com.hb.hce.push;

class ReconnectTask
        implements Runnable {
    final PushHandler owner;

    ReconnectTask(PushHandler pushHandler) {
        owner = pushHandler;
    }

    @Override
    public void run() {
        owner.service.reconnectAndSchedule();
    }
}
