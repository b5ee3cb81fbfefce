/*
 * Builds a Codabar barcode image from typed text placed between start and stop characters chosen
 * in two spinners. A tap on the generate button checks for empty text and storage permission,
 * hides the keyboard, and starts a CodabarGenerateTask with the joined string. The task encodes it
 * off the UI thread into the shared barCodeBitmap field, saves the image, adds a history entry and
 * notifies the media scanner. It then opens CodeDisplayActivity, or shows a Snackbar when any step
 * fails. There is no length or character filtering on the input; text the encoder cannot use is
 * reported as a failure.
 */
package com.obmeren.qrcode.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.history.HistoryManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.Result;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.activity.CodeDisplayActivity;
import com.obmeren.qrcode.activity.StoragePermissionActivity;
import com.obmeren.qrcode.util.ShareHelper;

import java.io.File;

public class CodabarFragment extends Fragment implements View.OnClickListener {
    private Bitmap barCodeBitmap;
    private HistoryManager historyManager;
    private CodabarGenerateTask generateTask;
    private EditText inputText;
    private Spinner startCharSpinner;
    private Spinner endCharSpinner;

    /**
     * Runs encoding, saving and the media scan off the UI thread behind a spinner that cannot be
     * cancelled; encodedResult carries success to onPostExecute().
     */
    class CodabarGenerateTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        private Result encodedResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(CodabarFragment.this.getActivity());
            this.dialog.setMessage("Please Wait...");
            this.dialog.setIndeterminate(false);
            this.dialog.setCancelable(false);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String contents = params[0];
            try {
                if (contents.length() > 0) {
                    // encodeBarcode() fills barCodeBitmap, which saveBarcodeImage() then reads, so
                    // these two calls must run in this order.
                    this.encodedResult = CodabarFragment.this.encodeBarcode(contents);
                    if (this.encodedResult != null) {
                        String path = CodabarFragment.this.saveBarcodeImage(this.encodedResult);
                        CodabarFragment.this.notifyMediaScanner(Uri.parse(path));
                        return path;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing encodedResult sends a failure in saving or scanning to the Snackbar
                // branch, even after a successful encode.
                this.encodedResult = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.dialog.dismiss();
            // Success is judged by encodedResult, which is cleared when saving fails, so the
            // display screen always gets the saved file_path.
            if (this.encodedResult != null) {
                Intent intent = new Intent(CodabarFragment.this.getActivity(), CodeDisplayActivity.class);
                // The format is always CODABAR here; this screen reads no format argument.
                intent.putExtra("code_format", BarcodeFormat.CODABAR.toString());
                intent.putExtra("type", com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(CodabarFragment.this.getActivity(), this.encodedResult).getType().toString());
                intent.putExtra("time", System.currentTimeMillis());
                intent.putExtra("code_display_text", this.encodedResult.getText());
                intent.putExtra("file_path", result);
                CodabarFragment.this.startActivity(intent);
                // Clearing the box lets the next code start from empty text.
                CodabarFragment.this.inputText.setText(null);
                return;
            }
            Snackbar.make(CodabarFragment.this.getView(), "Something went Wrong,Please try again", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        View view = getView();
        this.inputText = (EditText) view.findViewById(R.id.bcg_edtBarcodeText);
        this.startCharSpinner = (Spinner) view.findViewById(R.id.bcg_spStartChar);
        this.endCharSpinner = (Spinner) view.findViewById(R.id.bcg_spEndChar);
    }

    private String saveBarcodeImage(Result encodedResult) {
        // Saves the bitmap from the latest encodeBarcode() call. The returned path is stored with
        // the history entry and passed on to the scanner and the display screen.
        String ret = ShareHelper.saveBitmap(getActivity(), this.barCodeBitmap, true);
        this.historyManager.addHistoryItem(encodedResult, "2", ret);
        return ret;
    }

    private void notifyMediaScanner(Uri uri) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Only the path part of the saved string is kept, wrapped as a file URI so the scanner
        // indexes that file.
        scanFileIntent.setData(Uri.fromFile(new File(uri.getPath())));
        getActivity().sendBroadcast(scanFileIntent);
    }

    private boolean isTextEmpty(EditText editText) {
        // Text made only of whitespace counts as empty, which matches the trimmed text sent for
        // encoding.
        return editText.getText().toString().trim().length() <= 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bar_code_codabar_generator, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        this.historyManager = new HistoryManager(getActivity());
        // The history is trimmed each time the view is created, before any new entry is added.
        this.historyManager.trimHistory();
        view.findViewById(R.id.bcg_ivGenerateCode).setOnClickListener(this);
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
            generateTask.dialog.dismiss();
        }
    }

    public Result encodeBarcode(String contents) {
        Result result = null;
        try {
            // Width is the display width minus 75, and height is half of that: a 720-pixel display
            // gives 645 by 322 after integer division.
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - 75;
            Writer writer = new MultiFormatWriter();
            if (writer != null) {
                try {
                    BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.CODABAR, width, width / 2);
                    this.barCodeBitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
                    for (int x = 0; x < bitMatrix.getWidth(); x++) {
                        for (int y = 0; y < bitMatrix.getHeight(); y++) {
                            this.barCodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    // The result stores the encoded text as its text, with no raw bytes.
                    result = new Result(contents, null, null, BarcodeFormat.CODABAR);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
            // A null result, from a WriterException, makes the task show its failure Snackbar.
            // Other exceptions are rethrown below as IllegalArgumentException and caught by the
            // task.
            return result;
        } catch (Exception e2) {
            e2.printStackTrace();
            throw new IllegalArgumentException(e2.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bcg_ivGenerateCode:
                if (isTextEmpty(this.inputText)) {
                    this.inputText.setError("Please Enter text");
                    return;
                } else if (((StoragePermissionActivity) getActivity()).ensureStoragePermission()) {
                    ShareHelper.hideKeyboard(getActivity(), getView());
                    this.inputText.setError(null);
                    generateTask = new CodabarGenerateTask();
                    // The spinners' selected items are joined as strings around the trimmed text:
                    // start A, text 12345 and stop B give "A12345B".
                    generateTask.execute(new String[]{this.startCharSpinner.getSelectedItem() + this.inputText.getText().toString().trim() + this.endCharSpinner.getSelectedItem()});
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
