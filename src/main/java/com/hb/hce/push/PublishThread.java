/*
 * Background thread that publishes an empty, retained, QoS 1 message to one topic through the
 * owning service's MQTT client; under MQTT an empty retained payload clears the broker's retained
 * message for that topic. Failures are only logged.
 */
package com.hb.hce.push;

import com.hb.hce.util.Logger;

/**
 * 接收推送信号之后的处理办法
 *
 */
class PublishThread extends Thread {
    private final String topic;
    final PushCallback callback;

    PublishThread(PushCallback mqttCallback, String topic) {
        super();
        callback = mqttCallback;
        this.topic = topic;
    }

    @Override
    public void run() {
        try {
            Logger.info("[PushService] mqttClient=" +callback.service.mqttClient);
            callback.service.mqttClient.publish(topic,"".getBytes(),1,true);
            Logger.info("[PushService] Thread mqttClient publish end");
        } catch (Exception e) {
            Logger.error("[PushService] mqttClient.publish(...) in mqttCallback.messageArrived exception",
                    e);
        }

    }
}
