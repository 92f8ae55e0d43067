/*
 * Part of the business server replacement (see AppServer): the calls of the card management, trade,
 * top-up, payment-settings, organisation and account screens. It keeps, beside AppServer's accounts and
 * cards, each card's limits and type, the trades, the bound bank cards, the payment order, the orders of
 * the bank top-up (never paid: the bank is a stand-in) and the organisations each account has added.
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

final class AppServerCards {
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
        AppServer.HANDLERS.put("deposit_url", AppServerCards::deposit);
        AppServer.HANDLERS.put("circleResult", AppServerCards::orderResult);
        AppServer.HANDLERS.put("queryOrg_url", AppServerCards::orgs);
        AppServer.HANDLERS.put("addOrg_url", AppServerCards::addOrg);
        AppServer.HANDLERS.put("delOrg_url", AppServerCards::deleteOrgs);
        AppServer.HANDLERS.put("applyToken", AppServerCards::applyToken);
        AppServer.HANDLERS.put("openAccount_url", AppServerCards::openAccount);
        ORG2_CARDS.put("32000001", new String[]{"Zhang Wei", "135790"});
        long t = 1704067200000L; // 2024-01-01
        for (int i = 0; i < 25; i++) {
            TRADES.add(new Trade("31000001", date(t + i * 86400000L * 2 + 12 * 3600000L), i % 5 == 0 ? "11" : "10",
                    i % 5 == 0 ? "Service hall" : "Canteen " + (i % 3 + 1), i % 5 == 0 ? -5000 : 350 + i * 10));
        }
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ms));
    }

    private static long[] limits(String cardNo) {
        return LIMITS.computeIfAbsent(cardNo, k -> new long[]{10000, 50000, 2000});
    }

    /** Adds to each card of a card list its type ("1" the online main account), limits, state and bank card. */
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
                c.addProperty("VALID", "20301231");
                c.addProperty("CERTNO", ACCOUNTS.get(str(c, "CUSTOMERID")).certNo);
                if (bank != null && "1".equals(str(c, "ACCTTYPE"))) {
                    c.addProperty("CARDBANKACCOUNT", bank[0]);
                    c.addProperty("LOADTYPE", bank[2]);
                }
                List<String> order = PAY_ORDER.get(str(c, "CUSTOMERID"));
                c.addProperty("PAYORDER", String.valueOf(order == null ? 0 : order.indexOf(str(c, "CARDNO")) + 1));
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

    /** {ACCID, CARDNO (empty: all the account's cards), CURRENTPAGENO from 1, PAGESIZE} → that page, newest first. */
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
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            Trade t = mine.get(i);
            list.add(json("TRDATE", t.date, "ENTERDATE", t.date, "CARDNO", t.cardNo, "MERCHANTNAME", t.merchant,
                    "TERMNAME", t.merchant, "TRREMARK", "", "OPCUSTNAME", a.name, "TRTYPE", t.type,
                    "TRAMOUNT", String.valueOf(t.amount), "TRAMOUNTORI", String.valueOf(t.amount)));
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
        AppServer.Account a = c != null ? c.holder : accountOfMain(str(req, "ACCTVALUE"));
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

    private static String onlinePassword(AppServer.Account a) {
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

    /** {CARDNO, LIMITONCE, LIMITTODAY, LIMITONCENOPWD (fen)} → the card's new limits. */
    static JsonObject changeLimits(JsonObject req) {
        String no = str(req, "CARDNO");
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

    /** {ACCID} → RESLIST: the account's payment accounts (balance accounts, ACCOUNTTYPE "00") in their payment order. */
    static JsonObject payOrder(JsonObject req) {
        AppServer.Account a = ACCOUNTS.get(str(req, "ACCID"));
        if (a == null) {
            return json("RETCODE", "CAM0001");
        }
        List<String> order = PAY_ORDER.computeIfAbsent(a.accId, k -> {
            List<String> l = new ArrayList<>();
            l.add(a.mainAccountNo);
            for (AppServer.Card c : a.cards) {
                l.add(c.cardNo);
            }
            return l;
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            AppServer.Card c = CARDS.get(order.get(i));
            list.add(json("CARDNO", order.get(i), "ACCOUNTTYPE", "00", "CARDMEDIA", c == null ? "主账户" : c.media,
                    "CARDNNAME", c == null ? "Main account" : NAMES.getOrDefault(c.cardNo, c.name), "PAYORDER", String.valueOf(i + 1)));
        }
        JsonObject r = json("RETCODE", OK);
        r.add("RESLIST", list);
        return r;
    }

    /** {ACCID, REQLIST [{CARDNO, PAYORDER}]} → the new payment order. */
    static JsonObject setPayOrder(JsonObject req) {
        AppServer.Account a = ACCOUNTS.get(str(req, "ACCID"));
        if (a == null || !req.has("REQLIST")) {
            return json("RETCODE", "CAM0001");
        }
        String[] order = new String[req.getAsJsonArray("REQLIST").size()];
        for (JsonElement e : req.getAsJsonArray("REQLIST")) {
            int i = (int) num(str(e.getAsJsonObject(), "PAYORDER")) - 1;
            if (i < 0 || i >= order.length) {
                return json("RETCODE", "CM00000");
            }
            order[i] = str(e.getAsJsonObject(), "CARDNO");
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

    /** {orderNo, token, mobile} → tradeState of the order ("NOTPAY" until the bank pays it). */
    static JsonObject orderResult(JsonObject req) {
        String[] o = ORDERS.get(str(req, "orderNo"));
        return o == null ? json("RETCODE", "CMC0104") : json("RETCODE", OK, "tradeState", o[2]);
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
            JsonObject x = json("ORGID", o.id, "ORGNAME", o.name, "ACCID", a.accId, "APPIDOF", o.offlineAid, "APPIDOL", o.onlineAid);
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
                return json("rsCode", OK, "reqUrl", str(req, "frontUrl"), "reqMsg", "acodeId=" + a.accCode, "rsMsg", "");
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
