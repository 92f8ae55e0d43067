/*
 * Robolectric tests of UserUpdateNameActivity and UserUpdatePwdActivity against the server reached
 * through ScreenTestSupport. Each test first logs in the same account, so the screens have a user
 * to act for. The nickname tests check both the UserInfo saved under "login" and the server's
 * account record, or the refusal toast for a bad name. The password tests fill the three fields
 * through submitPassword, then check either the stored digest and a login with the new password,
 * or the toast for each refused input. passwordIsChanged restores abc12345 in its finally block,
 * because every other test logs in with it.
 */
package com.seltarix.icm.nczyxy.activity;

import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.login;
import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.post;
import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.EditText;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile's own screens: the nickname and the login password change. */
@RunWith(RobolectricTestRunner.class)
public class UserUpdateActivitiesTest {

    /**
     * Base64 without line breaks of the platform-default bytes of s; it builds the request fields
     * for restoring the password and the plain encoding the stored value must differ from.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void nicknameIsChangedOnTheServerAndStored() throws Exception {
        String accId = login("13800000002", "abc12345").get("ACCID").getAsString();
        UserUpdateNameActivity a = Robolectric.buildActivity(UserUpdateNameActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.userName)).setText("小李_01");
        a.findViewById(R.id.savedUser).performClick();
        waitFor(a::isFinishing);
        // Read back from the local store; getCLS1 returns a plain object, so it is cast to
        // UserInfo.
        assertEquals("小李_01", ((UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo")).getNICKNAME());
        // The server's record is queried by the ACCID from login, so the change must have reached
        // the server and not only the local copy.
        assertEquals("小李_01", post("queryAccInfo_url", "{\"ACCID\":\"" + accId + "\"}").get("NICKNAME").getAsString());
    }

    @Test
    public void nicknameWithOtherCharactersIsRefused() throws Exception {
        login("13800000002", "abc12345");
        UserUpdateNameActivity a = Robolectric.buildActivity(UserUpdateNameActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.userName)).setText("li na!");
        a.findViewById(R.id.savedUser).performClick();
        assertEquals(a.getString(R.string.string_nickname_error), ShadowToast.getTextOfLatestToast());
        // A refused name keeps the screen open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void passwordIsChanged() throws Exception {
        login("13800000002", "abc12345");
        try {
            UserUpdatePwdActivity a = submitPassword("abc12345", "new2pass", "new2pass");
            waitFor(a::isFinishing);
            // The app keeps the login password under "LGNPWD" in the default preferences; an empty
            // string comes back if it was never written.
            String kept = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LGNPWD", "");
            assertTrue(SharedPreferencesUtil.passwordMatches("new2pass", kept));
            assertNotEquals(b64("new2pass"), kept); // kept as a digest, not as the password
            // The server must accept the new password, so the change reached the server and not
            // just the local store.
            assertEquals("true", login("13800000002", "new2pass").get("ISPASS").getAsString());
        } finally {
            // This runs in finally so the account gets back abc12345 even when an assertion above
            // fails; it goes straight to the server with both passwords Base64-encoded.
            post("updatePwd_url", "{\"MOBILE\":\"13800000002\",\"OLDPWD\":\"" + b64("new2pass") + "\",\"NEWPWD\":\"" + b64("abc12345") + "\"}");
        }
    }

    @Test
    public void wrongOldPasswordAndRuleFailuresGetTheirMessages() throws Exception {
        login("13800000002", "abc12345");
        // The old password is wrong; the new and confirmed ones match and would pass.
        submitPassword("abc99999", "new2pass", "new2pass");
        assertEquals(string(R.string.error_not_equal_orgPwd), ShadowToast.getTextOfLatestToast());
        // The old password is right, but an all-digit "12345678" breaks the password rule even
        // though the two entries match.
        submitPassword("abc12345", "12345678", "12345678");
        assertEquals(string(R.string.error_regular_pwd), ShadowToast.getTextOfLatestToast());
        // The confirmation differs from the new password.
        submitPassword("abc12345", "new2pass", "new3pass");
        assertEquals(string(R.string.error_empty_not_equal_pwd), ShadowToast.getTextOfLatestToast());
        // After all three refusals the original password still logs in, so none of them changed it
        // on the server.
        assertEquals("true", login("13800000002", "abc12345").get("ISPASS").getAsString());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Each call sets up a new screen, fills old, new and confirmation, and submits. It returns at
     * once so the caller can choose to wait for finishing or to read the toast.
     */
    private static UserUpdatePwdActivity submitPassword(String old, String pwd, String check) {
        UserUpdatePwdActivity a = Robolectric.buildActivity(UserUpdatePwdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.orgn_pwd)).setText(old);
        ((EditText) a.findViewById(R.id.new_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.check_pwd)).setText(check);
        a.findViewById(R.id.finish_submit).performClick();
        return a;
    }
}
