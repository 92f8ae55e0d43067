package com.seltarix.icm.nczyxy.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.stub.AppServer;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test helpers for the profile screens: the server replacement, a logged-in account, waiting for callbacks. */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** Posts a JSON body to the server replacement (outside the app), as the login screen would. */
    public static JsonObject post(String path, String json) throws Exception {
        AppServer.start(18080);
        HttpURLConnection c = (HttpURLConnection) new URL(HBApplication.REQURL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Logs the account in on the server and stores what LoginActivity stores: statics, prefs, UserInfo. */
    public static JsonObject login(String mobile, String password) throws Exception {
        String b64 = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        JsonObject r = post("login_url", "{\"LGNVALUE\":\"" + mobile + "\",\"LGNPWD\":\"" + b64 + "\",\"LGNTYPE\":\"0\"}");
        HBApplication.setMOBILENO(mobile);
        HBApplication.setAccId(r.get("ACCID").getAsString());
        HBApplication.setToken(r.get("token").getAsString());
        PreferenceManager.getDefaultSharedPreferences(HBApplication.mContext).edit().putString("LGNPWD", SharedPreferencesUtil.passwordDigest(password)).commit();
        UserInfo info = new UserInfo();
        info.setACCID(r.get("ACCID").getAsString());
        info.setNICKNAME("");
        info.setACCCODE(r.get("ACCCODE").getAsString());
        SharedPreferencesUtil.saveCLS1("login", "UserInfo", info);
        return r;
    }

    /** Types the consume password into the password popup just shown and confirms it. */
    public static void enterPassword(String pwd) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) p.getContentView().findViewById(R.id.card_password_input)).setText(pwd);
        p.getContentView().findViewById(R.id.card_password_ok).performClick();
    }

    /** Runs the main looper until the condition holds (the app's HTTP callbacks arrive there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
