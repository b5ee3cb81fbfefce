/*
 * Turns the caller's data and extras into the text a code carries, and draws that text as a
 * black-and-white bitmap. The constructor picks the text once, by the type string. SMS and e-mail
 * text gets a URI query from query, a contact gets a MECARD from meCard and field, and any other
 * type keeps the data as it is. encodeAsBitmap then reads only the stored contents, format name
 * and dimension.
 */
package com.obmeren.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Builds the text a QR code carries for one content type (plain text, phone, SMS, e-mail,
 * location or contact) and draws it as a square bitmap.
 */
public class QrContentEncoder {
    private final String contents;
    private final String format;
    private final int dimension;

    public QrContentEncoder(String data, Bundle extras, String type, String format, int dimension) {
        this.format = format;
        this.dimension = dimension;
        if ("PHONE_TYPE".equals(type)) {
            contents = "tel:" + data;
        } else if ("SMS_TYPE".equals(type)) {
            // Only a body extra is read here, e.g. body "Hi there" gives
            // "sms:555?body=Hi%20there"; query copes with a null Bundle.
            contents = "sms:" + data + query(extras, "body=");
        } else if ("EMAIL_TYPE".equals(type)) {
            contents = "mailto:" + data + query(extras, "subject=", "body=");
        } else if ("LOCATION_TYPE".equals(type)) {
            // Unlike the SMS and e-mail cases this reads extras directly, so a Bundle is required
            // here; a missing key reads as 0.0, giving "geo:0.0,0.0".
            contents = "geo:" + extras.getFloat("LAT") + "," + extras.getFloat("LONG");
        } else if ("CONTACT_TYPE".equals(type)) {
            contents = meCard(extras);
        } else {
            contents = data;
        }
    }

    /**
     * Joins the present keys (which already end in '=') and their encoded values into a URI
     * query, e.g. "?subject=Hi&body=Yo".
     */
    private static String query(Bundle extras, String... keys) {
        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            if (extras != null && extras.getString(key) != null) {
                // The first present key opens the query with '?' and each later one joins with
                // '&', so absent keys leave no stray separator.
                query.append(query.length() == 0 ? '?' : '&').append(key).append(Uri.encode(extras.getString(key)));
            }
        }
        return query.toString();
    }

    private static String meCard(Bundle extras) {
        StringBuilder card = new StringBuilder("MECARD:");
        field(card, "N", extras.getString(ContactsContract.Intents.Insert.NAME));
        field(card, "ADR", extras.getString(ContactsContract.Intents.Insert.POSTAL));
        for (String key : ContactFields.PHONES) {
            field(card, "TEL", extras.getString(key));
        }
        for (String key : ContactFields.EMAILS) {
            field(card, "EMAIL", extras.getString(key));
        }
        field(card, "URL", extras.getString("URL_KEY"));
        field(card, "NOTE", extras.getString("NOTE_KEY"));
        // The closing ';' after the last field's own ';' ends the card with ";;".
        return card.append(';').toString();
    }

    /** Appends "NAME:value;" with MECARD's reserved characters escaped, when value is set. */
    private static void field(StringBuilder card, String name, String value) {
        if (value != null) {
            card.append(name).append(':').append(value.replaceAll("([\\\\;:,])", "\\\\$1")).append(';');
        }
    }

    public String getContents() {
        return contents;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        // BarcodeFormat.valueOf throws IllegalArgumentException for a name that is not a ZXing
        // format.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.valueOf(format), dimension, dimension);
        // The bitmap takes the matrix's own size rather than dimension, so it matches whatever the
        // writer returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The row-major index y * width + x matches the stride width given to setPixels
                // below.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
