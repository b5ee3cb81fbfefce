/*
 * Runs AlbumActivity against a fake media provider holding three image paths: two in the camera
 * folder and one elsewhere. One test checks that there is one tab per folder and that tapping a
 * thumbnail returns its path as the result. The other returns a content Uri through the system
 * picker and checks that the activity turns it back into a file path through the same provider.
 */
package com.obmeren.qrcode;

import static com.obmeren.qrcode.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.obmeren.qrcode.activity.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * These are static because Robolectric creates the provider itself; setUp fills them before
     * the activity queries.
     */
    static String camera;
    static String[] images;

    /** The MediaStore's images, newest first; a Uri ending in an index names one of them. */
    public static class MediaProvider extends TestSupport.QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < images.length; i++) {
                // A last segment made of digits selects that one row, e.g. ".../media/1" yields
                // only images[1]; any other Uri gets every row. Selection and sort are ignored, so
                // the array order stands for newest first.
                if (!uri.getLastPathSegment().matches("\\d+") || uri.getLastPathSegment().equals(String.valueOf(i))) {
                    cursor.addRow(new Object[]{images[i]});
                }
            }
            return cursor;
        }
    }

    private AlbumActivity activity;

    @Before
    public void setUp() {
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getPath();
        // Newest first: the camera folder's two images bracket the screenshot, so the camera album
        // holds new.jpg and then old.jpg.
        images = new String[]{camera + "/new.jpg", "/sdcard/Pictures/Screenshots From Phone/shot.png", camera + "/old.jpg"};
        // Registered under the "media" authority so that MediaStore queries reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
    }

    @Test
    public void oneTabPerFolderAndATappedThumbnailIsTheResult() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Film Album", pager.getAdapter().getPageTitle(0));
        assertEquals("Screenshots...", pager.getAdapter().getPageTitle(1));

        GridView grid = (GridView) activity.findViewById(R.id.albums);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 in the camera album is old.jpg, the older of its two images.
        grid.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(camera + "/old.jpg", shadowOf(activity).getResultIntent().getData().toString());
    }

    @Test
    public void galleryMenuPicksThroughTheSystemPicker() {
        ((Toolbar) activity.findViewById(R.id.title_layout)).getMenu().performIdentifierAction(R.id.album_gallery, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(images[1], shadowOf(activity).getResultIntent().getData().getPath());
    }
}
