/*
 * Lets the user pick a picture from an album, crop it and decode a barcode from the cropped bitmap
 * with ZXing, then shows the parsed fields and stores the scan in history. Control passes through
 * activity results in order. onPermissionGranted opens AlbumActivity with code 101; that result
 * saves imageUri and starts the crop. The crop result sets croppedUri and hands it to AlbumLoader
 * with this activity as the ImageLoadCallback, and decodeBitmap decodes and calls displayResult.
 * imageUri, croppedUri and imageDialog are shared across these steps, and saveHistory needs
 * croppedUri already set by the crop result. Decode failures and cancelled steps are reported in
 * messageView.
 */
package com.obmeren.qrcode.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.android.history.HistoryManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.util.AlbumLoader;
import com.obmeren.qrcode.util.BarcodeStorage;
import com.obmeren.qrcode.util.ShareHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Hashtable;

/**
 * The Class ScanImageFromGallery.
 */
public class ScanImageFromGallery extends StoragePermissionActivity implements AlbumLoader.ImageLoadCallback {

    /**
     * The Constant TAG.
     */
    private static final String TAG = ScanImageFromGallery.class.getSimpleName();

    /**
     * The message view.
     */
    private TextView messageView;

    /**
     * The scan image view.
     */
    private ImageView scanImageView;

    /**
     * The open gallery view.
     */
    private TextView openGalleryView;

    /**
     * The result scroll.
     */
    private ScrollView resultScroll;

    /**
     * The display layout.
     */
    private LinearLayout displayLayout;

    /**
     * History manager instance.
     */
    private HistoryManager historyManager;
    /**
     * URI returned by the album pick. It is reused after decoding for the preview image and for
     * the image dialog.
     */
    private Uri imageUri;

    /**
     * Image popup dialog after scanning barcode
     */
    private Dialog imageDialog;
    /**
     * Format, result type and scan time of the last decoded code, filled by displayResult.
     */
    private TextView formatView,typeView,timeView;
    /**
     * File URI of the cropped image, set from the crop result. Its path is stored with each
     * history item.
     */
    private Uri croppedUri;

    /**
     * Display result.
     */
    private void displayResult(final Result rawResult) {
        // Rows from any earlier scan are removed first, even when rawResult is null, so a new
        // result never mixes with the old one.
        displayLayout.removeAllViews();
        if(null!=rawResult) {
            // ResultHandlerFactory picks a handler from the parsed content. Its type feeds
            // typeView and its display contents feed the rows below.
            final ResultHandler result = ResultHandlerFactory.makeResultHandler(this, rawResult);
            formatView.setText(rawResult.getBarcodeFormat().toString());
            typeView.setText(result.getType().toString());
            timeView.setText(ShareHelper.formatDate(rawResult.getTimestamp()));
            timeView.setSelected(true);
            Log.v(TAG,"Display Text::--->"+result.getDisplayContents());
            // Saving result into history
            saveHistory(rawResult);

            // Display contents are split into segments on ';' and each segment into name and value
            // on ':'. For example, "a:1;b:2" gives two rows, a=1 and b=2. Java's split drops
            // trailing empty strings, so a string of only separators such as ";;" yields zero
            // segments and no rows.
            final String[] list = result.getDisplayContents().toString().split(";");
            Log.v(TAG,"Text length::--->"+list.length);
            if (list.length != 0) {
                for (int i = 0; i < list.length; i++) {
                    Log.v(TAG, list[i]);
                    final String[] displayText = list[i].split(":");
                    if (displayText.length != 0) {
                        // The row is inflated without a parent and is attached only when one of
                        // the two branches below adds it.
                        View codeDisplayView = LayoutInflater.from(this).inflate(R.layout.code_display_view, null);
                        // A segment with exactly one ':' becomes a name/value row, and both parts
                        // are unescaped.
                        if (displayText.length == 2) {
                            ((TextView) codeDisplayView.findViewById(R.id.cdv_tvFieldName)).setText(ShareHelper.unescapeText(displayText[0]));
                            ((TextView) codeDisplayView.findViewById(R.id.cdv_tvFieldName)).setSelected(true);
                            ((TextView) codeDisplayView.findViewById(R.id.cdv_tvFieldValue)).setText(ShareHelper.unescapeText(displayText[1]));
                            displayLayout.addView(codeDisplayView);
                        }
                        // A segment with no ':' is shown under the fixed label Text, so "hello"
                        // gives Text=hello. A segment with two or more colons, such as "a:b:c",
                        // matches neither branch and adds no row.
                        if (displayText.length == 1) {
                            ((TextView) codeDisplayView.findViewById(R.id.cdv_tvFieldName)).setText("Text");
                            ((TextView) codeDisplayView.findViewById(R.id.cdv_tvFieldName)).setSelected(true);
                            ((TextView) codeDisplayView.findViewById(R.id.cdv_tvFieldValue)).setText(ShareHelper.unescapeText(displayText[0]));
                            displayLayout.addView(codeDisplayView);
                        }
                    }
                }
            }

            // The preview is loaded from the picked imageUri, with a file scheme prefixed to its
            // string form, rather than from the cropped file.
            Picasso.with(ScanImageFromGallery.this).load("file://" + imageUri).into(scanImageView);


            // The dialog is built only when a picked URI exists. If it is not built, imageDialog
            // stays null from decodeBitmap and tapping the preview does nothing.
            if(imageUri!=null && imageUri.toString().length()>0) {
                imageDialog = ShareHelper.createImageDialog(this, new File(imageUri.toString()), null);
            }
        }
    }

    /**
     * Save history.
     *
     * @param result the result
     */
    private void saveHistory(final Result result) {

        /*
          Saving result in history
         */
        Log.v(TAG, "Path:--" + new File(croppedUri.getPath()).getAbsolutePath());
        // The history entry keeps the absolute path of the cropped file. croppedUri is set in
        // onActivityResult just before AlbumLoader.loadImage, which precedes this callback path.
        historyManager.addHistoryItem(result, "1", new File(croppedUri.getPath()).getAbsolutePath());
    }

    /**
     * Bind views.
     */
    private void bindViews() {
        displayLayout = (LinearLayout) findViewById(R.id.sig_llDisplayText);
        scanImageView = (ImageView) findViewById(R.id.sig_ivScanImage);
        openGalleryView = (TextView) findViewById(R.id.sig_tvOpenGallery);
        messageView = (TextView) findViewById(R.id.sig_tvMessage);
        resultScroll = (ScrollView) findViewById(R.id.text_scrollview);
        formatView = (TextView)findViewById(R.id.cd_txtCodeFormatValue);
        typeView = (TextView)findViewById(R.id.cd_txtCodeTypeValue);
        timeView = (TextView)findViewById(R.id.cd_txtCodeTimeValue);
        // Runs last in bindViews, because the listeners need openGalleryView and scanImageView
        // already found.
        setListeners();
    }

    /**
     * Sets the listeners.
     */
    private void setListeners() {
        // A tap runs the storage permission check again. The album itself opens only through
        // openAlbum, which this class calls from onPermissionGranted.
        openGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                /*
                  Ensure storage permission before opening the album.
                 */
                if (ensureStoragePermission()) {

                }
            }
        });

        scanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                /*
                   Displaying image in external dialog.
                 */
                if(imageDialog!=null){
                    // The dialog exists only after a successful decode with a picked URI.
                    imageDialog.show();
                }
            }
        });
    }

    /**
     * Open album.
     */
    private void openAlbum() {

        /*
          Show AlbumActivity which will opens other photo albums
         */
        final Intent intent = new Intent(this, AlbumActivity.class);
        // Request code 101 routes the picked image back to the 101 branch of onActivityResult.
        startActivityForResult(intent, 101);
    }

    /**
     * (non-Javadoc)
     *
     * @see com.obmeren.qrcode.util.AlbumLoader.ImageLoadCallback#decodeBitmap(android.graphics.Bitmap)
     */
    @Override
    public void decodeBitmap(final Bitmap bitmap) {
        // Cleared before decoding, so the previous scan's dialog cannot be shown for this image if
        // decoding fails.
        imageDialog = null;
        /*
          Decode the bitmap.
         */
        final int width = bitmap.getWidth(), height = bitmap
                .getHeight();
        // ZXing takes packed ARGB ints, one per pixel, with a row stride equal to the width. A
        // 200×100 bitmap therefore fills 20000 entries.
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Converts the ARGB pixels to luminance. HybridBinarizer then turns them into black and
        // white using local thresholds, which copes with uneven lighting better than one global
        // threshold.
        final RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);

        final BinaryBitmap binaryBitmap = new BinaryBitmap(
                new HybridBinarizer(source));
        // MultiFormatReader tries each supported format, QR and linear codes alike, so the kind of
        // code in the image does not have to be known in advance.
        final Reader reader = new MultiFormatReader();

        try {

          /*
              Set decoder hints.
             */
            final java.util.Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            // TRY_HARDER spends more time searching for a code. PURE_BARCODE set to false tells
            // the reader the image may hold more than just the code, such as a photo with
            // background.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.FALSE);

            final Result result = reader.decode(binaryBitmap, hints);

            Log.v(TAG, "Result:--" + result);

            Log.v(TAG, "Result Display Text:--" + result.getText());

            /*
              Here we can parse and display result with detected format
             */
            displayResult(result);
            // The message is hidden and the result area shown only after the result has been
            // displayed.
            messageView.setVisibility(View.GONE);
            resultScroll.setVisibility(View.VISIBLE);
            Log.v(TAG, "Scan Result:--" + result.getText());


        } catch (final NotFoundException e) {
            // Not-found, format and checksum failures all mean no readable code was found, so they
            // share one message. Each failure path also hides the result area so earlier rows stay
            // out of view.
            e.printStackTrace();
            messageView.setText(R.string.not_found_error);
            messageView.setVisibility(View.VISIBLE);
            resultScroll.setVisibility(View.GONE);
        } catch (final FormatException e) {
            e.printStackTrace();
            messageView.setText(R.string.not_found_error);
            messageView.setVisibility(View.VISIBLE);
            resultScroll.setVisibility(View.GONE);

        } catch (final ChecksumException e) {
            e.printStackTrace();
            messageView.setText(R.string.not_found_error);
            messageView.setVisibility(View.VISIBLE);
            resultScroll.setVisibility(View.GONE);

        }catch (NullPointerException e){
            // A null pointer during decoding is reported the same way as an unreadable image.
            e.printStackTrace();
            messageView.setText(R.string.not_found_error);
            messageView.setVisibility(View.VISIBLE);
            resultScroll.setVisibility(View.GONE);
        } catch (final Exception e) {
            // Any other exception gets the generic error text instead.
            messageView.setText(R.string.unknown_error);
            messageView.setVisibility(View.VISIBLE);
            resultScroll.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Crop image.
     *
     * @param selectedImage the selected image
     */
    public void cropImage(final Uri selectedImage) {

        // The crop source is the picked URI's path under a file scheme. The output goes to a new
        // .jpg in the temp directory named by the current time in milliseconds, so successive
        // crops do not overwrite each other. The result returns under Crop.REQUEST_CROP.
        try {
            /*
              For cropping or editing image for scanning perfect results .
             */
            Crop.of(Uri.parse("file://" + selectedImage.getPath()), Uri.fromFile(new File(BarcodeStorage.getInstance().getTempPath(), String.valueOf(System.currentTimeMillis())
                    + ".jpg"))).start(ScanImageFromGallery.this);
        } catch (final Exception e) {
            // A failure to build or start the crop only shows the error, and the flow stops with
            // no decode.
            messageView.setText(R.string.unknown_error);
            messageView.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.obmeren.qrcode.activity.StoragePermissionActivity#onPermissionGranted()
     */
    @Override
    public void onPermissionGranted() {
        // The album opens only from this permission-granted hook.
        openAlbum();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, from the album or from the crop, falls to the else
        // branch and asks for a new pick.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 101) {
                // Shows a wait message and resets the preview while the crop and decode run.
                messageView.setText(R.string.msg_please_wait);
                messageView.setVisibility(View.VISIBLE);
                resultScroll.setVisibility(View.GONE);
                scanImageView.setImageResource(R.drawable.default_icon);
                // Kept for the later preview and dialog in displayResult.
                imageUri = data.getData();
                cropImage(imageUri);
            } else if (requestCode == Crop.REQUEST_CROP) {

                    // The crop screen reports its output URI in the MediaStore.EXTRA_OUTPUT extra,
                    // and a file scheme is prefixed to its string form. AlbumLoader then receives
                    // this activity as the ImageLoadCallback, whose decodeBitmap performs the
                    // scan.
                    croppedUri = Uri.parse("file://" + data.getExtras().get(
                            android.provider.MediaStore.EXTRA_OUTPUT));

                /*
                   Scan image from gallery.
                 */
                AlbumLoader.loadImage(ScanImageFromGallery.this, croppedUri, ScanImageFromGallery.this);
            }
        } else {
            messageView.setText("Please pick image from gallery.");
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_image);
        // Views are bound before history setup and the permission check, so later callbacks find
        // them.
        bindViews();
        historyManager = new HistoryManager(this);
        // History is trimmed once per creation, before this session's scans are added.
        historyManager.trimHistory();

        /*
          Ensure storage permission before opening the album.
         */
        if (ensureStoragePermission()) {

        }
    }
}
