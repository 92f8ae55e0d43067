/*
 * The cloud-card calls (GlobalInfo.URL_HCE_*) of the business server replacement, on AppServer's accounts:
 * the SMS code (type "2"), the apply (5.2) that issues a cloud card and keeps its personalisation data and
 * keys (the offline e-purse's file data, purchase, PIN and external-authentication keys, and the online
 * card's UnionPay profile), its activation (5.3, the card then joins the account's card list as "云卡"),
 * the LUK consumed notice (5.4), the cancel (5.5), the offline load key (5.6), and the pushes of the
 * card's library: push(cloudNo, detail) keeps a detail under a new RNS message id and publishes
 * {rnsMsg:{RNS_Msg}} on the MQTT broker (hb.mqtt.url) on the topic of the card's library id; the app
 * fetches it from cardRMSessionSetup/<libId> (6.2) and confirms it at activationProof/<libId> (6.3).
 */
package com.seltarix.icm.stub;

import static com.seltarix.icm.stub.AppServer.ACCOUNTS;
import static com.seltarix.icm.stub.AppServer.HANDLERS;
import static com.seltarix.icm.stub.AppServer.SMS;
import static com.seltarix.icm.stub.AppServer.json;
import static com.seltarix.icm.stub.AppServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServerHce {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A cloud card: its numbers, its library, its keys (hex) and state ("0" normal, "2" cancelled). */
    static final class CloudCard {
        final AppServer.Account holder;
        final String cloudNo, cardNo, uid, libId, alias, password;
        final String purchaseKey = hex(16), authKey = hex(16);
        String loadRandom, loadKey, state = "applied";
        AppServer.Card card;

        CloudCard(AppServer.Account holder, String cloudNo, String cardNo, String libId, String alias, String password) {
            this.holder = holder;
            this.cloudNo = cloudNo;
            this.cardNo = cardNo;
            this.uid = hex(4);
            this.libId = libId;
            this.alias = alias;
            this.password = password;
        }
    }

    /** Cloud cards by cloud number (= the online card's token PAN). */
    static final Map<String, CloudCard> CLOUD_CARDS = new LinkedHashMap<>();
    /** Push details by RNS message id, the confirmed ids, and the LUKs reported consumed. */
    static final Map<String, JsonObject> DETAILS = new HashMap<>();
    static final List<String> PROOFS = new ArrayList<>(), CONSUMED_LUKS = new ArrayList<>();
    private static int cardSequence;

    static void register() {
        HANDLERS.put("hceSendSMCode", AppServerHce::sendSmCode);
        HANDLERS.put("hceCardApply", AppServerHce::apply);
        HANDLERS.put("hceCardActivation", AppServerHce::activate);
        HANDLERS.put("lukConsumeNotice", AppServerHce::lukConsumed);
        HANDLERS.put("hceCardCancel", AppServerHce::cancel);
        HANDLERS.put("hceCardLoadKey", AppServerHce::loadKey);
    }

    /** {mobile, type "2"} → status "200" once a code is sent to a registered mobile (printed here). */
    static JsonObject sendSmCode(JsonObject r) {
        String mobile = str(r, "mobile");
        if (AppServer.accountByMobile(mobile) == null) return json("status", "400", "msg", "not registered");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(mobile + "/2", new AppServer.Sms(code));
        System.out.println("AppServer SMS to " + mobile + " (type 2): " + code);
        return json("status", "200", "msg", "sent");
    }

    /**
     * 5.2 {ACCNO, HCELIB, PHONE, ORGID, OTHERNAME, PASSWORD base64, CODE} → RESPCODE 100 with CLOUDNO,
     * HCE_CARD_RESPONSE, KEYS and unionpayCardProfile; -1 a wrong SMS code, 106/CAM0102 a wrong pay
     * password (the consume password of the account's first card), 107 a cloud card already there.
     */
    static JsonObject apply(JsonObject r) {
        AppServer.Account a = ACCOUNTS.get(str(r, "ACCNO"));
        AppServer.Sms sms = SMS.get(str(r, "PHONE") + "/2");
        if (a == null || sms == null || !sms.code.equals(str(r, "CODE"))
                || System.currentTimeMillis() - sms.sentAt > AppServer.SMS_VALID_MS) {
            return json("RESPCODE", "-1", "RESPREASON", "SMS code");
        }
        String password = new String(Base64.getDecoder().decode(str(r, "PASSWORD")), StandardCharsets.UTF_8);
        if (a.cards.isEmpty() || !a.cards.get(0).consumePassword.equals(password)) {
            return json("RESPCODE", "106", "RESPREASON", "CAM0102");
        }
        for (CloudCard c : CLOUD_CARDS.values()) {
            if (c.holder == a && !"2".equals(c.state)) return json("RESPCODE", "107", "RESPREASON", "exists");
        }
        SMS.remove(str(r, "PHONE") + "/2");
        String cloudNo = "6231" + String.format("%012d", Math.abs(RANDOM.nextLong()) % 1000000000000L);
        CloudCard c = new CloudCard(a, cloudNo, String.format("35%06d", ++cardSequence), str(r, "HCELIB"),
                str(r, "OTHERNAME"), password);
        CLOUD_CARDS.put(cloudNo, c);
        HANDLERS.put("cardRMSessionSetup/" + c.libId, AppServerHce::detail);
        HANDLERS.put("activationProof/" + c.libId, AppServerHce::proof);

        JsonObject card = json("UID", c.uid, "CARDID", c.cardNo, "EXPIRYDATE", date("yyyyMMdd", 5 * 365),
                "CARDSTATUS", "00", "CARDTYPECODE", "01", "NAME", a.name, "CERTNO", a.certNo, "CERTTYPE", "01",
                "PASSWORD", str(r, "PASSWORD"), "SINGLELIMIT", "20000", "TOTALLIMIT", "50000",
                "TRANDATE", date("yyMMdd", 0), "L3ORGNO", "00000001", "L2ORGNO", "0000" + a.org.id);
        JsonArray keys = new JsonArray();
        keys.add(json("TYPE", "27", "KEYINDEX", "01", "KEY", c.purchaseKey));
        keys.add(json("TYPE", "39", "KEYINDEX", "03", "KEY", c.authKey));
        keys.add(json("TYPE", "3A", "KEYINDEX", "00", "KEY", pin(c.uid)));
        JsonObject o = json("RESPCODE", "100", "RESPREASON", "", "CLOUDNO", cloudNo);
        o.add("HCE_CARD_RESPONSE", card);
        o.add("KEYS", keys);
        o.add("unionpayCardProfile", profile(c));
        return o;
    }

    /** The PIN of a card from its UID, as the app's readers derive it (pbocProcess.genPinByUID, zero seeds). */
    static String pin(String uid) {
        byte[] u = unhex(uid);
        byte[] t = {u[0], u[1], u[2], u[3], u[0], u[1]};
        int first = (t[2] & 0xFF) | (t[1] & 0xFF) << 8 | (t[0] & 0xFF) << 16;
        int second = (t[5] & 0xFF) | (t[4] & 0xFF) << 8 | (t[3] & 0xFF) << 16;
        return last6(first) + last6(second);
    }

    private static String last6(int n) {
        String s = String.format("%06d", n);
        return s.substring(s.length() - 6);
    }

    /** The online card's UnionPay profile (the keys of the HCE SDK's HCECardParamResponse.UnionpayCardProfile). */
    private static JsonObject profile(CloudCard c) {
        String aid = "A000000333010101", label = hexOf("CAMPUS CLOUD");
        JsonObject data = json("AID", aid,
                "PPSE_FCI", tlv("6F", tlv("84", hexOf("2PAY.SYS.DDF01")) + tlv("A5", tlv("BF0C", tlv("61",
                        tlv("4F", aid) + tlv("50", label))))) + "9000",
                "Payment_FCI", tlv("6F", tlv("84", aid) + tlv("A5", tlv("50", label))) + "9000",
                "AIP", "0040", "PAN", c.cloudNo, "PAN_SequenceNumber", "01", "cardholderName", hexOf(c.holder.name),
                "applicationExpiryDate", date("yyMMdd", 5 * 365), "applicationEffectiveDate", date("yyMMdd", 0),
                "track2_equivalentData", c.cloudNo + "D" + date("yyMM", 5 * 365) + "2200000F", "applicationLabel", label,
                "applicationUsageControl", "FF00", "issuerCountryCode", "0156", "cardProductInformation", "0101",
                "issuerData", "07010103A00000");
        JsonObject mpp = json();
        mpp.add("contactlessPaymentData", data);
        JsonArray validators = new JsonArray();
        validators.add(json("CVM", "ONLINE_PIN"));
        JsonObject bl = json();
        bl.add("cardholderValidators", validators);
        bl.addProperty("CVM_ResetTimeout", 30);
        JsonObject cp = json("DC_ID", "01");
        cp.addProperty("CL_Supported", true);
        cp.addProperty("RL_Supported", false);
        cp.add("CP_MPP", mpp);
        cp.add("CP_BL", bl);
        JsonObject p = json("tokenPan", c.cloudNo, "lukURL", "/appserver/lukConsumeNotice", "profileVersion", "1.0");
        p.add("qUICC_CP", cp);
        return p;
    }

    /** 5.3 {ACCNO, ClOUDNO, HCELIB, ORGID} → RESPCODE 100; the card joins the account's cards as "云卡". */
    static JsonObject activate(JsonObject r) {
        CloudCard c = CLOUD_CARDS.get(str(r, "ClOUDNO"));
        if (c == null || !c.holder.accId.equals(str(r, "ACCNO")) || !"applied".equals(c.state)) {
            return json("RESPCODE", "101", "RESPREASON", "no such card");
        }
        c.state = "0";
        c.card = new AppServer.Card(c.holder, c.cardNo, "云卡", c.alias, c.password, 0);
        c.holder.cards.add(c.card);
        AppServer.CARDS.put(c.cardNo, c.card);
        return json("RESPCODE", "100", "RESPREASON", "");
    }

    /** 5.4 {LUK states} → RESPCODE 100; the LUK ids are kept. */
    static JsonObject lukConsumed(JsonObject r) {
        CONSUMED_LUKS.add(r.toString());
        return json("RESPCODE", "100", "RESPREASON", "");
    }

    /** 5.5 {ACCNO, CLOUDNO, HCELIB, ORGID, PASSWORD base64} → 100 cancelled; 101 no such card, 106 wrong password. */
    static JsonObject cancel(JsonObject r) {
        CloudCard c = CLOUD_CARDS.get(str(r, "CLOUDNO"));
        if (c == null || !"0".equals(c.state) || !c.holder.accId.equals(str(r, "ACCNO"))) {
            return json("RESPCODE", "101", "RESPREASON", "no such card");
        }
        if (!c.password.equals(new String(Base64.getDecoder().decode(str(r, "PASSWORD")), StandardCharsets.UTF_8))) {
            return json("RESPCODE", "106", "RESPREASON", "CAM0102");
        }
        c.state = "2";
        c.card.state = "2";
        c.holder.cards.remove(c.card);
        return json("RESPCODE", "100", "RESPREASON", "");
    }

    /** 5.6 {ATC, CLOUDNO, ORGID} → a load key: RANDOM (4 bytes) and LUK (the 8-byte session key of the load). */
    static JsonObject loadKey(JsonObject r) {
        CloudCard c = CLOUD_CARDS.get(str(r, "CLOUDNO"));
        if (c == null || !"0".equals(c.state)) return json("RESPCODE", "101", "RESPREASON", "no such card");
        c.loadRandom = hex(4);
        c.loadKey = hex(8);
        JsonObject o = json("RESPCODE", "100", "RESPREASON", "");
        o.add("HCECARDKEYRESPONSE", json("RANDOM", c.loadRandom, "LUK", c.loadKey));
        return o;
    }

    /** 6.2 {cardRMSessionSetup:{RNS_MsgID}} → the pushed detail. */
    static JsonObject detail(JsonObject r) {
        JsonObject d = DETAILS.get(str(r.getAsJsonObject("cardRMSessionSetup"), "RNS_MsgID"));
        return d == null ? json("RESPCODE", "101", "RESPREASON", "no such message") : d;
    }

    /** 6.3 {activationProof:{RNS_MsgID, unionpayCardActivationProof}} → respCode 100. */
    static JsonObject proof(JsonObject r) {
        String id = str(r.getAsJsonObject("activationProof"), "RNS_MsgID");
        if (!DETAILS.containsKey(id)) return json("respCode", "101");
        PROOFS.add(id);
        return json("respCode", "100");
    }

    /** A push of new purchase keys (INDEX 1, ending endDate yyMMdd) for the card: its detail. */
    public static synchronized JsonObject purchaseKeys(String cloudNo, String key, String endDate) {
        CloudCard c = CLOUD_CARDS.get(cloudNo);
        JsonArray luks = new JsonArray();
        luks.add(json("INDEX", "1", "LUK_ID", hex(8) + endDate, "LUK", key));
        JsonObject keys = json("orgId", c.holder.org.id, "tokenPan", cloudNo);
        keys.add("qUICC_LUKs", luks);
        JsonObject o = json("RESPCODE", "100", "RESPREASON", "");
        o.add("unionpayCardLimitedUseKeys", keys);
        return o;
    }

    /** A push of the card's new status ("0" normal, "2"/"4" paused) and validity (yyyyMMdd): its detail. */
    public static synchronized JsonObject statusUpdate(String cloudNo, String status, String validDate) {
        JsonObject o = json("RESPCODE", "100", "RESPREASON", "");
        o.add("HCECARDUPDATERESPONSE", json("cloudNo", cloudNo, "STATUS", status, "validDate", validDate));
        return o;
    }

    /** Keeps the detail under a new RNS message id and publishes the push on the card's library topic. */
    public static synchronized String push(String cloudNo, JsonObject detail) {
        String id = "RNS" + System.nanoTime();
        DETAILS.put(id, detail);
        JsonObject msg = json();
        msg.add("rnsMsg", json("RNS_Msg", id));
        try {
            MqttClient client = new MqttClient(System.getProperty("hb.mqtt.url", "tcp://127.0.0.1:1883"), "appserver_" + id, new MemoryPersistence());
            client.connect();
            client.publish(CLOUD_CARDS.get(cloudNo).libId, msg.toString().getBytes(StandardCharsets.UTF_8), 1, false);
            client.disconnect();
            client.close();
        } catch (Exception e) {
            System.out.println("AppServer: push to " + cloudNo + " failed: " + e);
        }
        return id;
    }

    /** The cloud card of an account, or null. */
    public static synchronized String cloudNo(String accId) {
        for (CloudCard c : CLOUD_CARDS.values()) {
            if (c.holder.accId.equals(accId) && !"2".equals(c.state)) return c.cloudNo;
        }
        return null;
    }

    /** Whether the app confirmed the push of this RNS message id. */
    public static synchronized boolean proved(String rnsMsgId) {
        return PROOFS.contains(rnsMsgId);
    }

    /** The campus card number of a cloud card. */
    public static synchronized String cardNo(String cloudNo) {
        return CLOUD_CARDS.get(cloudNo).cardNo;
    }

    /** Cancels a cloud card here (as the service hall would). */
    public static synchronized void cancelCard(String cloudNo) {
        CloudCard c = CLOUD_CARDS.get(cloudNo);
        c.state = "2";
        if (c.card != null) c.holder.cards.remove(c.card);
    }

    /** A key of a cloud card: "purchase", "auth" or "load" (hex). */
    public static synchronized String key(String cloudNo, String which) {
        CloudCard c = CLOUD_CARDS.get(cloudNo);
        return "purchase".equals(which) ? c.purchaseKey : "auth".equals(which) ? c.authKey : c.loadKey;
    }

    private static String date(String format, int days) {
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static String hexOf(String text) {
        return hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
