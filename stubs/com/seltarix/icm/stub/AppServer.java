/*
 * Stand-in for the app's business server (HBApplication.REQURL, i.e. <hb.server.url>/appserver/, plus
 * the paths of src/main/assets/url.properties), which can't be had: a plain Java program on
 * com.sun.net.httpserver with in-memory state, seeded below with an org, card holders with their cards
 * and consume passwords, registered accounts, notices, adverts and the error-code table. Each call is a
 * POST of a JSON body to /appserver/<path>; HANDLERS maps each path to its handler method (later screens
 * add theirs there). Success is "AAAAAAA". SMS codes are printed to standard output. Plain HTTP; the
 * client certificates of downLoadcert_url are issued by a CA made at start.
 * Start: java com.seltarix.icm.stub.AppServer [port, default 18080]
 */
package com.seltarix.icm.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public class AppServer {

    /** Answers one path: the request's JSON body in, the response's JSON body out. */
    interface Handler {
        JsonObject handle(JsonObject request) throws Exception;
    }

    static final String OK = "AAAAAAA", TOKEN_EXPIRED = "FFFFFFF", SERVER_ERROR = "HHHHHHH";
    static final int MAX_FAILED_LOGINS = 5;
    static final long SMS_VALID_MS = 5 * 60 * 1000L, TOKEN_VALID_MS = 24 * 3600 * 1000L;

    /** The org the cards belong to. */
    static final class Org {
        final String id, name, onlineAid, offlineAid;

        Org(String id, String name, String onlineAid, String offlineAid) {
            this.id = id;
            this.name = name;
            this.onlineAid = onlineAid;
            this.offlineAid = offlineAid;
        }
    }

    /** A card holder's account (state "0" in service); registered once it has a mobile and a login password. */
    static final class Account {
        final String accId, accCode, name, sex, certNo, mainAccountNo, bankAccount;
        final Org org;
        final List<Card> cards = new ArrayList<>();
        String mobile, password, nickname = "", libId = "", state = "0", photo = "";
        /** ACCOUNTOL, ACCOUNTCLS1, ACCOUNTCLS3, OFFSTATE of the login answer. */
        String online = "0", class1 = "0", class3 = "0", offState = "0";
        long balance;
        int failedLogins;
        boolean accountOneOpened;
        /** Whether the login password is still the one the card office gave (login answers DEFAULTRESETPWD "0"). */
        boolean initialPassword;

        Account(String accId, String accCode, String name, String sex, String certNo, long balance, String bankAccount) {
            this.accId = accId;
            this.accCode = accCode;
            this.name = name;
            this.sex = sex;
            this.certNo = certNo;
            this.mainAccountNo = "9" + accCode;
            this.balance = balance;
            this.bankAccount = bankAccount;
            this.org = ORG;
        }
    }

    /** A card of an account; state "0" normal, "1" lost, "2" cancelled, "3" frozen. */
    static final class Card {
        final Account holder;
        final String cardNo, media, name;
        String consumePassword, state = "0";
        long balance;

        Card(Account holder, String cardNo, String media, String name, String consumePassword, long balance) {
            this.holder = holder;
            this.cardNo = cardNo;
            this.media = media;
            this.name = name;
            this.consumePassword = consumePassword;
            this.balance = balance;
        }
    }

    /** A notice (newest has the highest id) and an advert. */
    static final class Notice {
        final String id, type, subject, date, text;

        Notice(String id, String type, String subject, String date, String text) {
            this.id = id;
            this.type = type;
            this.subject = subject;
            this.date = date;
            this.text = text;
        }
    }

    static final class Advert {
        final String id, channel, position, title;

        Advert(String id, String channel, String position, String title) {
            this.id = id;
            this.channel = channel;
            this.position = position;
            this.title = title;
        }
    }

    /** An SMS code sent to a mobile for a purpose (type "0" register, "1" reset password). */
    static final class Sms {
        final String code;
        final long sentAt = System.currentTimeMillis();
        boolean verified;

        Sms(String code) {
            this.code = code;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, Handler> HANDLERS = new HashMap<>();
    static final Org ORG = new Org("1001", "Seltarix Demo College", "A000000333010101", "A0000003330101");
    /** The initial consume password of a card; verifications with ALLOWINIT "0" refuse it. */
    static final String INITIAL_CONSUME_PASSWORD = "000000";
    static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    static final Map<String, Card> CARDS = new LinkedHashMap<>();
    static final List<Notice> NOTICES = new ArrayList<>();
    static final List<Advert> ADVERTS = new ArrayList<>();
    static final Map<String, Sms> SMS = new HashMap<>();
    /** Login tokens: token to account id, and when each was issued. */
    static final Map<String, String> TOKENS = new HashMap<>();
    static final Map<String, Long> TOKEN_TIMES = new HashMap<>();
    /** Devices that downloaded a certificate: libId to "imei/mac". */
    static final Map<String, String> DEVICES = new HashMap<>();
    /** Error-code table: code, Chinese text, English text; and the date it last changed. */
    static final String[][] ERROR_CODES = {
            {"CAM0001", "登录已失效，请重新登录", "Your session has ended, please log in again"},
            {"CM00000", "系统错误", "System error"},
            {"CAM0101", "卡号不存在", "No such card"},
            {"CAM0102", "消费密码错误", "Wrong consume password"},
            {"CAM0103", "消费密码为初始密码，请先修改", "The consume password is still the initial one, change it first"},
            {"CAM0104", "持卡人姓名与卡不符", "The holder name does not match the card"},
            {"CAM0105", "卡已挂失", "The card is reported lost"},
            {"CAM0106", "卡已注销", "The card is cancelled"},
            {"CAM0107", "卡已冻结", "The card is frozen"},
            {"CAM0201", "客户号不存在", "No such customer number"},
            {"CAM0202", "该账户尚未注册", "This account is not registered"},
            {"CAM0203", "该手机号尚未注册", "This mobile number is not registered"},
            {"CAM0204", "账户状态异常", "The account is not in service"},
            {"CAM0401", "账户不存在", "No such account"},
            {"CAM0402", "该手机号已被注册", "This mobile number is already registered"},
            {"CAM0403", "该卡已注册", "This card is already registered"},
            {"CAM0404", "手机号未通过短信验证", "The mobile number has not passed the SMS check"},
            {"CAM0501", "通知不存在", "No such notice"},
            {"CAM1001", "手机号无效", "Invalid mobile number"},
            {"CAM1002", "手机号未通过短信验证", "The mobile number has not passed the SMS check"},
            {"CAM1201", "原密码错误", "The current password is wrong"},
            {"FFFFFFF", "登录已过期，请重新登录", "Your login has expired, please log in again"},
    };
    static final String ERROR_CODES_DATE = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    /** The app version this server offers: name, code, and whether the update is forced. */
    static String versionName = "1.0.0";
    static int versionCode = 1;
    static boolean versionForced;

    private static HttpServer http;
    private static String base;
    private static KeyPair caKeys;
    private static X509Certificate caCert;

    static {
        HANDLERS.put("getErrorCode", AppServer::getErrorCode);
        HANDLERS.put("downLoadcert_url", AppServer::downloadCert);
        HANDLERS.put("login_url", AppServer::login);
        HANDLERS.put("queryAccInfo_url", AppServer::queryAccInfo);
        HANDLERS.put("cardList_url", AppServer::cardList);
        HANDLERS.put("send_SM_code_url", AppServer::sendSmCode);
        HANDLERS.put("check_SM_code_url", AppServer::checkSmCode);
        HANDLERS.put("check_phone_url", AppServer::checkPhone);
        HANDLERS.put("cardV_url", AppServer::verifyCard);
        HANDLERS.put("cardV_urlNew", AppServer::verifyCard);
        HANDLERS.put("register_url", AppServer::register);
        HANDLERS.put("resetPwd_url", AppServer::resetPassword);
        HANDLERS.put("isCheckArVersion_url", AppServer::checkVersion);
        HANDLERS.put("notelist_query_url", AppServer::noticeList);
        HANDLERS.put("note_detail_query_url", AppServer::noticeDetail);
        HANDLERS.put("getADVlist", AppServer::adverts);
        HANDLERS.put("checktoken", AppServer::checkAccountOne);
        HANDLERS.put("getsdkpara", AppServer::sdkParameters);
        AppServerProfile.register();
        AppServerCards.register();
        seed();
        AppServerQrPay.register();
        AppServerTsm.register();
        AppServerHce.register();
    }

    private static void seed() {
        Account zhang = account("10000001", "20190001", "Zhang Wei", "1", "110101199001010011", 12345, "6222020000000001");
        zhang.mobile = "13800000001";
        zhang.password = "abc12345";
        card(zhang, "31000001", "大卡", "Campus card", "123456", 5000);
        card(zhang, "31000002", "手环", "Bracelet", "123456", 2000);
        Account li = account("10000002", "20190002", "Li Na", "2", "110101199202020022", 800, "");
        li.mobile = "13800000002";
        li.password = "abc12345";
        card(li, "31000003", "大卡", "Campus card", "654321", 1500);
        account("10000005", "20190000000005", "Li Na", "2", li.certNo, 0, ""); // Li Na's second account (same holder)
        Account wang = account("10000003", "20190003", "Wang Fang", "2", "110101199303030033", 0, "");
        wang.online = "1";
        wang.class1 = "1";
        wang.class3 = "1";
        card(wang, "31000004", "大卡", "Campus card", "112233", 800);
        card(wang, "31000005", "大卡", "Old campus card", "112233", 0).state = "1";
        Account zhao = account("10000004", "20190004", "Zhao Lei", "1", "110101199404040044", 0, "");
        card(zhao, "31000006", "大卡", "Campus card", INITIAL_CONSUME_PASSWORD, 300);
        Account sun = account("10000006", "20190006", "Sun Yang", "1", "110101199606060066", 0, "");
        sun.mobile = "13800000006";
        sun.password = "card2024"; // given by the card office
        sun.initialPassword = true;
        String[][] notices = {
                {"Notice", "Card service hall opening hours", "The card service hall opens 8:30-17:00 on weekdays."},
                {"Notice", "Lost cards", "Report a lost card in the app or at the service hall at once."},
                {"News", "Bracelets now on sale", "Pay with a bracelet at every canteen and shop."},
                {"Notice", "Top-up by bank card", "Bind a bank card to top up your main account."},
                {"News", "New canteen terminals", "The second canteen has new card terminals."},
                {"Notice", "System maintenance", "The card system is down for maintenance on Sunday 2:00-4:00."},
        };
        for (int i = 0; i < 12; i++) {
            String[] n = notices[i % notices.length];
            String subject = i < notices.length ? n[1] : n[1] + " (" + (i / notices.length + 1) + ")";
            NOTICES.add(new Notice(String.valueOf(i + 1), n[0], subject, String.format("202401%02d", i + 1), n[2]));
        }
        ADVERTS.add(new Advert("1", "1", "1", "Pay by QR code in every canteen"));
        ADVERTS.add(new Advert("2", "1", "1", "Bracelets: your card on your wrist"));
        ADVERTS.add(new Advert("3", "1", "2", "Top up with a bank card"));
    }

    private static Account account(String accId, String accCode, String name, String sex, String certNo, long balance,
                                   String bankAccount) {
        Account a = new Account(accId, accCode, name, sex, certNo, balance, bankAccount);
        ACCOUNTS.put(accId, a);
        return a;
    }

    private static Card card(Account holder, String cardNo, String media, String name, String password, long balance) {
        Card c = new Card(holder, cardNo, media, name, password, balance);
        holder.cards.add(c);
        CARDS.put(cardNo, c);
        return c;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        if (base != null) {
            System.out.println("AppServer at " + base + "appserver/ (set hb.server.url=" + base.substring(0, base.length() - 1) + ")");
        }
    }

    /** Starts the server on a loopback port once; later calls do nothing. */
    public static synchronized void start(int port) {
        if (http != null) {
            return;
        }
        // the port the app is pointed at (hb.server.url), when one is set: each build may use its own
        int urlPort = java.net.URI.create(System.getProperty("hb.server.url", "http://h")).getPort();
        port = urlPort > 0 ? urlPort : port;
        try {
            if (Security.getProvider("BC") == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
            caKeys = rsaKeys();
            caCert = certificate("CN=AppServer CA, O=" + ORG.name, caKeys.getPublic(), caKeys);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // Another copy of this class (another class loader of the same JVM) already serves the port.
            System.out.println("AppServer: port " + port + " already served");
            return;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/appserver/", AppServer::serve);
        http.createContext("/adv/", AppServer::advertPage);
        AppServerProfile.serveFiles(http);
        http.start();
    }

    /** Sets the version this server offers; an app older than it is told to update. */
    public static synchronized void setVersion(String name, int code, boolean forced) {
        versionName = name;
        versionCode = code;
        versionForced = forced;
    }

    /** Sets a card's state, as the service hall does (e.g. a lost card "1" back in service "0"). */
    public static synchronized void setCardState(String cardNo, String state) {
        CARDS.get(cardNo).state = state;
    }

    private static void serve(HttpExchange ex) {
        String path = ex.getRequestURI().getPath().substring("/appserver/".length());
        Handler handler = HANDLERS.get(path);
        JsonObject answer = null;
        if (handler != null && "POST".equals(ex.getRequestMethod())) {
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JsonElement request = JsonParser.parseString(body.isEmpty() ? "{}" : body);
                synchronized (AppServer.class) {
                    answer = handler.handle(request.getAsJsonObject());
                }
            } catch (Exception e) {
                e.printStackTrace();
                answer = json("RETCODE", SERVER_ERROR);
            }
        }
        reply(ex, answer == null ? 404 : 200, "application/json;charset=utf-8", answer == null ? "" : answer.toString());
    }

    private static void reply(HttpExchange ex, int status, String type, String body) {
        try {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** The page an advert links to (GET /adv/<id>). */
    private static void advertPage(HttpExchange ex) {
        String id = ex.getRequestURI().getPath().substring("/adv/".length());
        synchronized (AppServer.class) {
            for (Advert a : ADVERTS) {
                if (a.id.equals(id)) {
                    reply(ex, 200, "text/html;charset=utf-8", "<html><body><h3>" + a.title + "</h3></body></html>");
                    return;
                }
            }
        }
        reply(ex, 404, "text/html", "");
    }

    // ---- handlers, one per path ----

    /** {LANGUAGE "CN"|"EN", REFRESHDATE} → RESLIST (code → text; empty when the caller's date is current). */
    static JsonObject getErrorCode(JsonObject req) {
        boolean english = "EN".equals(str(req, "LANGUAGE"));
        JsonObject list = new JsonObject();
        if (!ERROR_CODES_DATE.equals(str(req, "REFRESHDATE"))) {
            for (String[] e : ERROR_CODES) {
                list.addProperty(e[0], english ? e[2] : e[1]);
            }
        }
        JsonObject r = json("RETCODE", OK, "REFRESHDATE", ERROR_CODES_DATE);
        r.add("RESLIST", list);
        return r;
    }

    /** {appName, appVersion, imei, macAddress} → libId and a client certificate and key issued by the CA. */
    static JsonObject downloadCert(JsonObject req) throws Exception {
        String libId = hex(8);
        DEVICES.put(libId, str(req, "imei") + "/" + str(req, "macAddress"));
        KeyPair client = rsaKeys();
        X509Certificate cert = certificate("CN=" + libId + ", OU=" + str(req, "appName") + ", O=" + ORG.name,
                client.getPublic(), caKeys);
        Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        return json("RETCODE", OK, "libId", libId,
                "appServerCertificate", pem.encodeToString(caCert.getEncoded()),
                "clientCertificate", pem.encodeToString(cert.getEncoded()),
                "clientPrivateKey", Base64.getEncoder().encodeToString(client.getPrivate().getEncoded()));
    }

    /**
     * {LGNVALUE, LGNPWD base64, LGNTYPE "0" mobile | "1" customer number, libID, imei, ...} → the account, org
     * and a token; a wrong password answers ISPASS "false" with FAILEDNUM and LASTTESTNUM (tries left), and
     * GETMAXFAILDNUM "true" once the account is locked (until its password is reset).
     */
    static JsonObject login(JsonObject req) {
        String value = str(req, "LGNVALUE");
        Account a = null;
        for (Account x : ACCOUNTS.values()) {
            if ("0".equals(str(req, "LGNTYPE")) ? value.equals(x.mobile) : value.equals(x.accCode)) {
                a = x;
            }
        }
        if (a == null) {
            return json("RETCODE", "0".equals(str(req, "LGNTYPE")) ? "CAM0203" : "CAM0201");
        }
        if (a.password == null) {
            return json("RETCODE", "CAM0202");
        }
        if (!"0".equals(a.state)) {
            return json("RETCODE", "CAM0204");
        }
        if (a.failedLogins >= MAX_FAILED_LOGINS) {
            return json("RETCODE", OK, "ISPASS", "false", "GETMAXFAILDNUM", "true",
                    "FAILEDNUM", String.valueOf(a.failedLogins), "LASTTESTNUM", "0");
        }
        if (!a.password.equals(unbase64(str(req, "LGNPWD")))) {
            a.failedLogins++;
            boolean locked = a.failedLogins >= MAX_FAILED_LOGINS;
            return json("RETCODE", OK, "ISPASS", "false", "GETMAXFAILDNUM", String.valueOf(locked),
                    "FAILEDNUM", String.valueOf(a.failedLogins),
                    "LASTTESTNUM", String.valueOf(MAX_FAILED_LOGINS - a.failedLogins));
        }
        a.failedLogins = 0;
        a.libId = str(req, "libID");
        dropTokens(a);
        String token = hex(16);
        TOKENS.put(token, a.accId);
        TOKEN_TIMES.put(token, System.currentTimeMillis());
        return json("RETCODE", OK, "ISPASS", "true", "DEFAULTRESETPWD", a.initialPassword ? "0" : "1", "FAILEDNUM", "0",
                "ACCID", a.accId, "ACCCODE", a.accCode, "ACCNAME", a.name, "MOBILE", a.mobile, "token", token,
                "ORGID", a.org.id, "ORGNAME", a.org.name, "APPIDOL", a.org.onlineAid, "APPIDOF", a.org.offlineAid,
                "ACCOUNTOL", a.online, "ACCOUNTCLS1", a.class1, "ACCOUNTCLS3", a.class3, "OFFSTATE", a.offState,
                "BANKACCOUNT", a.bankAccount);
    }

    /** {ACCID, ORGID, INFOID, STARTDATE, VERSIONID} → the account's profile, new notices, new app version. */
    static JsonObject queryAccInfo(JsonObject req) {
        Account a = ACCOUNTS.get(str(req, "ACCID"));
        if (a == null || a.password == null || !(str(req, "ORGID").isEmpty() || a.org.id.equals(str(req, "ORGID")))) {
            return json("RETCODE", "CAM0001");
        }
        long seen = number(str(req, "INFOID"));
        int newNotices = 0;
        for (Notice n : NOTICES) {
            if (Long.parseLong(n.id) > seen) {
                newNotices++;
            }
        }
        long clientCode = number(str(req, "VERSIONID"));
        boolean newApp = clientCode > 0 && versionCode > clientCode;
        return json("RETCODE", OK, "ACCID", a.accId, "ACCCODE", a.accCode, "ACCNAME", a.name,
                "NICKNAME", a.nickname, "SEX", a.sex, "MOBILE", a.mobile, "CERTTYPEID", "01", "CERTTYPENAME", "ID card",
                "CERTNO", a.certNo, "UPCERTTYPEID", "01", "UPCERTNO", a.certNo,
                "ACCSTATE", a.state,
                "INFONUM", String.valueOf(newNotices), "NEWAPPNUM", newApp ? "1" : "0",
                "VERSIONNAME", versionName, "APPVERSIONFILE", "", "FILENAME", "hb_icmapp_" + versionName + ".apk",
                "FILELENGTH", "0", "PHOTOPATH", a.photo, "ORGID", a.org.id);
    }

    /** {ACCID, ORGID, QUERYHCEPARAM} → RESLIST: the main account (ACCTTYPE "1") and the cards (balances in cents). */
    static JsonObject cardList(JsonObject req) {
        Account a = ACCOUNTS.get(str(req, "ACCID"));
        if (a == null) {
            return json("RETCODE", "CAM0001");
        }
        JsonArray list = new JsonArray();
        list.add(json("ACCTTYPE", "1", "ACCTOLTYPE", "00", "ACCOUNTTYPE", "00", "CARDMEDIA", "主账户",
                "CARDNNAME", "Main account", "CARDNO", a.mainAccountNo, "CARDBALANCE", String.valueOf(a.balance),
                "ISREALCARD", "0", "CARDSTATE", "0", "CARDBANKACCOUNT", a.bankAccount,
                "CUSTOMERID", a.accId, "CUSTOMERNAME", a.name, "ORGID", a.org.id));
        for (Card c : a.cards) {
            list.add(json("ACCTTYPE", "0", "ACCTOLTYPE", "00", "ACCOUNTTYPE", "00", "CARDMEDIA", c.media,
                    "CARDNNAME", c.name, "CARDNO", c.cardNo, "CARDID", c.cardNo, "CARDBALANCE", String.valueOf(c.balance),
                    "ISREALCARD", "1", "CARDSTATE", c.state, "CARDBANKACCOUNT", "",
                    "CUSTOMERID", a.accId, "CUSTOMERNAME", a.name, "ORGID", a.org.id));
        }
        JsonObject r = json("RETCODE", OK);
        r.add("RESLIST", list);
        return r;
    }

    /** {mobile, type "0" register | "1" reset} → status "200" once a code is sent (printed here). */
    static JsonObject sendSmCode(JsonObject req) {
        String mobile = str(req, "mobile"), type = str(req, "type");
        if (!mobile.matches("1\\d{10}") || ("1".equals(type) && accountByMobile(mobile) == null)) {
            return json("status", "400");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(mobile + "/" + type, new Sms(code));
        System.out.println("AppServer SMS to " + mobile + " (type " + type + "): " + code);
        return json("status", "200");
    }

    /** {mobile, code, type, time} → status "0" right, "1" expired, "2" wrong or none sent. */
    static JsonObject checkSmCode(JsonObject req) {
        Sms sms = SMS.get(str(req, "mobile") + "/" + str(req, "type"));
        if (sms == null || !sms.code.equals(str(req, "code"))) {
            return json("status", "2");
        }
        if (System.currentTimeMillis() - sms.sentAt > SMS_VALID_MS) {
            return json("status", "1");
        }
        sms.verified = true;
        return json("status", "0");
    }

    /** {MOBILE} → AAAAAAA if an account is registered with it. */
    static JsonObject checkPhone(JsonObject req) {
        return json("RETCODE", accountByMobile(str(req, "MOBILE")) != null ? OK : "CAM0203");
    }

    /**
     * {CARDNO, ACCNAME, CONSUMEPWD base64, ALLOWINIT} → the card's ACCID, WEBSTATUS ("0" its account is
     * registered, "1" not yet) and BINDMOBILE.
     */
    static JsonObject verifyCard(JsonObject req) {
        Card c = CARDS.get(str(req, "CARDNO"));
        if (c == null) {
            return json("RETCODE", "CAM0101");
        }
        String state = "1".equals(c.state) ? "CAM0105" : "2".equals(c.state) ? "CAM0106" : "3".equals(c.state) ? "CAM0107" : null;
        if (state != null) {
            return json("RETCODE", state);
        }
        if (!c.holder.name.equals(str(req, "ACCNAME"))) {
            return json("RETCODE", "CAM0104");
        }
        if (!c.consumePassword.equals(unbase64(str(req, "CONSUMEPWD")))) {
            return json("RETCODE", "CAM0102");
        }
        if ("0".equals(str(req, "ALLOWINIT")) && INITIAL_CONSUME_PASSWORD.equals(c.consumePassword)) {
            return json("RETCODE", "CAM0103");
        }
        Account a = c.holder;
        return json("RETCODE", OK, "ACCID", a.accId, "WEBSTATUS", a.password != null ? "0" : "1",
                "BINDMOBILE", a.mobile == null ? "" : a.mobile);
    }

    /** {ACCID, MOBILE, LGNPWD base64} → registers the account with the SMS-checked mobile. */
    static JsonObject register(JsonObject req) {
        Account a = ACCOUNTS.get(str(req, "ACCID"));
        String mobile = str(req, "MOBILE");
        Sms sms = SMS.get(mobile + "/0");
        if (a == null) {
            return json("RETCODE", "CAM0401");
        } else if (a.password != null) {
            return json("RETCODE", "CAM0403");
        } else if (accountByMobile(mobile) != null) {
            return json("RETCODE", "CAM0402");
        } else if (sms == null || !sms.verified) {
            return json("RETCODE", "CAM0404");
        }
        SMS.remove(mobile + "/0");
        a.mobile = mobile;
        a.password = unbase64(str(req, "LGNPWD"));
        a.failedLogins = 0;
        return json("RETCODE", OK);
    }

    /** {MOBILE, NEWPWD base64} → sets the password of the SMS-checked mobile's account, unlocks it, ends its logins. */
    static JsonObject resetPassword(JsonObject req) {
        String mobile = str(req, "MOBILE");
        Account a = accountByMobile(mobile);
        Sms sms = SMS.get(mobile + "/1");
        if (a == null) {
            return json("RETCODE", "CAM1001");
        } else if (sms == null || !sms.verified) {
            return json("RETCODE", "CAM1002");
        }
        SMS.remove(mobile + "/1");
        a.password = unbase64(str(req, "NEWPWD"));
        a.initialPassword = false;
        a.failedLogins = 0;
        dropTokens(a);
        return json("RETCODE", OK);
    }

    /**
     * {versionCode (the app's version name), patchCode} → installType "0" (or "1" if forced) with remark and url
     * when this server holds a newer version; otherwise "3" (look for a hot patch).
     */
    static JsonObject checkVersion(JsonObject req) {
        String client = str(req, "versionCode");
        boolean newer = !client.isEmpty() && compareVersions(versionName, client) > 0;
        if (!newer) {
            return json("rsCode", OK, "installType", "3", "remark", "", "url", "");
        }
        return json("rsCode", OK, "installType", versionForced ? "1" : "0",
                "remark", "Version " + versionName + " is available", "url",
                base + "appserver/apk/hb_icmapp_" + versionName + ".apk");
    }

    /** {ACCID, PAGESIZE, CURRENTPAGENO (from 1), LASTINFOID} → RESLIST: that page of notices, newest first. */
    static JsonObject noticeList(JsonObject req) {
        if (!ACCOUNTS.containsKey(str(req, "ACCID"))) {
            return json("RETCODE", "CAM0001");
        }
        int size = (int) Math.max(1, number(str(req, "PAGESIZE")));
        int page = (int) Math.max(1, number(str(req, "CURRENTPAGENO")));
        JsonArray list = new JsonArray();
        for (int i = NOTICES.size() - 1 - (page - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
            Notice x = NOTICES.get(i);
            list.add(json("INFOID", x.id, "INFOTYPE", x.type, "INFOSUBJECT", x.subject, "STARTDATE", x.date));
        }
        JsonObject r = json("RETCODE", OK);
        r.add("RESLIST", list);
        return r;
    }

    /** {INFOID, mobile, token} → INFOTEXT, the notice as an html page; FFFFFFF for a token not (or no longer) valid. */
    static JsonObject noticeDetail(JsonObject req) {
        if (accountOfToken(req) == null) {
            return json("RETCODE", TOKEN_EXPIRED);
        }
        for (Notice n : NOTICES) {
            if (n.id.equals(str(req, "INFOID"))) {
                return json("RETCODE", OK, "INFOTEXT", "<html><body><h3>" + n.subject + "</h3><p>" + n.date + "</p><p>"
                        + n.text + "</p></body></html>");
            }
        }
        return json("RETCODE", "CAM0501");
    }

    /** {advPubCannel, positionId} → list of the adverts published there (advPath, advLink). */
    static JsonObject adverts(JsonObject req) {
        JsonArray list = new JsonArray();
        for (Advert a : ADVERTS) {
            if (a.channel.equals(str(req, "advPubCannel")) && a.position.equals(str(req, "positionId"))) {
                list.add(json("advId", a.id, "advTitle", a.title, "advPath", "adv/banner" + a.id + ".png",
                        "advLink", base + "adv/" + a.id));
            }
        }
        JsonObject r = json("rsCode", OK);
        r.add("list", list);
        return r;
    }

    /** {acodeId (the customer number)} → result "0" if the account's bank account ("account one") is open, else "1". */
    static JsonObject checkAccountOne(JsonObject req) {
        for (Account a : ACCOUNTS.values()) {
            if (a.accCode.equals(str(req, "acodeId"))) {
                return json("rsCode", OK, "result", a.accountOneOpened ? "0" : "1");
            }
        }
        return json("rsCode", "CAM0001");
    }

    /** {outletType, custId, orgId, token, mobile} → sdkParaStr, the bank SDK's parameters for the logged-in account. */
    static JsonObject sdkParameters(JsonObject req) {
        Account a = accountOfToken(req);
        if (a == null || !a.accId.equals(str(req, "custId"))) {
            return json("rsCode", TOKEN_EXPIRED);
        }
        JsonObject para = json("custId", a.accId, "custName", a.name, "mobile", a.mobile, "orgId", a.org.id,
                "outletType", str(req, "outletType"), "reqTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        return json("rsCode", OK, "sdkParaStr", para.toString());
    }

    // ---- helpers ----

    /** The account a request's token (and mobile, if given) belongs to; null if the token is unknown or expired. */
    static Account accountOfToken(JsonObject req) {
        String token = str(req, "token");
        Long issued = TOKEN_TIMES.get(token);
        if (issued == null || System.currentTimeMillis() - issued > TOKEN_VALID_MS) {
            return null;
        }
        Account a = ACCOUNTS.get(TOKENS.get(token));
        String mobile = str(req, "mobile");
        return a == null || !(mobile.isEmpty() || mobile.equals(a.mobile)) ? null : a;
    }

    private static void dropTokens(Account a) {
        for (Iterator<Map.Entry<String, String>> it = TOKENS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            if (e.getValue().equals(a.accId)) {
                TOKEN_TIMES.remove(e.getKey());
                it.remove();
            }
        }
    }

    static Account accountByMobile(String mobile) {
        for (Account a : ACCOUNTS.values()) {
            if (mobile.equals(a.mobile) && a.password != null) {
                return a;
            }
        }
        return null;
    }

    /** A JSON object of name/value pairs; a null value is sent as "". */
    static JsonObject json(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return o;
    }

    /** A request field as text, "" when absent. */
    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A base64 password as the app sends it, decoded; null if it is not base64. */
    private static String unbase64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Compares dotted versions ("1.2.10" > "1.2.9"); non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? number(x[i]) : 0) - (i < y.length ? number(y[i]) : 0);
            if (d != 0) {
                return d > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + bytes * 2 + "X", new BigInteger(1, b));
    }

    private static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048, RANDOM);
        return gen.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, java.security.PublicKey key, KeyPair issuer) throws Exception {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(new BigInteger(64, RANDOM));
        gen.setIssuerDN(caCert == null ? new X500Principal(subject) : caCert.getSubjectX500Principal());
        gen.setSubjectDN(new X500Principal(subject));
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 730L * 86400000L));
        gen.setPublicKey(key);
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        boolean ca = caCert == null;
        gen.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        gen.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                : KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        if (!ca) {
            gen.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));
        }
        return gen.generate(issuer.getPrivate(), "BC");
    }
}
