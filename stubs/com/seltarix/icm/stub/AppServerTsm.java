/*
 * Part of the business server replacement (see AppServer): tsm_url, the card issuer's APDU scripts for
 * a bracelet. Each call is an envelope {url, params}. "appManager" (operType "9": open a card on the
 * bracelet whose UID is pamid; "11": close the account's card on it) answers the first batch of
 * commands; "writeCardNotify" takes the outcome of a batch (exeResult 0 with the answer to its last
 * command, or 1) and answers the next batch, or finishFlag 0 once the card is written: an opened card is
 * then the account's bracelet card, bound to that UID, which the card list gives as CARDSERIALNO; a
 * closed card leaves the account's cards and its balance goes to the main account.
 */
package com.seltarix.icm.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static com.seltarix.icm.stub.AppServer.ACCOUNTS;
import static com.seltarix.icm.stub.AppServer.CARDS;
import static com.seltarix.icm.stub.AppServer.json;
import static com.seltarix.icm.stub.AppServer.str;

final class AppServerTsm {
    static final String DONE = "B0000";

    /** A card being issued to (or closed on) the bracelet of a UID: the batch sent last and the index of its last command. */
    static final class Issue {
        final AppServer.Account holder;
        final String name, password;
        int batch, lastIndex;
        /** The card being closed; null while a card is opened. */
        AppServer.Card closing;

        Issue(AppServer.Account holder, String name, String password) {
            this.holder = holder;
            this.name = name;
            this.password = password;
        }
    }

    static final Map<String, Issue> ISSUES = new HashMap<>();
    /** Bracelet UID of each issued card, by card number. */
    static final Map<String, String> SERIALS = new HashMap<>();
    static int cardSeq = 31000100;

    static void register() {
        AppServer.HANDLERS.put("tsm_url", AppServerTsm::tsm);
        AppServer.Handler cardList = AppServer.HANDLERS.get("cardList_url");
        AppServer.HANDLERS.put("cardList_url", req -> {
            JsonObject r = cardList.handle(req);
            if (r.has("RESLIST")) {
                for (int i = 0; i < r.getAsJsonArray("RESLIST").size(); i++) {
                    JsonObject c = r.getAsJsonArray("RESLIST").get(i).getAsJsonObject();
                    if (SERIALS.containsKey(str(c, "CARDNO"))) {
                        c.addProperty("CARDSERIALNO", SERIALS.get(str(c, "CARDNO")));
                    }
                }
            }
            return r;
        });
    }

    static JsonObject tsm(JsonObject req) {
        JsonObject p = req.has("params") ? req.getAsJsonObject("params") : new JsonObject();
        switch (str(req, "url")) {
            case "appManager":
                return appManager(p);
            case "writeCardNotify":
                return writeCardNotify(p);
            default:
                return answer("B0001", "Unknown operation", 0);
        }
    }

    /** {aid, pamid, operType, custId, orgId, otherName, consumePwd} → the first batch: select the application, read the UID. */
    static JsonObject appManager(JsonObject p) {
        AppServer.Account a = ACCOUNTS.get(str(p, "custId"));
        String uid = str(p, "pamid").toUpperCase();
        if (a == null || !a.org.id.equals(str(p, "orgId")) || !a.org.offlineAid.equals(str(p, "aid"))) {
            return answer("B0101", "No such account or application", 0);
        }
        boolean close = "11".equals(str(p, "operType"));
        if (!close && !"9".equals(str(p, "operType")) || !uid.matches("[0-9A-F]{8}")) {
            return answer("B0102", "Operation not offered for this card", 0);
        }
        if (!close && SERIALS.containsValue(uid)) {
            return answer("OC10065", "The bracelet already holds a card", 0);
        }
        AppServer.Card card = null;
        if (close) {
            for (AppServer.Card c : a.cards) { // the card issued by this TSM, or the org's own bracelet card
                if (uid.equalsIgnoreCase(SERIALS.getOrDefault(c.cardNo, AppServerCards.SERIALS.get(c.cardNo)))) {
                    card = c;
                }
            }
            if (card == null || !card.consumePassword.equals(str(p, "consumePwd"))) {
                return answer("B0103", "No card of this account on the bracelet, or a wrong password", 0);
            }
        }
        Issue issue = new Issue(a, str(p, "otherName"), str(p, "consumePwd"));
        issue.closing = card;
        ISSUES.put(uid, issue);
        String aid = a.org.offlineAid;
        // FFCA000000 (GET UID) is read by the app as READ BINARY of the serial.
        return batch(issue, 0, "00A40400" + String.format("%02X", aid.length() / 2) + aid, "FFCA000000");
    }

    /**
     * {pamid, exeResult, apduIndex, rapdu} → the next batch (finishFlag 1), or finishFlag 0 when the card is
     * written and now the holder's. The first batch's last answer must be the UID; a failure ends the issue.
     */
    static JsonObject writeCardNotify(JsonObject p) {
        String uid = str(p, "pamid").toUpperCase();
        Issue issue = ISSUES.get(uid);
        if (issue == null) {
            return answer("B0104", "No card is being issued to this bracelet", 0);
        }
        if (!"0".equals(str(p, "exeResult"))) {
            ISSUES.remove(uid);
            return answer(DONE, "The failure is recorded", 0);
        }
        String rapdu = str(p, "rapdu").toUpperCase();
        if (!String.valueOf(issue.lastIndex).equals(str(p, "apduIndex")) || !rapdu.endsWith("9000")
                || (issue.batch == 1 && !rapdu.equals(uid + "9000"))) {
            ISSUES.remove(uid);
            return answer("B0105", "Not the answer of this bracelet's last command", 0);
        }
        if (issue.batch == 1 && issue.closing != null) {
            // Closing blanks the holder's file 16 and the inside number, so the bracelet takes a new card.
            return batch(issue, 1, "00D6960037" + hex(new byte[55]), "00D695100400000000");
        }
        if (issue.batch == 1) {
            // The holder's file 16 (holder type, GBK name, certificate number, its type) and the card
            // number in file 15's inside number.
            AppServer.Account a = issue.holder;
            byte[] holder = new byte[55];
            holder[1] = 1;
            byte[] name = a.name.getBytes(Charset.forName("GBK"));
            System.arraycopy(name, 0, holder, 2, Math.min(20, name.length));
            byte[] cert = a.certNo.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(cert, 0, holder, 22, Math.min(32, cert.length));
            holder[54] = 1;
            return batch(issue, 1, "00D6960037" + hex(holder), "00D6951004" + (++cardSeq));
        }
        ISSUES.remove(uid);
        if (issue.closing != null) {
            AppServer.Card c = issue.closing;
            c.state = "2";
            c.holder.cards.remove(c);
            c.holder.balance += c.balance;
            c.balance = 0;
            SERIALS.remove(c.cardNo);
            AppServerCards.SERIALS.remove(c.cardNo);
            return answer(DONE, "", 0);
        }
        String cardNo = String.valueOf(cardSeq);
        AppServer.Card c = new AppServer.Card(issue.holder, cardNo, "手环", issue.name, issue.password, 0);
        issue.holder.cards.add(c);
        CARDS.put(cardNo, c);
        SERIALS.put(cardNo, uid);
        return answer(DONE, "", 0);
    }

    /** The next batch of commands of an issue, numbered on from its last. */
    private static JsonObject batch(Issue issue, int finishFlag, String... apdus) {
        JsonArray list = new JsonArray();
        for (String apdu : apdus) {
            JsonObject c = json("apdu", apdu);
            c.add("expSW", new JsonArray());
            c.getAsJsonArray("expSW").add("9000");
            c.addProperty("apduIndex", ++issue.lastIndex);
            list.add(c);
        }
        issue.batch++;
        JsonObject r = answer(DONE, "", finishFlag);
        r.add("capdus", new JsonObject());
        r.getAsJsonObject("capdus").add("capduList", list);
        return r;
    }

    private static JsonObject answer(String code, String info, int finishFlag) {
        JsonObject r = new JsonObject();
        r.add("busRspn", json("rjctCd", code, "rjctInf", info));
        r.addProperty("finishFlag", finishFlag);
        return r;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
