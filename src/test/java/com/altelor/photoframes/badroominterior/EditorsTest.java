/*
 * Exercises the sticker canvas that the photo editor and the name editor share, and runs every
 * test once per editor through the parameterised Robolectric runner. Each test opens an editor
 * with open and drives its buttons, dialogs and the smiley picker through the static helpers. It
 * then checks the outcome by capturing the StickerView to a bitmap and counting or sampling
 * pixels. NameEditorActivityTest reuses open, and text colour and font index are statics that both
 * editors read, so setUp must reset them before each run.
 */
package com.altelor.photoframes.badroominterior;

import static com.altelor.photoframes.badroominterior.TestSupport.idle;
import static com.altelor.photoframes.badroominterior.TestSupport.tap;
import static com.altelor.photoframes.badroominterior.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.gms.fonts.FontsProviderHost;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The jobs both editors share: emoji, text and stickers on the canvas. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EditorsTest {
    /**
     * The editor activity class for this run, handed to the constructor by the runner from
     * editors().
     */
    private final Class<? extends Activity> editorClass;

    public EditorsTest(Class<? extends Activity> editorClass) {
        this.editorClass = editorClass;
    }

    /**
     * Two parameter sets, so every test runs once as PhotoEditorActivity and once as
     * NameEditorActivity, and the name pattern labels each run with its class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> editors() {
        return Arrays.asList(new Object[]{PhotoEditorActivity.class}, new Object[]{NameEditorActivity.class});
    }

    @Before
    public void setUp() {
        // Resets the TextStyle and Global statics, which would otherwise keep values from the
        // previous test.
        TestSupport.freshStart();
    }

    /**
     * The photo editor needs an intent with a photo path, so it goes through
     * PhotoEditorActivityTest.open with a plain white 40x30 image, while other editors are built
     * without an intent; idle then lets queued work settle before views are read.
     */
    static Activity open(Class<? extends Activity> editorClass) {
        if (editorClass == PhotoEditorActivity.class) {
            return PhotoEditorActivityTest.open(PhotoEditorActivityTest.imageQuietly(Color.WHITE));
        }
        Activity editor = Robolectric.buildActivity(editorClass).setup().get();
        idle();
        return editor;
    }

    static StickerView stickers(Activity editor) {
        return editor.findViewById(R.id.sticker_view_new);
    }

    /** Picks the emoji at a position in the smiley screen and returns its asset path. */
    static String addEmoji(Activity editor, int position) throws Exception {
        editor.findViewById(R.id.emoji_smily).performClick();
        // The smiley button must start its picker for a result with request code 8 and a pos extra
        // of 1, and both are asserted before the picker runs.
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(8, forResult.requestCode);
        Intent started = forResult.intent;
        assertEquals(1, started.getIntExtra("pos", 0));
        // Builds SmileyActivity from the started intent, clicks the grid item at position and
        // feeds the picker's result back to the editor; the returned path is the imgPath extra, so
        // position 0 gives "smiley1/1.png".
        Intent result = TestSupport.resultOf(editor, started, SmileyActivity.class,
                picker -> ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, position, position));
        return result.getStringExtra("imgPath");
    }

    /**
     * Opens the text panel, presses add, types into the dialog's EditText and confirms; idle runs
     * the background loopers as well, because the text only appears once that work is done.
     */
    static void addText(Activity editor, String text) {
        editor.findViewById(R.id.text).performClick();
        editor.findViewById(R.id.btnTextAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tvw)).setText(text);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Counts exact matches only, so edge pixels blended towards a near colour are not counted;
     * this costs width times height getPixel calls.
     */
    static int countColor(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Captures only the StickerView, so the assertions see the stickers and not the editor's other
     * layers.
     */
    static Bitmap canvas(Activity editor) {
        return ImageUtils.ScreenCapture.capture(stickers(editor));
    }

    @Test
    public void emojiFromSmileyScreenBecomesASticker() throws Exception {
        Activity editor = open(editorClass);
        assertEquals("smiley1/1.png", addEmoji(editor, 0));
        assertTrue(stickers(editor).getCurrentSticker() instanceof DrawableSticker);
        // More than 2000 matching pixels rules out a stray few, and the saved file's centre is
        // compared with a tolerance of 6 per channel, which allows small shifts in the written
        // file.
        assertTrue(countColor(canvas(editor), Color.rgb(0xFD, 0xD8, 0x35)) > 2000);
        editor.findViewById(R.id.save).performClick();
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(Global.savedImagePath);
        PhotoEditorActivityTest.assertColor(Color.rgb(0xFD, 0xD8, 0x35), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), 6);
    }

    @Test
    public void textIsAddedColouredAndRefonted() throws Exception {
        // Installs the font provider host so that the font request can succeed;
        // withoutTheFontProviderNoTextIsAdded shows what happens without it.
        FontsProviderHost.install(TestSupport.app());
        Activity editor = open(editorClass);
        // Whitespace-only text is refused with an "Enter Text" toast, and with no text sticker yet
        // the colour and font buttons answer "Select Text".
        addText(editor, "  ");
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btnTextColor).performClick();
        assertEquals("Select Text", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btnFontStyle).performClick();
        assertEquals("Select Text", ShadowToast.getTextOfLatestToast());

        addText(editor, "Hello");
        assertTrue(stickers(editor).getCurrentSticker() instanceof TextSticker);
        // freshStart sets the text colour to black, so more than 20 black pixels show the text was
        // drawn.
        assertTrue(countColor(canvas(editor), Color.BLACK) > 20);

        editor.findViewById(R.id.btnTextColor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        ColorPickerView wheel = TestSupport.find(TestSupport.dialogView(picker), ColorPickerView.class);
        // A tap at 90% of the wheel's width, half-way down, picks pure red, which then has to
        // appear in TextStyle.textColor.
        tap(wheel, wheel.getWidth() * 0.9f, wheel.getHeight() / 2f);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, TextStyle.textColor);
        Bitmap red = canvas(editor);
        // No black pixels left and more than 20 red ones show that the current text is now drawn
        // in the new colour.
        assertEquals(0, countColor(red, Color.BLACK));
        assertTrue(countColor(red, Color.RED) > 20);

        editor.findViewById(R.id.btnFontStyle).performClick();
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.llFontStyle).getVisibility());
        ((Gallery) editor.findViewById(R.id.fontGalley)).setSelection(1);
        idle();
        assertEquals(1, TextStyle.fontIndex);
        assertFalse(red.sameAs(canvas(editor)));

        editor.findViewById(R.id.save).performClick();
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(Global.savedImagePath);
        // The saved file uses a loose test for red (red above 200, green and blue below 60) rather
        // than exact equality, because written pixels may shift slightly.
        int reds = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int c = saved.getPixel(x, y);
                reds += Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60 ? 1 : 0;
            }
        }
        assertTrue(reds > 20);
    }

    @Test
    public void withoutTheFontProviderNoTextIsAdded() {
        Activity editor = open(editorClass);
        addText(editor, "Hello");
        // Without the font provider host, the request fails, the editor shows request_failed
        // formatted with -1, and no sticker is added.
        assertEquals(editor.getString(R.string.request_failed, -1), ShadowToast.getTextOfLatestToast());
        assertNull(stickers(editor).getCurrentSticker());
    }

    /**
     * Maps a point, given as fractions of the sticker's own size, through its matrix into view
     * coordinates; (0.5, 0.5) is the centre and (1, 0) the top-right corner, wherever the sticker
     * now sits.
     */
    static PointF corner(Sticker sticker, float x, float y) {
        float[] point = {x * sticker.getWidth(), y * sticker.getHeight()};
        sticker.getMatrix().mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    @Test
    public void stickersAreSelectedDraggedZoomedFlippedAndDeleted() throws Exception {
        Activity editor = open(editorClass);
        assertEquals("smiley1/4.png", addEmoji(editor, 3));
        StickerView view = stickers(editor);
        Sticker sticker = view.getCurrentSticker();

        // A tap at (2, 2), away from the sticker, clears the selection; pressing at the centre and
        // moving 30 px right selects it again and drags it, so the centre ends 30 px further
        // right.
        tap(view, 2, 2);
        assertNull(view.getCurrentSticker());
        PointF centre = corner(sticker, 0.5f, 0.5f);
        touch(view, MotionEvent.ACTION_DOWN, centre.x, centre.y);
        touch(view, MotionEvent.ACTION_MOVE, centre.x + 30, centre.y);
        touch(view, MotionEvent.ACTION_UP, centre.x + 30, centre.y);
        assertEquals(sticker, view.getCurrentSticker());
        assertEquals(centre.x + 30, corner(sticker, 0.5f, 0.5f).x, 0.5f);

        centre = corner(sticker, 0.5f, 0.5f);
        // Dragging the bottom-right handle from zoom to 2*zoom - centre doubles its distance from
        // the centre, so the mapped width must be twice the sticker's own width, within 1 px.
        PointF zoom = corner(sticker, 1, 1);
        touch(view, MotionEvent.ACTION_DOWN, zoom.x, zoom.y);
        touch(view, MotionEvent.ACTION_MOVE, 2 * zoom.x - centre.x, 2 * zoom.y - centre.y);
        touch(view, MotionEvent.ACTION_UP, 2 * zoom.x - centre.x, 2 * zoom.y - centre.y);
        assertEquals(2 * sticker.getWidth(), corner(sticker, 1, 0).x - corner(sticker, 0, 0).x, 1);

        // the right triangle of smiley 4 fills its left-bottom corner; flipped, its right-bottom one
        PointF leftBottom = corner(sticker, 0.1f, 0.8f), rightBottom = corner(sticker, 0.9f, 0.8f);
        int teal = Color.rgb(0x00, 0x89, 0x7B);
        assertEquals(teal, canvas(editor).getPixel((int) leftBottom.x, (int) leftBottom.y));
        // A tap on the top-right handle mirrors the sticker horizontally: teal appears at the
        // mirrored point and the old point becomes fully transparent.
        PointF flip = corner(sticker, 1, 0);
        tap(view, flip.x, flip.y);
        Bitmap flipped = canvas(editor);
        assertEquals(teal, flipped.getPixel((int) rightBottom.x, (int) rightBottom.y));
        assertEquals(0, Color.alpha(flipped.getPixel((int) leftBottom.x, (int) leftBottom.y)));

        // A tap on the top-left handle removes the sticker, which leaves no selection and no teal
        // pixels.
        PointF delete = corner(sticker, 0, 0);
        tap(view, delete.x, delete.y);
        assertNull(view.getCurrentSticker());
        assertEquals(0, countColor(canvas(editor), teal));
    }

    @Test
    public void textStyleChosenInOneEditorIsUsedByTheOther() throws Exception {
        // Sets the shared TextStyle statics before the editor opens, as if they were chosen in the
        // other editor; new text must be blue, and the font gallery must open on item 2.
        FontsProviderHost.install(TestSupport.app());
        TextStyle.textColor = Color.BLUE;
        TextStyle.fontIndex = 2;
        Activity editor = open(editorClass);
        addText(editor, "Hello");
        assertTrue(countColor(canvas(editor), Color.BLUE) > 20);
        assertEquals(2, ((Gallery) editor.findViewById(R.id.fontGalley)).getSelectedItemPosition());
    }
}
