/*
 * Exercises the profile and About screens against the test server. One test picks a media-store
 * picture in the grid screen and checks that the server lists and serves the uploaded file. Two
 * others plant a picture path in the profile's private field and deliver a camera result by
 * calling onActivityResult directly, once on the first instance and once after recreation. The
 * About test walks the help and version rows, runs the update download service by hand to reach
 * the install intent, and logs out.
 */
package com.seltarix.icm.nczyxy.activity;

import static com.seltarix.icm.nczyxy.activity.Screens.click;
import static com.seltarix.icm.nczyxy.activity.Screens.logIn;
import static com.seltarix.icm.nczyxy.activity.Screens.started;
import static com.seltarix.icm.nczyxy.activity.Screens.startedService;
import static com.seltarix.icm.nczyxy.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ListView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.service.AppVersionUpdateService;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.stub.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The profile photo, and About's help, version and logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAboutTest {

    /** The profile shows the account; a photo chosen in the picture grid is uploaded and becomes the account's photo. */
    @Test
    public void chosenPhotoIsUploadedAndShown() throws Exception {
        logIn("13800000001", "abc12345");
        Application app = RuntimeEnvironment.getApplication();
        ListView rows = Robolectric.buildActivity(UserInfoActivity.class).setup().get().findViewById(R.id.user_info);
        // The profile list has eight rows, and row 3's map holds the account name under content.
        assertEquals(8, rows.getAdapter().getCount());
        assertEquals("Zhang Wei", ((Map<?, ?>) rows.getAdapter().getItem(3)).get("content"));

        picture(app);
        GridImageActivity grid = Robolectric.buildActivity(GridImageActivity.class).setup().get();
        GridView pictures = grid.findViewById(R.id.sdcard);
        // The item view passed is built by the adapter rather than null, so the click handler gets
        // a real cell.
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        click(grid, R.id.ok_btn);
        waitFor(grid::isFinishing);
        // The saved path names the upload on the server; the same path must appear in the
        // customer's picture list and be fetchable under /attachment/.
        String path = SharedPreferencesUtil.takePhotoPath();
        assertTrue(path.startsWith("1001/IMG_"));
        assertTrue(get("/appserver/getPicByCustNO_url?CUSTNO=20190001").contains(path));
        assertEquals(200, ((HttpURLConnection) new URL(System.getProperty("hb.server.url") + "/attachment/" + path).openConnection()).getResponseCode());
    }

    /** A photo from the camera is sent as bytes: the upload's progress dialog closes and the login screen follows. */
    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        logIn("13800000001", "abc12345");
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // imageFilePath is private, so reflection points it at the media-store picture the camera
        // would have left.
        Field taken = UserInfoActivity.class.getDeclaredField("imageFilePath");
        taken.setAccessible(true);
        taken.set(profile.get(), picture(RuntimeEnvironment.getApplication()));
        profile.pause(); // the camera is in front; its result comes before the profile resumes
        // Request code 1 with RESULT_OK is delivered while the profile is paused, the order
        // Android uses when returning from the camera.
        profile.get().onActivityResult(1, Activity.RESULT_OK, new Intent());
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading.isShowing());
        profile.resume();
        // Once the profile resumes, the upload's outcome moves to the login screen and the
        // progress dialog is dismissed.
        started(LoginActivity.class);
        assertFalse(uploading.isShowing());
    }

    /** The camera's picture reaches a profile made anew while the camera was open; the server's refusal is shown as one. */
    @Test
    public void cameraPhotoAfterRecreationIsRefusedForAnUnknownMobile() throws Exception {
        logIn("13800000001", "abc12345");
        // The mobile number is changed after login, so the upload names a mobile the server does
        // not know.
        com.seltarix.icm.nczyxy.HBApplication.setMOBILENO("13800000099");
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class).setup();
        Field taken = UserInfoActivity.class.getDeclaredField("imageFilePath");
        taken.setAccessible(true);
        taken.set(profile.get(), picture(RuntimeEnvironment.getApplication()));
        // recreate makes a new UserInfoActivity, and the result goes to it rather than to the
        // instance whose field was set, so the path has to carry across.
        profile.recreate().pause();
        profile.get().onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        profile.resume();
        // On refusal the profile screen is started again and the update_photo_fail toast is shown.
        started(UserInfoActivity.class);
        assertEquals(profile.get().getString(R.string.update_photo_fail), ShadowToast.getTextOfLatestToast());
    }

    /** A 60x60 JPEG in the media store, as the camera or the gallery leaves it. */
    private static Uri picture(Application app) throws Exception {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // The DATA column gives the file path the media store assigned; its folder may not exist
        // yet, hence mkdirs before writing.
        Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picture = new File(row.getString(0));
        row.close();
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /** Help and version rows; the newer version is downloaded and offered for install; logout clears the account. */
    @Test
    public void aboutHelpVersionAndLogout() throws Exception {
        // The server advertises version 1.1.0 with code 2, newer than the app, so the version
        // screen offers the update; finally restores 1.0.0 with code 1 for other tests.
        AppServer.setVersion("1.1.0", 2, false);
        try {
            logIn("13800000001", "abc12345");
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            ListView rows = about.findViewById(R.id.about_listview);
            rows.performItemClick(null, 0, 0);
            started(UseHelpActivity.class);
            rows.performItemClick(null, 1, 0);
            started(AppVersionActivity.class);

            Robolectric.buildActivity(AppVersionActivity.class).setup();
            // Accepting the update dialog starts the download service, and idle lets any posted
            // start run before the test looks for it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent download = startedService(AppVersionUpdateService.class);
            // Cleared before the service builds a content URI, so FileProvider reads its roots
            // from this test's storage folder.
            forgetFileProviderRoots();
            // startCommand with flags 0 and start id 1 runs the download on the intent the screen
            // sent.
            Robolectric.buildService(AppVersionUpdateService.class, download).create().startCommand(0, 1);
            Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The downloaded package must be a non-empty file at this external storage path.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "com/seltarix/ICMApp/hb_onecard.apk").length() > 0);

            about.findViewById(R.id.tv_logout).performClick();
            // Logout asks for confirmation in a popup window, and its ll_confirm view carries out
            // the logout.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_confirm).performClick();
            started(LoginActivity.class);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(about);
            // Logout removes the stored account id but keeps the mobile number.
            assertFalse(prefs.contains("DEFAULT_ACCID"));
            assertEquals("13800000001", prefs.getString("MOBILE", ""));
        } finally {
            AppServer.setVersion("1.0.0", 1, false);
            forgetFileProviderRoots();
        }
    }

    /** FileProvider keeps its roots in a static map, and each test of the JVM has its own external storage folder. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of the support library's FileProvider, reached by
        // reflection and emptied in place.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Performs a GET on the server named by the hb.server.url system property and returns the
     * whole body decoded as UTF-8.
     */
    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hb.server.url") + path).openConnection();
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
