/*
 * Builds a contact QR code from ten text fields, which the user can fill by hand or by picking a
 * device contact. Picking opens the contacts picker; onActivityResult reads the chosen contact's
 * display name, then its id into contactId, and that id drives the address, phone, email, website
 * and note queries. Generating first checks that some field has text and that storage permission
 * is granted, then runs GenerateContactTask. Its background step builds the bitmap and Result into
 * qrBitmap and qrCode, saves the image, records it in history and asks the media scanner to index
 * it. Its UI step opens CodeDisplayActivity and clears the form, so buildQrCode must always run
 * before encodeAndSave, which reads the shared qrBitmap and qrCode.
 */
package com.obmeren.qrcode.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.Result;
import com.obmeren.qrcode.App;
import com.obmeren.qrcode.QrContentEncoder;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.activity.CodeDisplayActivity;
import com.obmeren.qrcode.activity.QrCodeActivity;
import com.obmeren.qrcode.activity.StoragePermissionActivity;
import com.obmeren.qrcode.util.ShareHelper;

import java.io.File;

public class ContactQrFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ContactQrFragment.class.getName();
    /**
     * initViews binds these fields, and both hasAnyInput and buildQrCode read them trimmed, so a
     * field holding only spaces counts as empty.
     */
    private EditText nameField, addressField, phonePrimaryField, phoneSecondaryField, phoneTertiaryField, emailPrimaryField, emailSecondaryField,
            emailTertiaryField, urlField, noteField;
    /**
     * Result of the latest generation, written on the background thread by doInBackground and read
     * in onPostExecute to decide success; null means building or saving failed.
     */
    private Result qrCode;
    private com.google.zxing.client.android.history.HistoryManager historyManager;
    private CardView pickContactCard;
    /**
     * Bitmap produced by buildQrCode and written to storage by encodeAndSave.
     */
    private Bitmap qrBitmap;
    /**
     * Latest generation task, kept so onDestroyView can cancel it and dismiss its dialog.
     */
    private GenerateContactTask generateTask;
    /**
     * Row id of the picked contact, set by loadAddress and bound as the selection argument in the
     * phone, email, website and note queries; a new pick whose id lookup finds no row leaves the
     * previous value in place.
     */
    private String contactId;

    /**
     * Must run once the view exists, as onViewCreated does, since every lookup goes through
     * getView().
     */
    private void initViews() {
        nameField = (EditText) getView().findViewById(R.id.fcqr_edtName);
        addressField = (EditText) getView().findViewById(R.id.fcqr_edtAddress);
        phonePrimaryField = (EditText) getView().findViewById(R.id.fcqr_edtPhonePrimary);
        phoneSecondaryField = (EditText) getView().findViewById(R.id.fcqr_edtPhoneSecondary);
        phoneTertiaryField = (EditText) getView().findViewById(R.id.fcqr_edtPhoneTertiary);
        emailPrimaryField = (EditText) getView().findViewById(R.id.fcqr_edtEmailPrimary);
        emailSecondaryField = (EditText) getView().findViewById(R.id.fcqr_edtemailSecondary);
        emailTertiaryField = (EditText) getView().findViewById(R.id.fcqr_edtEmailTertiary);
        urlField = (EditText) getView().findViewById(R.id.fcqr_edtUrl);
        noteField = (EditText) getView().findViewById(R.id.fcqr_edtNote);
        pickContactCard = (CardView) getView().findViewById(R.id.fcqr_cvPickFromContact);
    }

    /**
     * Needs qrBitmap and qrCode from a prior buildQrCode; saves the image through ShareHelper,
     * records qrCode with the saved path in the history, and returns that path for the media scan
     * and for CodeDisplayActivity.
     */
    private String encodeAndSave() {
        String pathName = ShareHelper.saveBitmap(getActivity(), qrBitmap, false);
        historyManager.addHistoryItem(qrCode, "2", pathName);
        return pathName;
    }

    /**
     * Returns true when at least one of the ten fields has non-blank text; for example, only the
     * note holding " hi " gives true, while every field holding only spaces gives false. onClick
     * uses this to allow or refuse generation.
     */
    private boolean hasAnyInput() {
        boolean hasInput = false;
        if (nameField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        if (addressField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        if (phonePrimaryField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        if (phoneSecondaryField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        if (phoneTertiaryField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        if (emailPrimaryField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        if (emailSecondaryField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        if (emailTertiaryField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        if (urlField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        if (noteField.getText().toString().trim().length() > 0) {
            hasInput = true;
        }
        return hasInput;
    }

    /**
     * Reads DISPLAY_NAME from the first row for the picked contact's uri; when there is no row or
     * the name is null, the name field keeps its current text.
     */
    private void fillName(Uri uri) {
        Cursor cursorid = getActivity().getContentResolver().query(uri, null, null, null, null);
        String name = null;
        if (cursorid.moveToFirst()) {
            name = cursorid.getString(cursorid.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursorid.close();
        if (name != null) nameField.setText(name);
        Log.d(TAG, "Contact Name: " + name);
    }

    /**
     * Resolves the picked uri to the contact's _ID first, because the Data, Phone and Email
     * queries here and in the other loaders filter by CONTACT_ID rather than by the picker's uri.
     */
    private void loadAddress(Uri uri) {
        Cursor cursorId = getActivity().getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);
        if (cursorId.moveToFirst()) {
            contactId = cursorId.getString(cursorId.getColumnIndex(ContactsContract.Contacts._ID));
        }
        cursorId.close();
        Log.d(TAG, "Contact ID: " + contactId);

        // Loading the postal address
        if (contactId != null && contactId.length() > 0) {
            String street = "";
            String city = "";
            String state = "";
            String pobox = "";

            // Street, PO box, city and region of the first postal address row.
            Cursor addressCursor = getActivity().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                            ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                            ContactsContract.CommonDataKinds.StructuredPostal.REGION},
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{
                            String.valueOf(contactId),
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                    },
                    null);

            // Only the first postal row is used, and when there is none the address field keeps
            // its current text. Non-empty parts are joined in the order street, PO box, city,
            // region, each followed by a comma except the region, which ends with a period; for
            // example, street "1 Main St", no PO box, city "Springfield" and region "IL" give "1
            // Main St,Springfield,IL.".
            if (addressCursor.getCount() > 0) {
                addressCursor.moveToFirst();
                street = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                state = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                pobox = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                city = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                Log.d(TAG, "Address Phone Number: " + street + state + pobox);

                StringBuilder stringBuilder = new StringBuilder();
                if (street != null && street.length() > 0)
                    stringBuilder.append(street).append(",");
                if (pobox != null && pobox.length() > 0)
                    stringBuilder.append(pobox).append(",");
                if (city != null && city.length() > 0)
                    stringBuilder.append(city).append(",");
                if (state != null && state.length() > 0)
                    stringBuilder.append(state).append(".");

                // A postal row whose four parts are all null or empty sets an empty string here,
                // replacing any address typed before.
                addressField.setText(stringBuilder.toString());

            }
            addressCursor.close();
        }
    }

    /**
     * Rows come from the Phone table filtered by contactId, so loadAddress must have run first, as
     * onActivityResult ensures.
     */
    private void loadPhones(Uri uri) {
        Cursor phoneCursor = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",
                new String[]{contactId},
                null);

        // The first three rows fill the primary, secondary and tertiary fields by cursor position,
        // and the loop stops on reaching a fourth row. Fields past the rows found keep their text;
        // for example, two numbers fill primary and secondary and leave tertiary as it was.
        if (phoneCursor.getCount() > 0) {
            String contactNumber = "";
            phoneCursor.moveToFirst();
            do {
                contactNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (phoneCursor.getPosition() == 0)
                    phonePrimaryField.setText(contactNumber);
                if (phoneCursor.getPosition() == 1)
                    phoneSecondaryField.setText(contactNumber);
                if (phoneCursor.getPosition() == 2)
                    phoneTertiaryField.setText(contactNumber);
                if (phoneCursor.getPosition() > 2) {
                    break;
                }
            } while (phoneCursor.moveToNext())
                    ;
            Log.d(TAG, "Contact Phone Number: " + contactNumber);
        }
        phoneCursor.close();
    }

    /**
     * Same pattern as loadPhones for Email.DATA rows: up to three addresses by cursor position,
     * with unmatched fields left as they were.
     */
    private void loadEmails(Uri uri) {
        Cursor emailCursor = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? ",
                new String[]{contactId}, null);
        if (emailCursor.getCount() > 0) {
            String emailAddr = "";
            emailCursor.moveToFirst();
            do {
                emailAddr = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                if (emailCursor.getPosition() == 0)
                    emailPrimaryField.setText(emailAddr);
                if (emailCursor.getPosition() == 1)
                    emailSecondaryField.setText(emailAddr);
                if (emailCursor.getPosition() == 2)
                    emailTertiaryField.setText(emailAddr);
                if (emailCursor.getPosition() > 2) {
                    break;
                }
            } while (emailCursor.moveToNext());
            Log.d(TAG, "Contact Email Number: " + emailAddr);
        }
        emailCursor.close();
    }

    private void loadUrl(Uri uri) {
        // Selects Website rows from the Data table for contactId; the MIME type is written into
        // the selection as a quoted literal and only the id is passed as a bound argument.
        Cursor emailCursor = getActivity().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Website.URL},
                ContactsContract.Data.CONTACT_ID + " = ?  and " + ContactsContract.Data.MIMETYPE + " = " +
                        "'" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'",
                new String[]{contactId}, null);
        if (emailCursor.getCount() > 0) {
            String url = "";
            emailCursor.moveToFirst();
            // Each row overwrites urlField, so the last website row wins; for example, with two
            // websites the second one stays in the field.
            do {
                url = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                urlField.setText(url);
            } while (emailCursor.moveToNext());
            Log.d(TAG, "Contact Url Number: " + url);
            urlField.setText(url);
        }
        emailCursor.close();
    }

    private void loadNote(Uri uri) {
        // Same query shape as loadUrl for Note rows; each row overwrites noteField, so the last
        // note row wins.
        Cursor noteCursor = getActivity().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Note.NOTE},
                ContactsContract.Data.CONTACT_ID + " = ?  and " + ContactsContract.Data.MIMETYPE + " = " +
                        "'" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'",
                new String[]{contactId}, null);
        if (noteCursor.getCount() > 0) {
            String note = "";
            noteCursor.moveToFirst();
            do {
                note = noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                noteField.setText(note);
            } while (noteCursor.moveToNext());
            Log.d(TAG, "Contact Note Number: " + note);
            noteField.setText(note);
        }
        noteCursor.close();
    }

    /**
     * Turns the saved path, parsed into a Uri by doInBackground, back into a file uri and
     * broadcasts a scan request so the new image gets indexed.
     */
    private void notifyMediaScanner(Uri uri) {
        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(uri.getPath());
        Uri contentUri = Uri.fromFile(file);
        mediaScannerIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScannerIntent);
    }

    public void pickContact(){
        // Request code 101 has to match the case in onActivityResult for the picked contact to be
        // loaded.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 101);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root view is not attached here and its layout
        // parameters are not resolved against the container.
        return inflater.inflate(R.layout.fragment_contact_qr_code, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and any request code other than 101 are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Order matters: the name comes first, then loadAddress sets contactId, which
                    // the remaining loaders need.
                    Uri contactData = data.getData();
                    // Setting the name
                    fillName(contactData);
                    // Address
                    loadAddress(contactData);
                    // When no id was ever resolved, the phone, email, website and note queries are
                    // skipped.
                    if (contactId != null) {
                        loadPhones(contactData);
                        loadEmails(contactData);
                        loadUrl(contactData);
                        loadNote(contactData);
                    }
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        view.findViewById(R.id.fcqr_ivGenerateCode).setOnClickListener(this);
        pickContactCard.setOnClickListener(this);
        // The history manager is created per view, and trimHistory() is called right after
        // construction, before any addHistoryItem(...) record call.
        historyManager = new com.google.zxing.client.android.history.HistoryManager(getActivity());
        historyManager.trimHistory();
        // Hides the soft keyboard once the form is shown.
        ShareHelper.hideKeyboard(getActivity(), getView());
    }

    /**
     * A task still running when the view goes (e.g. on rotation) loses its screen: its spinner is
     * closed with the view, and it is cancelled so that it opens nothing once done.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (generateTask != null) {
            generateTask.cancel(false);
            generateTask.progressDialog.dismiss();
        }
    }

    /**
     * Puts each non-blank field, trimmed, into a Bundle under the ContactsContract Insert keys,
     * with "URL_KEY" and "NOTE_KEY" for website and note, and passes it to QrContentEncoder with
     * the "CONTACT_TYPE" type and the screen width as size. It stores the bitmap in qrBitmap and
     * returns a Result holding the encoded text, or null when encoding throws WriterException.
     * doInBackground calls it on the worker thread with a null argument.
     */
    public Result buildQrCode(String dummy) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = App.getInstance().getScreenWidth();
        com.google.zxing.qrcode.QRCodeWriter hintObj = new com.google.zxing.qrcode.QRCodeWriter();
        QrContentEncoder contentEncoder;
        Result result = null;
        try {
            Bundle bundle = new Bundle();
            String name = null, address = null, primaryPhone = null, secondaryPhone = null, tertiaryPhone = null,
                    primaryEmail = null, secondaryEmail = null, tertiaryEmail = null, url = null, note = null;
            if (nameField.getText().toString().trim().length() > 0) {
                name = nameField.getText().toString().trim();
                bundle.putString(ContactsContract.Intents.Insert.NAME, name);
            }
            if (addressField.getText().toString().trim().length() > 0) {
                address = addressField.getText().toString().trim();
                bundle.putString(ContactsContract.Intents.Insert.POSTAL, address);
            }
            if (phonePrimaryField.getText().toString().trim().length() > 0) {
                primaryPhone = phonePrimaryField.getText().toString().trim();
                bundle.putString(ContactsContract.Intents.Insert.PHONE, primaryPhone);
            }
            if (phoneSecondaryField.getText().toString().trim().length() > 0) {
                secondaryPhone = phoneSecondaryField.getText().toString().trim();
                bundle.putString(ContactsContract.Intents.Insert.SECONDARY_PHONE, secondaryPhone);
            }
            if (phoneTertiaryField.getText().toString().trim().length() > 0) {
                tertiaryPhone = phoneTertiaryField.getText().toString().trim();
                bundle.putString(ContactsContract.Intents.Insert.TERTIARY_PHONE, tertiaryPhone);
            }
            if (emailPrimaryField.getText().toString().trim().length() > 0) {
                primaryEmail = emailPrimaryField.getText().toString().trim();
                bundle.putString(ContactsContract.Intents.Insert.EMAIL, primaryEmail);
            }
            if (emailSecondaryField.getText().toString().trim().length() > 0) {
                secondaryEmail = emailSecondaryField.getText().toString().trim();
                bundle.putString(ContactsContract.Intents.Insert.SECONDARY_EMAIL, secondaryEmail);
            }
            if (emailTertiaryField.getText().toString().trim().length() > 0) {
                tertiaryEmail = emailTertiaryField.getText().toString().trim();
                bundle.putString(ContactsContract.Intents.Insert.TERTIARY_EMAIL, tertiaryEmail);
            }
            if (urlField.getText().toString().trim().length() > 0) {
                url = urlField.getText().toString().trim();
                bundle.putString("URL_KEY", url);
            }
            if (noteField.getText().toString().trim().length() > 0) {
                note = noteField.getText().toString().trim();
                bundle.putString("NOTE_KEY", note);
            }
            contentEncoder = new QrContentEncoder(dummy, bundle, "CONTACT_TYPE", BarcodeFormat.QR_CODE.toString(), width);
            qrBitmap = contentEncoder.encodeAsBitmap();
            // Only the encoded text and the QR format are set; raw bytes and result points stay
            // null.
            result = new Result(contentEncoder.getContents(), null, null, BarcodeFormat.QR_CODE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fcqr_cvPickFromContact:
                // Requires the host activity to be a QrCodeActivity; the picker opens only when
                // its contact permission check returns true.
                if (((QrCodeActivity) getActivity()).checkContactPermission()) {
                    pickContact();
                }
                break;
            case R.id.fcqr_ivGenerateCode:
                // The keyboard is hidden before the input check, so it closes even when the toast
                // is shown.
                ShareHelper.hideKeyboard(getActivity(), getView().findViewById(R.id.fcqr_ivGenerateCode));
                if (hasAnyInput()) {
                    // Requires the host to be a StoragePermissionActivity; a task starts only when
                    // its storage check returns true, so a refused or pending request starts
                    // nothing.
                    if (((StoragePermissionActivity) getActivity()).ensureStoragePermission()) {
                        generateTask = new GenerateContactTask();
                        generateTask.execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please fill one deatil", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Runs one generation: the spinner shows on the UI thread, doInBackground ignores its
     * parameters and builds from the fields, and onPostExecute acts on the shared qrCode.
     */
    class GenerateContactTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so it stays until onPostExecute or onDestroyView
            // dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception while building, saving or scanning lands in the catch below, which
                // clears qrCode so that onPostExecute takes the failure branch.
                qrCode = buildQrCode(null);
                if (qrCode != null) {
                    String path = encodeAndSave();
                    notifyMediaScanner(Uri.parse(path));
                    return path;
                }
            } catch (Exception e) {
                e.printStackTrace();
                qrCode = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            progressDialog.dismiss();
            // Success is judged by qrCode, which is cleared when saving fails, so path is set.
            if (qrCode != null) {
                Intent intent = new Intent(getActivity(), CodeDisplayActivity.class);
                intent.putExtra("code_format", "QR_CODE");
                // The "type" extra is the result type that ResultHandlerFactory derives from the
                // encoded text.
                intent.putExtra("type", com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(getActivity(), qrCode).getType().toString());
                intent.putExtra("time", qrCode.getTimestamp());
                intent.putExtra("code_display_text", qrCode.getText());
                intent.putExtra("file_path", path);
                startActivity(intent);

                // Errors and text are cleared only after a successful generation, leaving the form
                // empty for the next code; on failure the input stays for a retry.
                nameField.setError(null);
                addressField.setError(null);
                phonePrimaryField.setError(null);
                phoneSecondaryField.setError(null);
                phoneTertiaryField.setError(null);
                emailPrimaryField.setError(null);
                emailSecondaryField.setError(null);
                emailTertiaryField.setError(null);
                urlField.setError(null);
                noteField.setError(null);

                nameField.setText(null);
                addressField.setText(null);
                phonePrimaryField.setText(null);
                phoneSecondaryField.setText(null);
                phoneTertiaryField.setText(null);
                emailPrimaryField.setText(null);
                emailSecondaryField.setText(null);
                emailTertiaryField.setText(null);
                urlField.setText(null);
                noteField.setText(null);
            } else {
                // Failure keeps all input and shows a short snackbar on the fragment's view.
                Snackbar.make(getView(), "Something went Wrong,Please try again", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
