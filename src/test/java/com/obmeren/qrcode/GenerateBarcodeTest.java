/*
 * Drives the barcode generator screen under Robolectric. Each test picks a pager tab, types into
 * its text field and taps the generate icon. It then checks what the activity started, what the
 * saved image decodes to, and the newest history entry. Tabs map to formats as 0 Code 128, 1
 * Codabar, 2 Code 39, 3 EAN-8, 4 PDF417, 5 ITF. Storage is granted before the activity is built,
 * because setup() runs its create, start and resume callbacks at once.
 */
package com.obmeren.qrcode;

import static com.obmeren.qrcode.TestSupport.decode;
import static com.obmeren.qrcode.TestSupport.idle;
import static com.obmeren.qrcode.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.history.HistoryItem;
import com.google.zxing.client.android.history.HistoryManager;
import com.obmeren.qrcode.activity.BarcodeActivity;
import com.obmeren.qrcode.activity.CodeDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GenerateBarcodeTest {
    /**
     * Built in setUp and reassigned inside the closing test's loop; tab() always reads this field,
     * so reassigning it redirects every page lookup.
     */
    private BarcodeActivity activity;

    @Before
    public void setUp() {
        TestSupport.grantStorage();
        TestSupport.inlineAsyncTasks();
        activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
    }

    private View tab(int index) {
        return page(activity.getWindow().getDecorView(), R.id.viewpager, index);
    }

    private static EditText input(View page) {
        return (EditText) page.findViewById(R.id.bcg_edtBarcodeText);
    }

    /** Types text, taps generate, and checks the started display screen, image and history. */
    private void generate(int tab, String text, String format) throws Exception {
        View page = tab(tab);
        input(page).setText(text);
        page.findViewById(R.id.bcg_ivGenerateCode).performClick();
        idle();
        // getNextStartedActivity consumes the queued start, so each click must produce exactly one
        // launch for the next call to see the right intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(format, intent.getStringExtra("code_format"));
        assertEquals(text, intent.getStringExtra("code_display_text"));
        String path = intent.getStringExtra("file_path");
        // The written file is decoded back, so format and text must survive the round trip through
        // the image, not just the intent extras.
        assertEquals(format, decode(path).getBarcodeFormat().toString());
        assertEquals(text, decode(path).getText());
        // Index 0 is taken as the newest entry; type "2" is the value generated codes store, and
        // the image path must be the same file the display screen received.
        HistoryItem latest = new HistoryManager(activity).buildHistoryItems().get(0);
        assertEquals("2", latest.getType());
        assertEquals(path, latest.getImagePath());
    }

    @Test
    public void eachBarcodeTabGeneratesItsFormat() throws Exception {
        // Tab 1 is left out because Codabar changes the display text and has its own test. The
        // EAN-8 value has exactly eight digits, and the ITF value has an even count of six.
        generate(0, "Code 128 text", "CODE_128");
        generate(2, "CODE-39 $", "CODE_39");
        generate(3, "12345670", "EAN_8");
        generate(4, "pdf 417 text", "PDF_417");
        generate(5, "123456", "ITF");
    }

    @Test
    public void codabarTabWrapsTheTextInTheChosenStartAndEndCharacters() throws Exception {
        // Spinner positions 1 and 3 give B and D around the digits in the display text, while the
        // decoded image carries only the bare digits.
        View page = tab(1);
        ((Spinner) page.findViewById(R.id.bcg_spStartChar)).setSelection(1);
        ((Spinner) page.findViewById(R.id.bcg_spEndChar)).setSelection(3);
        input(page).setText("31117013206375");
        page.findViewById(R.id.bcg_ivGenerateCode).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("CODABAR", intent.getStringExtra("code_format"));
        assertEquals("B31117013206375D", intent.getStringExtra("code_display_text"));
        assertEquals("31117013206375", decode(intent.getStringExtra("file_path")).getText());
    }

    private String rejected(int tab, String text) {
        View page = tab(tab);
        input(page).setText(text);
        page.findViewById(R.id.bcg_ivGenerateCode).performClick();
        // The error is read right after the click with no idle step, so validation must set it
        // during click handling itself.
        return input(page).getError().toString();
    }

    @Test
    public void inputRulesShowTheirErrorAndGenerateNothing() {
        // A single space counts as empty; seven digits are one short on the EAN-8 tab; five digits
        // are an odd count on the ITF tab.
        assertEquals("Please Enter text", rejected(0, " "));
        assertEquals("Atleast 8 character required", rejected(3, "1234567"));
        assertEquals("Even input only", rejected(5, "12345"));
        // Idle runs once after all three rejections, so a task started by any of them would show
        // up as a launch here.
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inputFiltersFollowTheFormat() {
        View code39 = tab(2);
        // Lower case is raised ("ab-1" becomes "AB-1"), but one disallowed "#" drops the whole
        // text, leaving "" rather than "AB".
        input(code39).setText("ab-1");
        assertEquals("AB-1", input(code39).getText().toString());
        input(code39).setText("AB#");
        assertEquals("", input(code39).getText().toString());

        View ean8 = tab(3);
        // The letter is removed ("12a4" becomes "124") and nine digits are cut to eight, after
        // which the counter reports none left.
        input(ean8).setText("12a4");
        assertEquals("124", input(ean8).getText().toString());
        input(ean8).setText("123456789");
        assertEquals("12345678", input(ean8).getText().toString());
        assertEquals("Left 0", ((TextView) ean8.findViewById(R.id.bcg_tvTextCounter)).getText().toString());
    }

    /** Closing the screen while a tab's task runs: the spinner goes with it, and the task then starts nothing. */
    @Test
    public void closingTheScreenWhileGeneratingClosesTheSpinnerAndStartsNothing() {
        for (int tab = 0; tab < 2; tab++) {
            ActivityController<BarcodeActivity> controller = Robolectric.buildActivity(BarcodeActivity.class).setup();
            activity = controller.get();
            View page = tab(tab);
            input(page).setText("123456");
            page.findViewById(R.id.bcg_ivGenerateCode).performClick();
            // Destroying right after the click and before idle means generation is still pending
            // while the screen goes away.
            controller.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
