/*
 * Shows one stored code in detail: its format, type, time, its content split into labelled rows,
 * and an image of the code. It also offers sharing of the text, the image or both, plus action
 * buttons from the zxing result handler. Input arrives as intent extras under the keys
 * HistoryCodeActivity writes. onPermissionGranted reads them into a Result, then finds the views,
 * fills them and wires listeners, in that order. When no image path was stored, the code is
 * re-encoded with MultiFormatWriter, saved, and the new path is recorded in history under the
 * result's timestamp.
 */
package com.obmeren.qrcode.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.Writer;
import com.google.zxing.client.android.history.HistoryManager;
import com.google.zxing.client.android.result.ResultButtonListener;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.common.BitMatrix;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.util.ShareHelper;

import java.io.File;

public class CodeDisplayActivity extends StoragePermissionActivity {

	private TextView formatView;
	private ImageView barcodeImage;
	private String codeFormat;
	private String codeText;
	private String codeType;
	private long timestamp;
	private Result result;
	private TextView typeView;
	private TextView timeView;
	/**
	 * Path of the stored code image; null or empty makes displayResult regenerate the image.
	 */
	private String filePath;
	private TextView displayTextView;
	private LinearLayout textContainer;
	/**
	 * Set only when an image file was found or generated.
	 */
	private Dialog shareDialog;
	private static final String logTag = CodeDisplayActivity.class
			.getSimpleName();

	private String saveBitmapToFile(Bitmap bitmap) {
		// generateCode records this returned path in history.
		return ShareHelper.saveBitmap(CodeDisplayActivity.this, bitmap, false);
	}


	private String generateCode(String qrInputText, String barcode_format) {
		// The image is the screen width minus a 75-pixel margin, so a 1080-pixel-wide display
		// gives 1005.
		int sWidth = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getWidth() - 75;

		Bitmap bitmap = null;
		Writer writer = new MultiFormatWriter();
		String path = null;
		try {
			// QR codes get a square bitmap, and other formats get one half as tall: 1005x1005
			// versus 1005x502 after integer division.
			if (BarcodeFormat.valueOf(barcode_format) == BarcodeFormat.QR_CODE) {
				bitmap = Bitmap.createBitmap(sWidth, sWidth, Bitmap.Config.ARGB_8888);
			} else {
				bitmap = Bitmap.createBitmap(sWidth, sWidth / 2, Bitmap.Config.ARGB_8888);
			}

			// The matrix is requested at exactly the bitmap's size, so the loop below can read a
			// module for every pixel.
			BitMatrix bm = writer.encode(qrInputText,
					BarcodeFormat.valueOf(barcode_format),
					bitmap.getWidth(), bitmap.getHeight());

			for (int i = 0; i < bitmap.getWidth(); i++) {
				for (int j = 0; j < bitmap.getHeight(); j++) {
					// Set modules become black pixels and every other pixel white.
					bitmap.setPixel(i, j, (bm.get(i, j) ? Color.BLACK
							: Color.WHITE));
				}
			}

			path = saveBitmapToFile(bitmap);
			HistoryManager historyManager = new HistoryManager(
					CodeDisplayActivity.this);
			// Keys the saved image by the scan timestamp, so later opens of this entry get a file
			// path and skip regeneration; result must already be built by readIntentExtras.
			historyManager.setImagePath(result.getTimestamp(), path);
		} catch (Exception e) {
			e.printStackTrace();
			path = null;
		}

		return path;
	}

	private void showResultButtons(Result rawResult) {
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(
				this, rawResult);
		int buttonCount = resultHandler.getButtonCount();
		ViewGroup buttonView;
		buttonView = (ViewGroup) findViewById(R.id.result_button_view);

		buttonView.requestFocus();

		// Walks the first four children of the button row: the first buttonCount are shown and the
		// rest hidden. With buttonCount 2, children 0 and 1 show, and 2 and 3 are gone.
		for (int x = 0; x < 4; x++) {
			TextView button = (TextView) buttonView.getChildAt(x);
			if (x < buttonCount) {
				button.setVisibility(View.VISIBLE);
				button.setText(resultHandler.getButtonText(x));
				// Each listener carries its button index, so the handler runs the action matching
				// that slot.
				button.setOnClickListener(new ResultButtonListener(resultHandler, x));
			} else {
				button.setVisibility(View.GONE);
			}
		}

	}

	private void setupListeners() {
		barcodeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// shareDialog is set only when an image was found or generated; without one, the
				// tap does nothing.
				if (shareDialog != null) {
					shareDialog.show();
				}
			}
		});
		((TextView) findViewById(R.id.cd_txtBarcodeText))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareHelper
								.shareContent(
										CodeDisplayActivity.this,
										"Share Via "
												+ getString(R.string.app_name)
												+ " Application ", codeText,
										null, "text/plain");

					}
				});
		((TextView) findViewById(R.id.cd_txtBarcodeImage))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The image is shared only when a path exists and storage permission is
						// held.
						if (filePath != null && filePath.length() > 0) {
							if (ensureStoragePermission()) {
								ShareHelper
										.shareContent(CodeDisplayActivity.this,
												"Share Via "
														+ getString(R.string.app_name)
														+ " Application ",
												null, filePath, "image/*");
							}
						}
					}
				});
		((TextView) findViewById(R.id.cd_txtBarcodeBoth))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Shares the text and the image file together under an image MIME type.
						if (ensureStoragePermission())
							ShareHelper
									.shareContent(CodeDisplayActivity.this,
											"Share Via "
													+ getString(R.string.app_name)
													+ " Application ",
											codeText, filePath, "image/*");
					}
				});
		((TextView) findViewById(R.id.cd_txtBarcodeBoth)).setSelected(true);
		// Uses the Result built from the extras, so readIntentExtras must have run first.
		showResultButtons(result);
	}

	private void displayResult() {
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this,
				result);

		formatView.setText(result.getBarcodeFormat().toString());
		typeView.setText(resultHandler.getType().toString());
		timeView.setText(ShareHelper.formatDate(timestamp));
		timeView.setSelected(true);

		Log.v(logTag, "Display Text::--->" + resultHandler.getDisplayContents());
		// The content is split on ';' into entries, then each entry on ':' into label and value.
		// "TITLE:Chef;TEL:123" gives two rows: TITLE/Chef and TEL/123.
		String text[] = resultHandler.getDisplayContents().toString().split(";");
		Log.v(logTag, "Text length::--->" + text.length);
		if (textContainer != null) {
			// Clearing first keeps repeated calls from stacking duplicate rows.
			textContainer.removeAllViews();

		}
		if (text.length != 0) {
			for (int i = 0; i < text.length; i++) {

				Log.v(logTag, text[i]);
				String vcardText[] = text[i].split(":");

				if (vcardText.length != 0) {

					View child = LayoutInflater.from(this).inflate(
							R.layout.code_display_view, null);

					// Only entries with exactly two parts get a label and value, and a single part
					// is labelled "Text". An entry with three or more parts adds no row.
					if (vcardText.length == 2) {

						((TextView) child.findViewById(R.id.cdv_tvFieldName))
								.setText(ShareHelper
										.unescapeText(vcardText[0]));

						((TextView) child.findViewById(R.id.cdv_tvFieldName))
								.setSelected(true);
						((TextView) child.findViewById(R.id.cdv_tvFieldValue))
								.setText(ShareHelper
										.unescapeText(vcardText[1]));

						textContainer.addView(child);

					}
					if (vcardText.length == 1) {
						((TextView) child.findViewById(R.id.cdv_tvFieldName))
								.setText("Text");

						((TextView) child.findViewById(R.id.cdv_tvFieldName))
								.setSelected(true);
						((TextView) child.findViewById(R.id.cdv_tvFieldValue))
								.setText(ShareHelper
										.unescapeText(vcardText[0]));

						textContainer.addView(child);
					}
				}

			}
		}

		Log.v(logTag, "FilePath :-" + filePath);
		/* Showing barcode image or generating new one */
		if (filePath != null && filePath.length() > 0) {
			File imgFile = new File(filePath);
			// If a path was given but the file no longer exists, no image is loaded, shareDialog
			// stays null, and nothing is regenerated.
			if (imgFile.exists()) {
				Picasso.with(CodeDisplayActivity.this).load(imgFile).into(barcodeImage);
				shareDialog = ShareHelper.createImageDialog(
						CodeDisplayActivity.this, imgFile, null);
			}

		} else {// In case of missing history image,generating new one.
			// Re-encodes from the text and format name taken from the extras.
			String path = generateCode(codeText, codeFormat);
			if (path != null) {
				File imgFile = new File(path);
				Picasso.with(this).load(imgFile).into(barcodeImage);
				shareDialog = ShareHelper.createImageDialog(
						CodeDisplayActivity.this, imgFile, null);
			}
		}
	}

	private void findViews() {

		formatView = (TextView) findViewById(R.id.cd_txtCodeFormatValue);
		typeView = (TextView) findViewById(R.id.cd_txtCodeTypeValue);
		timeView = (TextView) findViewById(R.id.cd_txtCodeTimeValue);
		displayTextView = (TextView) findViewById(R.id.cd_txtDisplayText);
		barcodeImage = (ImageView) findViewById(R.id.cd_ivBarcode);
		textContainer = (LinearLayout) findViewById(R.id.cd_llDisplayText);
	}

	/**
	 * Keys match those written by HistoryCodeActivity.onItemClick. "code_format" must be a
	 * BarcodeFormat constant name for valueOf below.
	 */
	private void readIntentExtras() {

		Bundle bundle = getIntent().getExtras();

		codeFormat = bundle.getString("code_format");
		codeType = bundle.getString("type");
		codeText = bundle.getString("code_display_text");
		timestamp = bundle.getLong("time");
		filePath = bundle.getString("file_path");
		// Built with no raw bytes or points; the timestamp from the extras later serves as the
		// history key in generateCode.
		result = new Result(codeText, null, null, BarcodeFormat.valueOf(codeFormat), timestamp);
	}

	@Override
	public void onPermissionGranted() {

		// The extras come first, because displayResult and setupListeners use result; views are
		// found before they are filled.
		readIntentExtras();
		findViews();
		displayResult();
		setupListeners();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_display);
		// The screen content is filled in onPermissionGranted, not here.
		if (!ensureStoragePermission()) {
		}

	}
}
