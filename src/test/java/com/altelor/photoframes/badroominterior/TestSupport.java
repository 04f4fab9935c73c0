package com.altelor.photoframes.badroominterior;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Shared steps of the tests: test images, waiting for background work, touches and statics. */
class TestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Statics outlive a test in Robolectric (App sets the rest again); reset them as a new start would. */
    static void freshStart() {
        TextStyle.fontIndex = 0;
        TextStyle.textColor = android.graphics.Color.BLACK;
        TextStyle.textShader = null;
        Global.getInstance().adNetwork = 1;
        Global.packageVerified = false;
        Global.savedImagePath = null;
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void adsOff() {
        Global.adSettings = new AdSettings();
    }

    /** A PNG of the given size whose left half is one colour and right half another. */
    static File image(String name, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper and every background looper (the font thread) until all is done. */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits up to 10 s, running the main looper, for background tasks to bring the condition about. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View dialogView(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Runs the activity that the given one started, and hands its result back as Android would. */
    static Intent resultOf(Activity caller, Intent started, Class<? extends Activity> type,
                           ResultStep step) throws Exception {
        Activity picker = org.robolectric.Robolectric.buildActivity(type, started).setup().get();
        idle();
        step.run(picker);
        assertTrue(picker.isFinishing());
        Intent data = shadowOf(picker).getResultIntent();
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), data);
        idle();
        return data;
    }

    interface ResultStep {
        void run(Activity picker) throws Exception;
    }
}
