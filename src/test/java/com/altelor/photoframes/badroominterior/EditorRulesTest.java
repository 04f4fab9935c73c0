/*
 * Robolectric tests for PhotoEditorActivity's loading and filtering helpers. They run on an
 * instance made with new, so onCreate never runs and only methods that need no layout are
 * exercised. Each input is built in the cache folder.
 */
package com.altelor.photoframes.badroominterior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/** The photo editor's rules for decoding and filtering a photo. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
    private final PhotoEditorActivity editor = new PhotoEditorActivity();

    /** A 320×240 photo padded with zeros after its data to the given file size. */
    static File photoOfSize(long bytes) throws Exception {
        // setLength pads the file beyond the image data, so the picture stays 320×240 and only the
        // file size changes.
        File file = TestSupport.image("big.png", 320, 240, Color.RED, Color.BLUE);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(bytes);
        }
        return file;
    }

    @Test
    public void loadBitmapSamplesByFileSize() throws Exception {
        // Each size is paired with its expected decoded width. The pairs 500,000/510,000,
        // 2,500,000/2,510,000 and 45,000,000/45,010,000 sit on and just above a boundary, which
        // checks which side the boundary value itself falls on.
        long[] sizes = {500_000, 510_000, 2_500_000, 2_510_000, 15_000_000, 45_000_000, 45_010_000};
        int[] widths = {320, 160, 160, 80, 40, 26, 20};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals("size " + sizes[i], widths[i], editor.loadBitmap(photoOfSize(sizes[i]).getPath()).getWidth());
        }
    }

    @Test
    public void loadBitmapTurnsThePhotoUprightByExif() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(TestSupport.app().getCacheDir(), "exif.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // A 90° rotation tag on a 40×20 picture must come back as 20×40.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap loaded = editor.loadBitmap(file.getPath());
        assertEquals(20, loaded.getWidth());
        assertEquals(40, loaded.getHeight());
    }

    @Test
    public void folderSizeSumsEveryDescendant() throws Exception {
        File root = new File(TestSupport.app().getCacheDir(), "album");
        File sub = new File(root, "sub");
        sub.mkdirs();
        new RandomAccessFile(new File(root, "a"), "rw").setLength(100);
        new RandomAccessFile(new File(sub, "b"), "rw").setLength(20);
        // The total is a (100) plus b (20) plus the subdirectory's own length. A single file
        // counts its own length, and a missing file or null gives 0.
        assertEquals(120 + sub.length(), editor.folderSize(root));
        assertEquals(20, editor.folderSize(new File(sub, "b")));
        assertEquals(0, editor.folderSize(new File(root, "missing")));
        assertEquals(0, editor.folderSize(null));
    }

    @Test
    public void calculateInSampleSizeKeepsBothHalvesAboveTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // For 4000×3000 to 30×30, the halves 2000×1500 divided by 32 give 62×46, both still at
        // least 30, so the size doubles to 64. At 64 the height, 1500/64 = 23, is below 30, so 64
        // is returned. A 30×20 image is already within the request and gets 1.
        assertEquals(64, PhotoEditorActivity.calculateInSampleSize(options, 30, 30));
        options.outWidth = 30;
        options.outHeight = 20;
        assertEquals(1, PhotoEditorActivity.calculateInSampleSize(options, 30, 30));
    }

    @Test
    public void applyFilterPositions() {
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 100, 50));
        // Positions 0 and 31 return the same bitmap, and 2 greys it, so red equals blue. Positions
        // 1, 3 and 30 return a new bitmap one pixel narrower, 9 wide.
        assertSame(photo, editor.applyFilter(photo, 0));
        assertSame(photo, editor.applyFilter(photo, 31));
        Bitmap grey = editor.applyFilter(photo, 2);
        assertEquals(Color.red(grey.getPixel(5, 5)), Color.blue(grey.getPixel(5, 5)));
        for (int position : new int[]{1, 3, 30}) {
            Bitmap tinted = editor.applyFilter(photo, position);
            assertNotSame(photo, tinted);
            assertEquals(9, tinted.getWidth());
        }
        // The expected colour is rgb(104, 57, 31): 200·133/255, 100·146/255, and 50·158/255 + 1,
        // in integer division. The delta 0x010101 is compared against the packed colour ints as
        // plain numbers.
        assertEquals(Color.rgb(200 * 133 / 255, 100 * 146 / 255, 50 * 158 / 255 + 1),
                editor.applyFilter(photo, 30).getPixel(5, 5), 0x010101);
    }
}
