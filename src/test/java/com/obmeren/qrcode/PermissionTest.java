/*
 * Drives the runtime permission flows of three screens by calling onRequestPermissionsResult
 * directly and setting the shadow package manager's rationale flag. With the flag true, a denial
 * shows a dialog whose OK requests again under the same code. With it false, OK opens the app's
 * system settings for a result, and on return the screen acts on the permission's current state.
 * Cancelling a dialog shows a toast; on the camera screen it also finishes. Camera and storage use
 * code 222 for requests and 223 for settings, and contacts use 224 and 225.
 */
package com.obmeren.qrcode;

import static com.obmeren.qrcode.TestSupport.idle;
import static com.obmeren.qrcode.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.google.zxing.client.android.CaptureActivity;
import com.obmeren.qrcode.activity.AlbumActivity;
import com.obmeren.qrcode.activity.QrCodeActivity;
import com.obmeren.qrcode.activity.ScanImageFromGallery;
import com.obmeren.qrcode.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Camera (WelcomeActivity), storage (StoragePermissionActivity) and contacts (QrCodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * One-entry result arrays matching the single permission passed in each
     * onRequestPermissionsResult call.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    private static void rationale(Activity activity, String permission) {
        // Makes the next denial count as one where the app may explain and ask again, rather than
        // a "never ask again" denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
    }

    /** Taps a button of the latest dialog and returns the dialog's message. */
    private static String answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is captured before the button is clicked.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        idle();
        return message;
    }

    private static int lastRequestCode(Activity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    /** After "never ask again" OK opens the app's settings for a result under the given code. */
    private static ShadowActivity.IntentForResult assertSettingsOpened(Activity activity, int requestCode) {
        // Consumes the next started-for-result intent; it must be the details screen for this
        // package's own URI under the given code.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.intent.getData());
        assertEquals(requestCode, settings.requestCode);
        return settings;
    }

    @Test
    public void cameraPermissionAskedAgainOrSentToSettingsThenScannerOpens() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivity requests the camera during setup, without any user action.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(222, lastRequestCode(activity));

        rationale(activity, Manifest.permission.CAMERA);
        // With the rationale allowed, the denial shows a dialog quoting "Allow"; OK requests
        // again, so the latest request is a new object, still under 222.
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.CAMERA}, DENIED);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE).contains("\"Allow\""));
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(222, lastRequestCode(activity));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // The same denial without rationale routes OK to settings under 223.
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.CAMERA}, DENIED);
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = assertSettingsOpened(activity, 223);

        // The camera is granted before the settings result arrives. RESULT_CANCELED is delivered,
        // yet the scanner opens and the screen finishes, so the outcome follows the permission,
        // not the result code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheCameraDialogCloses() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // An empty results array, as Android sends when a request is interrupted, still brings up
        // the dialog.
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.CAMERA}, new int[0]);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Please grant camera permission to use camera.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionGrantedLaterRunsTheScreensWork() {
        ScanImageFromGallery activity = Robolectric.buildActivity(ScanImageFromGallery.class).setup().get();
        // ScanImageFromGallery asks for storage during setup, since this test grants nothing
        // beforehand.
        assertEquals(222, lastRequestCode(activity));
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GRANTED);
        // Once granted, the screen goes on to open the album for a result.
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void storageDenialAsksAgainOrSendsToSettings() {
        ScanImageFromGallery activity = Robolectric.buildActivity(ScanImageFromGallery.class).setup().get();
        rationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DENIED);
        // With the rationale allowed, cancel only shows a toast; a second denial shows the dialog
        // again, and OK requests again under 222.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Please grant Storage permission.", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DENIED);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(222, lastRequestCode(activity));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DENIED);
        // Without rationale the dialog text mentions Settings, and OK opens them under 223.
        // Granting storage before the cancelled result returns lets the album open.
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE).contains("Settings"));
        ShadowActivity.IntentForResult settings = assertSettingsOpened(activity, 223);
        TestSupport.grantStorage();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void contactPermissionRequestedFromPickerThenAskedAgainOrSentToSettings() {
        QrCodeActivity activity = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // Contacts are requested only when the pick-from-contacts card on tab 5 is tapped.
        page(activity.getWindow().getDecorView(), R.id.viewpager, 5).findViewById(R.id.fcqr_cvPickFromContact).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(224, lastRequestCode(activity));

        rationale(activity, Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(224, new String[]{Manifest.permission.READ_CONTACTS}, DENIED);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Please grant Contact permission.", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        activity.onRequestPermissionsResult(224, new String[]{Manifest.permission.READ_CONTACTS}, DENIED);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Settings for contacts use 225; coming back with contacts still not granted leads to a
        // fresh request under 224.
        ShadowActivity.IntentForResult settings = assertSettingsOpened(activity, 225);
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(before, shadowOf(activity).getLastRequestedPermission());
        assertEquals(224, lastRequestCode(activity));
    }
}
