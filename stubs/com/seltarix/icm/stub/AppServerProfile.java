/*
 * Part of the business server replacement (AppServer): the profile, photo, feedback and file calls of the
 * app's profile screens, on AppServer's accounts. updatePhoto_url takes the multipart upload {MOBILE, IMGHEX
 * file named "<orgId>/IMG_....jpg"} and keeps it as the account's photo on the attachment host;
 * getPicByCustNO_url (GET ?CUSTNO=<customer number>) names an account's photo. Besides the JSON calls it serves files by GET: the
 * attachment host (/attachment/<path>, what hb.image.url points Glide at; feedback pictures are stored
 * there) and the update's APK (/appserver/apk/hb_icmapp_<version>.apk, the url of isCheckArVersion_url).
 */
package com.seltarix.icm.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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
    }

    /** The GET contexts: attachments and the APK of the version AppServer offers. */
    static void serveFiles(HttpServer http) {
        http.createContext("/appserver/updatePhoto_url", AppServerProfile::updatePhoto);
        http.createContext("/appserver/getPicByCustNO_url", AppServerProfile::photoOfCustomer);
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
        a.initialPassword = false;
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

    /** Multipart {MOBILE, IMGHEX} → RETCODE; CAM1001 for a mobile of no account, CAM1101 for no picture. */
    static void updatePhoto(HttpExchange ex) {
        String code;
        try {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String[]> parts = multipart(ex.getRequestBody().readAllBytes(),
                    type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            synchronized (AppServer.class) {
                String[] mobile = parts.get("MOBILE"), image = parts.get("IMGHEX");
                AppServer.Account a = mobile == null ? null : AppServer.accountByMobile(mobile[1].trim());
                if (a == null) {
                    code = "CAM1001";
                } else if (image == null || image[0].isEmpty() || image[1].isEmpty()) {
                    code = "CAM1101";
                } else {
                    String path = image[0].contains("/") ? image[0] : a.org.id + "/" + image[0];
                    ATTACHMENTS.put(path, image[1].getBytes(StandardCharsets.ISO_8859_1));
                    a.photo = path;
                    code = AppServer.OK;
                }
            }
        } catch (Exception e) {
            code = AppServer.SERVER_ERROR;
        }
        reply(ex, 200, "application/json;charset=utf-8", AppServer.json("RETCODE", code).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET ?CUSTNO= → IMGHEX, the path of the customer's photo under /attachment/ ("" if none). */
    static void photoOfCustomer(HttpExchange ex) {
        String query = String.valueOf(ex.getRequestURI().getQuery()), custNo = query.replaceFirst("^.*CUSTNO=([^&]*).*$", "$1");
        String answer = AppServer.json("RETCODE", "CAM0201").toString();
        synchronized (AppServer.class) {
            for (AppServer.Account a : AppServer.ACCOUNTS.values()) {
                if (a.accCode.equals(custNo)) {
                    answer = AppServer.json("RETCODE", AppServer.OK, "IMGHEX", a.photo).toString();
                }
            }
        }
        reply(ex, 200, "application/json;charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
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

    /** The parts of a multipart body: name → {file name or "", content as ISO-8859-1 text}. */
    static Map<String, String[]> multipart(byte[] body, String boundary) {
        Map<String, String[]> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.contains("name=\"")) {
                continue;
            }
            String head = part.substring(0, headEnd), content = part.substring(headEnd + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            String name = head.replaceFirst("(?s)^.*?\\bname=\"([^\"]*)\".*$", "$1");
            String file = head.contains("filename=\"") ? head.replaceFirst("(?s)^.*filename=\"([^\"]*)\".*$", "$1") : "";
            parts.put(name, new String[]{file, content});
        }
        return parts;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }
}
