/*
 * Gates work in subclasses behind the WRITE_EXTERNAL_STORAGE runtime permission. Subclasses supply
 * onPermissionGranted() and call ensureStoragePermission(). That call either runs the callback at
 * once or requests the permission under code 222. The result handler runs the callback on a grant.
 * If the platform says a rationale should be shown, it asks again behind an explanation dialog;
 * otherwise it offers the app's system settings page under code 223. Coming back from settings
 * re-enters ensureStoragePermission(), so the check repeats until the permission is held or the
 * user taps Cancel.
 */
package com.obmeren.qrcode.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public abstract class StoragePermissionActivity extends AppCompatActivity {
    /**
     * Runs whenever the permission is found held, either straight from ensureStoragePermission()
     * or after a grant result, so it can run more than once.
     */
    public abstract void onPermissionGranted();

    // 223: returning from the app's system settings screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored: whatever the user did in settings, the permission is checked
        // again, and if it is still missing a fresh request starts.
        if (requestCode == 223) {
            ensureStoragePermission();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 222:
                // An empty grantResults array means the request was interrupted, so it is treated
                // here the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                    return;
                }
                // After a denial, a false answer here usually means the user chose not to be asked
                // again, so asking again would get no dialog; that case falls through to the
                // settings dialog below.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    showConfirmDialog("You need to allow access to Storage. Please \"Allow\" the permission.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks again with the same code 222, so the answer comes back through
                            // this same handler.
                            android.support.v4.app.ActivityCompat.requestPermissions(StoragePermissionActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 222);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(StoragePermissionActivity.this, "Please grant Storage permission.", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                showConfirmDialog("You need to allow access to Storage. Please allow Storage permission. Settings -> Apps -> BarQRCode -> Permissions.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The package URI limits the settings screen to this app's own details
                        // page.
                        intent.setData(Uri.fromParts("package", StoragePermissionActivity.this.getPackageName(), null));
                        // Started for a result with code 223, so onActivityResult() checks the
                        // permission again when the user returns.
                        StoragePermissionActivity.this.startActivityForResult(intent, 223);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(StoragePermissionActivity.this, "Please grant Storage permission", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            // Other request codes go to the default handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    public boolean ensureStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 222);
            return false;
        }
        onPermissionGranted();
        return true;
    }

    private void showConfirmDialog(String text, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        // Back press and outside touches cannot close it, so the user has to pick OK or Cancel,
        // and the matching listener runs.
        AlertDialog permissionConfirmDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(text).setPositiveButton("OK", yes).setNegativeButton("Cancel", no).create();
        permissionConfirmDialog.setCanceledOnTouchOutside(false);
        permissionConfirmDialog.show();
    }
}
