/*
 * Checks the name editor's own jobs and leaves stickers and text to EditorsTest: its default
 * background, a background picked from the album, saving with a media scan and an ad wait before
 * sharing, and the back dialog. Each test resets the statics with freshStart and opens the editor
 * through EditorsTest.open.
 */
package com.altelor.photoframes.badroominterior;

import static com.altelor.photoframes.badroominterior.TestSupport.idle;
import static com.altelor.photoframes.badroominterior.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NameEditorActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    static NameEditorActivity open() {
        return (NameEditorActivity) EditorsTest.open(NameEditorActivity.class);
    }

    /**
     * Reads pixel (5, 5) of the background layout's bitmap; the cast fails unless the background
     * is a BitmapDrawable.
     */
    static int background(NameEditorActivity editor) {
        return ((BitmapDrawable) editor.backgroundLayout.getBackground()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void showsTheDefaultBackground() {
        // The default background colour, allowing 4 per channel.
        PhotoEditorActivityTest.assertColor(Color.rgb(0xF5, 0xE6, 0xCC), background(open()), 4);
    }

    @Test
    public void backgroundFromAlbum() throws Exception {
        NameEditorActivity editor = open();
        // The backgrounds button must start the album picker with request code 4 on
        // Global.backgroundPath; the picked image is solid green, so the background must be
        // exactly green.
        PhotoEditorActivityTest.pickFromAlbum(editor, R.id.backgrounds, 4, Global.backgroundPath);
        assertEquals(Color.GREEN, background(editor));
    }

    @Test
    public void saveWritesTheCaptureAndSharesAfterTheAd() throws Exception {
        // Grants storage permission so that saving goes ahead.
        TestSupport.grantStorage();
        final NameEditorActivity editor = open();
        editor.findViewById(R.id.save).performClick();

        Bitmap saved = BitmapFactory.decodeFile(Global.savedImagePath);
        PhotoEditorActivityTest.assertColor(Color.rgb(0xF5, 0xE6, 0xCC), saved.getPixel(10, 10), 4);
        // The first broadcast sent must be a media scanner scan request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(TestSupport.app()).getBroadcastIntents().get(0).getAction());
        // A dialog shows while the ad step runs; waitFor runs the loopers until the editor
        // finishes, then ShareImageActivity must be the next activity, and adNetwork must have
        // gone from freshStart's 1 to 2.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(editor::isFinishing);
        assertEquals(ShareImageActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Global.getInstance().adNetwork);
    }

    @Test
    public void backDialogSavesOrLeaves() {
        NameEditorActivity editor = open();
        editor.onBackPressed();
        idle();
        // Confirming the back dialog must leave myGallery1 hidden, write the file and finish the
        // editor.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.myGallery1).getVisibility());
        assertTrue(new File(Global.savedImagePath).exists());
        assertTrue(editor.isFinishing());

        // Clearing savedImagePath lets the cancel branch show that leaving writes nothing; a
        // second editor is opened because the first is already finishing.
        Global.savedImagePath = null;
        NameEditorActivity other = open();
        other.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        idle();
        assertTrue(other.isFinishing());
        assertNull(Global.savedImagePath);
    }
}
