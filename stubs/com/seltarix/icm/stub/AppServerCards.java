/*
 * Part of the business server replacement (see AppServer): the calls of the card management, trade,
 * top-up, payment-settings, organisation and account screens. It keeps, beside AppServer's accounts and
 * cards, each card's limits and type, the trades, the bound bank cards, the payment order, the orders of
 * the bank top-up (never paid: the bank is a stand-in) and the organisations each account has added.
 * The offline cards' keys are issued here (cardKey, from the issuer's master secret and the card serial):
 * deposit_url's envelope operations encrypt card challenges with them and sign the pending loads (MAC2).
 */
package com.seltarix.icm.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.seltarix.icm.stub.AppServer.ACCOUNTS;
import static com.seltarix.icm.stub.AppServer.CARDS;
import static com.seltarix.icm.stub.AppServer.OK;
import static com.seltarix.icm.stub.AppServer.json;
import static com.seltarix.icm.stub.AppServer.str;

public final class AppServerCards {
    /** A trade: amount in fen, positive spent, negative received. */
    static final class Trade {
        final String cardNo, date, type, merchant;
        final long amount;

        Trade(String cardNo, String date, String type, String merchant, long amount) {
            this.cardNo = cardNo;
            this.date = date;
            this.type = type;
            this.merchant = merchant;
            this.amount = amount;
        }
    }

    /** Per card: single, daily and no-password limits in fen. */
    static final Map<String, long[]> LIMITS = new HashMap<>();
    static final List<Trade> TRADES = new ArrayList<>();
    /** Bound bank card of an account (accId to bank account, certificate type, load type). */
    static final Map<String, String[]> BANK = new HashMap<>();
    static final Map<String, List<String>> PAY_ORDER = new HashMap<>();
    /** Top-up orders: order number to {accId, amount, state "NOTPAY"|"SUCCESS"}. */
    static final Map<String, String[]> ORDERS = new LinkedHashMap<>();
    /** A second organisation, whose cards an account can add. */
    static final AppServer.Org ORG2 = new AppServer.Org("1002", "Seltarix Demo School", "A000000333010102", "A0000003330102");
    /** Cards of ORG2: card number to {holder name, consume password}. */
    static final Map<String, String[]> ORG2_CARDS = new HashMap<>();
    /** Organisations each account added beyond its own (accId to org ids). */
    static final Map<String, List<String>> ADDED_ORGS = new HashMap<>();
    static int orderSeq;

    static void register() {
        AppServer.Handler cardList = AppServer.HANDLERS.get("cardList_url");
        AppServer.HANDLERS.put("cardList_url", req -> decorate(cardList.handle(req)));
        AppServer.HANDLERS.put("getTrade_url", AppServerCards::trades);
        AppServer.HANDLERS.put("modifyCardName_url", AppServerCards::rename);
        AppServer.HANDLERS.put("update_consumePwd_url", AppServerCards::changePassword);
        AppServer.HANDLERS.put("update_consume_limit_url", AppServerCards::changeLimits);
        AppServer.HANDLERS.put("online_check_pwd_url", AppServerCards::checkOnlinePassword);
        AppServer.HANDLERS.put("card_report_loss_url", AppServerCards::reportLoss);
        AppServer.HANDLERS.put("certTypeList", req -> list(json("RETCODE", OK),
                json("CERTYPEID", "01", "CERTYPENAME", "身份证"), json("CERTYPEID", "03", "CERTYPENAME", "护照")));
        AppServer.HANDLERS.put("agreement_query_url", req -> list(json("RETCODE", OK),
                json("RULECODE", "1", "RULENAME", "Top up 100 when the balance is under 20")));
        AppServer.HANDLERS.put("depositStateModify_url", AppServerCards::bindBank);
        AppServer.HANDLERS.put("payordqr", AppServerCards::payOrder);
        AppServer.HANDLERS.put("payordst", AppServerCards::setPayOrder);
        AppServer.HANDLERS.put("check_smcode_pwd_url", AppServerCards::checkSmsAndPassword);
        AppServer.HANDLERS.put("deposit_url", req -> req.has("url") ? envelope(str(req, "url"), req.getAsJsonObject("params")) : deposit(req));
        AppServer.Handler accInfo = AppServer.HANDLERS.get("queryAccInfo_url");
        AppServer.HANDLERS.put("queryAccInfo_url", req -> {
            AppServer.Account a = owner(str(req, "ACCID"));
            if (a != null) {
                req.addProperty("ACCID", a.accId);
                req.addProperty("ORGID", "");
            }
            JsonObject r = accInfo.handle(req);
            r.addProperty("BANKACCOUNTNAME", a == null ? "" : a.name);
            return r;
        });
        AppServer.HANDLERS.put("circleResult", AppServerCards::orderResult);
        AppServer.HANDLERS.put("queryOrg_url", AppServerCards::orgs);
        AppServer.HANDLERS.put("addOrg_url", AppServerCards::addOrg);
        AppServer.HANDLERS.put("delOrg_url", AppServerCards::deleteOrgs);
        AppServer.HANDLERS.put("applyToken", AppServerCards::applyToken);
        AppServer.HANDLERS.put("openAccount_url", AppServerCards::openAccount);
        ORG2_CARDS.put("32000001", new String[]{"Zhang Wei", "135790"});
        SERIALS.put("31000001", "12345678");
        SERIALS.put("31000002", "87654321");
        PENDING.add(new Pending("L0001", "31000001", true, 5000, 1, "Bank top-up"));
        PENDING.add(new Pending("S0001", "31000001", false, 2000, 1, "Meal subsidy"));
        long t = 1704067200000L; // 2024-01-01
        for (int i = 0; i < 25; i++) {
            TRADES.add(new Trade("31000001", date(t + i * 86400000L * 2 + 12 * 3600000L), i % 5 == 0 ? "11" : "10",
                    i % 5 == 0 ? "Service hall" : "Canteen " + (i % 3 + 1), i % 5 == 0 ? -5000 : 350 + i * 10));
        }
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ms));
    }

    private static long[] limits(String cardNo) {
        return LIMITS.computeIfAbsent(cardNo, k -> new long[]{10000, 50000, 2000});
    }

    /** Adds to each card of a card list its type ("1" the online main account), limits, state, bank card and whether its holder may close it (HCETERMINATEBYUE). */
    static JsonObject decorate(JsonObject r) {
        if (r.has("RESLIST")) {
            for (JsonElement e : r.getAsJsonArray("RESLIST")) {
                JsonObject c = e.getAsJsonObject();
                long[] l = limits(str(c, "CARDNO"));
                String[] bank = BANK.get(str(c, "CUSTOMERID"));
                c.addProperty("CARDTYPE", "1".equals(str(c, "ACCTTYPE")) ? "1" : "0");
                if (NAMES.containsKey(str(c, "CARDNO"))) {
                    c.addProperty("CARDNNAME", NAMES.get(str(c, "CARDNO")));
                }
                c.addProperty("CONSUMELIMITONCE", String.valueOf(l[0]));
                c.addProperty("CONSUMESUMLIMIT", String.valueOf(l[1]));
                c.addProperty("CONSUMELIMITNOPWD", String.valueOf(l[2]));
                c.addProperty("VALID", "0");
                c.addProperty("HCETERMINATEBYUE", "云卡".equals(str(c, "CARDMEDIA")));
                if ("1".equals(str(c, "CARDSTATE"))) {
                    c.addProperty("CARDSTATE", "4");
                }
                c.addProperty("CARDSERIALNO", SERIALS.getOrDefault(str(c, "CARDNO"), ""));
                c.addProperty("CERTNO", ACCOUNTS.get(str(c, "CUSTOMERID")).certNo);
                if (bank != null && "1".equals(str(c, "ACCTTYPE"))) {
                    c.addProperty("CARDBANKACCOUNT", bank[0]);
                    c.addProperty("LOADTYPE", bank[2]);
                }
            }
        }
        return r;
    }

    static JsonObject list(JsonObject r, JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject i : items) {
            a.add(i);
        }
        r.add("RESLIST", a);
        return r;
    }

    private static String plain(String b64) {
        try {
            return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The card of the request's CARDNO, if it belongs to the request's account (ACCID) or any when none given. */
    private static AppServer.Card card(JsonObject req, String field) {
        return CARDS.get(str(req, field));
    }

    /**
     * {ACCID, CARDNO (empty: all the account's cards), TRCATE, CURRENTPAGENO from 1, PAGESIZE} → that page, newest first.
     * TRCATE "1" (account) answers the stored types (10 purchase, 11 load, 12 subsidy; spent positive); "0" (card)
     * answers the card's own: 0 purchase spent positive, 11 load and 21 subsidy received positive.
     */
    static JsonObject trades(JsonObject req) {
        AppServer.Account a = ACCOUNTS.get(str(req, "ACCID"));
        if (a == null) {
            return json("RETCODE", "CAM0101");
        }
        String cardNo = str(req, "CARDNO");
        List<Trade> mine = new ArrayList<>();
        for (int i = TRADES.size() - 1; i >= 0; i--) {
            Trade t = TRADES.get(i);
            AppServer.Card c = CARDS.get(t.cardNo);
            if (c != null && c.holder == a && (cardNo.isEmpty() || cardNo.equals(t.cardNo) || cardNo.equals(a.mainAccountNo))) {
                mine.add(t);
            }
        }
        int size = (int) Math.max(1, num(str(req, "PAGESIZE"))), page = (int) Math.max(1, num(str(req, "CURRENTPAGENO")));
        JsonArray list = new JsonArray();
        boolean card = "0".equals(str(req, "TRCATE"));
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            Trade t = mine.get(i);
            String type = !card ? t.type : "10".equals(t.type) ? "0" : "12".equals(t.type) ? "21" : t.type;
            String amount = String.valueOf(card && !"0".equals(type) ? -t.amount : t.amount);
            list.add(json("TRDATE", t.date, "ENTERDATE", t.date, "CARDNO", t.cardNo, "MERCHANTNAME", t.merchant,
                    "TERMNAME", t.merchant, "TRREMARK", "", "OPCUSTNAME", a.name, "TRTYPE", type,
                    "TRAMOUNT", amount, "TRAMOUNTORI", amount));
        }
        JsonObject r = json("RETCODE", OK);
        r.add("RESLIST", list);
        return r;
    }

    /** {CARDNO, CARDNAME, ORGID} → the card's alias; CAM0701 when it can't be changed. */
    static JsonObject rename(JsonObject req) {
        AppServer.Card c = card(req, "CARDNO");
        if (c == null || str(req, "CARDNAME").isEmpty()) {
            return json("RETCODE", "CAM0701");
        }
        NAMES.put(c.cardNo, str(req, "CARDNAME"));
        return json("RETCODE", OK);
    }

    /** New aliases by card number (AppServer's card name is its issued name). */
    static final Map<String, String> NAMES = new HashMap<>();

    /** {ACCTVALUE card number, ACCTTYPE, OLDPWD, NEWPWD (base64)} → CAM0102 if the old one is wrong. */
    static JsonObject changePassword(JsonObject req) {
        AppServer.Card c = CARDS.get(str(req, "ACCTVALUE"));
        AppServer.Account a = c != null ? c.holder : ACCOUNTS.getOrDefault(str(req, "ACCTVALUE"), accountOfMain(str(req, "ACCTVALUE")));
        if (a == null) {
            return json("RETCODE", "CAM0101");
        }
        String old = plain(str(req, "OLDPWD")), pwd = plain(str(req, "NEWPWD"));
        if (c != null ? !c.consumePassword.equals(old) : !onlinePassword(a).equals(old)) {
            return json("RETCODE", "CAM0102");
        }
        if (pwd == null || !pwd.matches("\\d{6}")) {
            return json("RETCODE", "CM00000");
        }
        if (c != null) {
            c.consumePassword = pwd;
        } else {
            ONLINE_PWD.put(a.accId, pwd);
        }
        return json("RETCODE", OK);
    }

    /** Online accounts' consume passwords (by default that of the account's first card). */
    static final Map<String, String> ONLINE_PWD = new HashMap<>();

    static String onlinePassword(AppServer.Account a) {
        return ONLINE_PWD.getOrDefault(a.accId, a.cards.isEmpty() ? AppServer.INITIAL_CONSUME_PASSWORD : a.cards.get(0).consumePassword);
    }

    private static AppServer.Account accountOfMain(String no) {
        for (AppServer.Account a : ACCOUNTS.values()) {
            if (a.mainAccountNo.equals(no)) {
                return a;
            }
        }
        return null;
    }

    /** {CARDNO (or the ACCID of the online account), LIMITONCE, LIMITTODAY, LIMITONCENOPWD (fen)} → the card's new limits. */
    static JsonObject changeLimits(JsonObject req) {
        String no = ACCOUNTS.containsKey(str(req, "CARDNO")) ? ACCOUNTS.get(str(req, "CARDNO")).mainAccountNo : str(req, "CARDNO");
        if (!CARDS.containsKey(no) && accountOfMain(no) == null) {
            return json("RETCODE", "CAM0101");
        }
        long once = num(str(req, "LIMITONCE")), day = num(str(req, "LIMITTODAY"));
        if (once <= 0 || day < once) {
            return json("RETCODE", "CM00000");
        }
        long[] l = limits(no);
        l[0] = once;
        l[1] = day;
        if (!str(req, "LIMITONCENOPWD").isEmpty()) {
            l[2] = num(str(req, "LIMITONCENOPWD"));
        }
        return json("RETCODE", OK);
    }

    /** {ACCID, CONSUMEPWD base64} → CAM0102 if it is not the online account's consume password. */
    static JsonObject checkOnlinePassword(JsonObject req) {
        AppServer.Account a = ACCOUNTS.get(str(req, "ACCID"));
        return json("RETCODE", a == null ? "CAM0101" : onlinePassword(a).equals(plain(str(req, "CONSUMEPWD"))) ? OK : "CAM0102");
    }

    /** {CARDNO, PASSWORD base64, ORGID} → the card is lost (state "1"). */
    static JsonObject reportLoss(JsonObject req) {
        AppServer.Card c = card(req, "CARDNO");
        if (c == null) {
            return json("RETCODE", "CAM0101");
        } else if (!c.consumePassword.equals(plain(str(req, "PASSWORD")))) {
            return json("RETCODE", "CAM0102");
        } else if (!"0".equals(c.state)) {
            return json("RETCODE", "CAM0105");
        }
        c.state = "1";
        return json("RETCODE", OK);
    }

    /** {ACCID, ORGID, LOADTYPE, BANKNO, BANKACCTNAME, BANKACCTCERTTYPE, BANKACCTCERTNO} → binds the bank card. */
    static JsonObject bindBank(JsonObject req) {
        AppServer.Account a = ACCOUNTS.get(str(req, "ACCID"));
        if (a == null) {
            return json("RETCODE", "CAM0401");
        } else if (!str(req, "BANKNO").matches("\\d{16,19}") || !a.name.equals(str(req, "BANKACCTNAME"))
                || !a.certNo.equals(str(req, "BANKACCTCERTNO"))) {
            return json("RETCODE", "CAM0104");
        }
        BANK.put(a.accId, new String[]{str(req, "BANKNO"), str(req, "BANKACCTCERTTYPE"), str(req, "LOADTYPE")});
        return json("RETCODE", OK);
    }

    /** {ACCID} → RESLIST: the account's payment accounts (ACCOUNTTYPE "00" card account, "06" class III, "07" class I) in their payment order. */
    static JsonObject payOrder(JsonObject req) {
        AppServer.Account a = ACCOUNTS.get(str(req, "ACCID"));
        if (a == null) {
            return json("RETCODE", "CAM0001");
        }
        List<String> order = PAY_ORDER.computeIfAbsent(a.accId, k -> new ArrayList<>(java.util.Collections.singletonList("00")));
        for (String type : new String[]{"06", "07"}) {
            if (!order.contains(type) && "1".equals(type.equals("06") ? a.class3 : a.accountOneOpened ? "1" : a.class1)) {
                order.add(type);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            list.add(json("ACCOUNTTYPE", order.get(i), "CARDNO", "00".equals(order.get(i)) ? a.mainAccountNo : "", "PAYORDER", String.valueOf(i + 1)));
        }
        JsonObject r = json("RETCODE", OK);
        r.add("RESLIST", list);
        return r;
    }

    /** {ACCID, REQLIST [{ACCOUNTTYPE, PAYORDER}]} → the new payment order of the account's payment accounts. */
    static JsonObject setPayOrder(JsonObject req) {
        AppServer.Account a = ACCOUNTS.get(str(req, "ACCID"));
        List<String> old = a == null ? null : PAY_ORDER.get(a.accId);
        if (old == null || !req.has("REQLIST") || req.getAsJsonArray("REQLIST").size() != old.size()) {
            return json("RETCODE", "CAM0001");
        }
        String[] order = new String[old.size()];
        for (JsonElement e : req.getAsJsonArray("REQLIST")) {
            int i = (int) num(str(e.getAsJsonObject(), "PAYORDER")) - 1;
            String type = str(e.getAsJsonObject(), "ACCOUNTTYPE");
            if (i < 0 || i >= order.length || order[i] != null || !old.contains(type)) {
                return json("RETCODE", "CM00000");
            }
            order[i] = type;
        }
        PAY_ORDER.put(a.accId, new ArrayList<>(java.util.Arrays.asList(order)));
        return json("RETCODE", OK);
    }

    /** {smCode, pwd base64, mobile, type "4", accId} → -1 wrong code, CAM0102 wrong consume password, CAM0103 initial one. */
    static JsonObject checkSmsAndPassword(JsonObject req) {
        AppServer.Sms sms = AppServer.SMS.get(str(req, "mobile") + "/" + str(req, "type"));
        AppServer.Account a = ACCOUNTS.get(str(req, "accId"));
        if (sms == null || a == null || !sms.code.equals(str(req, "smCode"))) {
            return json("RETCODE", "-1");
        }
        String pwd = plain(str(req, "pwd"));
        if (AppServer.INITIAL_CONSUME_PASSWORD.equals(pwd)) {
            return json("RETCODE", "CAM0103");
        }
        return json("RETCODE", onlinePassword(a).equals(pwd) ? OK : "CAM0102");
    }

    /** The campus-store order of a bank top-up ({tranAmt fen, custId, ...}) → orderNo and the bank SDK's payInfoStr. */
    static JsonObject deposit(JsonObject req) {
        AppServer.Account a = ACCOUNTS.get(str(req, "custId"));
        long amount = num(str(req, "tranAmt"));
        if (a == null || amount <= 0) {
            return json("RETCODE", "CMC0113");
        }
        String no = String.format("%s%06d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), ++orderSeq);
        ORDERS.put(no, new String[]{a.accId, String.valueOf(amount), "NOTPAY"});
        return json("RETCODE", OK, "orderNo", no, "payInfoStr", json("orderNo", no, "tranAmt", String.valueOf(amount),
                "subject", str(req, "subject")).toString());
    }

    /** Card serials (the number inside the chip) of the offline cards, by card number. */
    static final Map<String, String> SERIALS = new HashMap<>();
    /** A pending load of a card: a bank top-up (QC) or a subsidy, waiting to be written to the card. */
    static final class Pending {
        final String loadNo, cardNo, name;
        final boolean qc;
        final long amount;
        final int ctrlNo;
        /** "0" waiting, "1" MAC2 issued, "2" written and confirmed; what MAC2 was issued for. */
        String state = "0", issued;

        Pending(String loadNo, String cardNo, boolean qc, long amount, int ctrlNo, String name) {
            this.loadNo = loadNo;
            this.cardNo = cardNo;
            this.qc = qc;
            this.amount = amount;
            this.ctrlNo = ctrlNo;
            this.name = name;
        }
    }

    static final List<Pending> PENDING = new ArrayList<>();
    private static final String MASTER = "seltarix-issuer-master-2024";

    /** The key this server issued to the card of serial for a purpose (1 load, 2 TAC, 3 external authentication). */
    public static byte[] cardKey(String serial, int purpose) {
        try {
            byte[] h = java.security.MessageDigest.getInstance("SHA-256").digest((MASTER + purpose + serial.toUpperCase()).getBytes(StandardCharsets.US_ASCII));
            return java.util.Arrays.copyOf(h, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 3DES (key k1 k2 k1) of one 8-byte block, or DES when the key is 8 bytes. */
    public static byte[] encrypt(byte[] key, byte[] block) {
        try {
            boolean des = key.length == 8;
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(des ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
            byte[] k = des ? key : java.util.Arrays.copyOf(key, 24);
            if (!des) {
                System.arraycopy(key, 0, k, 16, 8);
            }
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, des ? "DES" : "DESede"));
            return c.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The e-purse MAC: DES-CBC of the data padded with 80 00.., zero start, first 4 bytes as hex. */
    public static String mac(byte[] key8, String hex) {
        byte[] d = hex((hex + "80" + "00000000000000").substring(0, (hex.length() / 16 + 1) * 16)), v = new byte[8];
        for (int i = 0; i < d.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                v[j] ^= d[i + j];
            }
            v = encrypt(key8, v);
        }
        return hex(v).substring(0, 8);
    }

    /** The session key of a load: 3DES with the card's load key of the card random, online sequence and 8000. */
    public static byte[] sessionKey(String serial, String random, String onlineSeq) {
        return encrypt(cardKey(serial, 1), hex(random + onlineSeq + "8000"));
    }

    /** The TAC key: the two halves of the card's TAC key XORed. */
    public static byte[] tacKey(String serial) {
        byte[] k = cardKey(serial, 2), t = new byte[8];
        for (int i = 0; i < 8; i++) {
            t[i] = (byte) (k[i] ^ k[i + 8]);
        }
        return t;
    }

    public static byte[] hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    private static JsonObject rspn(String code) {
        JsonObject r = new JsonObject();
        r.add("rspnInfo", json("code", code));
        return r;
    }

    private static Pending pending(String loadNo) {
        for (Pending p : PENDING) {
            if (p.loadNo.equals(loadNo)) {
                return p;
            }
        }
        return null;
    }

    /** deposit_url's operations in a CommonInfoReq envelope {url: operation, params}. */
    static JsonObject envelope(String op, JsonObject p) {
        switch (op) {
            case "getEnRandom": { // {cardNo, cardSerialNo, cardRandom} → the challenge encrypted with the card's authentication key
                String serial = SERIALS.get(str(p, "cardNo"));
                if (serial == null || !serial.equalsIgnoreCase(str(p, "cardSerialNo")) || !str(p, "cardRandom").matches("[0-9A-Fa-f]{16}")) {
                    return rspn("B0106");
                }
                JsonObject r = rspn("B0000");
                r.addProperty("cardNo", str(p, "cardNo"));
                r.addProperty("enCardRandom", hex(encrypt(cardKey(serial, 3), hex(str(p, "cardRandom")))));
                return r;
            }
            case "passBookSearch": // {cardNo} or {cardId} → the card's waiting top-ups or subsidies
            case "toRecSubSearch": {
                boolean qc = op.equals("passBookSearch");
                String cardNo = str(p, qc ? "cardNo" : "cardId");
                JsonArray list = new JsonArray();
                for (Pending x : PENDING) {
                    if (x.cardNo.equals(cardNo) && x.qc == qc && !"2".equals(x.state)) {
                        list.add(json("code", x.loadNo, "loadNo", x.loadNo, "subName", x.name, "addAmount", String.valueOf(x.amount),
                                "buildDate", "2024-03-01 09:30:00", "newCtrlsNO", String.valueOf(x.ctrlNo)));
                    }
                }
                JsonObject r = rspn(CARDS.containsKey(cardNo) ? "B0000" : "B0106");
                r.add("loadList", list);
                return r;
            }
            case "loadBoardReceive": // the card's load initialisation (MAC1 …) → MAC2 for the record, with its date and time
            case "receiveSubsidy": {
                Pending x = pending(str(p, op.equals("loadBoardReceive") ? "LOADNO" : "TRANID"));
                String serial = x == null ? null : SERIALS.get(x.cardNo), amount = String.format("%08X", x == null ? 0 : x.amount);
                if (x == null || "2".equals(x.state) || serial == null || !amount.equalsIgnoreCase(str(p, "TRANAMTFORMAC2"))) {
                    return json("RETCODE", "CMC0104");
                }
                byte[] sk = sessionKey(serial, str(p, "LOADRANDOM"), str(p, "LOADTRANSNO"));
                String term = str(p, "TERMNOFORMAC2");
                if (!mac(sk, str(p, "BALANCEFORMAC2") + amount + "02" + term).equalsIgnoreCase(str(p, "MAC1"))) {
                    return json("RETCODE", "B0106");
                }
                Date now = new Date();
                String date = new SimpleDateFormat("yyyyMMdd").format(now), time = new SimpleDateFormat("HHmmss").format(now);
                x.state = "1";
                x.issued = amount + "02" + term + str(p, "LOADTRANSNO") + date + time;
                return json("RETCODE", OK, "MAC2", mac(sk, amount + "02" + term + date + time), "TRANDATE", date, "TRANTIME", time);
            }
            case "loadBoardConfirm": // {LOADNO, RST "0" written, else not} / {TRANID, RESULT, TAC}
            case "subsidyResult": {
                boolean qc = op.equals("loadBoardConfirm");
                Pending x = pending(str(p, qc ? "LOADNO" : "TRANID"));
                String result = str(p, qc ? "RST" : "RESULT");
                if (x == null || "2".equals(x.state)) {
                    return json("RETCODE", x == null ? "CMC0104" : "SUB0301");
                } else if (!"0".equals(result)) {
                    x.state = "0";
                    return json("RETCODE", OK);
                } else if (!"1".equals(x.state) || !qc && !mac(tacKey(SERIALS.get(x.cardNo)), x.issued).equalsIgnoreCase(str(p, "TAC"))) {
                    return json("RETCODE", "CM00000");
                }
                x.state = "2";
                CARDS.get(x.cardNo).balance += x.amount;
                TRADES.add(new Trade(x.cardNo, date(System.currentTimeMillis()), qc ? "11" : "12", x.name, -x.amount));
                return json("RETCODE", OK);
            }
            default:
                return rspn("B0001");
        }
    }

    /** {orderNo, token, mobile} → tradeState of the order ("NOTPAY" until the bank pays it). */
    static JsonObject orderResult(JsonObject req) {
        String[] o = ORDERS.get(str(req, "orderNo"));
        return o == null ? json("RETCODE", "CMC0104") : json("RETCODE", OK, "tradeState", o[2]);
    }

    /** The account of an ACCID: its own, or (leading "2") its account in ORG2 once it added that organisation. */
    static AppServer.Account owner(String accId) {
        AppServer.Account a = accId.startsWith("2") ? ACCOUNTS.get("1" + accId.substring(1)) : ACCOUNTS.get(accId);
        return a != null && (!accId.startsWith("2") || addedOrgs(a).contains(ORG2.id)) ? a : null;
    }

    private static List<String> addedOrgs(AppServer.Account a) {
        return ADDED_ORGS.computeIfAbsent(a.accId, k -> new ArrayList<>(java.util.Collections.singletonList(a.org.id)));
    }

    /** {MOBILE, token} → RESLIST: the account's organisations, its default first. */
    static JsonObject orgs(JsonObject req) {
        AppServer.Account a = AppServer.accountByMobile(str(req, "MOBILE"));
        if (a == null) {
            return json("RETCODE", "CAM0203");
        }
        JsonArray list = new JsonArray();
        List<String> ids = addedOrgs(a);
        for (int i = 0; i < ids.size(); i++) {
            AppServer.Org o = ids.get(i).equals(ORG2.id) ? ORG2 : a.org;
            JsonObject x = json("ORGID", o.id, "ORGNAME", o.name, "ACCID", o == ORG2 ? "2" + a.accId.substring(1) : a.accId,
                    "APPIDOF", o.offlineAid, "APPIDOL", o.onlineAid);
            x.addProperty("ISDEFAULT", i == 0);
            list.add(x);
        }
        JsonObject r = json("RETCODE", OK);
        r.add("RESLIST", list);
        return r;
    }

    /** {CARDNO, ACCNAME, CONSUMEPWD base64, MOBILE} → adds the card's organisation to the mobile's account. */
    static JsonObject addOrg(JsonObject req) {
        AppServer.Account a = AppServer.accountByMobile(str(req, "MOBILE"));
        String no = str(req, "CARDNO");
        String[] c2 = ORG2_CARDS.get(no);
        AppServer.Card c = CARDS.get(no);
        if (a == null) {
            return json("RETCODE", "CAM3101");
        } else if (c2 == null && c == null) {
            return json("RETCODE", "CAM0101");
        }
        String name = c2 != null ? c2[0] : c.holder.name, pwd = c2 != null ? c2[1] : c.consumePassword;
        if (c != null && !"0".equals(c.state)) {
            return json("RETCODE", "1".equals(c.state) ? "CAM0105" : "2".equals(c.state) ? "CAM0106" : "CAM0107");
        } else if (!name.equals(str(req, "ACCNAME"))) {
            return json("RETCODE", "CAM0104");
        } else if (!pwd.equals(plain(str(req, "CONSUMEPWD")))) {
            return json("RETCODE", "CAM0102");
        }
        String org = c2 != null ? ORG2.id : c.holder.org.id;
        if (addedOrgs(a).contains(org)) {
            return json("RETCODE", "CAM3103");
        }
        addedOrgs(a).add(org);
        return json("RETCODE", OK);
    }

    /** {MOBILE, ORGLIST [{ORGID}]} → removes those organisations from the account. */
    static JsonObject deleteOrgs(JsonObject req) {
        AppServer.Account a = AppServer.accountByMobile(str(req, "MOBILE"));
        if (a == null || !req.has("ORGLIST")) {
            return json("RETCODE", "CAM0203");
        }
        for (JsonElement e : req.getAsJsonArray("ORGLIST")) {
            addedOrgs(a).remove(str(e.getAsJsonObject(), "ORGID"));
        }
        return json("RETCODE", OK);
    }

    /** {acodeId, custName, idNo, payAccount, mobileNo, frontUrl} → the bank's token page to open (reqUrl, reqMsg). */
    static JsonObject applyToken(JsonObject req) {
        for (AppServer.Account a : ACCOUNTS.values()) {
            if (a.accCode.equals(str(req, "acodeId"))) {
                if (!str(req, "payAccount").matches("\\d{16,19}") || !str(req, "mobileNo").matches("1\\d{10}")) {
                    return json("rsCode", "UP00015", "rsMsg", "Check the card number and the mobile");
                }
                a.accountOneOpened = true;
                return json("rsCode", OK, "reqUrl", str(req, "frontUrl"), "reqMsg", json("acodeId", a.accCode,
                        "payAccount", str(req, "payAccount"), "mobileNo", str(req, "mobileNo")).toString(), "rsMsg", "");
            }
        }
        return json("rsCode", "CAM0201", "rsMsg", "No such customer");
    }

    /** {custId, mobileNo, smsCode, custName, idNo, payAccount, ...} → opens the class III account of the SMS-checked mobile. */
    static JsonObject openAccount(JsonObject req) {
        AppServer.Account a = ACCOUNTS.get(str(req, "custId"));
        AppServer.Sms sms = AppServer.SMS.get(str(req, "mobileNo") + "/3");
        if (a == null) {
            return json("RETCODE", "CAM0401");
        } else if (sms == null || !sms.code.equals(str(req, "smsCode"))) {
            return json("RETCODE", "CAM1002");
        } else if (!a.name.equals(str(req, "custName")) || !a.certNo.equals(str(req, "idNo"))) {
            return json("RETCODE", "CAM0104");
        }
        a.class3 = "1";
        return json("RETCODE", OK);
    }
}
