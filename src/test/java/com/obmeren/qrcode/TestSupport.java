package com.obmeren.qrcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

/** Shared steps of the tests: permissions, the main looper, AsyncTasks and decoding saved images. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void grantStorage() {
        // Granted on the application's shadow, so permission checks pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs AsyncTask work inline, so a click's task is done once the main looper is idle. */
    public static void inlineAsyncTasks() {
        // Applies to every AsyncTask started after this call, so call it before the click that
        // starts the task.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the pager's page at index and returns its fragment's view. */
    public static View page(View root, int pagerId, int index) {
        ViewPager pager = (ViewPager) root.findViewById(pagerId);
        // Without smooth scrolling the page switch is immediate; idle() then lets the fragment
        // build its view, which can otherwise still be null.
        pager.setCurrentItem(index, false);
        idle();
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index).getView();
    }

    /** A content provider that only answers queries, standing in for a system provider. */
    public abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Reads the code in an image file with zxing core, as a scanner would. */
    public static Result decode(String path) throws Exception {
        // decodeFile gives null for a file it cannot read, which fails on the next line.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // The stride equals the width, so rows are packed with no gaps; for example, 300×300 gives
        // 90,000 ints.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        // Throws NotFoundException when no code is found, rather than returning null.
        return new MultiFormatReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }
}
