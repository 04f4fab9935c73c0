// Stand-in for the colour picker library com.flask.colorpicker: only the members this app calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of `density` fully saturated hues: swatch i sits at angle 2*PI*i/density (0 = right
 * of the centre) and has hue 360*i/density. A tap selects the swatch nearest in angle. The
 * selected colour also fills the centre.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 12;
    private int selectedColor = Color.WHITE;
    private int selectedIndex = -1;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(1, density);
        setInitialColor(selectedColor);
    }

    /** Selects the colour; it is marked on the wheel only if it is one of the swatches. */
    public void setInitialColor(int color) {
        selectedColor = color;
        selectedIndex = -1;
        for (int i = 0; i < density; i++) {
            if (swatchColor(i) == color) {
                selectedIndex = i;
            }
        }
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int swatchColor(int i) {
        return Color.HSVToColor(new float[] {360f * i / density, 1f, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (250 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float wheel = radius * 0.7f;
        float swatch = Math.min(radius * 0.25f, (float) (Math.PI * wheel / density) * 0.9f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedColor);
        canvas.drawCircle(cx, cy, wheel * 0.4f, paint);
        for (int i = 0; i < density; i++) {
            double angle = 2 * Math.PI * i / density;
            float x = cx + (float) (wheel * Math.cos(angle));
            float y = cy + (float) (wheel * Math.sin(angle));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(swatchColor(i));
            canvas.drawCircle(x, y, swatch, paint);
            if (i == selectedIndex) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(swatch * 0.2f);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, swatch * 0.7f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            double angle = Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f);
            int index = (int) Math.round(angle / (2 * Math.PI) * density);
            selectedIndex = ((index % density) + density) % density;
            selectedColor = swatchColor(selectedIndex);
            invalidate();
            if (action == MotionEvent.ACTION_UP && listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
