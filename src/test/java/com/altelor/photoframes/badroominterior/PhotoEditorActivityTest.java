/*
 * Tests the photo editor: loading a photo passed by path, the brightness, saturation, effect, flip
 * and blur tools, layers picked from album folders, saving, and the back dialog. Each test opens
 * the editor on a generated PNG and works its controls. It then reads pixels back, either from a
 * capture of photoView or from a layer's background bitmap. EditorsTest and NameEditorActivityTest
 * also use open, assertColor, pickFromAlbum and imageQuietly.
 */
package com.altelor.photoframes.badroominterior;

import static com.altelor.photoframes.badroominterior.TestSupport.idle;
import static com.altelor.photoframes.badroominterior.TestSupport.image;
import static com.altelor.photoframes.badroominterior.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {
    /**
     * Mid grey, the plain photo that several tests use.
     */
    private static final int GREY = Color.rgb(128, 128, 128);

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /**
     * The editor reads the photo path from the pic extra and gets an index_photo of 0; idle lets
     * loading finish before views are read.
     */
    static PhotoEditorActivity open(File photo) {
        Intent intent = new Intent(TestSupport.app(), PhotoEditorActivity.class)
                .putExtra("pic", photo.getPath()).putExtra("index_photo", 0);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** The colour the editor shows at a fraction of the photo's width, half-way down. */
    static int shown(PhotoEditorActivity editor, float x) {
        // Samples half-way down the capture; on the red/blue split image, x 0.25 lands in the red
        // half and 0.75 in the blue half.
        Bitmap screen = ImageUtils.ScreenCapture.capture(editor.photoView);
        return screen.getPixel((int) (x * screen.getWidth()), screen.getHeight() / 2);
    }

    /**
     * Checks blue, green and red (shifts 0, 8 and 16), each within the tolerance, and ignores
     * alpha; expected 0xFF808080 against actual 0xFF838080 passes with tolerance 3.
     */
    static void assertColor(int expected, int actual, int tolerance) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = expected >> shift & 0xff, a = actual >> shift & 0xff;
            assertTrue(Integer.toHexString(actual) + " vs " + Integer.toHexString(expected), Math.abs(e - a) <= tolerance);
        }
    }

    @Test
    public void opensThePhotoAndListsTheEffects() throws Exception {
        PhotoEditorActivity editor = open(image("photo.png", 40, 30, Color.RED, Color.BLUE));
        assertTrue(editor.photoView instanceof BitmapHolderView);
        assertColor(Color.RED, shown(editor, 0.25f), 2);
        assertColor(Color.BLUE, shown(editor, 0.75f), 2);
        // The effect gallery must offer 31 entries, and item 1 of the font gallery must be
        // "Pacifico".
        assertEquals(31, editor.effectGallery.getAdapter().getCount());
        assertEquals("Pacifico", editor.fontGallery.getAdapter().getItem(1));
    }

    @Test
    public void brightnessBarBrightensAndCancelResets() {
        PhotoEditorActivity editor = open(imageQuietly(GREY));
        editor.findViewById(R.id.brightness).performClick();
        assertEquals(View.VISIBLE, editor.brightnessBar.getVisibility());
        // Progress 51 lifts grey 128 to 179 on every channel, 51 higher, within 1; cancel must
        // bring back the original grey.
        editor.brightnessSeek.setProgress(51);
        idle();
        assertColor(Color.rgb(179, 179, 179), shown(editor, 0.5f), 1);
        editor.findViewById(R.id.cancel_bright).performClick();
        idle();
        assertColor(GREY, shown(editor, 0.5f), 1);
    }

    @Test
    public void saturationBarGreysAndCancelResets() throws Exception {
        final PhotoEditorActivity editor = open(imageQuietly(Color.rgb(200, 60, 60)));
        editor.findViewById(R.id.saturation).performClick();
        // Greying at progress 0 finishes in the background, so waitFor polls until the three
        // channels are equal before expecting about 101 grey; cancel must restore progress 50 and
        // the original colour.
        editor.saturationSeek.setProgress(0);
        waitFor(() -> {
            int c = shown(editor, 0.5f);
            return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
        });
        assertColor(Color.rgb(101, 101, 101), shown(editor, 0.5f), 2);
        editor.findViewById(R.id.cancel_saturation).performClick();
        waitFor(() -> Color.red(shown(editor, 0.5f)) > 190);
        assertEquals(50, editor.saturationSeek.getProgress());
        assertColor(Color.rgb(200, 60, 60), shown(editor, 0.5f), 2);
    }

    @Test
    public void effectGalleryTintsOrGreysThePhoto() {
        PhotoEditorActivity editor = open(imageQuietly(Color.rgb(200, 100, 50)));
        // Effect 2 turns (200, 100, 50) into about 118 grey, and effect 4 tints it to about (196,
        // 86, 43).
        editor.effectGallery.performItemClick(null, 2, 2);
        assertColor(Color.rgb(118, 118, 118), shown(editor, 0.5f), 2);
        editor.effectGallery.performItemClick(null, 4, 4);
        assertColor(Color.rgb(196, 86, 43), shown(editor, 0.5f), 2);
    }

    @Test
    public void flipMirrorsThePhoto() throws Exception {
        PhotoEditorActivity editor = open(image("photo.png", 40, 30, Color.RED, Color.BLUE));
        // The image is red on the left and blue on the right, so after the flip the two halves
        // must swap.
        editor.findViewById(R.id.flip).performClick();
        idle();
        assertColor(Color.BLUE, shown(editor, 0.25f), 2);
        assertColor(Color.RED, shown(editor, 0.75f), 2);
    }

    @Test
    public void blurSetsASmallBlurredCopyAsBackground() throws Exception {
        PhotoEditorActivity editor = open(image("photo.png", 100, 50, Color.BLACK, Color.WHITE));
        // A 100x50 black/white photo must give a 40x20 blurred background: column 0 stays pure
        // black, while column 19, next to the half-way edge, blends to a value strictly between 0
        // and 255.
        editor.findViewById(R.id.blurBg).performClick();
        Bitmap blurred = ((BitmapDrawable) editor.photoContainer.getBackground()).getBitmap();
        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        assertEquals(0, Color.red(blurred.getPixel(0, 10)));
        int nearEdge = Color.red(blurred.getPixel(19, 10));
        assertTrue(nearEdge > 0 && nearEdge < 255);
    }

    /** Clicks an album button, picks the first image in the album screen, and hands it back. */
    static void pickFromAlbum(Activity editor, int button, int requestCode, String folder) throws Exception {
        // Moves a solid green 20x20 PNG into the folder as a.png so that the picker lists exactly
        // one image; the button must start ViewAlbumActivity for a result, with a choice extra
        // equal to the request code and the folder in the path extra.
        image("album.png", 20, 20, Color.GREEN, Color.GREEN).renameTo(new File(folder, "a.png"));
        editor.findViewById(button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(requestCode, forResult.requestCode);
        Intent started = forResult.intent;
        assertEquals(folder, started.getStringExtra("path"));
        assertEquals(requestCode, started.getIntExtra("choice", 0));
        TestSupport.resultOf(editor, started, ViewAlbumActivity.class, picker -> {
            GridView grid = picker.findViewById(R.id.grid);
            assertEquals(1, grid.getAdapter().getCount());
            grid.performItemClick(null, 0, 0);
        });
    }

    /**
     * Reads pixel (5, 5) of the view's background; the cast fails unless the background is a
     * BitmapDrawable.
     */
    static int backgroundColor(View view) {
        return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void overlayFromAlbumWithOpacityBar() throws Exception {
        PhotoEditorActivity editor = open(imageQuietly(GREY));
        pickFromAlbum(editor, R.id.overlay, 2, Global.overlayPath);
        assertEquals(Color.GREEN, backgroundColor(editor.overlayView));
        assertEquals(View.VISIBLE, editor.overlayBar.getVisibility());
        // The opacity bar sets the overlay alpha: progress 5 gives 0.5, while 0 gives 0.1 rather
        // than a fully transparent overlay.
        editor.overlaySeek.setProgress(5);
        assertEquals(0.5f, editor.overlayView.getAlpha(), 0.001f);
        editor.overlaySeek.setProgress(0);
        assertEquals(0.1f, editor.overlayView.getAlpha(), 0.001f);

        // a picked file that is gone by now leaves the overlay as it was
        editor.findViewById(R.id.overlay).performClick();
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("FILE_PATH", "/gone.png"));
        assertEquals(Color.GREEN, backgroundColor(editor.overlayView));
    }

    @Test
    public void frameFromAlbum() throws Exception {
        PhotoEditorActivity editor = open(imageQuietly(GREY));
        pickFromAlbum(editor, R.id.frame, 3, Global.framePath);
        assertEquals(Color.GREEN, backgroundColor(editor.frameView));
    }

    @Test
    public void backgroundFromAlbum() throws Exception {
        PhotoEditorActivity editor = open(imageQuietly(GREY));
        pickFromAlbum(editor, R.id.backgrounds, 4, Global.backgroundPath);
        assertEquals(Color.GREEN, backgroundColor(editor.photoContainer));
    }

    @Test
    public void saveCapturesWithoutBarsAndSharesAfterTheAd() throws Exception {
        TestSupport.grantStorage();
        final PhotoEditorActivity editor = open(imageQuietly(GREY));
        // The brightness bar is opened before saving to check that saving hides it.
        editor.findViewById(R.id.brightness).performClick();
        editor.findViewById(R.id.save).performClick();

        assertEquals(View.GONE, editor.brightnessBar.getVisibility());
        File saved = new File(Global.savedImagePath);
        // The saved file must sit in the same parent folder as the overlay folder.
        assertTrue(saved.getParentFile().equals(new File(Global.overlayPath).getParentFile()));
        Bitmap capture = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertColor(GREY, capture.getPixel(capture.getWidth() / 2, capture.getHeight() / 2), 3);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(TestSupport.app()).getBroadcastIntents().get(0).getAction());

        // The wait dialog shows the msg_ads text until the editor finishes and starts
        // ShareImageActivity; adNetwork then reads 2.
        android.app.ProgressDialog wait = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals(editor.getString(R.string.msg_ads), shadowOf(wait).getMessage());
        waitFor(editor::isFinishing);
        assertEquals(ShareImageActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Global.getInstance().adNetwork);
    }

    @Test
    public void backDialogSavesOrLeaves() throws Exception {
        PhotoEditorActivity editor = open(imageQuietly(GREY));
        editor.onBackPressed();
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertTrue(new File(Global.savedImagePath).exists());
        assertTrue(editor.isFinishing());

        // Cleared so the cancel branch can show that nothing is saved.
        Global.savedImagePath = null;
        PhotoEditorActivity other = open(imageQuietly(GREY));
        other.onBackPressed();
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        idle();
        assertTrue(other.isFinishing());
        assertNull(Global.savedImagePath);
    }

    /**
     * Wraps image where a checked IOException cannot be declared, as in EditorsTest.open, and
     * turns a failure into an AssertionError.
     */
    static File imageQuietly(int color) {
        try {
            return image("photo.png", 40, 30, color, color);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
