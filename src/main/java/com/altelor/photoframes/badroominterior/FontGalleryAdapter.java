/*
 * Adapts an array of font family names to a list view, one padded TextView per name, with each
 * item's id equal to its position.
 */
package com.altelor.photoframes.badroominterior;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Lists the font family names for the font gallery. */
public class FontGalleryAdapter extends BaseAdapter {
    private final Context context;
    private final String[] familyNames;

    public FontGalleryAdapter(Context context, String[] familyNames) {
        this.context = context;
        this.familyNames = familyNames;
    }

    @Override
    public int getCount() { return familyNames.length; }

    @Override
    public Object getItem(int pos) { return familyNames[pos]; }

    @Override
    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; anything else is replaced by a new
        // one, so no other view type is ever cast.
        TextView textView = view instanceof TextView ? (TextView) view : new TextView(context);
        textView.setText(familyNames[pos]);
        // Padding is in pixels: 20 left and right, 10 top and bottom.
        textView.setPadding(20, 10, 20, 10);
        return textView;
    }
}
