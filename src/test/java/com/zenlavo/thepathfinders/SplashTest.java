/*
 * Drives the Splash screen under Robolectric. The screen shows the saved institute name and
 * banner, then asks for permissions with request code 101. After that it checks the app version
 * against the server and leads to the login screen, an optional or forced update dialog, or an
 * update download. Most tests restart the BackendServer with a temporary copy of its data file
 * whose versions entry is replaced. They then grant the permissions and advance the main looper.
 * The download tests install an app-lock package; for success they give the installed app and the
 * downloaded archive the same signature.
 */
package com.zenlavo.thepathfinders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlavo.thepathfinders.Extra.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final BackendRule backend = new BackendRule();

    /** Restarts the server stand-in with its own data, the app's version entry replaced (null: none). */
    private void startServer(String currentVersionNo, String forceUpdateVersionNo) throws Exception {
        // The path is relative, so the test needs the module directory as its working directory.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/backend-data.json")))).getAsJsonObject();
        // The versions entry is replaced whole. A null currentVersionNo leaves it empty, so this
        // app's package has no entry.
        JsonObject versions = new JsonObject();
        if (currentVersionNo != null) {
            JsonObject version = new JsonObject();
            version.addProperty("currentVersionNo", currentVersionNo);
            version.addProperty("forceUpdateVersionNo", forceUpdateVersionNo);
            // The entry is keyed by the app's package name; when no such key exists, the splash
            // shows No data available.
            versions.add(context.getPackageName(), version);
        }
        data.add("versions", versions);
        Path file = Files.createTempFile("backend-data", ".json");
        Files.write(file, data.toString().getBytes());
        // The field now holds the new server, so BackendRule stops that one after the test.
        backend.server.stop();
        backend.server = new BackendServer(file);
    }

    /**
     * Creates the splash and grants every requested permission. It then advances the main looper
     * by 100 ms so delayed work posted after the grant runs.
     */
    private Splash startSplash() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Host.answerPermissions(splash, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return splash;
    }

    /**
     * Each call takes the next started intent, so calling it once per start checks them in order.
     */
    private static void assertStarted(Class<?> activity, Splash splash) {
        assertEquals(activity.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheSavedInstituteAsksPermissionsThenOpensLogin() throws Exception {
        PreferenceHelper.setValue(context, "instituteAppName", "The Pathfinders Academy");
        // The banner must exist before the activity is created, because creation shows it. Mode 0
        // is Context.MODE_PRIVATE.
        Files.copy(Paths.get("stubs/backend/placeholder.png"), new File(context.getDir("koshedutech", 0), "loginBanner.png").toPath());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals("The Pathfinders Academy", ((TextView) splash.findViewById(R.id.className)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.logo)).getDrawable());
        // The request goes out at creation with code 101, and answering it is what moves the
        // splash on.
        assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);
        Host.answerPermissions(splash, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertStarted(LoginActivity.class, splash);
        assertTrue(splash.isFinishing());
        // With the default server data, no toast appears on the way to login.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionAsksAgainOnYesAndClosesOnNo() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        // Refusing brings up the Allow Permission dialog instead of moving on.
        Host.answerPermissions(splash, false);
        assertTrue(Host.dialogTexts().contains("Allow Permission"));

        // Yes asks again, so a new request object replaces the first one and the splash stays
        // open.
        allowPermissionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertFalse(splash.isFinishing());
        Host.answerPermissions(splash, false);
        // No after a second refusal closes the splash.
        allowPermissionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    /**
     * The permission dialog is an AndroidX AlertDialog, not an android.app one. The latest Dialog
     * is therefore taken and cast, rather than using ShadowAlertDialog's latest alert.
     */
    private static androidx.appcompat.app.AlertDialog allowPermissionDialog() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void unknownPackageSaysNoDataAndOpensLogin() throws Exception {
        // With no version entry the splash toasts No data available, yet it still opens login.
        startServer(null, null);
        Splash splash = startSplash();

        assertEquals("No data available", ShadowToast.getTextOfLatestToast());
        assertStarted(LoginActivity.class, splash);
    }

    @Test
    public void newerVersionOffersLaterWhenTheForceUpdateVersionIsBelowTheInstalledOne() throws Exception {
        // The server offers version 2 and a force-update version of 0, which gives an optional
        // update dialog.
        startServer("2", "0");
        Splash splash = startSplash();

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available", shadowOf(update).getTitle().toString());
        // The negative button closes the dialog. The extra idle and 100 ms advance let the delayed
        // start of login run.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertStarted(LoginActivity.class, splash);
    }

    @Test
    public void forcedUpdateHasNoLaterAndOkOpensTheStorePage() throws Exception {
        // A force-update version of 1 makes the update mandatory, so the negative button is
        // hidden.
        startServer("2", "1");
        Splash splash = startSplash();

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the app-lock package, OK closes the splash and opens the store's details page
        // for this package.
        assertTrue(splash.isFinishing());
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
    }

    /** Installs the app lock that the update download asks for and makes the Download folder. */
    private File installAppLock() {
        // Registering the package by name in Robolectric's package manager is enough for it to
        // count as installed.
        PackageInfo appLock = new PackageInfo();
        appLock.packageName = "com.domobile.applock";
        shadowOf(context.getPackageManager()).installPackage(appLock);
        // The public Download folder is created here, so the download has a place to write.
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        return downloads;
    }

    @Test
    public void withAppLockOkDownloadsTheApkAndRefusesItUnverified() throws Exception {
        startServer("2", "1");
        File downloads = installAppLock();
        Splash splash = startSplash();

        // OK starts the download. No matching signature is set for the file, so the app refuses
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> Host.dialogTexts().contains("Downloaded update could not be verified, please try again"));
        assertTrue(Host.dialogTexts().contains("Downloaded update could not be verified, please try again"));
        // The refused APK is deleted and no installer is started.
        assertFalse(new File(downloads, "1kosh.apk").exists());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withAppLockTheSplashStaysWhileDownloadingThenHandsTheVerifiedApkToTheInstaller() throws Exception {
        startServer("2", "1");
        File apk = new File(installAppLock(), "1kosh.apk");
        // The installed app and the archive at the download path get the same signature, which
        // lets the download pass verification.
        Signature signature = new Signature("0102");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        Splash splash = startSplash();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time, at most 100, until Splash creates its progress
        // bar. This lets the test see the download while it is still running.
        for (int i = 0; i < 100 && splash.bar == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the download's start, not its end
        }
        // The progress dialog shows, and the splash has not finished while the download runs.
        assertTrue(splash.bar.isShowing());
        assertFalse(splash.isFinishing());
        // Waits for the download to end, at which point the splash hands off and finishes.
        Host.runUntil(splash::isFinishing);
        Intent install = shadowOf(splash).getNextStartedActivity();
        // The installer gets a content URI with read permission granted, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The verified APK stays on disk for the installer.
        assertTrue(apk.exists());
    }
}
