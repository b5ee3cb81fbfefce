package com.obmeren.qrcode.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.obmeren.qrcode.model.AlbumEntry;
import com.obmeren.qrcode.model.CodeFile;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images and decodes image files.
 */
public final class AlbumLoader {

    /** Receives a decoded image. */
    public interface ImageLoadCallback {
        void decodeBitmap(Bitmap bitmap);
    }

    private AlbumLoader() {
    }

    /**
     * Groups the MediaStore images added after addedAfter (seconds; 0 for all) by folder, newest
     * first. Each folder's path is its title: titles gets them in order, and the map is keyed by
     * them.
     */
    public static Map<String, AlbumEntry> loadAlbums(Context context, List<String> titles, long addedAfter) {
        Map<String, AlbumEntry> albums = new LinkedHashMap<String, AlbumEntry>();
        // DATE_ADDED counts seconds, and "> ?" leaves out an image added exactly at addedAfter.
        // Sorting newest first also orders the folders by their newest image. Example: Camera/new,
        // Shots/a, Camera/old gives titles [Camera, Shots] and Camera holds [new, old].
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATE_ADDED + " > ?",
                new String[]{String.valueOf(addedAfter)}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor, the result is an empty map and titles is left as it was.
        if (cursor == null) {
            return albums;
        }
        while (cursor.moveToNext()) {
            // Column 0 is DATA, the only projected column.
            File file = new File(cursor.getString(0));
            String folder = file.getParent();
            AlbumEntry album = albums.get(folder);
            if (album == null) {
                album = new AlbumEntry(file.getParentFile().getName(), folder);
                albums.put(folder, album);
                // A folder joins titles once, on its first image. The caller's list is appended
                // to, never cleared.
                titles.add(folder);
            }
            album.getImages().add(new CodeFile(file.getPath()));
        }
        cursor.close();
        return albums;
    }

    /** Decodes the image file at the Uri's path and hands it to the callback. */
    public static void loadImage(Context context, Uri uri, ImageLoadCallback callback) {
        // Runs synchronously, and BitmapFactory yields null for a file it can not decode, so the
        // callback may get null.
        callback.decodeBitmap(BitmapFactory.decodeFile(uri.getPath()));
    }
}
