// Stand-in for the colour picker library com.flask.colorpicker: only the members this app calls.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** The positive button's listener of the colour picker dialog. */
public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
