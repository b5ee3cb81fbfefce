/*
 * Follows the gallery scanning screen through picking an image in the album, cropping it and
 * decoding it. Test images are encoded with QrContentEncoder and written as PNG files to the app
 * cache. The crop step is answered by copying the picked file to the output path the screen chose,
 * so the decoded image equals the generated one. A successful scan must show the decoded format,
 * type and text, and add a history entry with no type and the cropped file's path. A blank image
 * or a cancelled pick shows a message instead.
 */
package com.obmeren.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.history.HistoryItem;
import com.google.zxing.client.android.history.HistoryManager;
import com.obmeren.qrcode.activity.AlbumActivity;
import com.obmeren.qrcode.activity.ScanImageFromGallery;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScanImageTest {
    private ScanImageFromGallery activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // Storage is granted before building, so setup() goes straight to opening the album
        // instead of asking for the permission.
        TestSupport.grantStorage();
        activity = Robolectric.buildActivity(ScanImageFromGallery.class).setup().get();
        shadow = shadowOf(activity);
    }

    private static String image(String contents, String format) throws Exception {
        // Encodes the contents in the named format at size 300, saves it at full PNG quality and
        // returns a plain file path.
        Bitmap bitmap = new QrContentEncoder(contents, null, "TEXT_TYPE", format, 300).encodeAsBitmap();
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Picks the file in the album, lets the crop keep it whole, and returns the cropped file. */
    private File pickAndCrop(String picked) throws Exception {
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(101, album.requestCode);
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Uri.parse("file://" + picked), crop.intent.getData());
        // The screen picks where the crop output goes. The picked file is copied there before
        // RESULT_OK is delivered, so the decoded file holds the original code.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = new File(output.getPath());
        java.nio.file.Files.copy(new File(picked).toPath(), cropped.toPath());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        return cropped;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertScanned(File cropped, String format, String type, String text) {
        // On success the text area is visible and the message hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_scrollview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sig_tvMessage).getVisibility());
        assertEquals(format, text(R.id.cd_txtCodeFormatValue));
        assertEquals(type, text(R.id.cd_txtCodeTypeValue));
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.sig_llDisplayText);
        // The first row of the decoded-text list holds the full decoded text.
        assertEquals(text, ((TextView) rows.getChildAt(0).findViewById(R.id.cdv_tvFieldValue)).getText().toString());
        HistoryItem latest = new HistoryManager(activity).buildHistoryItems().get(0);
        assertEquals(format, latest.getResult().getBarcodeFormat().toString());
        // Scanned entries store a null type, unlike the "2" that generated entries store, and keep
        // the cropped file's absolute path.
        assertNull(latest.getType());
        assertEquals(cropped.getAbsolutePath(), latest.getImagePath());
    }

    @Test
    public void scansQrCodeFromPickedAndCroppedImage() throws Exception {
        File cropped = pickAndCrop(image("Scan me", "QR_CODE"));
        assertScanned(cropped, "QR_CODE", "TEXT", "Scan me");
        activity.findViewById(R.id.sig_ivScanImage).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scansOneDimensionalBarcode() throws Exception {
        File cropped = pickAndCrop(image("12345670", "EAN_8"));
        // An eight-digit EAN-8 value decodes as a one-dimensional barcode reported with type
        // PRODUCT.
        assertScanned(cropped, "EAN_8", "PRODUCT", "12345670");
    }

    @Test
    public void imageWithoutCodeShowsNotFound() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // An all-white image holds no code, so the screen shows the not-found message, hides the
        // text area and writes no history.
        blank.eraseColor(0xFFFFFFFF);
        File file = File.createTempFile("blank", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        pickAndCrop(file.getPath());
        assertEquals(activity.getString(R.string.not_found_error), text(R.id.sig_tvMessage));
        assertEquals(View.GONE, activity.findViewById(R.id.text_scrollview).getVisibility());
        assertEquals(0, new HistoryManager(activity).buildHistoryItems().size());
    }

    @Test
    public void cancelledPickAsksToPickAnImage() {
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        // A cancelled album pick shows a prompt, and tapping open-gallery launches the album again
        // under the same code 101.
        shadow.receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Please pick image from gallery.", text(R.id.sig_tvMessage));
        activity.findViewById(R.id.sig_tvOpenGallery).performClick();
        assertEquals(101, shadow.getNextStartedActivityForResult().requestCode);
    }
}
