// Stand-in for the sticker library com.xiaopo.flying.sticker: only the members this app calls.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker showing text centred in a box. The box drawable gives the size and is drawn as the
 * background.
 */
public class TextSticker extends Sticker {

    private static final float MIN_TEXT_SIZE = 6f;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int color = Color.BLACK;
    private Shader shader;

    public TextSticker(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /** Text colour, used while no shader is set. */
    public TextSticker setTextColor(int color) {
        this.color = color;
        return this;
    }

    /** Text shader; it wins over the colour. Null clears it. */
    public TextSticker setTextShader(Shader shader) {
        this.shader = shader;
        return this;
    }

    /** Fits the text size: the largest size, up to the box height, whose layout fits the box. */
    public TextSticker resizeText() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return this;
        }
        float size = h;
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            if (fits(makeLayout(w), w, h)) {
                break;
            }
            size -= 1;
        }
        paint.setTextSize(Math.max(size, MIN_TEXT_SIZE));
        return this;
    }

    private static boolean fits(StaticLayout layout, int w, int h) {
        if (layout.getHeight() > h) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > w) {
                return false;
            }
        }
        return true;
    }

    private StaticLayout makeLayout(int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(alignment)
                .setIncludePad(false)
                .build();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (drawable == null || w <= 0 || h <= 0) {
            return;
        }
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        paint.setShader(shader);
        paint.setColor(shader != null ? Color.BLACK : color);
        StaticLayout layout = makeLayout(w);
        canvas.translate(0, (h - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }
}
