/*
 * Stand-in for the zxing scanner application's camera screen, which needs a camera device: a
 * plain screen from which the app's other screens open.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obmeren.qrcode.activity.HistoryCodeActivity;
import com.obmeren.qrcode.activity.QrCodeActivity;
import com.obmeren.qrcode.activity.ScanImageFromGallery;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No camera preview or decoding starts here, unlike zxing's scanner screen, which scans
        // from the camera; the buttons just open other screens.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "Generate", QrCodeActivity.class);
        addButton(layout, "History", HistoryCodeActivity.class);
        addButton(layout, "Scan image", ScanImageFromGallery.class);
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, final Class<? extends Activity> screen) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CaptureActivity.this, screen));
            }
        });
        layout.addView(button);
    }
}
