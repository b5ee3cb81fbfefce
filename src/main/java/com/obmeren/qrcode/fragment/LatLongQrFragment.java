/*
 * Builds a QR code from a latitude and a longitude typed into two fields, saves it as an image,
 * records it in the scan history and opens a screen that shows it. A click first checks both
 * fields with regular expressions. If storage permission is reported as held, it then starts a
 * background task that encodes the fields, writes the bitmap, adds a history entry and asks the
 * media scanner to index the file. Encoding leaves its bitmap and result in fields that the save
 * step and the final display read afterwards, so encoding must come first. The history manager is
 * created once the view exists and must be there before any click.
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
import android.widget.Toast;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LatLongQrFragment extends Fragment implements View.OnClickListener {

    /**
     * Written on the background thread by the task and read on the main thread by showResult; null
     * marks a run where encoding or saving failed.
     */
    private Result codeResult;
    private com.google.zxing.client.android.history.HistoryManager historyManager;
    /**
     * Kept so onDestroyView can reach the running task and its spinner; it stays set after the
     * task ends.
     */
    private LatLongGenerateTask generateTask;
    /**
     * Written by encodeLocation and read by saveCodeImage, so it holds this run's image only after
     * an encode in the same run.
     */
    private Bitmap codeBitmap = null;

    private EditText latitudeText;
    private EditText longitudeText;

    private void bindViews() {
        longitudeText = (EditText) getView().findViewById(R.id.lqc_edtLongitudeText);
        latitudeText = (EditText) getView().findViewById(R.id.lqc_edtLatitudeText);
    }


    /**
     * Saves the bitmap from the last encode and records codeResult together with the returned
     * path. It must follow a non-null encodeLocation result, and it returns whatever path
     * ShareHelper.saveBitmap gave.
     */
    private String saveCodeImage() {
        String file_path = ShareHelper.saveBitmap(getActivity(), codeBitmap, false);
        // store the generated code in the history
        historyManager.addHistoryItem(codeResult, "2", file_path);
        return file_path;
    }

    /**
     * Turns the parsed path back into a file URI and broadcasts it, so the media scanner indexes
     * the new image.
     */
    private void scanMediaFile(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(uri.getPath());
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Empty text is rejected before the pattern runs. Otherwise the text must be an optional
     * minus, then 0 to 89 in one or two digits with any decimals, or exactly 90 with only zeros
     * after the point. Traced: "45.5", "45." and "-90.00" match, while "90.5" and "91" fail. "-.5"
     * also fails, because this pattern needs a digit before the point.
     */
    private boolean isValidLatitude(String latitude) {
        boolean flag = false;
        if (latitude.length() == 0) {
            flag = false;
        } else {
            Pattern p = Pattern.compile("(-?[0-8]?[0-9](\\.\\d*)?)|-?90(\\.[0]*)?");
            Matcher m = p.matcher(latitude);
            flag = m.matches();
        }

        return flag;
    }

    private boolean isValidLongitude(String longtitude) {
        boolean flag = false;
        if (longtitude.length() == 0) {
            flag = false;
        } else {
            // Accepts 0 to 179 with optional decimals, or ±180 with only zero decimals; the whole
            // integer part is optional, so "-.5" also matches, but some digit is needed, so "-"
            // and "." alone do not.
            Pattern p = Pattern.compile("(?=.*\\d)(-?([1]?[0-7][0-9]|[1-9]?[0-9])?(\\.\\d*)?)|-?180(\\.[0]*)?");
            Matcher m = p.matcher(longtitude);
            boolean b = m.matches();
            flag = b;
        }

        return flag;
    }

    // Inflates the fragment layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lat_long_qr_code, null);
    }

    // Binds the inputs once the view exists and prepares the history.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        view.findViewById(R.id.lqc_ivGenerateCode).setOnClickListener(this);
        historyManager = new com.google.zxing.client.android.history.HistoryManager(getActivity());
        historyManager.trimHistory();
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
            // cancel(false) does not interrupt background work already running, so the image may
            // still be saved and added to history; only the completion step is skipped.
            generateTask.cancel(false);
            generateTask.progressDialog.dismiss();
        }
    }

    /**
     * The coordinates come from the two fields through the bundle under LONG and LAT; the task
     * passes null as strLocation. The code is sized to the full screen width. The method sets
     * codeBitmap as a side effect and returns null when encoding throws WriterException.
     */
    public Result encodeLocation(String strLocation) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width = App.getInstance().getScreenWidth();

        int smallerDimension = width;

        com.google.zxing.qrcode.QRCodeWriter qrCodeEncode = new com.google.zxing.qrcode.QRCodeWriter();
        Result mResult;
        try {
            Bundle mBounds = new Bundle();
            // Each coordinate is added only when its field is non-empty; Float.parseFloat would
            // throw on empty text. A NumberFormatException here is caught by the task rather than
            // this method.
            if (longitudeText.getText().toString().trim().length() > 0) {
                mBounds.putFloat("LONG", Float.parseFloat(longitudeText.getText().toString().trim()));
            }
            if (latitudeText.getText().toString().trim().length() > 0) {
                mBounds.putFloat("LAT", Float.parseFloat(latitudeText.getText().toString().trim()));
            }
            QrContentEncoder qrCodeEncoder = new QrContentEncoder(strLocation, mBounds, "LOCATION_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lqc_ivGenerateCode:
                ShareHelper.hideKeyboard(getActivity(), getView().findViewById(R.id.lqc_ivGenerateCode));
                // Both checks run before any error is shown, so one click flags every invalid
                // field at once.
                boolean lat_flag = isValidLatitude(latitudeText.getText().toString().trim());
                boolean long_flag = isValidLongitude(longitudeText.getText().toString().trim());
                if (!lat_flag || !long_flag) {
                    if (!lat_flag)
                        latitudeText.setError("please enter valid latitude");
                    if (!long_flag)
                        longitudeText.setError("please enter valid longtitude");
                    Toast.makeText(getActivity(), "Please fill valid detail", Toast.LENGTH_SHORT).show();

                    break;
                }
                // If the permission call returns false, no task starts and the error marks stay;
                // the user must click again.
                if (((StoragePermissionActivity) getActivity()).ensureStoragePermission()) {
                    latitudeText.setError(null);
                    longitudeText.setError(null);
                    // Each click makes a new task. execute passes no input because encodeLocation
                    // reads the fields itself.
                    generateTask = new LatLongGenerateTask();
                    generateTask.execute();
                }
                break;

            default:
                break;
        }
    }

    class LatLongGenerateTask extends AsyncTask<String, Void, String> {

        /**
         * Set in onPreExecute, which execute runs on the main thread before returning, so it
         * exists whenever onDestroyView finds generateTask set.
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
         * codeResult and returns null, and showResult then reports this with a snackbar.
         */
        protected String generateCode(String... params) {
            try {
                codeResult = encodeLocation(null);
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
            // Success is judged by codeResult, which is cleared when encoding or saving fails, so
            // the display always gets the saved file path.
            if (codeResult != null) {
                // The fields are cleared only on success, so after a failure the typed values stay
                // for correction.
                longitudeText.setText(null);
                latitudeText.setText(null);

                Intent codeDisplayIntent = new Intent(getActivity(), CodeDisplayActivity.class);
                codeDisplayIntent.putExtra("code_format", "QR_CODE");
                // The type extra is the name of the type reported by a ZXing result handler built
                // from codeResult.
                codeDisplayIntent.putExtra("type", com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(getActivity(), codeResult).getType().toString());
                codeDisplayIntent.putExtra("time", codeResult.getTimestamp());
                codeDisplayIntent.putExtra("code_display_text", codeResult.getText());
                codeDisplayIntent.putExtra("file_path", file_path);
                startActivity(codeDisplayIntent);
            } else {
                Snackbar.make(getView(), "Something went Wrong,Please try again", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
