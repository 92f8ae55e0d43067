/*
 * Receives MQTT client events for the push service: each non-empty message goes to the response
 * handler, and then a separate thread clears the retained message on that topic. A lost connection
 * queues a reconnect on the service executor.
 */
package com.hb.hce.push;

import com.hb.hce.hceclient.card.ResponseHandler;
import com.hb.hce.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 推送消息回调：把消息交给 ResponseHandler，并清除该主题上保留的消息
 */
class PushCallback implements MqttCallback {
    final PushService service;

    PushCallback(PushService service) {
        this.service = service;
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logger.error("[PushService] connectionLost", cause);
        // The reconnect is queued on the executor instead of running inside this callback.
        service.executor.execute(new ConnectTask(service));
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        byte[] payload = message.getPayload();
        // 清除保留消息时会收到空消息
        if (payload == null || payload.length == 0) {
            return;
        }
        ResponseHandler.handleResponse(service.context, new String(payload));
        // Clearing runs only after the payload has been handled, on its own thread, so this method
        // returns without waiting for the publish.
        new PublishThread(this, topic).start();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
