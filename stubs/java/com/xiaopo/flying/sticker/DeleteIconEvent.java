// Stand-in for the sticker library com.xiaopo.flying.sticker: only the members this app calls.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Removes the current sticker when the icon is released. */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (view.getCurrentSticker() != null) {
            view.remove(view.getCurrentSticker());
        }
    }
}
