/*
 * Builds a barcode image from typed text in the format chosen by the "barcode_format" argument,
 * which is an index into BarcodeFormat.values(). setupInputForFormat() shapes the text box for
 * that format: length cap, allowed characters, keyboard and a remaining-count label. A tap on the
 * generate button checks for empty text, then storage permission, then the format rules, and
 * starts a BarCodeGenerateTask. That task encodes off the UI thread into the shared barCodeBitmap
 * field, saves the image, adds a history entry and notifies the media scanner. It then opens
 * CodeDisplayActivity with the text, format, type, time and file path, or shows a Snackbar on
 * failure.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

public class BarCodeFragment extends Fragment implements View.OnClickListener {
    private Bitmap barCodeBitmap;
    /**
     * Index into BarcodeFormat.values(), read from the arguments in onViewCreated(). Every format
     * check in this class compares against that array.
     */
    private int formatIndex = 0;
    private HistoryManager historyManager;
    private BarCodeGenerateTask generateTask;
    private EditText inputText;
    /**
     * Rejects a whole insertion if any one inserted character is outside the listed set. Returning
     * "" drops the insertion and returning null keeps it as typed, so pasting "AB#" drops all
     * three characters while "AB" is kept. Deletions (end equal to start) always pass.
     */
    InputFilter allowedCharsFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (end > start) {
                char[] valid = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.', ' ', '*', '$', '/', '+', '%'};
                for (int j = start; j < end; j++) {
                    if (!new String(valid).contains(String.valueOf(source.charAt(j)))) {
                        return "";
                    }
                }
            }
            return null;
        }
    };
    private TextView allowedText;
    private TextView counterText;

    /**
     * Runs encoding, saving and the media scan off the UI thread while a spinner blocks the
     * screen. The spinner is shown in onPreExecute() and dismissed in onPostExecute(), and
     * encodedResult carries success from the background step to the UI step.
     */
    class BarCodeGenerateTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        private Result encodedResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(BarCodeFragment.this.getActivity());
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
                    this.encodedResult = BarCodeFragment.this.encodeBarcode(contents);
                    if (this.encodedResult != null) {
                        String path = BarCodeFragment.this.saveBarcodeImage(this.encodedResult);
                        BarCodeFragment.this.notifyMediaScanner(Uri.parse(path));
                        return path;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing encodedResult makes onPostExecute() show the error Snackbar even when
                // encoding had succeeded and only saving or scanning failed.
                this.encodedResult = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.dialog.dismiss();
            if (this.encodedResult != null) {
                Intent intent = new Intent(BarCodeFragment.this.getActivity(), CodeDisplayActivity.class);
                intent.putExtra("code_format", BarcodeFormat.values()[BarCodeFragment.this.formatIndex].toString());
                // ZXing's result handler works out the type from the encoded result's text.
                intent.putExtra("type", com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(BarCodeFragment.this.getActivity(), this.encodedResult).getType().toString());
                intent.putExtra("time", System.currentTimeMillis());
                intent.putExtra("code_display_text", this.encodedResult.getText());
                intent.putExtra("file_path", result);
                BarCodeFragment.this.startActivity(intent);
                // Clearing the box lets the next code start empty, and the counter watcher resets
                // to the full count.
                BarCodeFragment.this.inputText.setText(null);
                return;
            }
            Snackbar.make(BarCodeFragment.this.getView(), "Something went Wrong,Please try again", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void readFormatIndex() {
        this.formatIndex = getArguments().getInt("barcode_format");
    }

    private void setupInputForFormat() {
        View view = getView();
        this.inputText = (EditText) view.findViewById(R.id.bcg_edtBarcodeText);
        this.counterText = (TextView) view.findViewById(R.id.bcg_tvTextCounter);
        this.allowedText = (TextView) view.findViewById(R.id.bcg_tvAllowedText);
        int maxLen = 0;
        // Each branch pairs a length cap with the same number in the counter label. A format not
        // listed here keeps maxLen 0 and the layout's default filters.
        if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.CODE_128) {
            maxLen = 80;
            this.counterText.setText("Left " + 80);
            this.allowedText.setVisibility(View.GONE);
            this.inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        } else if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.CODE_39) {
            maxLen = 80;
            this.counterText.setText("Left " + 80);
            this.allowedText.setText("Allowed Character set: [0-9], [A-Z], [ - . * $ / + % ]");
            // Filters run in array order, so AllCaps turns a typed "a" into "A" before
            // allowedCharsFilter checks it against the upper-case set.
            this.inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), new InputFilter.AllCaps(), this.allowedCharsFilter});
        } else if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.EAN_8) {
            maxLen = 8;
            this.counterText.setText("Left " + 8);
            this.allowedText.setVisibility(View.GONE);
            // DigitsKeyListener also works as an input filter that strips anything but digits, and
            // the number input type brings up the numeric keyboard.
            this.inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8), DigitsKeyListener.getInstance("0123456789")});
            this.inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.EAN_13) {
            maxLen = 13;
            this.counterText.setText("Left " + 13);
            this.allowedText.setVisibility(View.GONE);
            this.inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13), DigitsKeyListener.getInstance("0123456789")});
            this.inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.UPC_A) {
            maxLen = 12;
            this.counterText.setText("Left " + 12);
            this.allowedText.setVisibility(View.GONE);
            this.inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12), DigitsKeyListener.getInstance("0123456789")});
            this.inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.PDF_417) {
            maxLen = 80;
            this.counterText.setText("Left " + 80);
            this.allowedText.setVisibility(View.GONE);
            this.inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        } else if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.ITF) {
            maxLen = 80;
            this.counterText.setText("Left " + 80);
            this.allowedText.setVisibility(View.GONE);
            this.inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), DigitsKeyListener.getInstance("0123456789")});
            this.inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The counting watcher is attached only while the counter label is visible; the branches
        // above hide only the allowed-characters label.
        if (this.counterText.getVisibility() == View.VISIBLE) {
            final int finalMaxLen = maxLen;
            this.inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the cap minus the current length; for EAN_13 with 5 digits typed this
                    // reads "Left 8".
                    BarCodeFragment.this.counterText.setText("Left " + String.valueOf(finalMaxLen - s.toString().length()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private String saveBarcodeImage(Result encodedResult) {
        // Saves the bitmap from the latest encodeBarcode() call. The returned path is stored with
        // the history entry and returned for the scanner and the display screen.
        String ret = ShareHelper.saveBitmap(getActivity(), this.barCodeBitmap, true);
        this.historyManager.addHistoryItem(encodedResult, "2", ret);
        return ret;
    }

    private void notifyMediaScanner(Uri uri) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The saved path string is parsed only to take its path part, then wrapped as a file URI
        // so the scanner indexes that file.
        scanFileIntent.setData(Uri.fromFile(new File(uri.getPath())));
        getActivity().sendBroadcast(scanFileIntent);
    }

    // Returns true and sets an error when the input does not fit the selected format.
    private boolean validateInput(EditText e) {
        if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.EAN_8) {
            if (e.getText().toString().length() < 8) {
                e.setError("Atleast 8 character required");
                return true;
            }
        } else if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.EAN_13) {
            if (e.getText().toString().length() < 13) {
                e.setError("Atleast 13 character required");
                return true;
            }
        } else if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.UPC_A) {
            // UPC_A accepts 11 or 12 digits: at least 11 here, and at most 12 from the length
            // filter.
            if (e.getText().toString().length() < 11) {
                e.setError("Atleast 11 character required");
                return true;
            }
        } else if (BarcodeFormat.values()[this.formatIndex] == BarcodeFormat.ITF) {
            // ITF needs an even number of digits: 6 digits pass and 7 are rejected.
            if (e.getText().toString().length() % 2 != 0) {
                e.setError("Even input only");
                return true;
            }
        }
        return false;
    }

    private boolean isTextEmpty(EditText editText) {
        // Text made only of whitespace counts as empty, which matches the trimmed text that
        // onClick() sends for encoding.
        return editText.getText().toString().trim().length() <= 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bar_code_generator, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readFormatIndex();
        setupInputForFormat();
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
            // The image is 75 pixels narrower than the display and half as tall as it is wide. A
            // 1080-pixel display gives a 1005 by 502 request, because integer division drops the
            // half pixel.
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - 75;
            Writer writer = new MultiFormatWriter();
            if (writer != null) {
                try {
                    BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.values()[this.formatIndex], width, width / 2);
                    this.barCodeBitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
                    for (int x = 0; x < bitMatrix.getWidth(); x++) {
                        for (int y = 0; y < bitMatrix.getHeight(); y++) {
                            // Copies the matrix one cell at a time: black for set modules, white
                            // for all others.
                            this.barCodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    result = new Result(contents, null, null, BarcodeFormat.values()[this.formatIndex]);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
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
                    this.inputText.setError(null);
                    try {
                        // validateInput() returns true on a rule violation and has already set the
                        // error on the field, so that path just returns.
                        if (!validateInput(this.inputText)) {
                            generateTask = new BarCodeGenerateTask();
                            // The trimmed text is encoded, so leading and trailing spaces never
                            // reach the barcode.
                            generateTask.execute(new String[]{this.inputText.getText().toString().trim()});
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
