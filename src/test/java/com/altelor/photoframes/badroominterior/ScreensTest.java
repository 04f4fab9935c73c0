/*
 * Covers two screens opened on their own, without freshStart: ShareImageActivity showing and
 * sending the image at Global.savedImagePath, and ViewAlbumActivity listing a folder. The test
 * writes each image with TestSupport.image and moves it into place before it builds the activity.
 */
package com.altelor.photoframes.badroominterior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void shareScreenShowsAndSendsTheSavedImage() throws Exception {
        // The share screen finds its image only through Global.savedImagePath, so the magenta file
        // is moved there and the path is set before the activity is built.
        File saved = new File(Global.framePath, "saved.png");
        TestSupport.image("saved.png", 20, 20, Color.MAGENTA, Color.MAGENTA).renameTo(saved);
        Global.savedImagePath = saved.getPath();
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
        ImageView shown = share.findViewById(R.id.savedImage);
        assertEquals(Color.MAGENTA, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10));

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // Share starts a chooser that wraps an ACTION_SEND of type image/jpeg with a content URI
        // stream; opening that URI must give the whole file, checked by comparing the available
        // bytes with the file length.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (java.io.InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertEquals(saved.length(), in.available());
        }
    }

    @Test
    public void albumListsOnlyImageFiles() throws Exception {
        File folder = new File(TestSupport.app().getCacheDir(), "album");
        folder.mkdirs();
        Intent intent = new Intent().putExtra("choice", 2).putExtra("path", folder.getPath());
        // An empty folder gives an empty grid; after a PNG and a text file are added, only the PNG
        // is listed.
        GridView empty = Robolectric.buildActivity(ViewAlbumActivity.class, intent).setup().get().findViewById(R.id.grid);
        assertEquals(0, empty.getAdapter().getCount());

        TestSupport.image("a.png", 4, 4, Color.RED, Color.RED).renameTo(new File(folder, "a.png"));
        assertTrue(new File(folder, "notes.txt").createNewFile());
        GridView one = Robolectric.buildActivity(ViewAlbumActivity.class, intent).setup().get().findViewById(R.id.grid);
        assertEquals(1, one.getAdapter().getCount());
    }
}
