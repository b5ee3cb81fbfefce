/*
 * Hosts the QR code generator screen: a tabbed pager of seven generator fragments, a hint overlay
 * whose dismissal is remembered in the default shared preferences, and a floating action that
 * switches to BarcodeActivity and closes this screen. It also carries a contacts permission flow.
 * checkContactPermission asks for READ_CONTACTS under request code 224. On a denial,
 * onRequestPermissionsResult offers either a fresh request or the app-details settings screen
 * under request code 225, and onActivityResult repeats the check when that settings screen
 * returns. The preferences field must be set in onCreate before setupHint runs, because setupHint
 * reads it.
 */
package com.obmeren.qrcode.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.fragment.ContactQrFragment;
import com.obmeren.qrcode.fragment.EmailQrFragment;
import com.obmeren.qrcode.fragment.LatLongQrFragment;
import com.obmeren.qrcode.fragment.PhoneQrFragment;
import com.obmeren.qrcode.fragment.SmsQrFragment;
import com.obmeren.qrcode.fragment.WebLinkQrFragment;
import com.obmeren.qrcode.fragment.WebLinkTabFragment;

/**
 * The Class QrCodeActivity.
 */
public class QrCodeActivity extends StoragePermissionActivity {

    /**
     * The pager adapter.
     */
    FragmentPagerItemAdapter pagerAdapter;

    /**
     * The actions menu.
     */
    FloatingActionsMenu actionsMenu;

    /**
     * Hint text view
     */
    private TextView hintText;
    /**
     * Hint arrow view
     */
    private ImageView hintArrow;
    /**
     * Hint ok button.
     */
    private Button hintButton;
    /**
     * Shared preference
     */
    private SharedPreferences preferences;

    /**
     * Show confirm dialog.
     *
     * @param message the message
     * @param d       the positive button listener
     * @param n       the negative button listener
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener d,
                                   final DialogInterface.OnClickListener n) {
        // Back is blocked by setCancelable(false) and outside touches by
        // setCanceledOnTouchOutside(false), so the dialog closes only through one of its two
        // buttons and the matching listener runs.
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setPositiveButton("OK", d).setNegativeButton("Cancel", n).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Setup views
     */
    private void setupHint() {
        // The views come from the layout set in onCreate, so this must run after setContentView.
        // Visibility is applied from the stored flag before the button gets its listener.
        hintText = (TextView) findViewById(R.id.ag_tvHintText);
        hintArrow = (ImageView) findViewById(R.id.ag_ivHintArrow);
        hintButton = (Button) findViewById(R.id.ag_btnHintOK);
        updateHintVisibility();
        hintButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Stores false under ShouldDisplayHint so later launches start with the hint
                // hidden. When the key is absent the read defaults to true, so a fresh install
                // shows the hint.
                preferences.edit().putBoolean("ShouldDisplayHint", false).commit();
                // Reads back the value just written, so all three hint views hide now rather than
                // on the next launch.
                updateHintVisibility();
            }
        });
    }

    /**
     * Updates hint visibility.
     */
    private void updateHintVisibility() {
        boolean shouldShowHint = preferences.getBoolean("ShouldDisplayHint", true);
        // The three hint views always share one state, either all VISIBLE or all GONE. GONE also
        // frees the layout space they took.
        if (shouldShowHint) {
            hintText.setVisibility(View.VISIBLE);
            hintArrow.setVisibility(View.VISIBLE);
            hintButton.setVisibility(View.VISIBLE);

        } else {
            hintText.setVisibility(View.GONE);
            hintArrow.setVisibility(View.GONE);
            hintButton.setVisibility(View.GONE);
        }
    }

    /**
     * Check contact permission.
     *
     * @return true, if successful
     */
    public boolean checkContactPermission() {

        /*
          Check permission for Android 6.0 and above
         */
        boolean hasPermission = false;
        // When the permission is already granted the method returns true at once. Otherwise it
        // starts an asynchronous request and returns false, and the user's answer arrives later in
        // onRequestPermissionsResult under code 224, not through this return value.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    224);
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /* (non-Javadoc)
     * @see com.obmeren.qrcode.activity.StoragePermissionActivity#onPermissionGranted()
     */
    @Override
    public void onPermissionGranted() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 225 is the app-details settings screen opened from the denial dialog. On return
        // from it the permission is checked again whatever resultCode says, which requests it
        // again if it is still not granted.
        if (requestCode == 225) {
            checkContactPermission();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generator_new);
        // Must be assigned before setupHint on the lines below, since updateHintVisibility reads
        // it. Moving this line lower would leave preferences null when the hint is set up.
        preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Generate QRCode");
        setupHint();

        final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        final SmartTabLayout tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);

        // The order of the adds is the pager order: position 0 is WebLink and position 6 is
        // Location. Each entry pairs a tab title with the fragment class the adapter instantiates.
        final FragmentPagerItems adapter = new FragmentPagerItems(this);

        adapter.add(FragmentPagerItem.of("WebLink", WebLinkTabFragment.class));
        adapter.add(FragmentPagerItem.of("Text", WebLinkQrFragment.class));
        adapter.add(FragmentPagerItem.of("Email", EmailQrFragment.class));
        adapter.add(FragmentPagerItem.of("Phone", PhoneQrFragment.class));
        adapter.add(FragmentPagerItem.of("Sms", SmsQrFragment.class));
        adapter.add(FragmentPagerItem.of("Contact", ContactQrFragment.class));
        adapter.add(FragmentPagerItem.of("Location", LatLongQrFragment.class));

        // The adapter creates the fragments from the listed classes through the support fragment
        // manager.
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), adapter);

        pager.setAdapter(pagerAdapter);
        // Must follow setAdapter, because the tab strip builds its tabs from the pager's adapter.
        tabLayout.setViewPager(pager);

        // Kept in a field so the click handler below can collapse the menu.
        actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);

        ((FloatingActionButton) findViewById(R.id.action_a)).setTitle("Switch to Barcode");
        ((FloatingActionButton) findViewById(R.id.action_a)).setIcon(R.drawable.barcode_32);

        ((FloatingActionButton) findViewById(R.id.action_a)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Collapses the expanded menu before leaving. The finish() call then removes this
                // screen, so Back from BarcodeActivity does not return here.
                actionsMenu.collapse();
                startActivity(new Intent(QrCodeActivity.this, BarcodeActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        switch (requestCode) {

            // Only a denial is handled in this case. When READ_CONTACTS is granted, nothing
            // further happens here.
            case 224: {
            /*
              If request is cancelled, the result arrays are empty.
             */
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                /*
                  Permission Denied. Check if user has denied with checking "never ask again" also.
                  If shouldShowRequestPermissionRationale() is true then ask again,
                  otherwise send the user to the app settings.
                 */
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_CONTACTS)) {
                        // The system still allows a rationale, so OK asks again with the same code
                        // 224 and lands back in this case. Cancel only shows a toast and leaves
                        // the permission denied.
                        showConfirmDialog(
                                "You need to allow access to Contact. Please \"Allow\" the permission.",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        ActivityCompat
                                                .requestPermissions(QrCodeActivity.this,
                                                        new String[]{Manifest.permission.READ_CONTACTS},
                                                        224);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        Toast.makeText(QrCodeActivity.this,
                                                "Please grant Contact permission.", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                });
                    } else {
                        // No rationale is allowed, which follows a denial marked "never ask
                        // again", so another request would show no system prompt. Instead, OK
                        // opens this app's details page in system settings for result 225, which
                        // onActivityResult handles.
                        showConfirmDialog(
                                "You need to allow access to Contact. Please allow Contact permission. Settings -> Apps -> BarQRCode -> Permissions.",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        final Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The package URI carrying this app's package name selects
                                        // which app's details page opens.
                                        final Uri uri = Uri.fromParts("package", getPackageName(),
                                                null);
                                        intent.setData(uri);
                                        startActivityForResult(intent,
                                                225);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        Toast.makeText(QrCodeActivity.this,
                                                "Please grant Contact permission",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                    }

                }
            }
            break;
            // Request codes other than 224 go to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
