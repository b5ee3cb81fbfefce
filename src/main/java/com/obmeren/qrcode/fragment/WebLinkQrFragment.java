/*
 * Turns any typed text into a QR code image, saves it, adds it to the scan history and opens a
 * screen that shows it. The input label is set to "Text" and the content is encoded as TEXT_TYPE.
 * A click rejects blank input. If storage permission is reported as held, it then starts a
 * background task with the trimmed text, which encodes it, writes the bitmap, records the history
 * entry and asks the media scanner to index the file. Saving and display read the codeBitmap and
 * codeResult fields that encoding fills, so that order must hold.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.obmeren.qrcode.App;
import com.obmeren.qrcode.QrContentEncoder;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.activity.CodeDisplayActivity;
import com.obmeren.qrcode.activity.StoragePermissionActivity;
import com.obmeren.qrcode.util.ShareHelper;

import java.io.File;

public class WebLinkQrFragment extends Fragment implements View.OnClickListener {

    /**
     * Written on the background thread and read by showResult on the main thread; null marks a
     * failed run.
     */
    private Result codeResult;
    private com.google.zxing.client.android.history.HistoryManager historyManager;
    /**
     * Kept so onDestroyView can cancel the running task and close its spinner.
     */
    private WebLinkGenerateTask generateTask;
    /**
     * Filled by encodeText and read by saveCodeImage within the same background run.
     */
    Bitmap codeBitmap = null;
    EditText webLinkText;

    private void bindViews() {
        webLinkText = (EditText) getView().findViewById(R.id.wlqc_edtWebLinkText);
    }


    /**
     * Saves the bitmap from the last encodeText call and records codeResult with the returned
     * path; it must follow a successful encode.
     */
    private String saveCodeImage() {
        String file_path = ShareHelper.saveBitmap(getActivity(), codeBitmap, false);
        // store the generated code in the history
        historyManager.addHistoryItem(codeResult, "2", file_path);
        return file_path;
    }

    /**
     * Turns the parsed path back into a file URI and broadcasts it, so the media scanner indexes
     * the saved image.
     */
    private void scanMediaFile(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(uri.getPath());
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * True for empty or whitespace-only text, such as "   ".
     */
    private boolean isEmpty(EditText text) {
        return text.getText().toString().trim().length() > 0 ? false : true;
    }

    // Inflates the fragment layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_link_qr_code, container, false);
    }

    // Binds the inputs once the view exists and prepares the history.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        ((TextView) view.findViewById(R.id.wlqc_TextLbl)).setText("Text");
        historyManager = new com.google.zxing.client.android.history.HistoryManager(getActivity());
        historyManager.trimHistory();
        view.findViewById(R.id.wlqc_ivGenerateCode).setOnClickListener(this);
        ShareHelper.hideKeyboard(getActivity(), getView());
    }

    /**
     * A task still running when the view goes (e.g. on rotation) loses its screen: its spinner is
     * closed with the view, and it is cancelled so that it opens nothing once done.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets background work already running finish, so the image may still be
        // saved and recorded; only the success screen is skipped.
        if (generateTask != null) {
            generateTask.cancel(false);
            generateTask.progressDialog.dismiss();
        }
    }

    /**
     * The code is sized to the full screen width; the display local is never read. Returns null
     * when encoding throws WriterException.
     */
    public Result encodeText(String text1) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width = App.getInstance().getScreenWidth();

        int smallerDimension = width;

        Result mResult;
        try {
            // The text goes in as TEXT_TYPE with no extra bundle.
            QrContentEncoder qrCodeEncoder = new QrContentEncoder(text1, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
            codeBitmap = qrCodeEncoder.encodeAsBitmap();
            // Built with no raw bytes or points; ZXing stamps it with the current time, which
            // later becomes the "time" extra.
            mResult = new Result(qrCodeEncoder.getContents(), null, null, BarcodeFormat.QR_CODE);
        } catch (WriterException e1) {
            e1.printStackTrace();
            mResult = null;
        }
        return mResult;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wlqc_ivGenerateCode:
                // Only blank input is rejected; the text is not checked against any link format.
                if (isEmpty(webLinkText)) {
                    webLinkText.setError("Please Enter text");
                    break;
                }
                // If the permission call returns false, nothing starts and the user must click
                // again.
                if (((StoragePermissionActivity) getActivity()).ensureStoragePermission()) {
                    webLinkText.setError(null);
                    generateTask = new WebLinkGenerateTask();
                    // The trimmed text travels as the task's only parameter and is read back as
                    // params[0].
                    generateTask.execute(webLinkText.getText().toString().trim());
                }
                break;

            default:
                break;
        }
    }

    class WebLinkGenerateTask extends AsyncTask<String, Void, String> {

        /**
         * Set in onPreExecute, which execute runs on the main thread before returning, so it
         * exists whenever generateTask has been set and executed.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            // The user cannot dismiss the spinner; only showResult or onDestroyView closes it.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String[] params) {
            return generateCode(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }


        /**
         * Runs on the background thread. Any exception while encoding, saving or scanning clears
         * codeResult and returns null, and showResult reports this as a snackbar.
         */
        protected String generateCode(String... params) {
            try {
                codeResult = encodeText(params[0]);
                if (codeResult != null) {
                    String file_path = saveCodeImage();
                    scanMediaFile(Uri.parse(file_path));
                    return file_path;
                }
            } catch (Exception e) {
                e.printStackTrace();
                codeResult = null;
            }

            return null;
        }


        protected void showResult(String file_path) {
            super.onPostExecute(file_path);
            progressDialog.dismiss();
            // Success is judged by codeResult, which generateCode clears on any failure.
            if (codeResult != null) {

                Intent codeDisplayIntent = new Intent(getActivity(), CodeDisplayActivity.class);
                codeDisplayIntent.putExtra("code_format", "QR_CODE");
                // The type extra is the name of the type reported by a ZXing result handler built
                // from codeResult.
                codeDisplayIntent.putExtra("type", com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(getActivity(), codeResult).getType().toString());
                codeDisplayIntent.putExtra("time", codeResult.getTimestamp());
                codeDisplayIntent.putExtra("code_display_text", codeResult.getText());
                codeDisplayIntent.putExtra("file_path", file_path);
                startActivity(codeDisplayIntent);
                // The field is cleared only after a success, so a failed attempt keeps the input.
                webLinkText.setText(null);
            } else {
                Snackbar.make(getView(), "Something went Wrong,Please try again", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
