/*
 * Builds an email QR code from an address, an optional subject and an optional body. onClick
 * requires a non-blank address that matches Patterns.EMAIL_ADDRESS and storage permission, then
 * runs GenerateEmailTask with the trimmed address. Its background step builds the bitmap and
 * Result, saves the image, records it in history and asks for a media scan, and its UI step opens
 * CodeDisplayActivity and clears the fields. buildQrCode writes the shared qrBitmap and qrCode,
 * which encodeAndSave and onPostExecute then read.
 */
package com.obmeren.qrcode.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.Result;
import com.obmeren.qrcode.App;
import com.obmeren.qrcode.QrContentEncoder;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.activity.CodeDisplayActivity;
import com.obmeren.qrcode.activity.StoragePermissionActivity;
import com.obmeren.qrcode.util.ShareHelper;

import java.io.File;

public class EmailQrFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = EmailQrFragment.class.getName();
    EditText emailAddressField;
    EditText subjectField;
    EditText bodyField;
    /**
     * Encoder from the latest buildQrCode, replaced on each generation.
     */
    QrContentEncoder encoder;
    Bitmap qrBitmap = null;
    private Result qrCode;
    private com.google.zxing.client.android.history.HistoryManager historyManager;
    private GenerateEmailTask generateTask;

    private void initViews() {
        emailAddressField = (EditText) getView().findViewById(R.id.eqc_edtEmailAddressText);
        subjectField = (EditText) getView().findViewById(R.id.eqc_edtEmailSubjectText);
        bodyField = (EditText) getView().findViewById(R.id.eqc_edtEmailBodyText);
    }

    /**
     * Needs qrBitmap and qrCode from buildQrCode; saves the image, records it with its path in the
     * history, and returns that path.
     */
    private String encodeAndSave() {
        String pathName = ShareHelper.saveBitmap(getActivity(), qrBitmap, false);
        historyManager.addHistoryItem(qrCode, "2", pathName);
        return pathName;
    }

    private void notifyMediaScanner(Uri uri) {
        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(uri.getPath());
        Uri contentUri = Uri.fromFile(file);
        mediaScannerIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScannerIntent);
    }

    /**
     * True when the trimmed text is non-empty; for example, "  " gives false.
     */
    private boolean hasText(EditText editText) {
        boolean hasText = false;
        if (editText.getText().toString().trim().length() > 0) {
            hasText = true;
        }
        return hasText;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates against the container without attaching, as the fragment manager adds the view
        // itself.
        return inflater.inflate(R.layout.fragment_email_qr_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        historyManager = new com.google.zxing.client.android.history.HistoryManager(getActivity());
        historyManager.trimHistory();
        view.findViewById(R.id.eqc_ivGenerateCode).setOnClickListener(this);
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
     * emailAddress is the address to encode. Subject and body are added under the keys "subject="
     * and "body=" only when non-blank. Returns null when encoding throws WriterException.
     */
    public Result buildQrCode(String emailAddress) {
        int width = App.getInstance().getScreenWidth();
        Result result = null;
        try {
            Bundle bundle = new Bundle();
            if (hasText(subjectField)) {
                bundle.putString("subject=",subjectField.getText().toString().trim() );
            }
            if (hasText(bodyField)) {
                bundle.putString("body=", bodyField.getText().toString().trim());
            }
            encoder = new QrContentEncoder(emailAddress, bundle, "EMAIL_TYPE", BarcodeFormat.QR_CODE.toString(), width);
            qrBitmap = encoder.encodeAsBitmap();
            result = new Result(encoder.getContents(), null, null, BarcodeFormat.QR_CODE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eqc_ivGenerateCode:
                boolean isEmailTextFieldValid = hasText(emailAddressField);
                boolean isEmailStringValid = Patterns.EMAIL_ADDRESS.matcher(emailAddressField.getText().toString().trim()).matches();
                if (isEmailTextFieldValid && isEmailStringValid) {
                    // The old error is cleared only once permission is granted and the task is
                    // about to start.
                    if (((StoragePermissionActivity) getActivity()).ensureStoragePermission()) {
                        emailAddressField.setError(null);

                        generateTask = new GenerateEmailTask();
                        generateTask.execute(emailAddressField.getText().toString().trim());
                    }
                } else {
                    emailAddressField.setError("Please Enter Valid EmailId");
                }
                break;
        }
    }

    class GenerateEmailTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
                // params[0] is the trimmed address passed by onClick.
                qrCode = buildQrCode(params[0]);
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
            // Success is keyed on qrCode, which is cleared when saving fails, so path is set.
            if (qrCode != null) {
                Intent intent = new Intent(getActivity(), CodeDisplayActivity.class);
                intent.putExtra("code_format", "QR_CODE");
                intent.putExtra("type", com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(getActivity(), qrCode).getType().toString());
                intent.putExtra("time", qrCode.getTimestamp());
                intent.putExtra("code_display_text", qrCode.getText());
                intent.putExtra("file_path", path);
                startActivity(intent);

                // Fields are cleared only on success, so a failed attempt keeps the input for a
                // retry.
                emailAddressField.setText(null);
                subjectField.setText(null);
                bodyField.setText(null);
            } else {
                Snackbar.make(getView(), "Something went Wrong,Please try again", Snackbar.LENGTH_SHORT).show();
            }

        }
    }
}
