/*
 * Part of the business server replacement (AppServer): the profile, feedback and file calls of the
 * app's profile screens, on AppServer's accounts. Besides the JSON calls it serves files by GET: the
 * attachment host (/attachment/<path>, what hb.image.url points Glide at; feedback pictures are stored
 * there) and the update's APK (/appserver/apk/hb_icmapp_<version>.apk, the url of isCheckArVersion_url).
 */
package com.seltarix.icm.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServerProfile {

    /** A feedback report as received: who sent it, its text, app version and its pictures' attachment paths. */
    static final class Feedback {
        final String accId, phone, type, text, appVersion;
        final List<String> pictures = new ArrayList<>();

        Feedback(String accId, String phone, String type, String text, String appVersion) {
            this.accId = accId;
            this.phone = phone;
            this.type = type;
            this.text = text;
            this.appVersion = appVersion;
        }
    }

    static final List<Feedback> FEEDBACKS = new ArrayList<>();
    /** Files of the attachment host: path (below /attachment/) to bytes. */
    static final Map<String, byte[]> ATTACHMENTS = new LinkedHashMap<>();

    static void register() {
        AppServer.HANDLERS.put("updateUser_url", AppServerProfile::updateNickname);
        AppServer.HANDLERS.put("updatePwd_url", AppServerProfile::updatePassword);
        AppServer.HANDLERS.put("feed_back_url", AppServerProfile::feedback);
        // the mall's pay choice: the account's main account and cards, as cardList_url lists them
        AppServer.HANDLERS.putIfAbsent("payordqr", AppServer::cardList);
    }

    /** The GET contexts: attachments and the APK of the version AppServer offers. */
    static void serveFiles(HttpServer http) {
        http.createContext("/attachment/", AppServerProfile::attachment);
        http.createContext("/appserver/apk/", AppServerProfile::apk);
    }

    /** Stores a file on the attachment host (e.g. an uploaded photo) under path. */
    public static synchronized void putAttachment(String path, byte[] data) {
        ATTACHMENTS.put(path, data);
    }

    /** {MOBILE, NICKNAME} → sets the nickname of the mobile's account. */
    static JsonObject updateNickname(JsonObject req) {
        AppServer.Account a = AppServer.accountByMobile(AppServer.str(req, "MOBILE"));
        if (a == null) {
            return AppServer.json("RETCODE", "CAM1001");
        }
        a.nickname = AppServer.str(req, "NICKNAME");
        return AppServer.json("RETCODE", AppServer.OK);
    }

    /** {MOBILE, OLDPWD base64, NEWPWD base64} → sets the new login password if the old one is right. */
    static JsonObject updatePassword(JsonObject req) {
        AppServer.Account a = AppServer.accountByMobile(AppServer.str(req, "MOBILE"));
        if (a == null) {
            return AppServer.json("RETCODE", "CAM1001");
        }
        if (!a.password.equals(text(AppServer.str(req, "OLDPWD")))) {
            return AppServer.json("RETCODE", "CAM1201");
        }
        a.password = text(AppServer.str(req, "NEWPWD"));
        return AppServer.json("RETCODE", AppServer.OK);
    }

    /**
     * {ACCID, PHONE, PROBLEMTYPE, PROBLEMDESC, APPVERSION, CHANNEL, REQLIST [{ITEM base64 jpeg}]} → the report is
     * kept and its pictures stored as attachments feedback/<report>_<n>.jpg.
     */
    static JsonObject feedback(JsonObject req) {
        if (!AppServer.ACCOUNTS.containsKey(AppServer.str(req, "ACCID"))) {
            return AppServer.json("RETCODE", "CAM0001");
        }
        Feedback f = new Feedback(AppServer.str(req, "ACCID"), AppServer.str(req, "PHONE"),
                AppServer.str(req, "PROBLEMTYPE"), AppServer.str(req, "PROBLEMDESC"), AppServer.str(req, "APPVERSION"));
        if (req.has("REQLIST") && req.get("REQLIST").isJsonArray()) {
            for (JsonElement item : req.getAsJsonArray("REQLIST")) {
                String path = "feedback/" + (FEEDBACKS.size() + 1) + "_" + (f.pictures.size() + 1) + ".jpg";
                ATTACHMENTS.put(path, Base64.getDecoder().decode(AppServer.str(item.getAsJsonObject(), "ITEM")));
                f.pictures.add(path);
            }
        }
        FEEDBACKS.add(f);
        return AppServer.json("RETCODE", AppServer.OK);
    }

    private static void attachment(HttpExchange ex) {
        byte[] data;
        synchronized (AppServer.class) {
            data = ATTACHMENTS.get(ex.getRequestURI().getPath().substring("/attachment/".length()));
        }
        send(ex, data, ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg");
    }

    /** The offered version's package: a zip holding its version name. */
    private static void apk(HttpExchange ex) {
        byte[] data = null;
        synchronized (AppServer.class) {
            if (ex.getRequestURI().getPath().equals("/appserver/apk/hb_icmapp_" + AppServer.versionName + ".apk")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("assets/version.txt"));
                    zip.write(AppServer.versionName.getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                data = out.toByteArray();
            }
        }
        send(ex, data, "application/vnd.android.package-archive");
    }

    private static void send(HttpExchange ex, byte[] data, String type) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
            if (data != null) {
                ex.getResponseBody().write(data);
            }
            ex.close();
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** A base64 password as the app sends it, decoded; "" if it is not base64. */
    private static String text(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
