/*
 * The QR-pay, transfer, utilities, water and door-access calls of the business server replacement, on
 * AppServer's accounts: offline pay codes (and UnionPay codes) issued per account, merchant and person
 * payments that move the account balance (the pay password of an account is its first card's consume
 * password), payee look-ups, rooms with their electricity, water stations, door codes and visitor records.
 * The result of a payment reaches the app the way its push service expects: a push {rnsMsg:{RNS_Msg}, payType}
 * published on the MQTT broker (hb.mqtt.url) on "qrc/paying/<account code>"; the app then fetches the
 * result from cardRMSessionSetup/<account code> and confirms it at activationProof/<account code>.
 * A merchant's terminal charging a pay code is charge(payCode, amount, merchantNo), called from outside.
 */
package com.seltarix.icm.stub;

import static com.seltarix.icm.stub.AppServer.ACCOUNTS;
import static com.seltarix.icm.stub.AppServer.HANDLERS;
import static com.seltarix.icm.stub.AppServer.OK;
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

public class AppServerQrPay {
    static final int PAY_CODES_PER_BATCH = 10, PAY_CODE_MINUTES = 10, UNIPAY_CODE_SECONDS = 120;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Pay code to the account code it was issued to. */
    static final Map<String, String> PAY_CODES = new HashMap<>();
    /** Highest index issued per account code. */
    static final Map<String, Long> PAY_CODE_INDEX = new HashMap<>();
    /** Merchants (number → name) and the terminals of a merchant (HDSERIAL-TERMNO → merchant number). */
    static final Map<String, String> MERCHANTS = new LinkedHashMap<>(), TERMINALS = new HashMap<>();
    /** Pushed results waiting to be fetched: RNS message id → result body. */
    static final Map<String, JsonObject> PUSHES = new LinkedHashMap<>();
    static final List<String> CONFIRMED = new ArrayList<>();
    /** Terminal payments: trade number → {payer's account code, amount (fen), state "PAID"|"CANCELLED"}. */
    static final Map<String, String[]> PAYMENTS = new HashMap<>();
    /** Door access: the invites (visitor or car) of each account id. */
    static final Map<String, List<JsonObject>> VISITORS = new HashMap<>(), CARS = new HashMap<>();
    /** Rooms: id → {AREAID, BUILDID, ROOMNAME, electricity left}; purchases per customer (account id). */
    static final Map<String, String[]> ROOMS = new LinkedHashMap<>();
    static final Map<String, Double> ELECTRICITY = new HashMap<>();
    static final Map<String, List<JsonObject>> PURCHASES = new HashMap<>();
    /** Water stations: number → {name, fee (fen), unit}; the account whose water runs there. */
    static final Map<String, String[]> STATIONS = new HashMap<>();
    static final Map<String, String> WATER_USERS = new HashMap<>();
    private static long sequence;

    static void register() {
        MERCHANTS.put("M0001", "Canteen No.1");
        MERCHANTS.put("M0002", "Campus shop");
        TERMINALS.put("HD0001-T0001", "M0001");
        ROOMS.put("R101", new String[]{"A1", "B1", "101"});
        ROOMS.put("R102", new String[]{"A1", "B1", "102"});
        ELECTRICITY.put("R101", 35.5);
        ELECTRICITY.put("R102", 2.0);
        STATIONS.put("W001", new String[]{"Dorm 1 hot water", "10", "L"});
        String[] paths = {"userPayCode_apply_url", "qrBatchApplyCode", "getMerchant_url", "accountinfoByTermNo_url",
                "userQRPay_mainScan_url", "mainOrderPay4ZX_url", "userQRPay_beSwept_url",
                "personQRPay_transfer_url", "transfer_acct_query_url", "transfer_acct_list_url", "transfer_recent_list_url",
                "qrCancelManual", "areaInfo", "buildInfo", "queryRoomHd", "likeRoomInfo",
                "queryResidueElec", "buyElec", "queryBuyElec", "queryHdUsedDetail", "QRPOSinf", "QRPOSUseWater",
                "QRPOSStopWater", "getOwnerQrc", "getVititorQrc", "delVititorQrc", "trans/addRecordUrl", "visitorRecord",
                "carRecordList"};
        for (String p : paths) {
            HANDLERS.put(p, r -> handle(p, r));
        }
        for (AppServer.Account a : ACCOUNTS.values()) {
            HANDLERS.put("cardRMSessionSetup/" + a.accCode, r -> {
                JsonObject body = PUSHES.get(str(r.getAsJsonObject("cardRMSessionSetup"), "RNS_MsgID"));
                return body == null ? json("RETCODE", "CAM0001") : body;
            });
            HANDLERS.put("activationProof/" + a.accCode, r -> {
                CONFIRMED.add(str(r.getAsJsonObject("activationProof"), "RNS_MsgID"));
                return json("RETCODE", OK);
            });
        }
    }

    private static JsonObject handle(String path, JsonObject r) {
        switch (path) {
            case "userPayCode_apply_url": return payCodes(str(r, "acodeId"), false);
            case "qrBatchApplyCode": return payCodes(str(r, "acodeId"), true);
            case "getMerchant_url": {
                String name = MERCHANTS.get(str(r, "MERCHANTNO"));
                return name == null ? json("RETCODE", "QRP0001") : json("RETCODE", OK, "MERCHANTNAME", name);
            }
            case "accountinfoByTermNo_url": {
                String merchant = TERMINALS.get(str(r, "HDSERIAL") + "-" + str(r, "TERMNO"));
                return merchant == null ? json("RETCODE", "QRP0001")
                        : json("RETCODE", OK, "MERCHANTNO", merchant, "MERCHANTNAME", MERCHANTS.get(merchant));
            }
            case "userQRPay_mainScan_url": case "mainOrderPay4ZX_url": return payMerchant(r);
            case "userQRPay_beSwept_url": return payResult("2", "0", "QRP0003", "No such order");
            case "personQRPay_transfer_url": return transfer(r);
            case "transfer_acct_query_url": {
                AppServer.Account a = byCode(str(r, "CUSTNO"));
                return a == null ? json("RETCODE", "CAM0201") : json("RETCODE", OK, "CUSTNAME", a.name);
            }
            case "transfer_acct_list_url": {
                JsonArray list = new JsonArray();
                AppServer.Account holder = AppServer.accountByMobile(str(r, "MOBILE"));
                for (AppServer.Account a : ACCOUNTS.values()) {
                    if (holder != null && holder.certNo.equals(a.certNo)) {
                        list.add(json("CUSTOMERCODE", a.accCode, "CUSTOMERNAME", a.name, "NODENAME", a.org.name));
                    }
                }
                JsonObject o = json("RETCODE", list.size() == 0 ? "CAM0203" : OK);
                o.add("RESLIST", list);
                return o;
            }
            case "transfer_recent_list_url": {
                JsonObject o = json("RETCODE", "T0000");
                o.add("LIST", new JsonArray());
                return o;
            }
            case "qrCancelManual": return cancel(str(r, "oriRequestFlowNo"));
            case "areaInfo": return list("AREALIST", "AREAID", "A1", "AREANAME", "North campus");
            case "buildInfo": return "A1".equals(str(r, "AREAID")) ? list("BUILDLIST", "BUILDID", "B1", "BUILDNAME", "Dorm 1") : list("BUILDLIST");
            case "queryRoomHd": case "likeRoomInfo": {
                JsonArray rooms = new JsonArray();
                for (Map.Entry<String, String[]> e : ROOMS.entrySet()) {
                    if (e.getValue()[1].equals(str(r, "BUILDID")) && e.getValue()[2].startsWith(str(r, "ROOMNAME"))) {
                        rooms.add(json("ROOMID", e.getKey(), "ROOMNAME", e.getValue()[2]));
                    }
                }
                JsonObject o = json("RETCODE", OK);
                o.add("ROOMLIST", rooms);
                return o;
            }
            case "queryResidueElec": {
                Double left = ELECTRICITY.get(str(r, "ROOMID"));
                return left == null ? json("RETCODE", "UTL0001") : json("RETCODE", OK, "RESIDUEELEC", String.format("%.2f", left));
            }
            case "buyElec": return buyElectricity(r);
            case "queryBuyElec": case "queryHdUsedDetail": {
                List<JsonObject> all = PURCHASES.getOrDefault(str(r, "CUSTOMERID"), new ArrayList<>());
                if ("queryHdUsedDetail".equals(path)) {
                    all = new ArrayList<>();
                    for (int d = 1; d <= 3; d++) {
                        all.add(json("USEDATE", "2024010" + d, "CURUSED", String.valueOf(d * 2), "CURSUM", String.valueOf(100 + d * 2), "USEUNIT", "kWh"));
                    }
                }
                return page(all, "RESLIST", (int) num(str(r, "PAGENO")) - 1, (int) Math.max(1, num(str(r, "PAGESIZE"))));
            }
            case "QRPOSinf": {
                String[] s = STATIONS.get(str(r, "STATIONNO"));
                return s == null ? json("RETCODE", "CMC0122") : json("RETCODE", OK, "POSNAME", s[0], "FEEAMT", s[1], "FEEUNIT", s[2]);
            }
            case "QRPOSUseWater": {
                String station = str(r, "stationNo");
                if (!STATIONS.containsKey(station)) return json("resultCode", "CMC0122", "resultMsg", "No such station");
                if (WATER_USERS.containsKey(station)) return json("resultCode", "WPC0001", "resultMsg", "W0001");
                WATER_USERS.put(station, str(r, "USERID"));
                return json("resultCode", OK, "resultMsg", "");
            }
            case "QRPOSStopWater": return stopWater(str(r, "stationNo"), str(r, "USERID"));
            case "getOwnerQrc": {
                AppServer.Account a = ACCOUNTS.get(str(r, "ACCID"));
                return a == null ? json("RETCODE", "CAM0401") : json("RETCODE", OK, "QRCODE", "DOOR|" + a.accCode + "|" + stamp(0),
                        "DEPTNAME", a.org.name, "ENDTIME", stamp(24 * 60), "VISITORPOWER", "1", "CARPOWER", "1", "CARPERIOD", "120");
            }
            case "getVititorQrc": {
                String id = "V" + (++sequence);
                JsonObject v = json("CODEID", id, "VISITORNAME", str(r, "VISITORNAME"), "VISITORSEX", str(r, "VISITORSEX"),
                        "VISITORPHONE", str(r, "VISITORPHONE"), "VISITORRESON", str(r, "VISITORRESON"),
                        "APPLYTIME", AppServerCards.date(System.currentTimeMillis()));
                VISITORS.computeIfAbsent(str(r, "ACCID"), k -> new ArrayList<>()).add(0, v);
                return json("RETCODE", OK, "CODEID", id, "VISITORNAME", str(r, "VISITORNAME"), "VALIDDATE", stamp(24 * 60),
                        "QRCODE", "DOOR|" + id + "|" + stamp(0));
            }
            case "delVititorQrc": {
                List<JsonObject> list = VISITORS.getOrDefault(str(r, "ACCID"), new ArrayList<>());
                boolean removed = list.removeIf(v -> str(v, "CODEID").equals(str(r, "CODEID")));
                return json("RETCODE", removed ? OK : "ACS0001");
            }
            case "trans/addRecordUrl": {
                if (!str(r, "CARNO").matches("[\\u4e00-\\u9fa5A-Z][A-Z][A-Z0-9]{5,6}")) return json("RETCODE", "ACS0002");
                JsonObject car = json("visitName", str(r, "VISITNAME"), "visitPhone", str(r, "VISITPHONE"), "visitEvent", str(r, "VISITEVENT"),
                        "carNo", str(r, "CARNO"), "beginDate", str(r, "BEGINDATE"), "endDate", str(r, "ENDDATE"),
                        "createTime", AppServerCards.date(System.currentTimeMillis()));
                CARS.computeIfAbsent(str(r, "CUSTID"), k -> new ArrayList<>()).add(0, car);
                return json("RETCODE", OK);
            }
            case "visitorRecord": return page(VISITORS.getOrDefault(str(r, "ACCID"), new ArrayList<>()), "LIST",
                    (int) num(str(r, "STARTNO")), (int) Math.max(1, num(str(r, "PAGESIZE"))), true);
            case "carRecordList": return page(CARS.getOrDefault(str(r, "applyCustId"), new ArrayList<>()), "RESLIST",
                    (int) num(str(r, "startNo")), (int) Math.max(1, num(str(r, "pageSize"))), true);
            default: return null;
        }
    }

    /** A batch of pay codes for the account code, numbered on from the highest index issued. */
    private static JsonObject payCodes(String accCode, boolean unipay) {
        JsonObject rspn = json("code", unipay ? "Q0000" : OK, "info", "");
        if (byCode(accCode) == null) {
            rspn = json("code", "CAM0401", "info", "No such account");
        }
        JsonArray codes = new JsonArray();
        long index = PAY_CODE_INDEX.getOrDefault(accCode, 0L);
        for (int i = 0; rspn.get("code").getAsString().matches("Q0000|" + OK) && i < PAY_CODES_PER_BATCH; i++) {
            String code = (unipay ? "62" : "28") + String.format("%016d", Math.abs(RANDOM.nextLong()) % 10000000000000000L);
            PAY_CODES.put(code, accCode);
            codes.add(json("qrIndex", String.valueOf(++index), "qrcode", code));
        }
        PAY_CODE_INDEX.put(accCode, index);
        JsonObject o = json("invalidTime", String.valueOf(unipay ? UNIPAY_CODE_SECONDS : PAY_CODE_MINUTES));
        o.add("codeList", codes);
        o.add("rspnInfo", rspn);
        return o;
    }

    /**
     * A merchant's terminal charges a pay code (each code pays once): the balance moves and the account's
     * app is pushed the result (payType 3). Returns the trade number, or null if the code is unknown or used.
     */
    public static synchronized String charge(String payCode, long amount, String merchantNo) {
        synchronized (AppServer.class) {
            AppServer.Account a = byCode(PAY_CODES.remove(payCode));
            if (a == null) {
                return null;
            }
            boolean paid = a.balance >= amount;
            if (paid) {
                a.balance -= amount;
            }
            String trade = "T" + (++sequence);
            if (paid) PAYMENTS.put(trade, new String[]{a.accCode, String.valueOf(amount), "PAID"});
            push(a.accCode, 3, json("status", paid ? "3" : "2", "amount", String.valueOf(amount), "payeeName",
                    MERCHANTS.get(merchantNo), "payeeId", merchantNo, "tradNo", trade, "payTime", stamp(0),
                    "name", a.name, "userId", a.accCode));
            return trade;
        }
    }

    /**
     * {amount (fen), password, qrcode, userId (account code), merchantNo} → status "1" paid, "2" refused; without a
     * merchantNo the merchant comes from the scanned code (Base64 of 02|len|0001|pid|mercNo|…|03|xor).
     */
    private static JsonObject payMerchant(JsonObject r) {
        AppServer.Account a = byCode(str(r, "userId"));
        long amount = num(str(r, "amount"));
        String merchant = str(r, "merchantNo");
        if (merchant.isEmpty()) {
            try {
                byte[] frame = Base64.getMimeDecoder().decode(str(r, "qrcode"));
                merchant = new String(frame, 5, frame.length - 7, StandardCharsets.UTF_8).split("\\|")[1];
            } catch (RuntimeException e) {
                merchant = "";
            }
        }
        if (a == null || !MERCHANTS.containsKey(merchant)) return payResult("2", "0", "QRP0001", "No such merchant");
        if (!passwordOk(a, str(r, "password"))) return payResult("", "0", "CAM0102", "Wrong password");
        if (amount <= 0 || a.balance < amount) return payResult("2", "0", "QRP0002", "Balance too low");
        a.balance -= amount;
        return payResult("1", String.valueOf(amount), OK, "");
    }

    /** {amount, payeeId (account code), password, remarks, userId (payer account code)} → status "1"; the payee is pushed payType 4. */
    private static JsonObject transfer(JsonObject r) {
        AppServer.Account payer = byCode(str(r, "userId")), payee = byCode(str(r, "payeeId"));
        long amount = num(str(r, "amount"));
        if (payer == null || payee == null || payer == payee) return payResult("2", "0", "CAM0201", "No such payee");
        if (!passwordOk(payer, str(r, "password"))) return payResult("", "0", "CAM0102", "Wrong password");
        if (amount <= 0 || payer.balance < amount) return payResult("2", "0", "QRP0002", "Balance too low");
        payer.balance -= amount;
        payee.balance += amount;
        String trade = "T" + (++sequence);
        push(payee.accCode, 4, json("status", "3", "amount", String.valueOf(amount), "payeeName", payee.name, "payeeId",
                payee.accCode, "tradNo", trade, "name", payer.name, "userId", payer.accCode, "payTime", stamp(0),
                "remarks", str(r, "remarks")));
        return payResult("1", String.valueOf(amount), OK, "");
    }

    /**
     * {custId, GID, requestFlowNo, timeStamp, oriRequestFlowNo} → the terminal payment oriRequestFlowNo is reversed (the
     * payer's balance back): resultCode OK, "T0015" already cancelled, "T0016" no such payment.
     */
    private static JsonObject cancel(String trade) {
        String[] p = PAYMENTS.get(trade);
        if (p == null || "CANCELLED".equals(p[2])) {
            return json("resultCode", p == null ? "T0016" : "T0015", "resultMsg", p == null ? "No such payment" : "Already cancelled");
        }
        byCode(p[0]).balance += num(p[1]);
        p[2] = "CANCELLED";
        return json("resultCode", OK, "resultMsg", "");
    }

    /** {AREAID, BUILDID, ROOMID, TRANAMT (fen), PASSWORD, CUSTOMERID} → electricity bought at 0.5 yuan/kWh. */
    private static JsonObject buyElectricity(JsonObject r) {
        AppServer.Account a = ACCOUNTS.get(str(r, "CUSTOMERID"));
        long amount = num(str(r, "TRANAMT"));
        if (a == null || !ROOMS.containsKey(str(r, "ROOMID"))) return json("RETCODE", "UTL0001", "RETMSG", "No such room");
        if (!passwordOk(a, str(r, "PASSWORD"))) return json("RETCODE", "CAM0102", "RETMSG", "Wrong password");
        if (amount < 100 || a.balance < amount) return json("RETCODE", "QRP0002", "RETMSG", "Balance too low");
        a.balance -= amount;
        ELECTRICITY.merge(str(r, "ROOMID"), amount / 50.0, Double::sum);
        PURCHASES.computeIfAbsent(str(r, "CUSTOMERID"), k -> new ArrayList<>()).add(0, json("TRANAMT", String.valueOf(amount),
                "BUYTIME", stamp(0), "AREANAME", str(r, "AREANAME"), "BUILDNAME", str(r, "BUILDNAME"), "ROOMNAME", str(r, "ROOMNAME")));
        return json("RETCODE", OK, "RETMSG", "");
    }

    /** Stops the water of the station: the used water (a fixed 5 units here) is paid and pushed as a water result. */
    private static JsonObject stopWater(String station, String accId) {
        AppServer.Account a = ACCOUNTS.get(accId);
        if (a == null || !accId.equals(WATER_USERS.get(station))) return json("resultCode", "WPC0304", "resultMsg", "The water is not running");
        WATER_USERS.remove(station);
        long amount = 5 * num(STATIONS.get(station)[1]);
        a.balance -= Math.min(amount, a.balance);
        push(a.accCode, 3, json("settleTime", stamp(0), "orderAmount", String.valueOf(amount), "settleAmount", String.valueOf(amount)));
        return json("resultCode", OK, "resultMsg", "");
    }

    /** Keeps the result under a new RNS message id and publishes the push for the account on the broker. */
    static void push(String accCode, int payType, JsonObject result) {
        String id = "RNS" + System.nanoTime();
        PUSHES.put(id, result);
        JsonObject msg = json();
        msg.add("rnsMsg", json("RNS_Msg", id));
        msg.addProperty("payType", payType);
        try {
            MqttClient client = new MqttClient(System.getProperty("hb.mqtt.url", "tcp://127.0.0.1:1883"), "appserver_" + id, new MemoryPersistence());
            client.connect();
            client.publish("qrc/paying/" + accCode, msg.toString().getBytes(StandardCharsets.UTF_8), 1, false);
            client.disconnect();
            client.close();
        } catch (Exception e) {
            System.out.println("AppServer: push to " + accCode + " failed: " + e);
        }
    }

    private static JsonObject payResult(String status, String amount, String code, String info) {
        JsonObject o = json("status", status, "amount", amount);
        o.add("rspnInfo", json("code", code, "info", info));
        return o;
    }

    private static JsonObject list(String name, String... pairs) {
        JsonArray a = new JsonArray();
        if (pairs.length > 0) a.add(json(pairs));
        JsonObject o = json("RETCODE", OK);
        o.add(name, a);
        return o;
    }

    private static JsonObject page(List<JsonObject> all, String name, int page, int size) {
        return page(all, name, Math.max(0, page) * size, size, true);
    }

    private static JsonObject page(List<JsonObject> all, String name, int start, int size, boolean byStart) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, start); i < all.size() && a.size() < size; i++) a.add(all.get(i));
        JsonObject o = json("RETCODE", OK, "COUNT", String.valueOf(all.size()));
        o.add(name, a);
        return o;
    }

    /** Whether base64 is the account's online consume password, as the pay popup checks it (online_check_pwd_url). */
    private static boolean passwordOk(AppServer.Account a, String base64) {
        try {
            String pwd = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
            return AppServerCards.onlinePassword(a).equals(pwd);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static AppServer.Account byCode(String accCode) {
        for (AppServer.Account a : ACCOUNTS.values()) if (a.accCode.equals(accCode)) return a;
        return null;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String stamp(int minutesAhead) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutesAhead * 60000L));
    }
}
