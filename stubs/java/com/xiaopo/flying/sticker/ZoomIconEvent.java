// Stand-in for the sticker library com.xiaopo.flying.sticker: only the members this app calls.
package com.xiaopo.flying.sticker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Scales and rotates the current sticker around its centre so that the touched corner follows
 * the finger.
 */
public class ZoomIconEvent implements StickerIconEvent {

    private final Matrix downMatrix = new Matrix();
    private PointF center;
    private float downDistance;
    private float downAngle;

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
        Sticker sticker = view.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        downMatrix.set(sticker.getMatrix());
        center = sticker.getMappedCenter();
        downDistance = distance(event);
        downAngle = angle(event);
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        Sticker sticker = view.getCurrentSticker();
        if (sticker == null || center == null || downDistance == 0) {
            return;
        }
        float scale = distance(event) / downDistance;
        Matrix m = sticker.getMatrix();
        m.set(downMatrix);
        m.postScale(scale, scale, center.x, center.y);
        m.postRotate(angle(event) - downAngle, center.x, center.y);
        view.invalidate();
    }

    /**
     * Only clears the gesture's centre, and nothing else happens on release. The library's
     * ZoomIconEvent instead reports the finished zoom of the current sticker to the view's sticker
     * operation listener.
     */
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        center = null;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - center.x, event.getY() - center.y);
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - center.y, event.getX() - center.x));
    }
}
