/*
 * Robolectric tests of DialogShowUpdateActivity, each built from the intent that prompt() makes
 * from the download URL the server returns through ScreenTestSupport.post. The confirm test
 * follows the started intents from one screen to the next. Confirming starts
 * DialogShowUVProgressActivity, which, with write permission granted, starts a view intent for the
 * APK through the app's file provider. The file at the given path must then begin with a zip
 * header. The skip test cancels an optional prompt and then a forced one, with one screen
 * registered in PublicWay.activityList, and checks that only the forced cancel finishes that
 * screen too.
 */
package com.seltarix.icm.nczyxy.activity;

import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.post;
import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.util.feedback.PublicWay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The update prompt downloads the offered APK and starts its install; a forced update can't be skipped. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    /**
     * Builds the extras the dialog reads: the URL, a remark, the force flag and a filePath derived
     * from APP_PATH, so the path always lies in the freshly reset directory.
     */
    private static Intent prompt(boolean force) throws Exception {
        // the external storage of this test's sandbox (the static was set in an earlier one)
        HBApplication.APP_PATH = new File(Environment.getExternalStorageDirectory(), "seltarix/esousou").getPath();
        // The version check sends versionCode "0.9" and an empty patchCode, and only the "url"
        // field of the reply is kept.
        String url = post("isCheckArVersion_url", "{\"versionCode\":\"0.9\",\"patchCode\":\"\"}").get("url").getAsString();
        return new Intent(RuntimeEnvironment.getApplication(), DialogShowUpdateActivity.class)
                .putExtra("downloadURL", url).putExtra("remark", "New version").putExtra("isForce", force)
                .putExtra("filePath", new File(HBApplication.APP_PATH, HBApplication.APP_ND_NAME).getPath());
    }

    @Test
    public void confirmDownloadsTheApkAndStartsItsInstall() throws Exception {
        Intent promptIntent = prompt(true);
        DialogShowUpdateActivity dialog = Robolectric.buildActivity(DialogShowUpdateActivity.class, promptIntent).setup().get();
        dialog.findViewById(R.id.confirm_btn).performClick();
        // The dialog does not download itself; the confirm click must start the progress screen,
        // whose intent is replayed below.
        Intent download = shadowOf(dialog).getNextStartedActivity();
        assertEquals(DialogShowUVProgressActivity.class.getName(), download.getComponent().getClassName());

        // The permission is granted before the progress screen is set up, because the download
        // writes to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DialogShowUVProgressActivity progress = Robolectric.buildActivity(DialogShowUVProgressActivity.class, download).setup().get();
        // The install intent is not queued right after setup, so waitFor polls; peek leaves it
        // queued for the getNextStartedActivity call on the next line.
        waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);
        Intent install = shadowOf(progress).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.seltarix.icm.nczyxy.fileprovider", install.getData().getAuthority());
        byte[] apk = Files.readAllBytes(new File(HBApplication.APP_PATH, HBApplication.APP_ND_NAME).toPath());
        // 'P','K' are the first two bytes of any zip archive, and an APK is one, so this checks
        // that the saved file holds the archive.
        assertArrayEquals(new byte[]{'P', 'K'}, new byte[]{apk[0], apk[1]});
    }

    @Test
    public void onlyAnOptionalUpdateCanBeSkipped() throws Exception {
        // False runs first, then true, each with a new screen, so a screen finished in one pass
        // has no effect on the other.
        for (boolean force : new boolean[]{false, true}) {
            Activity screen = Robolectric.buildActivity(SpareOneActivity.class).setup().get();
            // activityList is static; it is cleared so it holds only this pass's screen, and it is
            // cleared again after the loop so later tests start empty.
            PublicWay.activityList.clear();
            PublicWay.activityList.add(screen);
            DialogShowUpdateActivity dialog = Robolectric.buildActivity(DialogShowUpdateActivity.class, prompt(force)).setup().get();
            dialog.findViewById(R.id.cancel_btn).performClick();
            assertTrue(dialog.isFinishing());
            // With force true the cancel must finish the listed screen as well; with force false
            // it must leave that screen open.
            assertEquals(force, screen.isFinishing());
        }
        PublicWay.activityList.clear();
    }
}
