// Stand-in for the sticker library com.xiaopo.flying.sticker: only the members this app calls.
package com.xiaopo.flying.sticker;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * An icon on one corner of the current sticker. Gravity: 0 = left-top, 1 = right-top,
 * 2 = left-bottom, 3 = right-bottom.
 */
public class BitmapStickerIcon {

    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    Drawable getDrawable() {
        return drawable;
    }

    /** The icon's corner of the sticker's box, in view coordinates. */
    PointF getPosition(Sticker sticker) {
        float x = (gravity & 1) != 0 ? sticker.getWidth() : 0;
        float y = (gravity & 2) != 0 ? sticker.getHeight() : 0;
        return sticker.mapPoint(x, y);
    }
}
