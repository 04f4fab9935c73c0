// Stand-in for the sticker library com.xiaopo.flying.sticker: only the members this app calls.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** The flip icon event: mirrors the current sticker left-right about its own centre on release. */
public class FlipHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        Sticker sticker = view.getCurrentSticker();
        if (sticker != null) {
            sticker.flipped = !sticker.flipped;
            view.invalidate();
        }
    }
}
