/*
 * Part of the business server replacement (see AppServer): the profile photo. updatePhoto_url takes the
 * multipart upload {MOBILE, IMGHEX file named "<orgId>/IMG_....jpg"}, keeps it on the attachment host
 * (AppServerProfile) and as the account's photo; getPicByCustNO_url (GET ?CUSTNO=<customer number>) names an
 * account's photo below /attachment/.
 */
package com.seltarix.icm.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class AppServerPhoto {

    static void addContexts(HttpServer http) {
        http.createContext("/appserver/updatePhoto_url", AppServerPhoto::updatePhoto);
        http.createContext("/appserver/getPicByCustNO_url", AppServerPhoto::photoOfCustomer);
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
                    AppServerProfile.putAttachment(path, image[1].getBytes(StandardCharsets.ISO_8859_1));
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
