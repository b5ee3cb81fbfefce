/*
 * Builds the barcode generator screen as tabs, one per format, in this order: CODE_128, CODABAR,
 * CODE_39, EAN_8, PDF_417, ITF. Most tabs are a BarCodeFragment that learns its format from the
 * "barcode_format" argument, while Codabar has its own fragment and gets no arguments. A one-time
 * hint overlay is shown or hidden according to the "ShouldDisplayHint" preference. A floating
 * action button swaps this screen for QrCodeActivity.
 */
package com.obmeren.qrcode.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.zxing.BarcodeFormat;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.fragment.BarCodeFragment;
import com.obmeren.qrcode.fragment.CodabarFragment;

public class BarcodeActivity extends StoragePermissionActivity {

    /**
     * Default shared preferences, assigned in onCreate before initViews runs, since
     * updateHintVisibility reads them straight away.
     */
    private SharedPreferences prefs;
    private TextView hintText;
    private ImageView hintArrow;
    private Button hintOkButton;
    private FloatingActionsMenu fabMenu;
    private void initViews() {
        hintText = (TextView) findViewById(R.id.ag_tvHintText);
        hintArrow = (ImageView) findViewById(R.id.ag_ivHintArrow);
        hintOkButton = (Button) findViewById(R.id.ag_btnHintOK);

        // Applies the stored flag at startup, so a hint dismissed in an earlier session stays
        // hidden.
        updateHintVisibility();
        hintOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // commit writes the flag before the views are refreshed, and after OK the hint
                // does not come back on later launches.
                prefs.edit().putBoolean("ShouldDisplayHint", false).commit();
                updateHintVisibility();
            }
        });
    }

    private void updateHintVisibility() {
        // The default of true means the hint shows on first use until OK is pressed.
        if (prefs.getBoolean("ShouldDisplayHint", true)) {
            hintText.setVisibility(View.VISIBLE);
            hintArrow.setVisibility(View.VISIBLE);
            hintOkButton.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
            hintArrow.setVisibility(View.GONE);
            hintOkButton.setVisibility(View.GONE);
        }


    }

    /**
     * Required by StoragePermissionActivity; this screen takes no action when storage permission
     * is granted.
     */
    @Override
    public void onPermissionGranted() {
        // Nothing to do
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generator_new);

        // Must be set before initViews below, which reads prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(BarcodeActivity.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Generate Barcode");//given toolbar title

        initViews();

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);

        // Tabs appear in the order they are added, and each tab title is the enum constant's name,
        // such as "CODE_128".
        FragmentPagerItems pagerItems = new FragmentPagerItems(this);

        Bundle bundle1 = new Bundle();
        // The fragment receives the enum ordinal, not its name. Reordering the BarcodeFormat
        // constants would change which format each tab means.
        int format=BarcodeFormat.CODE_128.ordinal();
        bundle1.putInt("barcode_format",format);
        pagerItems.add(FragmentPagerItem.of(BarcodeFormat.CODE_128.toString(), BarCodeFragment.class,bundle1));
        // The Codabar tab uses its own fragment class and receives no format bundle.
        pagerItems.add(FragmentPagerItem.of(BarcodeFormat.CODABAR.toString(), CodabarFragment.class));
        // Each tab gets a fresh Bundle, so no two fragments share one arguments object and each
        // keeps its own format.
        bundle1 = new Bundle();
        format=BarcodeFormat.CODE_39.ordinal();
        bundle1.putInt("barcode_format",format);
        pagerItems.add(FragmentPagerItem.of(BarcodeFormat.CODE_39.toString(), BarCodeFragment.class,bundle1));
        bundle1 = new Bundle();
        format=BarcodeFormat.EAN_8.ordinal();
        bundle1.putInt("barcode_format",format);
        pagerItems.add(FragmentPagerItem.of(BarcodeFormat.EAN_8.toString(), BarCodeFragment.class,bundle1));
        bundle1 = new Bundle();
        format=BarcodeFormat.PDF_417.ordinal();
        bundle1.putInt("barcode_format",format);
        // PDF_417 is a 2D format but goes through the same BarCodeFragment as the linear formats.
        pagerItems.add(FragmentPagerItem.of(BarcodeFormat.PDF_417.toString(), BarCodeFragment.class,bundle1));
        bundle1 = new Bundle();
        format=BarcodeFormat.ITF.ordinal();
        bundle1.putInt("barcode_format",format);
        pagerItems.add(FragmentPagerItem.of(BarcodeFormat.ITF.toString(), BarCodeFragment.class,bundle1));

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pagerItems);
        pager.setAdapter(adapter);
        viewPagerTab.setViewPager(pager);


        // The menu is collapsed before leaving, so it is not left expanded.
        fabMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        ((FloatingActionButton) findViewById(R.id.action_a)).setIcon(R.drawable
                .qr_code_32);
        ((FloatingActionButton) findViewById(R.id.action_a)).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                Intent i = new Intent(BarcodeActivity.this, QrCodeActivity.class);
                startActivity(i);
                // Finishing here means pressing back on the QR screen does not return to this one.
                finish();
            }
        });
    }
}
