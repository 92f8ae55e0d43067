/*
 * Stand-in for the HCE cloud-card server (HceConfig.getServerUrl(), paths under .../hcecpp/), which
 * can't be had: a plain Java program on com.sun.net.httpserver with in-memory state, answering the
 * calls the SDK makes: push/register, cloudAccount/appRegister, card apply, activation code,
 * activation, remote management (push messages and their proofs), LUK consumed notices, card
 * revoke and the trade log. Plain HTTP: the SDK reaches it through an http:// server URL setting.
 * The app's embedded RSA key is hidden, so messageKeyEncryptionKey is encrypted with a key pair
 * this server makes at start (the app can't decrypt it; registration stops there on the device).
 * Push messages go to the MQTT broker when one is given (mosquitto), and are kept in an outbox.
 * Start: java com.hb.hce.stub.HceServer <port> [broker url, e.g. tcp://127.0.0.1:1883]
 */
package com.hb.hce.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hb.hce.bean.ActivationProofRequest;
import com.hb.hce.bean.HCEActivationRequest;
import com.hb.hce.bean.HCECardActivationRequest;
import com.hb.hce.bean.HCECardApplyRequest;
import com.hb.hce.bean.HCECardParamResponse.UnionpayCardProfile;
import com.hb.hce.bean.HCECloudPushRequest;
import com.hb.hce.bean.HCEHandlePushRequest;
import com.hb.hce.bean.HCETradeLogRequest;
import com.hb.hce.bean.HCETradeLogResponse;
import com.hb.hce.bean.HceCardDeleteRequest;
import com.hb.hce.bean.LUKConsumedRequest;
import com.hb.hce.init.InitRequestBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class HceServer {

    /** A registered device (one HCE library). */
    public static final class Registration {
        public String hceLibId, cloudPushId, userId;
        public byte[] mobileKeyConf = random(16), mobileKeyMac = random(16);
    }

    /** A cloud card. */
    public static final class Card {
        public String tokenPan, cardPan, hceLibId, status = "REQUESTED", activationCode;
        public int nextAtc = 1;
        public final List<HCETradeLogResponse.TradeLog> trades = new ArrayList<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String AID = "A000000333010101";
    private static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final String base;
    private final MqttClient broker;
    private final KeyPair caKeys, appKeys;
    private final X509Certificate caCert;
    public final Map<String, String> pushIds = new HashMap<>();
    public final Map<String, Registration> registrations = new HashMap<>();
    public final Map<String, Card> cards = new HashMap<>();
    /** Remote management messages by RNS message id: the answer, and the proof once sent. */
    public final Map<String, String> messages = new HashMap<>();
    public final Map<String, Boolean> proofs = new HashMap<>();
    /** Push payloads sent, by cloud push id. */
    public final Map<String, List<String>> outbox = new HashMap<>();
    private final Map<String, String> lukOwners = new HashMap<>();

    public HceServer(int port, String brokerUrl) throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        caKeys = gen.generateKeyPair();
        appKeys = gen.generateKeyPair();
        caCert = certificate("CN=HCE-SERVER-CA", caKeys, caKeys);
        broker = brokerUrl == null ? null : new MqttClient(brokerUrl, "hce-server", new MemoryPersistence());
        if (broker != null) {
            broker.connect();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/hcecpp/";
        http.createContext("/hcecpp/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        HceServer server = new HceServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("HCE server at " + server.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) {
        String answer;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath().substring("/hcecpp/".length());
            String body = read(ex.getRequestBody());
            answer = dispatch(path, body);
            if (answer == null) {
                status = 404;
                answer = "";
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        try {
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private String dispatch(String path, String body) throws Exception {
        switch (path) {
            case "push/register":
                return pushRegister(gson.fromJson(body, HCECloudPushRequest.class));
            case "cloudAccount/appRegister":
                return appRegister(gson.fromJson(body, InitRequestBuilder.InitRequest.class));
            case "card/apply":
                return applyCard(gson.fromJson(body, HCECardApplyRequest.class).hceCardRequest);
            case "card/activationCode":
                return activationCode(gson.fromJson(body, HCEActivationRequest.class).hceActivationRequest);
            case "card/activate":
                return activate(gson.fromJson(body, HCECardActivationRequest.class).hceCardActivation);
            case "rm/session":
                return session(gson.fromJson(body, HCEHandlePushRequest.class).cardRMSessionSetup);
            case "luk/consumed":
                return lukConsumed(gson.fromJson(body, LUKConsumedRequest.class).lukStateUpload);
            case "request_trade_log.jsp":
                return tradeLog(gson.fromJson(body, HCETradeLogRequest.class).hceTradeLogRequest);
            default:
                if (path.startsWith("rm/proof/")) {
                    return proof(path.substring("rm/proof/".length()), gson.fromJson(body, ActivationProofRequest.class));
                }
                if (path.startsWith("cloudAccount/cancelAccountFromApp/")) {
                    return revoke(path.substring("cloudAccount/cancelAccountFromApp/".length()),
                            gson.fromJson(body, HceCardDeleteRequest.class).hceCardDeleteRequest);
                }
                return null;
        }
    }

    private String pushRegister(HCECloudPushRequest request) {
        String id = hex(random(8));
        pushIds.put(id, request.hceCloudPushRegistration.deviceId + "/" + request.hceCloudPushRegistration.macAddress);
        JsonObject reg = new JsonObject();
        reg.addProperty("cloudPushId", id);
        return answer(100, "hceCloudPushRegistration", reg);
    }

    private String appRegister(InitRequestBuilder.InitRequest request) throws Exception {
        InitRequestBuilder.InitRequest.HceAppRegistration app = request.hceAppRegistration;
        if (app == null || !pushIds.containsKey(app.cloudPushId)) {
            return answer(103, null, null);
        }
        Registration r = new Registration();
        r.hceLibId = hex(random(10));
        r.cloudPushId = app.cloudPushId;
        r.userId = app.userId;
        registrations.put(r.hceLibId, r);
        byte[] messageKey = random(16);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair client = gen.generateKeyPair();
        JsonObject credentials = new JsonObject();
        credentials.addProperty("messageEncryptionKey", hex(random(16)));
        credentials.addProperty("messageMacKey", hex(random(16)));
        credentials.addProperty("clientCertificate", b64(certificate("CN=" + r.hceLibId, client, caKeys).getEncoded()));
        credentials.addProperty("clientPrivateKey", b64(crypt("AES/ECB/PKCS5Padding", new SecretKeySpec(messageKey, "AES"),
                client.getPrivate().getEncoded())));
        credentials.addProperty("hceServerAppCertificate", b64(caCert.getEncoded()));
        JsonObject unionpay = new JsonObject();
        unionpay.addProperty("CMS_ID", "CMS" + r.hceLibId.substring(0, 6));
        unionpay.addProperty("cardRequestUrl", base + "card/apply");
        unionpay.addProperty("remoteManagementUrl", base + "rm/session");
        unionpay.addProperty("mobileKeyConf", b64(crypt("RSA/ECB/PKCS1Padding", client.getPublic(), r.mobileKeyConf)));
        unionpay.addProperty("mobileKeyMac", b64(crypt("RSA/ECB/PKCS1Padding", client.getPublic(), r.mobileKeyMac)));
        JsonObject reg = new JsonObject();
        reg.addProperty("hceLibId", r.hceLibId);
        reg.addProperty("messageKeyEncryptionKey", b64(crypt("RSA/ECB/PKCS1Padding", appKeys.getPublic(), messageKey)));
        reg.add("clientCredentials", credentials);
        reg.add("unionpay", unionpay);
        return answer(100, "hceClientRegistration", reg);
    }

    private String applyCard(HCECardApplyRequest.HCECardApplyObj request) {
        if (request == null || !registrations.containsKey(request.hceLibId) || request.requestInfo == null
                || empty(request.requestInfo.cardPan) || empty(request.requestInfo.verificationNumber)) {
            return answer(101, null, null);
        }
        return gson.toJson(applyResponse(issueCard(request.hceLibId, request.requestInfo.cardPan)));
    }

    /** Makes a cloud card (token PAN) for a bank card. */
    public Card issueCard(String hceLibId, String cardPan) {
        Card card = new Card();
        card.tokenPan = "6231" + String.format("%015d", Math.abs(RANDOM.nextLong()) % 1000000000000000L);
        card.cardPan = cardPan;
        card.hceLibId = hceLibId;
        cards.put(card.tokenPan, card);
        return card;
    }

    /** The apply answer (HCECardApplyResponse) for a card. */
    public JsonObject applyResponse(Card card) {
        JsonObject c = new JsonObject();
        c.addProperty("tokenPan", card.tokenPan);
        c.addProperty("cardPan", card.cardPan.substring(0, 6) + "******" + card.cardPan.substring(card.cardPan.length() - 4));
        c.addProperty("validDate", date("yyyyMMdd", 0));
        c.addProperty("expiryDate", date("yyyyMMdd", 3 * 365));
        c.addProperty("cardLogo", "UNIONPAY");
        c.addProperty("activationRequestUrl", base + "card/activationCode");
        JsonObject o = new JsonObject();
        o.addProperty("respCode", 100);
        o.add("hceCardResponse", c);
        return o;
    }

    /** The card's parameters (HCECardParamResponse): its qPBOC profile. */
    public JsonObject profileResponse(Card card, String proofUrl) {
        String label = hex("UNIONPAY CLOUD".getBytes(StandardCharsets.US_ASCII));
        JsonObject data = new JsonObject();
        data.addProperty("AID", AID);
        data.addProperty("PPSE_FCI", tlv("6F", tlv("84", hex("2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII)))
                + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", AID) + tlv("50", label) + tlv("87", "01"))))) + "9000");
        data.addProperty("Payment_FCI", tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", label) + tlv("87", "01")
                + tlv("9F38", PDOL))) + "9000");
        data.addProperty("AIP", "0040");
        data.addProperty("PAN", card.tokenPan + "F");
        data.addProperty("PAN_SequenceNumber", "01");
        data.addProperty("cardholderName", hex("CLOUD CARD".getBytes(StandardCharsets.US_ASCII)));
        data.addProperty("applicationExpiryDate", date("yyMMdd", 3 * 365));
        data.addProperty("applicationEffectiveDate", date("yyMMdd", 0));
        data.addProperty("track2_equivalentData", card.tokenPan + "D" + date("yyMM", 3 * 365) + "2200000F");
        data.addProperty("applicationLabel", label);
        data.addProperty("applicationUsageControl", "FF00");
        data.addProperty("issuerCountryCode", "0156");
        data.addProperty("cardProductInformation", "0101");
        data.addProperty("issuerData", "07010103A00000");
        UnionpayCardProfile.ContactlessPaymentData cpd = gson.fromJson(data, UnionpayCardProfile.ContactlessPaymentData.class);
        UnionpayCardProfile profile = new UnionpayCardProfile();
        profile.tokenPan = card.tokenPan;
        profile.lukURL = base + "luk/consumed";
        profile.profileVersion = "1.0";
        profile.activationProofURL = proofUrl;
        profile.qUICC_CP = new UnionpayCardProfile.QUICC_CP();
        profile.qUICC_CP.DC_ID = "01";
        profile.qUICC_CP.CL_Supported = true;
        profile.qUICC_CP.RL_Supported = false;
        profile.qUICC_CP.CP_MPP = new UnionpayCardProfile.CP_MPPObj();
        profile.qUICC_CP.CP_MPP.contactlessPaymentData = cpd;
        profile.qUICC_CP.CP_BL = new UnionpayCardProfile.CP_BLObj();
        profile.qUICC_CP.CP_BL.cardholderValidators = new ArrayList<>();
        profile.qUICC_CP.CP_BL.cardholderValidators.add(new UnionpayCardProfile.CP_BLObj.CardholderValidator());
        profile.qUICC_CP.CP_BL.cardholderValidators.get(0).CVM = "ONLINE_PIN";
        profile.qUICC_CP.CP_BL.CVM_ResetTimeout = 30;
        JsonObject o = new JsonObject();
        o.addProperty("respCode", 100);
        o.add("unionpayCardProfile", gson.toJsonTree(profile));
        return o;
    }

    /**
     * The card's next LUKs (LUKResponse): 44 bytes each, the session key encrypted (AES-ECB) with
     * the key that the device holds as mobileKeyConf (hex).
     */
    public JsonObject lukResponse(Card card, int count, String mobileKeyConfHex, String proofUrl) throws Exception {
        SecretKeySpec conf = new SecretKeySpec(unhex(mobileKeyConfHex), "AES");
        List<JsonObject> luks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String lukId = hex(random(17)) + String.format("%04X", card.nextAtc++)
                    + new SimpleDateFormat("yyMMddHH").format(new Date(System.currentTimeMillis() - 3600000L))
                    + date("yyMMddHH", 30);
            byte[] luk = new byte[44];
            luk[0] = 1;
            luk[2] = 1;
            luk[3] = 1;
            System.arraycopy(crypt("AES/ECB/NoPadding", conf, random(16)), 0, luk, 4, 16);
            System.arraycopy(random(16), 0, luk, 20, 16);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(conf);
            mac.update(luk, 0, 36);
            System.arraycopy(mac.doFinal(), 0, luk, 36, 8);
            JsonObject o = new JsonObject();
            o.addProperty("LUK_ID", lukId);
            o.addProperty("LUK", b64(luk));
            luks.add(o);
            lukOwners.put(lukId, card.tokenPan);
        }
        JsonObject keys = new JsonObject();
        keys.addProperty("tokenPan", card.tokenPan);
        keys.addProperty("activationProofURL", proofUrl);
        keys.add("qUICC_LUKs", gson.toJsonTree(luks));
        JsonObject o = new JsonObject();
        o.addProperty("respCode", 100);
        o.add("unionpayCardLimitedUseKeys", keys);
        return o;
    }

    private String activationCode(HCEActivationRequest.HceActivationRequest request) {
        Card card = request == null ? null : cards.get(request.tokenPan);
        if (card == null || !card.hceLibId.equals(request.hceLibId)) {
            return answer(104, null, null);
        }
        // the code goes to the card holder by SMS; here it stays in card.activationCode
        card.activationCode = String.format("%06d", RANDOM.nextInt(1000000));
        card.status = "ACTIVATION_CODE_SENT";
        JsonObject o = new JsonObject();
        o.addProperty("cardActivationUrl", base + "card/activate");
        return answer(100, "hceActivationResponse", o);
    }

    private String activate(HCECardActivationRequest.HceCardActivation request) throws Exception {
        Card card = request == null ? null : cards.get(request.tokenPan);
        if (card == null || card.activationCode == null || !card.activationCode.equals(request.activationCode)) {
            return answer(105, null, null);
        }
        card.status = "ACTIVE";
        card.activationCode = null;
        push(card, "profile");
        push(card, "luk");
        return answer(100, null, null);
    }

    /**
     * Starts a remote management session for a card: kind is profile, luk, suspend, resume or
     * wipe. Returns the push payload (HCEPushMsgResponse) that goes to the device.
     */
    public String push(Card card, String kind) throws Exception {
        String id = "RNS" + String.format("%011d", Math.abs(RANDOM.nextLong()) % 100000000000L);
        String proofUrl = base + "rm/proof/" + id;
        JsonObject answer;
        if ("profile".equals(kind)) {
            answer = profileResponse(card, proofUrl);
        } else if ("luk".equals(kind)) {
            answer = lukResponse(card, 5, hex(registrations.get(card.hceLibId).mobileKeyConf), proofUrl);
        } else {
            String key = "suspend".equals(kind) ? "unionpayCardSuspendCards"
                    : "resume".equals(kind) ? "unionpayCardResumeCards" : "unionpayCardRemoteWipePaymentCards";
            JsonObject list = new JsonObject();
            list.add("tokenPans", gson.toJsonTree(new String[]{card.tokenPan}));
            list.addProperty("activationProofURL", proofUrl);
            answer = new JsonObject();
            answer.addProperty("respCode", 100);
            answer.add(key, list);
        }
        messages.put(id, gson.toJson(answer));
        byte[] rns = new byte[54];
        System.arraycopy(id.getBytes(StandardCharsets.US_ASCII), 0, rns, 0, 14);
        byte[] time = date("yyyyMMddHHmmss", 0).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(time, 0, rns, 14, time.length);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(registrations.get(card.hceLibId).mobileKeyMac, "HmacSHA256"));
        mac.update(rns, 0, 46);
        System.arraycopy(mac.doFinal(), 0, rns, 46, 8);
        JsonObject msg = new JsonObject();
        msg.addProperty("RNS_Msg", b64(rns));
        JsonObject payload = new JsonObject();
        payload.add("rnsMsg", msg);
        String json = gson.toJson(payload);
        String pushId = registrations.get(card.hceLibId).cloudPushId;
        outbox.computeIfAbsent(pushId, k -> new ArrayList<>()).add(json);
        if (broker != null) {
            broker.publish("hcecpp/" + pushId + "/" + id, json.getBytes(StandardCharsets.UTF_8), 1, true);
        }
        return json;
    }

    private String session(HCEHandlePushRequest.CardRMSessionSetup request) {
        return request == null || !registrations.containsKey(request.HCELIB_ID) ? null : messages.get(request.RNS_MsgID);
    }

    private String proof(String id, ActivationProofRequest request) {
        if (!messages.containsKey(id)) {
            return null;
        }
        proofs.put(id, request.activationProof.unionpayCardActivationProof);
        return answer(100, null, null);
    }

    private String lukConsumed(LUKConsumedRequest.LUKStateUpload upload) {
        for (LUKConsumedRequest.LUKStateUpload.LUKState state : upload.lukStates) {
            Card card = cards.get(lukOwners.get(state.LUK_ID));
            if (card != null) {
                HCETradeLogResponse.TradeLog trade = new HCETradeLogResponse.TradeLog();
                trade.tokenPan = card.tokenPan;
                trade.transTime = date("yyyyMMddHHmmss", 0);
                trade.transType = state.reason;
                card.trades.add(trade);
            }
        }
        return answer(100, null, null);
    }

    private String tradeLog(HCETradeLogRequest.HCETradeLogRequestObj request) {
        Card card = request == null ? null : cards.get(request.tokenPan);
        if (card == null || !card.hceLibId.equals(request.hceLibId)) {
            return answer(106, null, null);
        }
        List<HCETradeLogResponse.TradeLog> found = new ArrayList<>();
        for (HCETradeLogResponse.TradeLog trade : card.trades) {
            if (trade.transTime.compareTo(request.startTime) >= 0 && trade.transTime.compareTo(request.endTime) <= 0) {
                found.add(trade);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("respCode", 100);
        o.add("hceTradeLog", gson.toJsonTree(found));
        return gson.toJson(o);
    }

    private String revoke(String hceLibId, HceCardDeleteRequest.HceCardDeleteObj request) {
        Card card = request == null ? null : cards.get(request.tokenPan);
        if (card == null || !card.hceLibId.equals(hceLibId) || !hceLibId.equals(request.hceLibId)) {
            return answer(107, null, null);
        }
        cards.remove(card.tokenPan);
        return answer(100, null, null);
    }

    private String answer(int code, String key, JsonObject value) {
        JsonObject o = new JsonObject();
        o.addProperty("respCode", code);
        if (code != 100) {
            o.addProperty("respReason", "refused");
        }
        if (key != null) {
            o.add(key, value);
        }
        return gson.toJson(o);
    }

    private X509Certificate certificate(String subject, KeyPair keys, KeyPair issuer) throws Exception {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(new BigInteger(64, RANDOM));
        gen.setIssuerDN(new X500Principal(issuer == keys ? subject : "CN=HCE-SERVER-CA"));
        gen.setSubjectDN(new X500Principal(subject));
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        return gen.generate(issuer.getPrivate(), "BC");
    }

    private static byte[] crypt(String transformation, java.security.Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    private static String tlv(String tag, String valueHex) {
        return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
    }

    private static String date(String format, int days) {
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
