/*
 * Exercises the QR code generator screen, whose pager tabs each build one payload from their
 * fields. Tabs run 0 web link, 1 text, 2 email, 3 phone, 4 SMS, 5 contact, 6 location. A tap on a
 * tab's generate icon must start the display screen with format QR_CODE, the payload as display
 * text and, for most tabs, a type extra. It must also write an image that decodes to the same
 * payload and add a history entry. Further tests cover validation, teardown during generation, the
 * floating button that swaps to the barcode screen, and the one-time hint.
 */
package com.obmeren.qrcode;

import static com.obmeren.qrcode.TestSupport.decode;
import static com.obmeren.qrcode.TestSupport.idle;
import static com.obmeren.qrcode.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.history.HistoryItem;
import com.google.zxing.client.android.history.HistoryManager;
import com.obmeren.qrcode.activity.BarcodeActivity;
import com.obmeren.qrcode.activity.CodeDisplayActivity;
import com.obmeren.qrcode.activity.QrCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GenerateQrCodeTest {
    /**
     * Reassigned inside the closing test's loop so tab() reads the newly built screen.
     */
    private QrCodeActivity activity;

    @Before
    public void setUp() {
        TestSupport.grantStorage();
        TestSupport.inlineAsyncTasks();
        activity = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
    }

    private View tab(int index) {
        return page(activity.getWindow().getDecorView(), R.id.viewpager, index);
    }

    /**
     * Looks the field up on the given page rather than the activity, since tabs 0 and 1 reuse the
     * same view ids.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Taps generate; returns the display screen's intent after checking the image and history. */
    private Intent generate(View page, int buttonId, String contents) throws Exception {
        page.findViewById(buttonId).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("QR_CODE", intent.getStringExtra("code_format"));
        assertEquals(contents, intent.getStringExtra("code_display_text"));
        String path = intent.getStringExtra("file_path");
        assertEquals(contents, decode(path).getText());
        HistoryItem latest = new HistoryManager(activity).buildHistoryItems().get(0);
        // The stored result text must equal the built payload, not the raw field text.
        assertEquals(contents, latest.getResult().getText());
        assertEquals("2", latest.getType());
        assertEquals(path, latest.getImagePath());
        return intent;
    }

    @Test
    public void webLinkTab() throws Exception {
        View page = tab(0);
        // Tabs 0 and 1 share one layout; only the label tells them apart, "Web Link" here and
        // "Text" on tab 1.
        assertEquals("Web Link", ((TextView) page.findViewById(R.id.wlqc_TextLbl)).getText().toString());
        type(page, R.id.wlqc_edtWebLinkText, "http://example.com/a");
        assertEquals("URI", generate(page, R.id.wlqc_ivGenerateCode, "http://example.com/a").getStringExtra("type"));
    }

    @Test
    public void textTab() throws Exception {
        View page = tab(1);
        assertEquals("Text", ((TextView) page.findViewById(R.id.wlqc_TextLbl)).getText().toString());
        // Leading and trailing spaces are trimmed ("  hello world " gives "hello world"), and the
        // field is emptied after generating.
        type(page, R.id.wlqc_edtWebLinkText, "  hello world ");
        assertEquals("TEXT", generate(page, R.id.wlqc_ivGenerateCode, "hello world").getStringExtra("type"));
        assertEquals("", ((EditText) page.findViewById(R.id.wlqc_edtWebLinkText)).getText().toString());
    }

    @Test
    public void emailTab() throws Exception {
        View page = tab(2);
        type(page, R.id.eqc_edtEmailAddressText, "a@b.co");
        type(page, R.id.eqc_edtEmailSubjectText, "Hi");
        type(page, R.id.eqc_edtEmailBodyText, "Yo");
        // Address, subject and body join into one mailto URI with subject and body as query
        // parameters.
        generate(page, R.id.eqc_ivGenerateCode, "mailto:a@b.co?subject=Hi&body=Yo");
    }

    @Test
    public void phoneTab() throws Exception {
        View page = tab(3);
        type(page, R.id.pqc_edtPhoneText, "5551234");
        assertEquals("TEL", generate(page, R.id.pqc_ivGenerateCode, "tel:5551234").getStringExtra("type"));
    }

    @Test
    public void smsTab() throws Exception {
        View page = tab(4);
        type(page, R.id.sqc_edtSmsPhoneNumberText, "5551234");
        type(page, R.id.sqc_edtSmsBodyText, "On my way");
        // Spaces in the body are percent-encoded as %20, while the number is kept as typed.
        assertEquals("SMS", generate(page, R.id.sqc_ivGenerateCode, "sms:5551234?body=On%20my%20way").getStringExtra("type"));
    }

    @Test
    public void contactTab() throws Exception {
        View page = tab(5);
        type(page, R.id.fcqr_edtName, "Doe; Jane");
        type(page, R.id.fcqr_edtPhonePrimary, "555");
        type(page, R.id.fcqr_edtPhoneTertiary, "777");
        type(page, R.id.fcqr_edtEmailPrimary, "j@d.co");
        type(page, R.id.fcqr_edtNote, "hi");
        // The semicolon in the name is escaped with a backslash because MECARD uses it as its
        // field separator. Only the two typed phones appear as TEL entries, and the record ends
        // with a double semicolon.
        Intent intent = generate(page, R.id.fcqr_ivGenerateCode, "MECARD:N:Doe\\; Jane;TEL:555;TEL:777;EMAIL:j@d.co;NOTE:hi;;");
        assertEquals("ADDRESSBOOK", intent.getStringExtra("type"));
    }

    @Test
    public void locationTab() throws Exception {
        View page = tab(6);
        type(page, R.id.lqc_edtLatitudeText, "48.85");
        type(page, R.id.lqc_edtLongitudeText, "2.35");
        // Latitude and longitude are joined with a comma after the geo: prefix.
        assertEquals("GEO", generate(page, R.id.lqc_ivGenerateCode, "geo:48.85,2.35").getStringExtra("type"));
    }

    @Test
    public void inputRulesShowTheirErrorAndGenerateNothing() {
        View text = tab(1);
        // Three spaces alone count as no text.
        type(text, R.id.wlqc_edtWebLinkText, "   ");
        text.findViewById(R.id.wlqc_ivGenerateCode).performClick();
        assertNotNull(((EditText) text.findViewById(R.id.wlqc_edtWebLinkText)).getError());

        View email = tab(2);
        type(email, R.id.eqc_edtEmailAddressText, "not-an-address");
        email.findViewById(R.id.eqc_ivGenerateCode).performClick();
        assertEquals("Please Enter Valid EmailId", ((EditText) email.findViewById(R.id.eqc_edtEmailAddressText)).getError().toString());

        View contact = tab(5);
        // The contact tab is tapped with every field empty; no error is asserted, but the checks
        // at the end require that it started nothing.
        contact.findViewById(R.id.fcqr_ivGenerateCode).performClick();

        View location = tab(6);
        // Latitude 90.5 lies outside -90 to 90 and gets an error, while -180 is an accepted
        // longitude, so only the latitude field is flagged.
        type(location, R.id.lqc_edtLatitudeText, "90.5");
        type(location, R.id.lqc_edtLongitudeText, "-180");
        location.findViewById(R.id.lqc_ivGenerateCode).performClick();
        assertNotNull(((EditText) location.findViewById(R.id.lqc_edtLatitudeText)).getError());
        assertNull(((EditText) location.findViewById(R.id.lqc_edtLongitudeText)).getError());
        // Latitude -90 sits on the boundary and passes; longitude 181 exceeds 180 and is flagged.
        type(location, R.id.lqc_edtLatitudeText, "-90");
        type(location, R.id.lqc_edtLongitudeText, "181");
        location.findViewById(R.id.lqc_ivGenerateCode).performClick();
        assertNotNull(((EditText) location.findViewById(R.id.lqc_edtLongitudeText)).getError());

        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An empty store proves that no rejected tap wrote a history entry.
        assertTrue(new HistoryManager(activity).buildHistoryItems().isEmpty());
    }

    /** Closing the screen while a tab's task runs: the spinner goes with it, and the task then starts nothing. */
    @Test
    public void closingTheScreenWhileGeneratingClosesTheSpinnerAndStartsNothing() {
        // Each row holds a tab index, the field to fill and that tab's generate icon; tab 1 is
        // left out because it shares tab 0's ids.
        int[][] tabs = {{0, R.id.wlqc_edtWebLinkText, R.id.wlqc_ivGenerateCode}, {2, R.id.eqc_edtEmailAddressText, R.id.eqc_ivGenerateCode},
                {3, R.id.pqc_edtPhoneText, R.id.pqc_ivGenerateCode}, {4, R.id.sqc_edtSmsPhoneNumberText, R.id.sqc_ivGenerateCode},
                {5, R.id.fcqr_edtName, R.id.fcqr_ivGenerateCode}, {6, R.id.lqc_edtLatitudeText, R.id.lqc_ivGenerateCode}};
        for (int[] tab : tabs) {
            ActivityController<QrCodeActivity> controller = Robolectric.buildActivity(QrCodeActivity.class).setup();
            activity = controller.get();
            View page = tab(tab[0]);
            // The email tab needs a valid address to pass its check; "1" is enough for the other
            // tabs.
            type(page, tab[1], tab[0] == 2 ? "a@b.co" : "1");
            if (tab[0] == 6) {
                // Location also needs a longitude; "1" and "2" are both in range.
                type(page, R.id.lqc_edtLongitudeText, "2");
            }
            page.findViewById(tab[2]).performClick();
            // Destroyed before idle, so generation has not finished when the screen closes.
            controller.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void floatingButtonSwitchesBetweenGenerators() {
        // action_a starts the other generator and finishes the current one, in both directions.
        activity.findViewById(R.id.action_a).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The barcode screen is built from the captured intent, as a real launch would deliver it.
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
        barcode.findViewById(R.id.action_a).performClick();
        assertEquals(QrCodeActivity.class.getName(), shadowOf(barcode).getNextStartedActivity().getComponent().getClassName());
        assertTrue(barcode.isFinishing());
    }

    @Test
    public void hintHiddenForGoodOnceOk() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ag_tvHintText).getVisibility());
        activity.findViewById(R.id.ag_btnHintOK).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ag_ivHintArrow).getVisibility());

        // A new BarcodeActivity also starts with the hint gone, so the OK choice outlives this
        // QrCodeActivity instance and carries over to the other generator.
        ActivityController<BarcodeActivity> again = Robolectric.buildActivity(BarcodeActivity.class).setup();
        assertEquals(View.GONE, again.get().findViewById(R.id.ag_tvHintText).getVisibility());
        assertEquals(View.GONE, again.get().findViewById(R.id.ag_btnHintOK).getVisibility());
    }
}
