/*
 * Serves one contact through a fake contacts provider, picks it from the contact page of
 * QrCodeActivity, and checks that each form field is filled from the provider's answers.
 * Generating the code must then start the display with a MECARD built from those fields. The
 * MECARD is escaped as QrContentEncoder.field does.
 */
package com.obmeren.qrcode;

import static com.obmeren.qrcode.TestSupport.idle;
import static com.obmeren.qrcode.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.widget.EditText;

import com.obmeren.qrcode.activity.QrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactPickTest {

    /** One contact, id 7, answering the queries the contact form makes. */
    public static class ContactsProvider extends TestSupport.QueryProvider {
        /** A full postal address, by column. */
        private static final List<String> ADDRESS_COLUMNS = Arrays.asList(StructuredPostal.STREET, StructuredPostal.POBOX,
                StructuredPostal.NEIGHBORHOOD, StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY);
        /**
         * The values are index-aligned with ADDRESS_COLUMNS: "1 Main St" sits at the same index as
         * STREET.
         */
        private static final String[] ADDRESS = {"1 Main St", "PO 9", "Old Town", "Town", "CA", "90001", "USA"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            // Any lookup under /contacts/ answers with contact id 7 and its display name, whatever
            // columns were asked for.
            if (path.startsWith("/contacts/")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
                cursor.addRow(new Object[]{"7", "Jane Doe"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (path.equals("/data/phones")) {
                // The provider serves four numbers but the form has three phone fields, so "888"
                // is expected nowhere.
                for (String phone : new String[]{"555", "666", "777", "888"}) {
                    cursor.addRow(new Object[]{phone});
                }
            } else if (path.equals("/data/emails")) {
                cursor.addRow(new Object[]{"j@d.co"});
            } else if (args.length == 2) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Each requested column is looked up by name in ADDRESS_COLUMNS; a column not
                    // in that list would give index -1 and throw.
                    row[i] = ADDRESS[ADDRESS_COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(row);
            } else if (selection.contains(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                cursor.addRow(new Object[]{"http://d.co"});
            } else {
                cursor.addRow(new Object[]{"friend"});
            }
            return cursor;
        }
    }

    private static String field(View page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedContactFillsTheFormAndGeneratesItsCode() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestSupport.grantStorage();
        // Contacts and storage access are granted before the activity starts; the form is read
        // right after receiveResult, with no idle in between.
        TestSupport.inlineAsyncTasks();
        QrCodeActivity activity = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // Page index 5 of the pager is the contact form.
        View page = page(activity.getWindow().getDecorView(), R.id.viewpager, 5);

        page.findViewById(R.id.fcqr_cvPickFromContact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        assertEquals("Jane Doe", field(page, R.id.fcqr_edtName));
        // The street, PO box, city and region are joined by commas and end with '.'; the
        // neighborhood, postcode and country from the provider do not appear.
        assertEquals("1 Main St,PO 9,Town,CA.", field(page, R.id.fcqr_edtAddress));
        assertEquals("555", field(page, R.id.fcqr_edtPhonePrimary));
        assertEquals("666", field(page, R.id.fcqr_edtPhoneSecondary));
        assertEquals("777", field(page, R.id.fcqr_edtPhoneTertiary));
        assertEquals("j@d.co", field(page, R.id.fcqr_edtEmailPrimary));
        // Only one e-mail row is served, so the second field stays empty.
        assertEquals("", field(page, R.id.fcqr_edtemailSecondary));
        assertEquals("http://d.co", field(page, R.id.fcqr_edtUrl));
        assertEquals("friend", field(page, R.id.fcqr_edtNote));

        page.findViewById(R.id.fcqr_ivGenerateCode).performClick();
        idle();
        // In the Java literal "\\," is a backslash followed by a comma. The address commas and the
        // URL's ':' are escaped, and the three TEL fields follow the three phone fields.
        assertEquals("MECARD:N:Jane Doe;ADR:1 Main St\\,PO 9\\,Town\\,CA.;TEL:555;TEL:666;TEL:777;EMAIL:j@d.co;"
                        + "URL:http\\://d.co;NOTE:friend;;",
                shadowOf(activity).getNextStartedActivity().getStringExtra("code_display_text"));
    }
}
