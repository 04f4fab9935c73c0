// Stand-in for the sticker library com.xiaopo.flying.sticker: only the members this app calls.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * Base of the sticker kinds: a drawable-sized box placed on the StickerView by a matrix.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    // Mirrored left-right inside its box; kept out of the matrix so the icons keep their corners.
    boolean flipped;

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract Drawable getDrawable();

    /** Draws the sticker's content in its own box coordinates (0..width, 0..height). */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /** The drawable's intrinsic width, or its bounds' width when it has none (e.g. ColorDrawable). */
    public int getWidth() {
        Drawable d = getDrawable();
        if (d == null) {
            return 0;
        }
        return d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : d.getBounds().width();
    }

    public int getHeight() {
        Drawable d = getDrawable();
        if (d == null) {
            return 0;
        }
        return d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : d.getBounds().height();
    }

    /** Maps a point of the sticker's own box to view coordinates. */
    PointF mapPoint(float x, float y) {
        float[] pts = {x, y};
        matrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    PointF getMappedCenter() {
        return mapPoint(getWidth() / 2f, getHeight() / 2f);
    }

    /** True when the view point lies inside the sticker's box. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        return pts[0] >= 0 && pts[0] <= getWidth() && pts[1] >= 0 && pts[1] <= getHeight();
    }
}
