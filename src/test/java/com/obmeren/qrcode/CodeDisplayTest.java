/*
 * Drives CodeDisplayActivity through intents built by display, which carry the format, type, time,
 * displayed text and image path. One case shows a stored contact code with its image, share
 * choices and contact actions. Another shows a link whose image file does not exist. The last
 * gives no image path, so the activity must draw the code, save it and store the path on the
 * matching history item.
 */
package com.obmeren.qrcode;

import static com.obmeren.qrcode.TestSupport.decode;
import static com.obmeren.qrcode.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.history.HistoryItem;
import com.google.zxing.client.android.history.HistoryManager;
import com.obmeren.qrcode.activity.CodeDisplayActivity;
import com.obmeren.qrcode.util.ShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CodeDisplayTest {
    /**
     * The card has four fields, N, ADR, TEL and EMAIL, which is why four rows are expected below.
     */
    private static final String CONTACT = "MECARD:N:Jane Doe;ADR:1 Main St;TEL:555;EMAIL:j@d.co;;";

    @Before
    public void setUp() {
        // Storage access is granted before each test because images are saved to and read from
        // external storage.
        TestSupport.grantStorage();
    }

    private static Intent display(String text, String type, long time, String path) {
        return new Intent(RuntimeEnvironment.getApplication(), CodeDisplayActivity.class)
                .putExtra("code_format", "QR_CODE").putExtra("type", type).putExtra("time", time)
                .putExtra("code_display_text", text).putExtra("file_path", path);
    }

    private static String text(CodeDisplayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a share view and unwraps the intent inside the chooser, since
     * ShareHelper.shareContent wraps it with createChooser.
     */
    private static Intent chooserTarget(CodeDisplayActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsStoredCodeWithItsFieldsImageSharingAndActions() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // TEXT_TYPE keeps CONTACT unchanged as the code's contents; isBarcode false puts the PNG
        // in the QRCode folder.
        String path = ShareHelper.saveBitmap(app, new QrContentEncoder(CONTACT, null, "TEXT_TYPE", "QR_CODE", 200).encodeAsBitmap(), false);
        CodeDisplayActivity activity = Robolectric.buildActivity(CodeDisplayActivity.class,
                display(CONTACT, "ADDRESSBOOK", 1000L, path)).setup().get();

        assertEquals("QR_CODE", text(activity, R.id.cd_txtCodeFormatValue));
        assertEquals("ADDRESSBOOK", text(activity, R.id.cd_txtCodeTypeValue));
        // The expected text comes from formatDate itself, so it follows the test's default locale.
        assertEquals(ShareHelper.formatDate(1000L), text(activity, R.id.cd_txtCodeTimeValue));
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.cd_llDisplayText);
        assertEquals(4, rows.getChildCount());
        assertEquals("Jane Doe", ((TextView) rows.getChildAt(0).findViewById(R.id.cdv_tvFieldValue)).getText().toString());

        ImageView image = (ImageView) activity.findViewById(R.id.cd_ivBarcode);
        // The image loads off the main thread. Each of up to 100 rounds sleeps 20 ms of real time
        // and then advances the main looper by 50 ms, so the test waits about two seconds at most.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent shareText = chooserTarget(activity, R.id.cd_txtBarcodeText);
        assertEquals(CONTACT, shareText.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shareText.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent shareImage = chooserTarget(activity, R.id.cd_txtBarcodeImage);
        assertNull(shareImage.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(path)), shareImage.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent shareBoth = chooserTarget(activity, R.id.cd_txtBarcodeBoth);
        assertEquals(CONTACT, shareBoth.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", shareBoth.getType());
        assertNotNull(shareBoth.getParcelableExtra(Intent.EXTRA_STREAM));

        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.result_button_view);
        // A contact result shows all four of its action buttons; the first inserts the contact and
        // the second dials the first phone.
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, buttons.getChildAt(i).getVisibility());
        }
        buttons.getChildAt(0).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Jane Doe", insert.getStringExtra("name"));
        assertEquals("555", insert.getStringExtra("phone"));
        buttons.getChildAt(1).performClick();
        assertEquals(Uri.parse("tel:555"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void linkWithMissingImageHasNoImageDialogAndOneActionThatOpensTheBrowser() {
        CodeDisplayActivity activity = Robolectric.buildActivity(CodeDisplayActivity.class,
                display("http://example.com", "URI", 1000L, "/missing.png")).setup().get();
        activity.findViewById(R.id.cd_ivBarcode).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.result_button_view);
        // A URI result shows only its first button, which opens the link in a browser.
        assertEquals(View.VISIBLE, buttons.getChildAt(0).getVisibility());
        assertEquals(View.GONE, buttons.getChildAt(1).getVisibility());
        buttons.getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com"), view.getData());
    }

    @Test
    public void withoutImageDrawsSavesAndAttachesANewOne() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // This activity is only built, not set up; it just gives HistoryManager a Context to store
        // the item.
        CodeDisplayActivity first = Robolectric.buildActivity(CodeDisplayActivity.class, display("x", "TEXT", 1L, "/none")).get();
        // The text and the timestamp 4242 match the text and time given to the activity built
        // below.
        Result stored = new Result("tel:5551234", null, null, BarcodeFormat.QR_CODE, 4242L);
        new HistoryManager(first).addHistoryItem(stored, "1", null);

        CodeDisplayActivity activity = Robolectric.buildActivity(CodeDisplayActivity.class,
                display("tel:5551234", "TEL", 4242L, null)).setup().get();
        // After setup the same history item must carry an image path, and decoding that file must
        // give back the stored text.
        HistoryItem item = new HistoryManager(activity).buildHistoryItems().get(0);
        assertNotNull(item.getImagePath());
        assertEquals("tel:5551234", decode(item.getImagePath()).getText());
        // The field row shows the number without its "tel:" scheme.
        assertEquals("5551234", ((TextView) ((ViewGroup) activity.findViewById(R.id.cd_llDisplayText)).getChildAt(0)
                .findViewById(R.id.cdv_tvFieldValue)).getText().toString());
    }
}
