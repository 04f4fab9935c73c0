package com.altelor.photoframes.badroominterior;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class ImageUtils {

    public static class ScreenCapture {
        /** Draws the view, as it is now laid out, into a new bitmap of its size. */
        public static Bitmap capture(View view) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        }

        /** A left-right mirrored copy. */
        public Bitmap flip(Bitmap source) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
    }

    public static class PermissionChecker {
        private final Activity activity;

        public PermissionChecker(Activity activity) {
            this.activity = activity;
        }

        /** Whether the app may write to external storage. */
        public boolean isAllowed() {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /** An ad unit: the name the screens look it up by, and its id at the ad network. */
    public static class AdUnitInfo {
        final String name;
        private final String unitId;

        public AdUnitInfo(String name, String unitId) {
            this.name = name;
            this.unitId = unitId;
        }

        public String getUnitId() {
            return unitId;
        }
    }
}
