package com.seltarix.icm.push;

import static org.junit.Assert.assertTrue;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.bean.UserInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {

    /** Issue 7 job 7: the push service connects to the broker and gets what is published for the logged-in account. */
    @Test
    public void subscribesForTheLoggedInAccount() throws Exception {
        UserInfo user = new UserInfo();
        user.setACCCODE("A100");
        HBApplication.setUserInfo(user);
        Robolectric.buildService(DeviceService.class).create();
        MqttClient payer = new MqttClient(HBApplication.URL_MQTT, "payer", new MemoryPersistence());
        payer.connect();
        boolean got = false;
        for (int i = 0; i < 50 && !got; i++) {
            if (DeviceService.accountTopic() != null && DeviceService.connect().isConnected()) {
                payer.publish("qrc/paying/A100", "{\"amount\":\"1.00\"}".getBytes(), 1, false);
            }
            Thread.sleep(100);
            got = ShadowLog.getLogsForTag("DeviceService").stream()
                    .anyMatch(l -> l.msg.equals("push qrc/paying/A100: {\"amount\":\"1.00\"}"));
        }
        payer.disconnect();
        DeviceService.disconnect();
        assertTrue(got);
    }
}
