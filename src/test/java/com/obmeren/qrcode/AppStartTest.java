/*
 * Checks that the launcher entry, with camera permission already granted, goes straight from
 * WelcomeActivity to the scanner's CaptureActivity and finishes itself.
 */
package com.obmeren.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;
import com.obmeren.qrcode.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithCameraPermissionOpensScannerAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // With the permission already granted, the test expects the scanner to start at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume before the next started activity is read.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        System.out.println("Started " + launch.getComponent().getShortClassName() + ", landed on " + next.getComponent().getClassName());
        // Setting up CaptureActivity with the forwarded intent checks that the scanner itself can
        // start.
        Robolectric.buildActivity(CaptureActivity.class, next).setup();
    }
}
