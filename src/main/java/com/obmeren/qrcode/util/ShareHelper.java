package com.obmeren.qrcode.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.obmeren.qrcode.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saving, sharing and showing code images, and small text helpers.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    /**
     * Writes the bitmap as a PNG into the app's folder on the external storage, under Barcode or
     * QRCode. Returns its path, or null when it can not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, boolean isBarcode) {
        // The folder is the app_name string plus /Barcode or /QRCode, made on demand.
        File dir = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name) + (isBarcode ? "/Barcode" : "/QRCode"));
        dir.mkdirs();
        // The file name is the current time in milliseconds plus ".png".
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even if compress throws, and a failing close also makes the
                // method return null.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String formatDate(long time) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. It uses a
        // 12-hour clock with AM/PM in the default locale and time zone.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    /** Drops the backslash before each escaped character, e.g. "a\;b" gives "a;b". */
    public static String unescapeText(String text) {
        // The regex matches a backslash and the next character, apart from a line break. Example:
        // a\\b (two backslashes) gives a\b. A trailing lone backslash stays.
        return text.replaceAll("\\\\(.)", "$1");
    }

    /** Offers the text and/or the file at filePath to the apps that take mimeType. */
    public static void shareContent(Context context, String title, String text, String filePath, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        // Either extra may be left out, giving a text-only, image-only or combined share.
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (filePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        }
        context.startActivity(Intent.createChooser(intent, title));
    }

    /** A dialog that shows the image file. */
    public static Dialog createImageDialog(Context context, File imageFile, DialogInterface.OnDismissListener onDismiss) {
        Dialog dialog = new Dialog(context);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        Picasso.with(context).load(imageFile).into(imageView);
        dialog.setContentView(imageView);
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The file path behind a file or content Uri. */
    public static String getRealPathFromUri(Uri uri, Context context) {
        // A file Uri needs no lookup. Any other Uri is read from its provider's DATA column, first
        // row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
