/*
 * Acts as a gate in front of the camera scanner: it checks the CAMERA permission on creation and,
 * when the permission is granted, opens CaptureActivity and finishes itself. A missing permission
 * is requested with code 222. On a denial, a dialog either asks again or, when the system will no
 * longer prompt, opens this app's settings page with code 223, and returning from there repeats
 * the check. Cancel in either dialog closes the screen with a toast, so the flow ends either in
 * the scanner or with this activity finished.
 */
package com.obmeren.qrcode.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.obmeren.qrcode.R;

/**
 * The Class WelcomeActivity.
 */
public class WelcomeActivity extends Activity {

    /**
     * The Constant TAG.
     */
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * The camera permission flag.
     */
    protected boolean cameraPermissionFlag = false;

    /**
     * Check camera permission.
     */
    private void checkCameraPermission() {

        /*
          Check permission for Android 6.0 and above
         */
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, and the answer arrives in onRequestPermissionsResult
            // under code 222.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    222);
        } else {
            // The permission is already held, so the scanner opens at once.
            openScanner();
        }
    }

    /**
     * Show permission dialog.
     *
     * @param message the message
     * @param d       the positive button listener
     * @param n       the negative button listener
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener d,
                                      final DialogInterface.OnClickListener n) {
        // Back and outside touches cannot dismiss the dialog, so it closes only through OK or
        // Cancel.
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setPositiveButton("OK", d).setNegativeButton("Cancel", n).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Open scanner.
     */
    private void openScanner() {
        // Skipped when the activity is already finishing, so a second call after finish() does not
        // start another scanner.
        if (!isFinishing()) {
            final Intent intent = new Intent(this, CaptureActivity.class);
            startActivity(intent);
            // Finishing removes this gate from the back stack, so Back from the scanner does not
            // return here.
            finish();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Code 223 is the settings page opened from the denial dialog. On return the permission is
        // checked again whatever resultCode says, which either opens the scanner or requests the
        // permission again.
        if (requestCode == 223) {
            checkCameraPermission();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Runs on every creation, so when the permission is already held the scanner opens
        // immediately.
        checkCameraPermission();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        switch (requestCode) {

            // An empty grantResults array, which means the request was interrupted, is treated as
            // a denial.
            case 222: {
            /*
              If request is cancelled, the result arrays are empty.
             */
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanner();
                } else {
                /*
                  Permission Denied. Check if user has denied with checking "never ask again" also.
                  If shouldShowRequestPermissionRationale() is true then ask again,
                  otherwise send the user to the app settings.
                 */
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        // The system still allows a rationale, so OK repeats the request with code
                        // 222 and lands back in this case.
                        showPermissionDialog("You need to allow access to Camera. Please \"Allow\" the permission.", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                ActivityCompat
                                        .requestPermissions(WelcomeActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                222);
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                Toast.makeText(WelcomeActivity.this, "Please grant camera permission to use camera.", Toast.LENGTH_LONG).show();
                                // Cancel gives up on the permission, and finish ends the flow.
                                finish();
                            }
                        });
                    } else {
                        // The system will not prompt again, so OK opens this app's details page in
                        // settings for result 223.
                        showPermissionDialog("You need to allow access to Camera. Please allow camera permission. Settings -> Apps -> BarQRCode -> Permissions.", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                final Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                final Uri uri = Uri.fromParts("package", getPackageName(),
                                        null);
                                intent.setData(uri);
                                startActivityForResult(intent,
                                        223);
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                Toast.makeText(WelcomeActivity.this, "Please grant camera permission to use camera.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });

                    }

                }
            }
            break;
            default:
                // Request codes other than 222 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
