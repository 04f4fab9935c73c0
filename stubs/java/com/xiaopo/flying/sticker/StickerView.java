// Stand-in for the sticker library com.xiaopo.flying.sticker: only the members this app calls.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers, draws them over its children and lets the user select, drag and (through the
 * corner icons) delete, zoom/rotate and flip the current one.
 */
public class StickerView extends FrameLayout {

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<Sticker> unplaced = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float defaultIconSize;
    private Sticker currentSticker;
    private boolean locked;
    private boolean constrained;

    // Touch state: the icon being pressed, or dragging the current sticker.
    private BitmapStickerIcon activeIcon;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        defaultIconSize = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.GRAY);
        setWillNotDraw(false);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds a sticker, centred and scaled down to fit, and makes it the current one. */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        currentSticker = sticker;
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        invalidate();
    }

    /** Puts the sticker in the current one's place (same matrix, flip and z-order). */
    public void replace(Sticker sticker) {
        if (currentSticker == null) {
            return;
        }
        if (sticker != currentSticker) {
            sticker.getMatrix().set(currentSticker.getMatrix());
            sticker.flipped = currentSticker.flipped;
            stickers.set(stickers.indexOf(currentSticker), sticker);
            unplaced.remove(currentSticker);
            currentSticker = sticker;
        }
        invalidate();
    }

    public boolean remove(Sticker sticker) {
        boolean removed = stickers.remove(sticker);
        unplaced.remove(sticker);
        if (sticker == currentSticker) {
            currentSticker = null;
        }
        invalidate();
        return removed;
    }

    /** Locked: no border, no icons, touches ignored. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Constrained: a dragged sticker's centre stays inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    private void place(Sticker sticker) {
        int w = sticker.getWidth();
        int h = sticker.getHeight();
        float scale = 1f;
        if (w > 0 && h > 0) {
            scale = Math.min(1f, Math.min((float) getWidth() / w, (float) getHeight() / h));
        }
        sticker.getMatrix().reset();
        sticker.getMatrix().postScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Sticker sticker : unplaced) {
                place(sticker);
            }
            unplaced.clear();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) {
            return;
        }
        Sticker s = currentSticker;
        PointF[] corners = {s.mapPoint(0, 0), s.mapPoint(s.getWidth(), 0),
                s.mapPoint(s.getWidth(), s.getHeight()), s.mapPoint(0, s.getHeight())};
        for (int i = 0; i < 4; i++) {
            PointF p = corners[i];
            PointF q = corners[(i + 1) % 4];
            canvas.drawLine(p.x, p.y, q.x, q.y, borderPaint);
        }
        for (BitmapStickerIcon icon : icons) {
            Drawable d = icon.getDrawable();
            if (d == null) {
                continue;
            }
            PointF p = icon.getPosition(s);
            float hw = (d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : defaultIconSize) / 2f;
            float hh = (d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : defaultIconSize) / 2f;
            d.setBounds(Math.round(p.x - hw), Math.round(p.y - hh), Math.round(p.x + hw), Math.round(p.y + hh));
            d.draw(canvas);
        }
    }

    /** The current sticker's icon under the point: within half the icon size, at least 12dp. */
    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        for (BitmapStickerIcon icon : icons) {
            Drawable d = icon.getDrawable();
            float size = d != null ? Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight()) : 0;
            float radius = Math.max(size, defaultIconSize) / 2f;
            PointF p = icon.getPosition(currentSticker);
            if (Math.hypot(x - p.x, y - p.y) <= radius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeIcon = findIcon(x, y);
                if (activeIcon != null) {
                    if (activeIcon.getIconEvent() != null) {
                        activeIcon.getIconEvent().onActionDown(this, event);
                    }
                } else {
                    currentSticker = findSticker(x, y);
                    dragging = currentSticker != null;
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeIcon != null) {
                    if (activeIcon.getIconEvent() != null) {
                        activeIcon.getIconEvent().onActionMove(this, event);
                    }
                } else if (dragging && currentSticker != null) {
                    currentSticker.getMatrix().postTranslate(x - lastX, y - lastY);
                    if (constrained) {
                        keepInside(currentSticker);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (activeIcon != null && activeIcon.getIconEvent() != null) {
                    activeIcon.getIconEvent().onActionUp(this, event);
                }
                activeIcon = null;
                dragging = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                activeIcon = null;
                dragging = false;
                break;
            // Second-finger and other multi-touch actions fall through to here and are ignored, so
            // this stub has no two-finger pinch zoom or rotate, unlike the library's StickerView,
            // which scales and rotates the current sticker when a second finger comes down and
            // moves.
            default:
                break;
        }
        return true;
    }

    /** Shifts the sticker so that its centre lies within the view. */
    private void keepInside(Sticker sticker) {
        PointF c = sticker.getMappedCenter();
        float dx = c.x < 0 ? -c.x : (c.x > getWidth() ? getWidth() - c.x : 0);
        float dy = c.y < 0 ? -c.y : (c.y > getHeight() ? getHeight() - c.y : 0);
        sticker.getMatrix().postTranslate(dx, dy);
    }
}
