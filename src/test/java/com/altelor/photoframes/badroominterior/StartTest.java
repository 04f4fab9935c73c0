/*
 * Checks app start-up and the launcher screen: the Global ad settings, ad units and storage
 * folders that exist before any activity, and MainActivity asking for storage permission and
 * opening each editor. The photo path runs from the launcher's ACTION_GET_CONTENT pick to a
 * PhotoEditorActivity built from the intent it starts, whose originalBitmap must hold the picked
 * image.
 */
package com.altelor.photoframes.badroominterior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void appLoadsAdSettingsAndMakesTheFolders() {
        // Both ad flags must be on, and the unit under fb_inter_NameEditorActivity must carry the
        // expected id.
        assertTrue(Global.adSettings.isAdmobEnabled() && Global.adSettings.isStartAppInterstitialEnabled());
        assertEquals("fb-interstitial-name", Global.adUnits.find("fb_inter_NameEditorActivity").getUnitId());
        // The folders live under BedroomInteriorFrames on external storage, and the background and
        // frame folders must already exist as directories.
        File appFolder = new File(Environment.getExternalStorageDirectory(), "BedroomInteriorFrames");
        assertEquals(new File(appFolder, "overlays").getPath(), Global.overlayPath);
        assertTrue(new File(Global.backgroundPath).isDirectory() && new File(Global.framePath).isDirectory());
    }

    @Test
    public void mainActivityOpensBothEditors() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the main screen must request WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        main.findViewById(R.id.name).performClick();
        assertEquals(NameEditorActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = TestSupport.image("picked.png", 40, 30, Color.RED, Color.RED);
        // Returning a file URI for a red 40x30 image must start the photo editor with index_photo
        // 0, and the editor built from that intent must show red at the centre pixel (20, 15).
        shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("index_photo", -1));
        PhotoEditorActivity photoEditor = Robolectric.buildActivity(PhotoEditorActivity.class, editor).setup().get();
        assertEquals(Color.RED, photoEditor.originalBitmap.getPixel(20, 15));
    }
}
