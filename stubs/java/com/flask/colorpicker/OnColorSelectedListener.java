// Stand-in for the colour picker library com.flask.colorpicker: only the members this app calls.
package com.flask.colorpicker;

/** Called when a swatch of the ColorPickerView is tapped. */
public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
