package com.seltarix.icm.nczyxy.activity;

import static com.seltarix.icm.nczyxy.activity.Screens.click;
import static com.seltarix.icm.nczyxy.activity.Screens.grantPermissions;
import static com.seltarix.icm.nczyxy.activity.Screens.logIn;
import static com.seltarix.icm.nczyxy.activity.Screens.next;
import static com.seltarix.icm.nczyxy.activity.Screens.sms;
import static com.seltarix.icm.nczyxy.activity.Screens.started;
import static com.seltarix.icm.nczyxy.activity.Screens.startedService;
import static com.seltarix.icm.nczyxy.activity.Screens.type;
import static com.seltarix.icm.nczyxy.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.service.AppVersionUpdateHandlerService;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.VCodeUtils;
import com.seltarix.icm.stub.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, the next start, register, reset password, the main tabs and the version check. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /** A registered mobile and password lead through the account info to the main screen and its three tabs. */
    @Test
    public void loginOpensMainWithThreeTabs() {
        MainActivity main = logIn("13800000001", "abc12345");
        assertEquals(3, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
    }

    /** The login's error paths: an empty password, and a wrong one with the count of failed tries. */
    @Test
    public void loginErrorsGetTheirMessages() {
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name, "13800000001");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.error_empty_pwd), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pwd, "wrong999");
        click(login, R.id.login_btn);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("Wrong password: failed \\d+ time\\(s\\), \\d+ try\\(s\\) left"));
    }

    /** After a login, the next start logs in by itself with the stored account and opens the main screen. */
    @Test
    public void nextStartLogsInWithTheStoredAccount() {
        grantPermissions();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        next(LoginActivity.class);
        logIn("13800000001", "abc12345");
        String kept = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LGNPWD", "");
        assertTrue(SharedPreferencesUtil.passwordMatches("abc12345", kept));
        assertNotEquals("YWJjMTIzNDU=", kept); // the password is not kept in a form that reads back
        Robolectric.buildActivity(LaunchActivity.class).setup();
        next(MainActivity.class);
    }

    /** Card, holder and consume password, then the SMS and picture codes, then a password; the new account logs in. */
    @Test
    public void registerThenLogIn() {
        grantPermissions();
        RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
        type(step1, R.id.cardNum, "31000004");
        type(step1, R.id.et_holderName, "Wang Fang");
        type(step1, R.id.payPwd, "112233");
        click(step1, R.id.next);
        RegisterStep2Activity step2 = next(RegisterStep2Activity.class);
        type(step2, R.id.phone, "13900000003");
        click(step2, R.id.get_sms_code);
        type(step2, R.id.register_sms_code, sms("13900000003", "0"));
        type(step2, R.id.showcode, VCodeUtils.getInstance().getCode());
        click(step2, R.id.next);
        RegisterStep3Activity step3 = next(RegisterStep3Activity.class);
        type(step3, R.id.register_pwd, "fang2024");
        type(step3, R.id.register_check_pwd, "fang2024");
        click(step3, R.id.finish_submit);
        next(LoginActivity.class);
        logIn("13900000003", "fang2024");
    }

    /** The register's error path: a wrong consume password is refused on the first step. */
    @Test
    public void registerRefusesAWrongConsumePassword() {
        RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
        type(step1, R.id.cardNum, "31000004");
        type(step1, R.id.et_holderName, "Wang Fang");
        type(step1, R.id.payPwd, "999999");
        click(step1, R.id.next);
        waitFor(() -> step1.getString(R.string.reg_fail_invalid_card_pwd).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Card check, SMS code to the bound mobile, new password; the account logs in with it. */
    @Test
    public void resetPasswordThenLogIn() throws Exception {
        grantPermissions();
        ResetPwdStep1Activity step1 = Robolectric.buildActivity(ResetPwdStep1Activity.class).setup().get();
        type(step1, R.id.cardNum, "31000003");
        type(step1, R.id.et_holderName, "Li Na");
        type(step1, R.id.payPwd, "654321");
        click(step1, R.id.next);
        ResetPwdStep2Activity step2 = next(ResetPwdStep2Activity.class);
        assertEquals("13800000002", ((TextView) step2.findViewById(R.id.phone)).getText().toString());
        click(step2, R.id.get_sms_code);
        type(step2, R.id.register_sms_code, sms("13800000002", "1"));
        type(step2, R.id.showcode, VCodeUtils.getInstance().getCode());
        click(step2, R.id.next);
        ResetPwdStep3Activity step3 = next(ResetPwdStep3Activity.class);
        type(step3, R.id.register_pwd, "lina2024");
        type(step3, R.id.register_check_pwd, "lina2024");
        click(step3, R.id.finish_submit);
        next(LoginActivity.class);
        try {
            logIn("13800000002", "lina2024");
        } finally { // the account's seed password, which the other tests of this JVM log in with
            ScreenTestSupport.post("updatePwd_url", "{\"MOBILE\":\"13800000002\",\"OLDPWD\":\"bGluYTIwMjQ=\",\"NEWPWD\":\"YWJjMTIzNDU=\"}");
        }
    }

    /** The home tab (org, menu, notices, adverts), the card tab (balance, cards) and the me tab (profile, rows). */
    @Test
    public void mainTabsShowTheAccount() {
        MainActivity main = logIn("13800000001", "abc12345");
        LinearLayout notices = main.findViewById(R.id.fragment_notice_ll);
        waitFor(() -> notices.getChildCount() == 3);
        assertEquals("Seltarix Demo College", ((TextView) main.findViewById(R.id.tab_title_text)).getText().toString());
        assertEquals(6, ((GridView) main.findViewById(R.id.main_gridview)).getAdapter().getCount());
        ViewPager adverts = main.findViewById(R.id.scroll_pager);
        waitFor(() -> adverts.getAdapter() != null && adverts.getAdapter().getCount() == 2);
        notices.getChildAt(0).findViewById(R.id.rl_parent).performClick();
        assertEquals("12", started(NoticesDetailActivity.class).getStringExtra("infoId"));

        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        waitFor(() -> main.findViewById(R.id.llCardList) != null
                && ((LinearLayout) main.findViewById(R.id.llCardList)).getChildCount() == 3);
        assertTrue(((TextView) main.findViewById(R.id.cardMoney)).getText().toString().endsWith("123.45"));
        tabs.setCurrentTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView rows = main.findViewById(R.id.my_listview);
        assertEquals(4, rows.getAdapter().getCount());
        View header = rows.getAdapter().getView(0, null, rows);
        assertEquals("Name: Zhang Wei", ((TextView) header.findViewById(R.id.userName)).getText().toString());
    }

    /** On resume the main screen asks the server for a newer version and offers it; the hourly check service starts. */
    @Test
    public void versionCheckOffersANewerVersion() {
        AppServer.setVersion("1.1.0", 2, false);
        try {
            logIn("13800000001", "abc12345");
            Intent update = started(DialogShowUpdateActivity.class);
            assertTrue(update.getStringExtra("downloadURL").endsWith("/appserver/apk/hb_icmapp_1.1.0.apk"));
            startedService(AppVersionUpdateHandlerService.class);
        } finally {
            AppServer.setVersion("1.0.0", 1, false);
        }
    }

    /** The card office's initial password leads to UserUpdatePwdActivity; once changed, the next login opens the main screen. */
    @Test
    public void initialPasswordIsChangedBeforeTheMainScreen() {
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name, "13800000006");
        type(login, R.id.login_pwd, "card2024");
        click(login, R.id.login_btn);
        UserUpdatePwdActivity change = next(UserUpdatePwdActivity.class);
        type(change, R.id.orgn_pwd, "card2024");
        type(change, R.id.new_pwd, "sun2026x");
        type(change, R.id.check_pwd, "sun2026x");
        click(change, R.id.finish_submit);
        waitFor(change::isFinishing);
        logIn("13800000006", "sun2026x");
    }
}
