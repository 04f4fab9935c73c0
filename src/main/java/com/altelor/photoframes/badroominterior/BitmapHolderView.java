/*
 * Draws one bitmap, scaled to fit the view with its aspect ratio kept and centred; the bitmap
 * lives in a static field set through setBitmap.
 */
package com.altelor.photoframes.badroominterior;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** Shows the editor's photo, scaled to fit and centred. setBitmap changes the photo it shows. */
public class BitmapHolderView extends View {
    /**
     * Static, so every instance draws the same bitmap. setBitmap does not redraw; the new photo
     * appears on the view's next draw.
     */
    private static Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BitmapHolderView(Context context, Bitmap bitmap) {
        super(context);
        setBitmap(bitmap);
    }

    public static void setBitmap(Bitmap b) {
        bitmap = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // CENTER example: a 400×200 bitmap in a 300×300 view scales by 0.75 to 300×150 and is
            // drawn 75 px from the top.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
