package com.obmeren.qrcode.util;

import android.os.Environment;

import com.obmeren.qrcode.App;

import java.io.File;

/**
 * Where images are read from and written to.
 */
public class BarcodeStorage {
    private static final BarcodeStorage instance = new BarcodeStorage();

    public static BarcodeStorage getInstance() {
        return instance;
    }

    /** The camera's folder, whose album gets its own title. */
    public String getCameraDir() {
        // The path is built only; the folder is neither checked nor created.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
    }

    /** A folder for cropped images, created if missing. */
    public String getTempPath() {
        File dir = new File(App.getInstance().getCachePath(), "temp");
        // mkdirs does nothing when the folder already exists, so every call can run it.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
